/*
 * Holds the slider colour, the template-id colour and the text-style names for labels, slider
 * hints and template ids, with no defaults of its own, so unset ints read 0 and unset strings
 * null.
 */
package com.zenbefen.android.themes.styles.settings;

public class DeviceTilesSettingsStyle {
    private int sliderColor;

    private String labelTextStyle;
    private String sliderHintTextStyle;
    private String templateIdTextStyle;
    private int templateIdColor;

    public DeviceTilesSettingsStyle() {
    }

    public String getLabelTextStyle() {
        return labelTextStyle;
    }

    public int getSliderColor() {
        return sliderColor;
    }

    public String getSliderHintTextStyle() {
        return sliderHintTextStyle;
    }

    public int getTemplateIdColor() {
        return templateIdColor;
    }

    public String getTemplateIdTextStyle() {
        return templateIdTextStyle;
    }
}
