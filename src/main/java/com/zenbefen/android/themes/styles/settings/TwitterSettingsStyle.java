/*
 * Holds Twitter settings styling: a button detail style read from the "Button" key, plus user-name
 * and connected-state text-style names.
 */
package com.zenbefen.android.themes.styles.settings;

import com.google.gson.annotations.SerializedName;

public class TwitterSettingsStyle {
    /**
     * The JSON key is capitalised and the field is not, so the annotation is what binds them; an
     * absent key leaves the getter returning null.
     */
    @SerializedName("Button")
    private ButtonStyle.ButtonStyleDetails button;

    private String userNameTextStyle;
    private String connectedTextStyle;

    public TwitterSettingsStyle() {
    }

    public ButtonStyle.ButtonStyleDetails getButtonStyle() {
        return button;
    }

    public String getConnectedTextStyle() {
        return connectedTextStyle;
    }

    public String getUserNameTextStyle() {
        return userNameTextStyle;
    }
}
