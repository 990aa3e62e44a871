/*
 * Holds Bluetooth widget styling: an error text-style name plus colours and alphas for the enabled
 * and disabled states.
 */
package com.zenbefen.android.themes.styles.widgets;

public class BluetoothStyle {

    private String errorTextStyle;
    private int enabledColor;
    /**
     * Both alphas default to 1, fully opaque, while the colours default to 0.
     */
    private float enabledAlpha = 1f;
    private int disabledColor;
    private float disabledAlpha = 1f;

    public BluetoothStyle() {
    }

    public float getDisabledAlpha() {
        return disabledAlpha;
    }

    public int getDisabledColor() {
        return disabledColor;
    }

    public float getEnabledAlpha() {
        return enabledAlpha;
    }

    public int getEnabledColor() {
        return enabledColor;
    }

    public String getErrorTextStyle() {
        return errorTextStyle;
    }
}
