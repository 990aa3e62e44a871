/*
 * Style data for a named gradient: an angle and raw color ints, turned into a rectangular linear
 * GradientDrawable on request.
 */
package com.zenbefen.android.themes.styles;

import android.graphics.drawable.GradientDrawable;

import com.zenbefen.android.themes.AppTheme;

@SuppressWarnings("WeakerAccess")
public class GradientStyle {

    private int angle;
    private int[] colors;

    /**
     * Each call returns a new drawable. Colors go through theme.parseColor in order, and the
     * direction is fixed from top-left to bottom-right. When colors is null, the drawable has no
     * colors set.
     */
    public GradientDrawable createBackgroundDrawable(AppTheme theme) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        if (colors != null) {
            int[] targetArray = new int[colors.length];
            int counter = 0;
            for (int color : colors) {
                targetArray[counter++] = theme.parseColor(color);
            }

            drawable.setColors(targetArray);
            drawable.setOrientation(GradientDrawable.Orientation.TL_BR);
        }
        return drawable;
    }

    public int getAngle() {
        return angle;
    }

    public int[] getColors() {
        return colors;
    }

}
