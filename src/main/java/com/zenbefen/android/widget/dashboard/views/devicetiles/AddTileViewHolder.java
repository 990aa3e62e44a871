/*
 * Binds the "add tile" cell of the tiles grid. Theme lookups (icon colour, label style, light and
 * dark text colours, whether the theme is light) run only when the theme name differs from the
 * last one bound, and their results are kept in fields for later binds. The background is
 * repainted only when the offset colour changes, and the label is shown or hidden from the button
 * mode on every bind.
 */
package com.zenbefen.android.widget.dashboard.views.devicetiles;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.ViewIds;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.widgets.DeviceTilesStyle;
import com.zenbefen.android.widget.themed.ThemedTextView;

class AddTileViewHolder extends RecyclerView.ViewHolder {

    private TextView addText;
    private ImageView addIcon;

    private String themeName;

    private boolean isLight             = false;
    private int lightColor              = Color.WHITE;
    private int darkColor               = Color.BLACK;
    private int backgroundColor         = Color.TRANSPARENT;

    AddTileViewHolder(View itemView) {
        super(itemView);
        addIcon = itemView.findViewById(ViewIds.image_add);
        // The icon stays white until the first bind applies the theme's button colour.
        addIcon.setColorFilter(Color.WHITE);
        addText = itemView.findViewById(ViewIds.text_add);
    }

    public void bind(String themeName, int buttonMode, int offsetColor) {
        // The null check makes the first bind always load the theme; after that, rebinding with
        // the same name skips the theme lookup entirely.
        if (this.themeName == null || !TextUtils.equals(this.themeName, themeName)) {
            this.themeName = themeName;

            AppTheme theme = ThemesManager.getInstance().findTheme(themeName);
            DeviceTilesStyle settings = theme.widget.deviceTiles;
            addIcon.setColorFilter(theme.parseColor(settings.getButtonColor()));

            ThemedTextView.applyStyle(addText, theme, theme.getTextStyle(settings.getTemplateTitleTextStyle()));

            darkColor = settings.getDarkColor(theme);
            lightColor = settings.getLightColor(theme);

            isLight = theme.isLight();
        }

        // backgroundColor starts as transparent, so a first bind whose offset colour is
        // transparent leaves the background untouched.
        if (offsetColor != backgroundColor) {
            backgroundColor = offsetColor;
            itemView.setBackgroundColor(offsetColor);
        }

        // Any non-zero mode shows the label, coloured for contrast: a light theme gets darkColor,
        // a dark theme gets lightColor.
        if (buttonMode != 0) {
            if (addText.getVisibility() != View.VISIBLE) {
                addText.setVisibility(View.VISIBLE);
            }
            if (isLight) {
                addText.setTextColor(darkColor);
            } else {
                addText.setTextColor(lightColor);
            }
        } else {
            if (addText.getVisibility() != View.GONE) {
                addText.setVisibility(View.GONE);
            }
        }
    }

}
