/*
 * Style data for a project view. It covers message, error and link styling; loader and drag shadow
 * appearance; header widget action colors; cell names; and background colors. Values come from
 * deserialization, and the only mutator is a package-private setter for the active background
 * color.
 */
package com.zenbefen.android.themes.styles;

import com.google.gson.annotations.SerializedName;

public class ProjectStyle {

    private String messageTextStyle;
    private String errorTextStyle;
    private int messageBackgroundColor;
    private int loaderIndicatorColor;
    /**
     * Defaults to fully opaque 1.0 when the constructor runs and the source gives no value. The
     * same holds for widgetDragShadowAlpha.
     */
    private float loaderIndicatorAlpha = 1.f;
    private int linkColor;
    private int headerDeleteWidgetBackgroundColor;
    private int headerDeleteWidgetTintColor;
    private int headerDuplicateWidgetBackgroundColor;
    private int headerDuplicateWidgetTintColor;

    /**
     * Filled from the JSON keys "cell" and "highlightCell". Both hold strings, not int ids.
     */
    @SerializedName("cell")
    private String cellResId;
    @SerializedName("highlightCell")
    private String highlightCellResId;

    private float widgetDragShadowAlpha = 1.f;
    private int widgetDragShadowColor;
    /**
     * Has no initializer, so an absent radius reads 0, and the same goes for the color.
     */
    private int widgetDragShadowRadius;

    private int activeBackgroundColor;
    private int backgroundColor;

    /**
     * Defaults to true; only an explicit false in the source turns it off.
     */
    private boolean deviceBadge = true;

    public int getActiveBackgroundColor() {
        return activeBackgroundColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public String getCellResId() {
        return cellResId;
    }

    public String getErrorTextStyle() {
        return errorTextStyle;
    }

    public int getHeaderDeleteWidgetBackgroundColor() {
        return headerDeleteWidgetBackgroundColor;
    }

    public int getHeaderDeleteWidgetTintColor() {
        return headerDeleteWidgetTintColor;
    }

    public int getHeaderDuplicateWidgetBackgroundColor() {
        return headerDuplicateWidgetBackgroundColor;
    }

    public int getHeaderDuplicateWidgetTintColor() {
        return headerDuplicateWidgetTintColor;
    }

    public String getHighlightCellResId() {
        return highlightCellResId;
    }

    public int getLinkColor() {
        return linkColor;
    }

    public float getLoaderIndicatorAlpha() {
        return loaderIndicatorAlpha;
    }

    public int getLoaderIndicatorColor() {
        return loaderIndicatorColor;
    }

    public int getMessageBackgroundColor() {
        return messageBackgroundColor;
    }

    public String getMessageTextStyle() {
        return messageTextStyle;
    }

    public float getWidgetDragShadowAlpha() {
        return widgetDragShadowAlpha;
    }

    public int getWidgetDragShadowColor() {
        return widgetDragShadowColor;
    }

    public int getWidgetDragShadowRadius() {
        return widgetDragShadowRadius;
    }

    public boolean isDeviceBadge() {
        return deviceBadge;
    }

    /**
     * Package-private, so only classes in this styles package can change the active background
     * after loading.
     */
    void setActiveBackgroundColor(int activeBackgroundColor) {
        this.activeBackgroundColor = activeBackgroundColor;
    }
}
