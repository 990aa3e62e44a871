/*
 * Holds a source row, which shows a title, an icon and a subtitle with a device count. The
 * constructor themes the row and its separator from the current app theme. bind fills the texts
 * for each row.
 */
package com.zenbefen.android.widget.reports.select;

import android.content.res.Resources;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.PluralIds;
import com.zenbefen.android.StringIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.settings.Body;
import com.zenbefen.android.widget.block.TitleSubtitleArrowBlock;

class SourceViewHolder extends RecyclerView.ViewHolder {

    private TitleSubtitleArrowBlock block;

    SourceViewHolder(View itemView) {
        super(itemView);
        block = itemView.findViewById(ViewIds.block);
        AppTheme theme = ThemesManager.getInstance().getCurrentAppTheme();
        Body body = theme.widgetSettings.body;
        // The separator color is built from the theme body's separator color together with its
        // alpha setting.
        int separatorColor = theme.parseColor(body.getSeparatorColor(), body.getSeparatorAlpha());
        itemView.findViewById(ViewIds.separator).setBackgroundColor(separatorColor);
        block.onThemeChanged(theme);
    }

    void bind(String title, String iconName, int devicesCount) {
        block.setTitle(title);
        block.setIcon(iconName);
        Resources resources = block.getResources();
        // devicesCount is passed twice. The first picks the plural form and the second fills the
        // number into that form. The result is then placed into the selection format string.
        block.setSubtitle(resources.getString(StringIds.format_devices_selection,
                resources.getQuantityString(PluralIds.devices, devicesCount, devicesCount)));
    }
}
