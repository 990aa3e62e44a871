/*
 * Screen background, either a plain color or a gradient looked up by name through AppTheme;
 * subclasses inherit both accessors.
 */
package com.zenbefen.android.themes.styles;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.zenbefen.android.themes.AppTheme;

public class ScreenStyle {

    private int backgroundColor;
    private String backgroundGradient;

    /**
     * Returns parseColor of the gradient's first color, so colors {c0, c1} give parseColor(c0). It
     * falls back to backgroundColor when the gradient name is null, unknown to the theme, or has
     * null colors. A present colors array is assumed non-empty.
     */
    public int getBackgroundColor(AppTheme appTheme) {
        if (backgroundGradient != null) {
            GradientStyle gradientStyle = appTheme.getGradientStyle(backgroundGradient);
            if (gradientStyle != null) {
                int[] colors = gradientStyle.getColors();
                if (colors != null) {
                    return appTheme.parseColor(colors[0]);
                }
            }
        }

        return appTheme.parseColor(backgroundColor);
    }

    /**
     * Unlike getBackgroundColor, a known gradient with null colors still wins here and yields a
     * GradientDrawable with no colors. Only a null or unknown name falls back to a ColorDrawable.
     */
    public Drawable getBackgroundDrawable(AppTheme appTheme) {
        if (backgroundGradient != null) {
            GradientStyle gradientStyle = appTheme.getGradientStyle(backgroundGradient);
            if (gradientStyle != null) {
                return gradientStyle.createBackgroundDrawable(appTheme);
            }
        }
        return new ColorDrawable(appTheme.parseColor(backgroundColor));
    }

}
