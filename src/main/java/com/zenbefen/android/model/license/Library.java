package com.zenbefen.android.model.license;

public final class Library {

    private final String title;
    private final String copyright;

    private final int licenseTitle;
    private final int licenseText;

    /**
     * Package-private, so only code in this package creates entries. The two ints are StringIds
     * values, not text.
     */
    Library(String title, String copyright,
            int licenseTitle,
            int licenseText) {
        this.title = title;
        this.copyright = copyright;
        this.licenseTitle = licenseTitle;
        this.licenseText = licenseText;
    }

    public String getCopyright() {
        return copyright;
    }

    public int getLicenseText() {
        return licenseText;
    }

    public int getLicenseTitle() {
        return licenseTitle;
    }

    public String getTitle() {
        return title;
    }
}
