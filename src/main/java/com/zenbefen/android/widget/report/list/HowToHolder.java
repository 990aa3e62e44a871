/*
 * Themes the how-to row, whose inflated item view is itself the PromptTextView; the holder keeps
 * no fields, and the adapter binds nothing to it after construction.
 */
package com.zenbefen.android.widget.report.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.widget.themed.text.PromptTextView;

class HowToHolder extends RecyclerView.ViewHolder {

    HowToHolder(View item) {
        super(item);

        PromptTextView promptTextView = (PromptTextView) item;
        AppTheme appTheme = ThemesManager.getInstance().getCurrentAppTheme();
        promptTextView.onThemeChanged(appTheme);
    }

}
