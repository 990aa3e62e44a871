package com.zenbefen.android.themes.styles.settings;

/**
 * Style of the pin selection buttons in widget settings.
 */
public class InputPinField {

    private int strokeWidth;
    private int strokeColor;
    /**
     * Both stroke alphas default to 1f when not set.
     */
    private float strokeAlpha = 1f;
    private float strokePressedAlpha = 1f;

    private int cornerRadius;

    private String textStyle;
    private String selectedTextStyle;
    private String helpTextStyle;

    /**
     * Palette indices of the pins of multi-pin widgets, one per pin. Empty when the theme has
     * none.
     */
    private int[] pinColors = new int[0];

    public InputPinField() {
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public String getHelpTextStyle() {
        return helpTextStyle;
    }

    public int[] getPinColors() {
        return pinColors;
    }

    public String getSelectedTextStyle() {
        return selectedTextStyle;
    }

    public float getStrokeAlpha() {
        return strokeAlpha;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokePressedAlpha() {
        return strokePressedAlpha;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public String getTextStyle() {
        return textStyle;
    }
}
