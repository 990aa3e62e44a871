package com.zenbefen.android.themes.styles.widgets;

/**
 * Color-only widget style; the color tints the widget's icon.
 */
public class TwitterStyle extends ColorStyle {

    public TwitterStyle() {
    }
}
