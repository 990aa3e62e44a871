/*
 * Binds a DimmerTileLayout either to a template preview or to a live device tile, and scales the
 * view while it is picked up by a drag. Both bind methods apply the named theme only when it
 * differs from the layout's current one, then set mode, alignment, offline state, name, label and
 * icon.
 */
package com.zenbefen.android.widget.dashboard.views.devicetiles;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.model.enums.TextAlignment;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DimmerTileTemplate;
import com.zenbefen.android.model.widget.interfaces.devicetiles.Tile;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.widget.touch.SelectionCallback;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

/**
 * Dimmer Tile ViewHolder.
 */
class DimmerTileViewHolder extends RecyclerView.ViewHolder implements SelectionCallback {

    private DimmerTileLayout tileLayout;

    /**
     * itemView must be a DimmerTileLayout; the selection listener is attached once here, not on
     * each bind.
     */
    DimmerTileViewHolder(View itemView, DimmerTileLayout.DimmerSelectionListener selectionListener) {
        super(itemView);
        this.tileLayout = (DimmerTileLayout) itemView;
        this.tileLayout.setOnSelectedChangedListener(selectionListener);
    }

    public void bindTemplate(DimmerTileTemplate template, String themeName, int tileMode, TextAlignment alignment, int titleSize) {
        // Looking up and applying a theme is skipped when the layout already uses that theme name.
        if (!TextUtils.equals(themeName, tileLayout.getThemeName())) {
            AppTheme appTheme = ThemesManager.getInstance().findTheme(themeName);
            tileLayout.onThemeChanged(appTheme);
        }

        // A preview is bound disabled, never offline, and without a custom icon.
        tileLayout.setEnabled(false);
        tileLayout.setTileMode(tileMode);
        tileLayout.setAlignment(alignment);
        tileLayout.setStateOffline(false);
        tileLayout.setShowDeviceName(template.isShowDeviceName());
        tileLayout.bindTemplate(template, titleSize);

        tileLayout.setShowTitleLabel(template.isShowTileLabel());
        tileLayout.setTitleLabel(template.getValueName());
        // null means the template's own icon is used, as no device supplies a custom one.
        tileLayout.setIcon(template, null);
        tileLayout.applyTemplate(template);
    }

    public void bindTile(Tile tile, DimmerTileTemplate template, String themeName, int tileMode, TextAlignment alignment, int titleSize, boolean disableWhenOffline, String deviceName, String customIconName) {
        if (!TextUtils.equals(themeName, tileLayout.getThemeName())) {
            AppTheme appTheme = ThemesManager.getInstance().findTheme(themeName);
            tileLayout.onThemeChanged(appTheme);
        }

        tileLayout.setEnabled(true);
        tileLayout.setTileMode(tileMode);
        tileLayout.setAlignment(alignment);
        // Shown offline only when disableWhenOffline is set and the device is offline.
        tileLayout.setStateOffline(disableWhenOffline && !tile.isOnline());
        tileLayout.setShowDeviceName(template.isShowDeviceName());
        tileLayout.setDeviceName(deviceName, titleSize);

        tileLayout.setShowTitleLabel(template.isShowTileLabel());
        tileLayout.setTitleLabel(template.getValueName());
        // customIconName is null for devices without a user icon.
        tileLayout.setIcon(template, customIconName);
        tileLayout.updateTile(tile, template);
    }

    /**
     * Makes the item clickable again once released and runs an animation lasting
     * config_shortAnimTime.
     */
    @Override
    public void onItemCleared() {
        itemView.setClickable(true);
        ViewPropertyAnimatorCompat animate = ViewCompat.animate(itemView);
        animate.scaleX(1);
        animate.scaleY(1);
        animate.setDuration(itemView.getResources().getInteger(android.R.integer.config_shortAnimTime));
        animate.start();
    }

    /**
     * Counterpart of onItemCleared: clickable is turned off while the item is picked up.
     */
    @Override
    public void onItemSelected() {
        itemView.setClickable(false);
        ViewPropertyAnimatorCompat animate = ViewCompat.animate(itemView);
        // Enlarges the tile by 10 percent while held; onItemCleared scales it back to 1.
        animate.scaleX(1.1f);
        animate.scaleY(1.1f);
        animate.setDuration(itemView.getResources().getInteger(android.R.integer.config_shortAnimTime));
        animate.start();
    }
}
