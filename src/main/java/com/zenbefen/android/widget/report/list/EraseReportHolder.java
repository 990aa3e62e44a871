/*
 * Themes the erase row through the TitleArrowBlock found by id inside the inflated item; the
 * holder keeps no fields, so nothing is bound after construction.
 */
package com.zenbefen.android.widget.report.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.ViewIds;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.widget.block.TitleArrowBlock;

class EraseReportHolder extends RecyclerView.ViewHolder {

    EraseReportHolder(View item) {
        super(item);

        TitleArrowBlock block = item.findViewById(ViewIds.block);
        AppTheme appTheme = ThemesManager.getInstance().getCurrentAppTheme();
        block.onThemeChanged(appTheme);
    }

}
