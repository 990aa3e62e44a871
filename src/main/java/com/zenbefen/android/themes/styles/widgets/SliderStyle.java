package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.WidgetStyle;

/**
 * Style of the horizontal and vertical sliders. Sizes are in dp; alphas default to 1f, every
 * other absent field to 0 or false.
 */
public class SliderStyle extends WidgetStyle {

    private int handleFillColor;

    private int handleShadowColor;
    private float handleShadowAlpha = 1f;
    private int handleShadowBlur;

    private int handleCornerRadius;
    private int progressCornerRadius;
    private int pathCornerRadius;

    private int handleStrokeWidth;
    private int handleStrokeColor;

    private float pathAlpha = 1f;

    /**
     * When set, the strips on the handle keep stripsColor instead of following the widget color.
     */
    private boolean stripsStrictColor;
    private int stripsColor;

    public SliderStyle() {
    }

    public int getHandleCornerRadius() {
        return handleCornerRadius;
    }

    public int getHandleFillColor() {
        return handleFillColor;
    }

    public float getHandleShadowAlpha() {
        return handleShadowAlpha;
    }

    public int getHandleShadowBlur() {
        return handleShadowBlur;
    }

    public int getHandleShadowColor() {
        return handleShadowColor;
    }

    public int getHandleStrokeColor() {
        return handleStrokeColor;
    }

    public int getHandleStrokeWidth() {
        return handleStrokeWidth;
    }

    public float getPathAlpha() {
        return pathAlpha;
    }

    public int getPathCornerRadius() {
        return pathCornerRadius;
    }

    public int getProgressCornerRadius() {
        return progressCornerRadius;
    }

    public int getStripsColor() {
        return stripsColor;
    }

    public boolean isStripsStrictColor() {
        return stripsStrictColor;
    }
}
