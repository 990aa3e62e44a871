/*
 * Holds a header row's separator and title views and colors them from the theme's export
 * project-menu style. applyTheme takes the separator color with its alpha and the label text style
 * from that style.
 */
package cc.zenbefen.export.widget.devicestatus;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.ExportStyle;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.widget.themed.ThemedTextView;

import app.ui.ids.ViewIds;

class HeaderViewHolder extends RecyclerView.ViewHolder {

    private final View separator;
    private final TextView title;

    HeaderViewHolder(View itemView) {
        super(itemView);
        // Both views are looked up once here, so the header layout must contain both ids.
        separator = itemView.findViewById(ViewIds.separator);
        title = itemView.findViewById(ViewIds.title);
    }

    void applyTheme(AppTheme theme) {
        ThemesManager themesManager = ThemesManager.getInstance();

        ExportStyle.ProjectMenuStyle menuStyle = theme.export.getProjectMenuStyle();
        // The color and the alpha are combined into one color int before the separator background
        // is set.
        int separatorColor = theme.parseColor(menuStyle.getSeparatorColor(), menuStyle.getSeparatorAlpha());
        TextStyle headerTextStyle = theme.getTextStyle(menuStyle.getLabelTextStyle());

        separator.setBackgroundColor(separatorColor);
        ThemedTextView.applyStyle(title, theme, headerTextStyle);
    }
}
