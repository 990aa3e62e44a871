/*
 * Holds media-player button colours and a name text style in public fields, plus a copy
 * constructor that remaps one colour index.
 */
package com.zenbefen.android.themes.styles.widgets;

public class PlayerStyle {
    /**
     * Public and mutable, so callers can change colours directly without going through the copy
     * constructor.
     */
    public int playButtonColor;
    public int stopButtonColor;
    public int skipButtonColor;

    public String nameTextStyle;

    public PlayerStyle() {
    }

    /**
     * Replaces oldColorIndex with newColorIndex in each button colour; the name text style is
     * copied unchanged.
     */
    public PlayerStyle(PlayerStyle from, int oldColorIndex, int newColorIndex) {
        // For example, with oldColorIndex=2 and newColorIndex=5, a skipButtonColor of 2 becomes 5
        // while a playButtonColor of 4 stays 4.
        this.nameTextStyle = from.nameTextStyle;
        this.skipButtonColor = from.skipButtonColor == oldColorIndex ? newColorIndex : from.skipButtonColor;
        this.playButtonColor = from.playButtonColor == oldColorIndex ? newColorIndex : from.playButtonColor;
        this.stopButtonColor = from.stopButtonColor == oldColorIndex ? newColorIndex : from.stopButtonColor;
    }
}
