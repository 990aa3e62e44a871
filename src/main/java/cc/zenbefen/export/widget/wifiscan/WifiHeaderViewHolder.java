/*
 * Holds a section header row of the Wi-Fi list, made of a separator view and a title text that are
 * looked up by id when the holder is built. applyTheme takes the separator colour and alpha and
 * the header text style from the theme's Wi-Fi scan screen style. setTitle changes only the text.
 */
package cc.zenbefen.export.widget.wifiscan;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.ids.ViewIds;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.ProvisioningStyle;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.widget.themed.ThemedTextView;

class WifiHeaderViewHolder extends RecyclerView.ViewHolder {

    private final View separator;
    private final TextView titleView;

    WifiHeaderViewHolder(View itemView) {
        super(itemView);

        this.separator = itemView.findViewById(ViewIds.separator);
        this.titleView = itemView.findViewById(ViewIds.title);
    }

    void applyTheme(AppTheme appTheme) {
        ThemesManager themesManager = ThemesManager.getInstance();

        ProvisioningStyle.WiFiScanScreenStyle style = appTheme.provisioning.getWifiScanScreenStyle();
        // The colour and its separate alpha value are combined into one colour int by the theme.
        int separatorColor = appTheme.parseColor(style.getSeparatorColor(), style.getSeparatorAlpha());
        separator.setBackgroundColor(separatorColor);

        TextStyle textStyle = appTheme.getTextStyle(style.getHeaderTextStyle());
        ThemedTextView.applyStyle(titleView, appTheme, textStyle);
    }

    void setTitle(String title) {
        titleView.setText(title);
    }
}
