/*
 * Wraps a ButtonTileLayout and fills it in one of two ways. bind uses only a template, leaving the
 * tile disabled with no icon, not offline and unselected. bindTile uses a live tile, enabling it
 * and setting device name, icon, offline state and selection from the tile. Both paths first
 * re-theme the layout only when the theme name differs from the one it already holds, then push
 * alignment, mode and template flags in the same order. As a SelectionCallback it enlarges the
 * item while selected and shrinks it back when cleared.
 */
package com.zenbefen.android.widget.dashboard.views.devicetiles;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.model.enums.TextAlignment;
import com.zenbefen.android.model.widget.interfaces.devicetiles.ButtonTileTemplate;
import com.zenbefen.android.model.widget.interfaces.devicetiles.Tile;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.widget.touch.SelectionCallback;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

class ButtonTileViewHolder extends RecyclerView.ViewHolder implements SelectionCallback {

    private ButtonTileLayout tileLayout;

    ButtonTileViewHolder(View itemView, ButtonTileLayout.ButtonSelectionListener listener) {
        super(itemView);
        // The item view itself must be a ButtonTileLayout or this cast throws. The listener is
        // registered once here, so it survives every later rebind of the recycled holder.
        tileLayout = (ButtonTileLayout) itemView;
        tileLayout.setOnSelectedChangedListener(listener);
    }

    public void bind(ButtonTileTemplate template, String themeName, int tileMode,
                     TextAlignment alignment, int defaultTextSize) {

        //perform theme check
        if (!TextUtils.equals(themeName, tileLayout.getThemeName())) {
            AppTheme theme = ThemesManager.getInstance().findTheme(themeName);
            tileLayout.onThemeChanged(theme);
        }

        // A template-only tile has no device behind it, so it is disabled.
        tileLayout.setEnabled(false);

        // These resets matter because the holder may be recycled from bindTile; otherwise the
        // previous tile's icon or offline state would remain.
        tileLayout.setDeviceIconName(null);
        tileLayout.setAlignment(alignment);
        tileLayout.setTileMode(tileMode);
        tileLayout.setStateOffline(false);

        //set tile view properties
        tileLayout.setShowDeviceName(template.isShowDeviceName());
        // The template binding takes the place of the device name that bindTile sets, using the
        // same default text size.
        tileLayout.bindTemplate(template, defaultTextSize);
        tileLayout.setLabelsVisible(template.isLabelsVisibility());
        tileLayout.setPushMode(template.isPushMode());
        tileLayout.setStateOn(template.getStateOn());
        tileLayout.setStateOff(template.getStateOff());

        // A template tile is never shown as selected.
        tileLayout.setSelection(false);
    }

    public void bindTile(Tile tile, ButtonTileTemplate template, String themeName, int tileMode,
                         TextAlignment alignment, int defaultTextSize,
                         boolean showDeviceName, String deviceName, String iconName) {
        //perform theme check
        if (!TextUtils.equals(themeName, tileLayout.getThemeName())) {
            AppTheme theme = ThemesManager.getInstance().findTheme(themeName);
            tileLayout.onThemeChanged(theme);
        }

        tileLayout.setEnabled(true);

        tileLayout.setDeviceIconName(iconName);
        tileLayout.setAlignment(alignment);
        tileLayout.setTileMode(tileMode);
        // Offline is flagged only when the device name is shown and the tile is not online. For
        // example, with showDeviceName false the tile never shows offline, whatever
        // tile.isOnline() returns.
        tileLayout.setStateOffline(showDeviceName && !tile.isOnline());

        //set tile view properties
        tileLayout.setShowDeviceName(template.isShowDeviceName());
        tileLayout.setDeviceName(deviceName, defaultTextSize);
        tileLayout.setLabelsVisible(template.isLabelsVisibility());
        tileLayout.setPushMode(template.isPushMode());
        tileLayout.setStateOn(template.getStateOn());
        tileLayout.setStateOff(template.getStateOff());

        //set selection
        tileLayout.setSelection(tile);
    }

    @Override
    public void onItemSelected() {
        // Clicks are blocked while the item is selected, and onItemCleared restores them. The view
        // grows by 10% over the platform's short animation time.
        itemView.setClickable(false);
        ViewPropertyAnimatorCompat playerCompat = ViewCompat.animate(itemView);
        playerCompat.scaleX(1.1f);
        playerCompat.scaleY(1.1f);
        playerCompat.setDuration(itemView.getResources().getInteger(android.R.integer.config_shortAnimTime));
        playerCompat.start();
    }

    @Override
    public void onItemCleared() {
        // Reverses onItemSelected: clicks are re-enabled and the scale animates back to its normal
        // size.
        itemView.setClickable(true);
        ViewPropertyAnimatorCompat playerCompat = ViewCompat.animate(itemView);
        playerCompat.scaleX(1.0f);
        playerCompat.scaleY(1.0f);
        playerCompat.setDuration(itemView.getResources().getInteger(android.R.integer.config_shortAnimTime));
        playerCompat.start();
    }

}
