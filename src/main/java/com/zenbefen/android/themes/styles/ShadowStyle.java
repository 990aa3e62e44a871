/*
 * Shadow settings of radius, alpha and raw color, converted into pixels with a Context or into a
 * resolved color with an AppTheme.
 */
package com.zenbefen.android.themes.styles;

import android.content.Context;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.util.OsUtil;

@SuppressWarnings("FieldCanBeLocal")
public final class ShadowStyle {

    private int radius = 0;
    private float alpha = 0f;
    private int color;

    public float getAlpha() {
        return alpha;
    }

    public int getColor() {
        return color;
    }

    /**
     * Three quarters of the pixel radius, truncated toward zero: if dpToPx gives 10, the elevation
     * is 7.
     */
    public int getElevation(Context context) {
        return (int) (OsUtil.dpToPx(radius, context) * 3f / 4f);
    }

    public int getRadius() {
        return radius;
    }

    /**
     * Applies alpha through parseColor; the no-argument getColor returns the raw value.
     */
    public int getColor(AppTheme appTheme) {
        return appTheme.parseColor(color, alpha);
    }

    public int getRadius(Context context) {
        return OsUtil.dpToPxInt(radius, context);
    }
}
