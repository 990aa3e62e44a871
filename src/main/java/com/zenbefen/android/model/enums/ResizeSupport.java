/*
 * Resize options: BOTH passes both checks, VERTICAL and HORIZONTAL one each, NONE neither.
 */
package com.zenbefen.android.model.enums;

public enum ResizeSupport {

    NONE, VERTICAL, HORIZONTAL, BOTH;

    public boolean supportVerticalResize() {
        return this == VERTICAL || this == BOTH;
    }

    public boolean supportHorizontalResize() {
        return this == HORIZONTAL || this == BOTH;
    }
}
