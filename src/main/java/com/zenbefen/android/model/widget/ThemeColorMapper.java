/*
 * Maps one widget color from an old theme to a new one. The input color is returned unchanged when
 * no rule applies.
 */
package com.zenbefen.android.model.widget;

import com.zenbefen.android.themes.AppTheme;

public final class ThemeColorMapper {

    public static int mapColorForTheme(int oldColor, AppTheme oldTheme, AppTheme newTheme) {
        int newColor = oldColor;
        // Same theme: only a color equal to the theme's changed color is replaced by the primary
        // color, and only when a changed color tag is set.
        if (oldTheme == newTheme) {
            if (newTheme.getChangedColorTag() != null) {
                if (oldColor == newTheme.getChangedColor()) {
                    newColor = newTheme.getPrimaryColor();
                }
            }
        } else {
            // Different themes: a color that has a tag in the old theme takes the new theme's
            // color for that tag. A result of -1 from getColorByTag means no match.
            String colorTag = oldTheme.getTagByColor(oldColor);
            if (colorTag != null) {
                int resColor = newTheme.getColorByTag(colorTag);
                if (resColor != -1) {
                    newColor = resColor;
                } else {
                    // With no tag match, only a light/dark switch changes anything. Leaving a
                    // light theme maps the old dark color to the new light color; leaving a dark
                    // theme maps the old light color to the new dark color. All other colors stay.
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
            } else {
                // Applies the same light/dark fallback to colors that have no tag in the old
                // theme.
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
        return newColor;
    }

    /**
     * The ThemableWidget default of checkAndFixTheme, for widgets that override it only to pick
     * the default: their colors need no fixing, so nothing changes and false is returned.
     */
    public static boolean checkAndFixThemeDefault(ThemableWidget widget, AppTheme theme) {
        return false;
    }

}
