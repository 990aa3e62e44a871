package com.zenbefen.android.themes.styles.widgets;

/**
 * Color-only widget style. AppTheme builds one with an explicit palette index when it moves the
 * primary color to a new slot.
 */
public class BridgeStyle extends ColorStyle {

    public BridgeStyle() {
    }

    public BridgeStyle(int color) {
        super(color);
    }
}
