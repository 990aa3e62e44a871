/*
 * Maps each of the three alignment values to a numeric justify-content code and to an Android
 * Gravity flag set for placing text.
 */
package com.zenbefen.android.model.enums;

import android.view.Gravity;

public enum TextAlignment {

    LEFT,
    RIGHT,
    MIDDLE;

    /**
     * Returns 0 for LEFT and 1 for RIGHT; MIDDLE reaches the default branch and gets 2.
     */
    public int getFlexJustifyContent() {
        switch (this) {
            case LEFT:
                return 0;
            case RIGHT:
                return 1;
            default:
                return 2;
        }
    }

    /**
     * MIDDLE reaches the default and centers on both axes; LEFT and RIGHT use START and END, so
     * they follow the layout direction.
     */
    public int getGravity() {
        switch (this) {
            case LEFT:
                return Gravity.START|Gravity.CENTER_VERTICAL;
            case RIGHT:
                return Gravity.END|Gravity.CENTER_VERTICAL;
            default:
                return Gravity.CENTER;
        }
    }

}
