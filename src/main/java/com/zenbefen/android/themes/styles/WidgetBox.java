package com.zenbefen.android.themes.styles;

/**
 * Gson-bound style of the widget box, the list that widgets are picked from. Absent fields read
 * as 0.
 */
public class WidgetBox {

    private int separatorColor;
    private float separatorAlpha;

    public float getSeparatorAlpha() {
        return separatorAlpha;
    }

    public int getSeparatorColor() {
        return separatorColor;
    }
}
