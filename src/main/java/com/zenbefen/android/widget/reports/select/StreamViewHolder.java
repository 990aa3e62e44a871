/*
 * Holds one data-stream row, a checkbox with a title. The theme is applied once when the holder is
 * created, and bind then sets the title and checked state.
 */
package com.zenbefen.android.widget.reports.select;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.widget.block.CheckBoxTitleBlock;

class StreamViewHolder extends RecyclerView.ViewHolder {

    private CheckBoxTitleBlock block;

    StreamViewHolder(View itemView) {
        super(itemView);
        // The inflated row view itself must be a CheckBoxTitleBlock, or this cast throws.
        block = (CheckBoxTitleBlock) itemView;
        block.onThemeChanged(ThemesManager.getInstance().getCurrentAppTheme());
    }

    void bind(String title, boolean checked) {
        block.setTitle(title);
        block.setChecked(checked);
    }
}
