package com.zenbefen.android.themes.styles.settings;

import com.google.gson.annotations.SerializedName;

public class EventorSettingsStyle {

    /**
     * The "Element" key styles the eventor's rule buttons (ButtonStyle.EVENTOR).
     */
    @SerializedName("Element")
    public ButtonStyle.ButtonStyleDetails elementButton;

    public EventorSettingsStyle() {
    }
}
