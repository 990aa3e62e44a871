/*
 * Applies a theme change to a color widget's color and returns whether the color was updated.
 */
package com.zenbefen.android.model.widget;

import com.zenbefen.android.themes.AppTheme;

public final class WidgetColorThemer {

    public static boolean applyThemeColor(ColorWidget widget, AppTheme oldTheme, AppTheme newTheme, boolean isDeepThemeChecker) {
        boolean isChanged = false;

        int oldColor = widget.getColor();
        int newColor = oldColor;

        // Deep mode delegates entirely to ThemeColorMapper and ignores the default-color flag.
        if (isDeepThemeChecker) {
            newColor = ThemeColorMapper.mapColorForTheme(oldColor, oldTheme, newTheme);
        } else {
            if (widget.isDefaultColor()) {
                // A default-colored widget that is not also a Widget keeps its color, because the
                // type lookup needs a Widget.
                if (widget instanceof Widget) {
                    newColor = newTheme.getDefaultColor(((Widget) widget).getType());
                }
            } else {
                // A custom color moves only on a light/dark switch, and only if it equals the old
                // theme's dark color (leaving a light theme) or light color (leaving a dark
                // theme).
                boolean oldIsLight = oldTheme.isLight();
                if (oldIsLight != newTheme.isLight()) {
                    if (oldIsLight) {
                        if (oldColor == oldTheme.getDarkColor()) {
                            newColor = newTheme.getLightColor();
                        }
                    } else {
                        if (oldColor == oldTheme.getLightColor()) {
                            newColor = newTheme.getDarkColor();
                        }
                    }
                }
            }
        }

        // setColor is called only when the color actually differs.
        if (newColor != oldColor) {
            widget.setColor(newColor);
            isChanged = true;
        }

        return isChanged;
    }

}
