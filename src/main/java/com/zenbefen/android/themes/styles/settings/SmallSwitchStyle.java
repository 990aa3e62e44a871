/*
 * Holds a small switch's background, thumb and selected colours plus alphas for the background and
 * selected states, both opaque by default.
 */
package com.zenbefen.android.themes.styles.settings;

public class SmallSwitchStyle {
    private int backgroundColor;
    private int thumbColor;
    private int selectedColor;

    /**
     * Both alphas default to 1, while the three colours default to 0.
     */
    private float selectedAlpha = 1f;
    private float backgroundAlpha = 1f;

    public SmallSwitchStyle() {
    }

    public float getBackgroundAlpha() {
        return backgroundAlpha;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public float getSelectedAlpha() {
        return selectedAlpha;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public int getThumbColor() {
        return thumbColor;
    }
}
