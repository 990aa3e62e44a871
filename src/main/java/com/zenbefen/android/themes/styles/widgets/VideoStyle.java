/*
 * Video widget style filled by Gson, or copied with a new button color through the two-argument
 * constructor; the getters return the fields unchanged.
 */
package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.WidgetStyle;

public class VideoStyle extends WidgetStyle {

    private int buttonColor;
    private int backgroundColor;

    private String urlTextStyle;
    private String errorTextStyle;
    private String emptyTextStyle;

    /**
     * Leaves every field at 0 or null until the fields are filled in.
     */
    public VideoStyle() {
    }

    /**
     * Copies every field of from except the button color, which is taken from the argument.
     */
    public VideoStyle(VideoStyle from, int buttonColor) {
        this.buttonColor = buttonColor;
        this.backgroundColor = from.backgroundColor;
        // The text styles are copied as references; Strings are immutable, so the copy and from
        // cannot affect each other through them.
        this.urlTextStyle = from.urlTextStyle;
        this.errorTextStyle = from.errorTextStyle;
        this.emptyTextStyle = from.emptyTextStyle;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getButtonColor() {
        return buttonColor;
    }

    public String getEmptyTextStyle() {
        return emptyTextStyle;
    }

    public String getErrorTextStyle() {
        return errorTextStyle;
    }

    public String getUrlTextStyle() {
        return urlTextStyle;
    }
}
