/*
 * Joystick widget style filled by Gson from its theme block: a background fill and stroke, and a
 * stroke for the handle, each read back through a plain getter.
 */
package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.WidgetStyle;

public class JoystickStyle extends WidgetStyle {

    /**
     * Background fill color; its opacity is kept apart in backgroundAlpha.
     */
    private int backgroundColor;
    /**
     * Alphas default to 1f when not set; colors and widths default to 0.
     */
    private float backgroundAlpha = 1f;

    private int backgroundStrokeColor;
    private int backgroundStrokeWidth;
    private float backgroundStrokeAlpha = 1f;

    /**
     * The handle stroke has no alpha field of its own, unlike the background and its stroke.
     */
    private int handleStrokeColor;
    private int handleStrokeWidth;

    public JoystickStyle() {
    }

    public float getBackgroundAlpha() {
        return backgroundAlpha;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public float getBackgroundStrokeAlpha() {
        return backgroundStrokeAlpha;
    }

    public int getBackgroundStrokeColor() {
        return backgroundStrokeColor;
    }

    public int getBackgroundStrokeWidth() {
        return backgroundStrokeWidth;
    }

    public int getHandleStrokeColor() {
        return handleStrokeColor;
    }

    public int getHandleStrokeWidth() {
        return handleStrokeWidth;
    }
}
