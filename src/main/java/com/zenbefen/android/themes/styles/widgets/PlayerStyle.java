package com.zenbefen.android.themes.styles.widgets;

public class PlayerStyle {
    public int playButtonColor;
    public int stopButtonColor;
    public int skipButtonColor;

    public String nameTextStyle;

    public PlayerStyle() {
    }

    /**
     * Replaces from1 with to1 in each button colour; the name text style is copied unchanged.
     */
    public PlayerStyle(PlayerStyle from, int from1, int to1) {
        this.nameTextStyle = from.nameTextStyle;
        this.skipButtonColor = from.skipButtonColor == from1 ? to1 : from.skipButtonColor;
        this.playButtonColor = from.playButtonColor == from1 ? to1 : from.playButtonColor;
        this.stopButtonColor = from.stopButtonColor == from1 ? to1 : from.stopButtonColor;
    }
}
