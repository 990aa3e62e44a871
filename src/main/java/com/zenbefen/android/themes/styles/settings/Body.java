/*
 * Holds a theme's body colours, separator colour and alpha, label and prompt text-style names, a
 * palette and warm and cold gradient arrays, all read back through getters. The copy constructor
 * is the only shown code that fills the fields. It takes every scalar and text-style value from
 * another Body, swaps in the caller's palette, and gives the copy its own gradient arrays.
 */
package com.zenbefen.android.themes.styles.settings;

import org.apache.commons.lang3.ArrayUtils;

public class Body {
    private int backgroundColor;
    private int illustrationsBackgroundColor;
    private int separatorColor;
    private float separatorAlpha;
    private String labelTextStyle;
    private String promptTextStyle;

    /**
     * Not read from the source in the copy constructor; each copy receives its palette from the
     * caller instead.
     */
    private int[] customizedPalette;

    private int[] warmGradient;
    private int[] coldGradient;

    public Body() {
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int[] getColdGradient() {
        return coldGradient;
    }

    public int[] getCustomizedPalette() {
        return customizedPalette;
    }

    public int getIllustrationsBackgroundColor() {
        return illustrationsBackgroundColor;
    }

    public String getLabelTextStyle() {
        return labelTextStyle;
    }

    public String getPromptTextStyle() {
        return promptTextStyle;
    }

    public float getSeparatorAlpha() {
        return separatorAlpha;
    }

    public int getSeparatorColor() {
        return separatorColor;
    }

    public int[] getWarmGradient() {
        return warmGradient;
    }

    /**
     * Copies from field by field, so from must not be null; only the palette differs from the
     * source.
     */
    public Body(Body from, int[] customizedPalette) {
        this.backgroundColor = from.backgroundColor;
        this.illustrationsBackgroundColor = from.illustrationsBackgroundColor;
        this.separatorColor = from.separatorColor;
        this.separatorAlpha = from.separatorAlpha;
        this.labelTextStyle = from.labelTextStyle;
        this.promptTextStyle = from.promptTextStyle;

        // Stored as passed rather than cloned, so later changes to the caller's array show through
        // this Body.
        this.customizedPalette = customizedPalette;

        // ArrayUtils.clone returns null for a null array, so a source without gradients yields a
        // copy without them, while a present array is duplicated and not shared with from.
        this.warmGradient = ArrayUtils.clone(from.warmGradient);
        this.coldGradient = ArrayUtils.clone(from.coldGradient);
    }
}
