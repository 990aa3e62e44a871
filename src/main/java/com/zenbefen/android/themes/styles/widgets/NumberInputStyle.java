/*
 * Input-field style for number inputs that adds three text sizes, preset by the constructor, to
 * everything inherited from InputField.
 */
package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.settings.InputField;

public class NumberInputStyle extends InputField {

    private int smallTextSize;
    private int mediumTextSize;
    private int largeTextSize;

    /**
     * Presets the sizes to 12, 16 and 20, so they read these values unless overwritten after
     * construction.
     */
    public NumberInputStyle() {
        this.smallTextSize = 12;
        this.mediumTextSize = 16;
        this.largeTextSize = 20;
    }

    public int getLargeTextSize() {
        return largeTextSize;
    }

    public int getMediumTextSize() {
        return mediumTextSize;
    }

    public int getSmallTextSize() {
        return smallTextSize;
    }
}
