/*
 * Read-only style data for device entries: one icon color and several text style names, filled by
 * Gson from matching JSON keys.
 */
package com.zenbefen.android.themes.styles;

import com.google.gson.annotations.SerializedName;

public class DevicesStyle {

    private int iconColor;

    /**
     * Filled from the shorter JSON key "descTextStyle", not from the field name.
     */
    @SerializedName("descTextStyle")
    private String descriptionTextStyle;
    private String metafieldNameTextStyle;
    private String nameTextStyle;

    private String createTextStyle;

    public String getCreateTextStyle() {
        return createTextStyle;
    }

    public String getDescriptionTextStyle() {
        return descriptionTextStyle;
    }

    public int getIconColor() {
        return iconColor;
    }

    public String getMetafieldNameTextStyle() {
        return metafieldNameTextStyle;
    }

    public String getNameTextStyle() {
        return nameTextStyle;
    }

}
