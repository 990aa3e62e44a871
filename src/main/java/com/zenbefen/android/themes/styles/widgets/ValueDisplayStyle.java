/*
 * Value display widget style filled by Gson with one value text style name, null when unset.
 */
package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.WidgetStyle;

public class ValueDisplayStyle extends WidgetStyle {

    private String valueTextStyle;

    public ValueDisplayStyle() {
    }

    public String getValueTextStyle() {
        return valueTextStyle;
    }
}
