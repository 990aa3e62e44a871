/*
 * Energy tutorial screen style: the background from ScreenStyle, plus public colors, text style
 * names and an OK button style read from the JSON key "OkButton".
 */
package com.zenbefen.android.themes.styles;

import com.zenbefen.android.themes.styles.settings.ButtonStyle;
import com.google.gson.annotations.SerializedName;

public class EnergyTutorial extends ScreenStyle {

    public int imageBackgroundColor;
    public int textBackgroundColor;

    public String titleTextStyle;
    public String descriptionTextStyle;
    @SerializedName("OkButton")
    public ButtonStyle.ButtonStyleDetails okButton;

}
