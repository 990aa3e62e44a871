/*
 * Video widget model that holds a stream URL and a force-TCP flag on top of a one-pin widget. The
 * URL can be set directly or through setProperty with the URL property, and a non-empty URL alone
 * marks the widget as changed. isValidUrl is a static check that callers can run on an address
 * before storing it.
 */
package com.zenbefen.android.model.widget.displays;

import android.text.TextUtils;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetProperty;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.OnePinWidget;
import com.zenbefen.android.model.widget.Widget;

import org.apache.commons.validator.routines.UrlValidator;

public final class Video extends OnePinWidget {

    private boolean forceTCP;
    private String url;

    public Video() {
        super(WidgetType.VIDEO);
    }

    /**
     * Check if url is valid.
     *
     * @return true if url is valid, false otherwise.
     */
    public static boolean isValidUrl(String url) {
        // Only http, https and rtsp addresses pass; the Apache Commons UrlValidator also checks
        // the rest of the address syntax, and a null url is rejected.
        String[] schemes = {"http", "https", "rtsp"};
        UrlValidator urlValidator = new UrlValidator(schemes);

        return urlValidator.isValid(url);
    }

    @Override
    public void copy(Widget from) {
        super.copy(from);

        // Both the flag and the URL are copied only from another Video.
        if (from instanceof Video) {
            Video source = (Video) from;
            this.forceTCP = source.forceTCP;
            this.url = source.url;
        }
    }

    public String getUrl() {
        return url;
    }

    @Override
    public boolean isChanged(Project project) {
        // TextUtils.isEmpty treats both null and an empty string as unset.
        if (!TextUtils.isEmpty(url)) {
            return true;
        }

        return super.isChanged(project);
    }

    public boolean isForceTCP() {
        return forceTCP;
    }

    public void setForceTCP(boolean forceTCP) {
        this.forceTCP = forceTCP;
    }

    @Override
    public boolean setProperty(WidgetProperty property, String newValue) {
        // The URL property is stored here without any validation; every other property goes to the
        // parent, and its result is returned.
        if (property == WidgetProperty.URL) {
            this.url = newValue;
            return true;
        }
        return super.setProperty(property, newValue);
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
