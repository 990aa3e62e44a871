/*
 * Keeps a settings tile's background color and icon tint in step with a color and a theme name
 * given to bind. The theme's light and dark colors are looked up only when the theme name changes.
 * The last applied color is remembered, so a repeated bind with the same values leaves the views
 * untouched.
 */
package com.zenbefen.android.widget.dashboard.views.devicetiles;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.ViewIds;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;

class SettingsViewHolder extends RecyclerView.ViewHolder {

    private int lastColor = 0;

    private boolean isLightTheme;
    private String themeName;
    private int darkColor;
    private int lightColor;

    private ImageView icon;

    SettingsViewHolder(View itemView) {
        super(itemView);
        this.isLightTheme = true;
        this.darkColor = Color.BLACK;
        this.lightColor = Color.WHITE;

        this.icon = itemView.findViewById(ViewIds.action_settings);
        this.icon.setColorFilter(lightColor);
    }

    public void bind(String themeName, int color) {
        // The null check forces the first bind to load the theme even when the given name is also
        // null, since TextUtils.equals treats two nulls as equal.
        boolean themeChanged = this.themeName == null || !TextUtils.equals(this.themeName, themeName);
        if (themeChanged) {
            this.themeName = themeName;
            AppTheme theme = ThemesManager.getInstance().findTheme(themeName);
            isLightTheme = theme.isLight();
            darkColor = theme.getDarkColor();
            lightColor = theme.getLightColor();
        }

        // Rebinding the same color under the same theme does nothing: background and tint are
        // applied only when the color or the theme changes.
        if (themeChanged || color != lastColor) {
            lastColor = color;

            itemView.setBackgroundColor(color);

            // tint the icon so that it contrasts with the background
            if (color == darkColor) {
                icon.setColorFilter(lightColor);
            } else if (color == lightColor) {
                icon.setColorFilter(darkColor);
            } else {
                if (isLightTheme) {
                    icon.setColorFilter(darkColor);
                } else {
                    icon.setColorFilter(lightColor);
                }
            }
        }
    }
}
