/*
 * Holder for the erase-all row at the top of the list. It casts the view to TitleBlock, applies
 * the current theme and sets the given string resource as the title, all at creation, so binding
 * never touches it again.
 */
package com.zenbefen.android.widget.erase;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.widget.block.TitleBlock;

class EraseAllHolder extends RecyclerView.ViewHolder {

    EraseAllHolder(View view, int strId) {
        super(view);
        TitleBlock block = (TitleBlock) view;
        AppTheme appTheme = ThemesManager.getInstance().getCurrentAppTheme();
        block.onThemeChanged(appTheme);
        block.setTitle(strId);
    }
}
