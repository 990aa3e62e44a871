/*
 * Holds an email widget's recipient address and the content type of its body. refresh sets the
 * recipient to the current user's login, and copy takes both fields from another Mail.
 * prepareForExport clears the recipient but keeps the content type.
 */
package com.zenbefen.android.model.widget.notifications;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.auth.User;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorNoPinWidget;
import com.zenbefen.android.model.widget.RefreshableWidget;
import com.zenbefen.android.model.widget.Widget;

public final class Mail extends ColorNoPinWidget implements RefreshableWidget {

    public static final String FORMAT_VENDOR_EMAIL = "{VENDOR_EMAIL}";
    public static final String FORMAT_DEVICE_OWNER_EMAIL = "{DEVICE_OWNER_EMAIL}";
    public static final String FORMAT_DEVICE_NAME = "{DEVICE_NAME}";

    public enum ContentType {
        TEXT_HTML("text/html"),
        TEXT_PLAIN("text/plain");

        /**
         * The MIME type string for each constant, for example "text/html" for TEXT_HTML.
         */
        public final String label;

        ContentType(String label) {
            this.label = label;
        }
    }

    private String to;

    /**
     * The default is TEXT_HTML, but setContentType can still store null, so the getter needs a
     * fallback.
     */
    private ContentType contentType = ContentType.TEXT_HTML;

    public Mail() {
        super(WidgetType.EMAIL);
    }

    @Override
    public void copy(Widget widget) {
        super.copy(widget);

        // The recipient and content type are copied only from another Mail; any other widget gives
        // only the base-class fields.
        if (widget instanceof Mail) {
            Mail you = (Mail) widget;
            this.to = you.to;
            this.contentType = you.contentType;
        }
    }

    public ContentType getContentType() {
        // A null contentType reads as TEXT_HTML, so callers never get null from this getter.
        return contentType == null ? ContentType.TEXT_HTML : contentType;
    }

    public String getTo() {
        return to;
    }

    @Override
    public void prepareForExport() {
        super.prepareForExport();
        this.to = null;
    }

    @Override
    public boolean refresh(User user, Project project) {
        // Replaces any recipient set through setTo and always returns true, even when the login is
        // the same; a null user throws here.
        to = user.login;
        return true;
    }

    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }

    public void setTo(String to) {
        this.to = to;
    }

}
