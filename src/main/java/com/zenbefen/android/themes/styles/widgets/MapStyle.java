/*
 * Map widget style filled by Gson with two colors, one for the user's location and one for
 * markers, both 0 when unset.
 */
package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.WidgetStyle;

public class MapStyle extends WidgetStyle {

    private int userLocationColor;
    private int markerColor;

    public MapStyle() {
    }

    public int getMarkerColor() {
        return markerColor;
    }

    public int getUserLocationColor() {
        return userLocationColor;
    }
}
