/*
 * Builds the static section header row. It finds a separator view and a title view inside the
 * inflated layout, colours and styles them from the current theme's widget body settings, and sets
 * the given string resource as the title. Everything happens in the constructor, so neither
 * adapter binds it.
 */
package com.zenbefen.android.widget.erase;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.ViewIds;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.settings.Body;
import com.zenbefen.android.widget.themed.ThemedTextView;

class HeaderHolder extends RecyclerView.ViewHolder {

    HeaderHolder(View view, int strId) {
        super(view);

        View separator = view.findViewById(ViewIds.separator);
        TextView textView = view.findViewById(ViewIds.title);

        AppTheme theme = ThemesManager.getInstance().getCurrentAppTheme();
        Body body = theme.widgetSettings.body;
        separator.setBackgroundColor(theme.parseColor(body.getSeparatorColor(), body.getSeparatorAlpha()));
        ThemedTextView.applyStyle(textView, theme, theme.getTextStyle(body.getLabelTextStyle()));

        textView.setText(strId);
    }
}
