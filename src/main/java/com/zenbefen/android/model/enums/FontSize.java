/*
 * Font size choices with two multipliers: getFactor gives 0.6 for SMALL and 0.7 for MEDIUM,
 * getLargeHeightFactor gives 0.7 and 1.0. LARGE and AUTO share the top values, 1 and 2.
 */
package com.zenbefen.android.model.enums;

public enum FontSize {

    LARGE,
    MEDIUM,
    SMALL,
    AUTO;

    public float getFactor() {
        switch (this) {
            case SMALL:
                return 0.6f;
            case MEDIUM:
                return 0.7f;
            case LARGE:
            case AUTO:
            default:
                return 1f;
        }
    }

    public float getLargeHeightFactor() {
        switch (this) {
            case SMALL:
                return 0.7f;
            case MEDIUM:
                return 1.0f;
            case LARGE:
            case AUTO:
            default:
                return 2.0f;
        }
    }
}
