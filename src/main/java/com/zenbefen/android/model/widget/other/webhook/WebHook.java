/*
 * Models a webhook widget: an HTTP method, a target URL, a body and an ordered list of named
 * headers. A new instance starts with GET and a single Content-Type header of application/json.
 * isChanged compares against exactly these defaults to tell whether the widget was edited.
 * putHeader keeps at most one header per name, and both copy and setProperty run the parent
 * widget's version before handling the webhook fields.
 */
package com.zenbefen.android.model.widget.other.webhook;

import android.text.TextUtils;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetProperty;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorOnePinWidget;
import com.zenbefen.android.model.widget.ThemeColorMapper;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;

import java.util.ArrayList;

import org.apache.commons.validator.routines.UrlValidator;

public class WebHook extends ColorOnePinWidget {

    /**
     * This exact text is accepted as a URL by isValidUrl without any scheme check.
     */
    private static final String PIN_PATTERN = "/pin/";

    private SupportedWebhookMethod method = SupportedWebhookMethod.GET;
    private String url;

    private String body;
    private ArrayList<Header> headers = new ArrayList<>();

    public WebHook() {
        super(WidgetType.WEBHOOK);

        //default header
        putHeader("Content-Type", "application/json");

        enablePinsTransparency();
    }

    /**
     * Returns true for the text /pin/ in any letter case. Any other text passes only if the
     * Commons UrlValidator accepts it with an http or https scheme.
     */
    public static boolean isValidUrl(String url) {
        if (PIN_PATTERN.equalsIgnoreCase(url)) {
            return true;
        }

        String[] schemes = {"http", "https"};
        UrlValidator urlValidator = new UrlValidator(schemes);
        return urlValidator.isValid(url);
    }

    @Override
    public void copy(Widget from) {
        super.copy(from);
        if (from instanceof WebHook) {
            WebHook that = (WebHook) from;

            this.setUrl(that.getUrl());
            this.setBody(that.getBody());
            this.setMethod(that.getMethod());
            // Headers are merged through putHeader, so the Content-Type header from the
            // constructor takes the source's value instead of being duplicated. Headers present
            // here but absent from the source stay.
            for (Header header : that.getHeaders()) {
                putHeader(header.name, header.value);
            }
        }
    }

    public String getBody() {
        return body;
    }

    public Header getHeader(String name) {
        for (Header header : headers) {
            if (TextUtils.equals(name, header.name)) {
                return header;
            }
        }

        return null;
    }

    public ArrayList<Header> getHeaders() {
        return headers;
    }

    public SupportedWebhookMethod getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public boolean isChanged(Project project) {
        // Any departure from the constructor defaults counts as a change: a method other than GET,
        // a non-empty URL, more than one header, or a Content-Type header that is missing or not
        // application/json. The body is not checked here.
        if (method != SupportedWebhookMethod.GET) {
            return true;
        }
        if (!TextUtils.isEmpty(url)) {
            return true;
        }
        if (headers.size() > 1) {
            return true;
        }
        Header contentTypeHeader = getHeader("Content-Type");
        if (contentTypeHeader == null || !TextUtils.equals(contentTypeHeader.value, "application/json")) {
            return true;
        }
        return super.isChanged(project);
    }

    /**
     * Names are matched exactly, including letter case, through TextUtils.equals. An existing
     * header gets the new value in place and keeps its position; otherwise a new header is
     * appended.
     */
    public void putHeader(String name, String value) {
        for (Header header : headers) {
            if (TextUtils.equals(name, header.name)) {
                header.value = value;
                return;
            }
        }

        headers.add(new Header(name, value));
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setMethod(SupportedWebhookMethod method) {
        this.method = method;
    }

    @Override
    public boolean setProperty(WidgetProperty property, String value) {
        // The return value only reports whether the parent handled the property; URL and METHOD
        // are still set below and the method returns false.
        if (super.setProperty(property, value)) {
            return true;
        }

        if (property == WidgetProperty.URL) {
            this.url = value;
        } else if (property == WidgetProperty.METHOD) {
            try {
                // valueOf is case-sensitive, so "POST" parses, but "post" or an unknown name
                // throws and resets the method to GET.
                this.method = SupportedWebhookMethod.valueOf(value);
            } catch (IllegalArgumentException ignore) {
                this.method = SupportedWebhookMethod.GET;
            }
        }

        return false;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public boolean checkAndFixTheme(AppTheme appTheme) {
        return ThemeColorMapper.checkAndFixThemeDefault(this, appTheme);
    }
}
