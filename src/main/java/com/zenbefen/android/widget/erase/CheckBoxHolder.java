/*
 * Wraps a row view that must be a CheckBoxTitleBlock. The holder styles it once with the current
 * app theme when it is created, then fills in its title and checked state each time the row is
 * bound.
 */
package com.zenbefen.android.widget.erase;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.widget.block.CheckBoxTitleBlock;

class CheckBoxHolder extends RecyclerView.ViewHolder {

    private CheckBoxTitleBlock checkBox;

    CheckBoxHolder(View view) {
        super(view);
        checkBox = (CheckBoxTitleBlock) view;
        AppTheme appTheme = ThemesManager.getInstance().getCurrentAppTheme();
        checkBox.onThemeChanged(appTheme);
        checkBox.setIconColor(appTheme.getColorByTag("red"));
    }

    public void bind(String title, boolean isChecked) {
        checkBox.setTitle(title);
        checkBox.setChecked(isChecked);
    }
}
