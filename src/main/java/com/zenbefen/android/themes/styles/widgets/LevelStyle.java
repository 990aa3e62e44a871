/*
 * Level widget style filled by Gson, holding a corner radius that stays 0 when unset, and the path
 * alpha.
 */
package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.WidgetStyle;

public class LevelStyle extends WidgetStyle {

    private int cornerRadius;
    /**
     * Defaults to 1f when not set.
     */
    private float pathAlpha = 1f;

    public LevelStyle() {
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public float getPathAlpha() {
        return pathAlpha;
    }
}
