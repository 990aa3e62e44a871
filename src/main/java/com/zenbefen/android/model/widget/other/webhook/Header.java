package com.zenbefen.android.model.widget.other.webhook;

/**
 * One HTTP header of a webhook request.
 */
public class Header {

    public String name;
    public String value;

    public Header(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
