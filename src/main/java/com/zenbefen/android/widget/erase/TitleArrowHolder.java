/*
 * Wraps a device row view that must be a TitleArrowBlock. The current theme is applied once at
 * creation, and bind later sets the title and icon name for whichever device the row shows.
 */
package com.zenbefen.android.widget.erase;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.widget.block.TitleArrowBlock;

class TitleArrowHolder extends RecyclerView.ViewHolder {

    private TitleArrowBlock block;

    TitleArrowHolder(View view) {
        super(view);
        block = (TitleArrowBlock) view;
        AppTheme appTheme = ThemesManager.getInstance().getCurrentAppTheme();
        block.onThemeChanged(appTheme);
    }

    public void bind(String title, String iconName) {
        block.setTitle(title);
        block.setIcon(iconName);
    }
}
