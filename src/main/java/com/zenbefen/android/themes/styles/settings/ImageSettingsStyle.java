/*
 * Holds colours for an image background and an index background, an image-background alpha and an
 * index text-style name.
 */
package com.zenbefen.android.themes.styles.settings;

public class ImageSettingsStyle {
    private int imageBgColor;
    private int indexBgColor;

    /**
     * Defaults to fully opaque, whereas both colours default to 0.
     */
    private float imageBgAlpha = 1f;

    private String indexTextStyle;

    public ImageSettingsStyle() {
    }

    public float getImageBgAlpha() {
        return imageBgAlpha;
    }

    public int getImageBgColor() {
        return imageBgColor;
    }

    public int getIndexBgColor() {
        return indexBgColor;
    }

    public String getIndexTextStyle() {
        return indexTextStyle;
    }
}
