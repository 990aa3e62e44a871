/*
 * Binds a PageTileLayout either to a template preview or to a live device tile, and scales the
 * view while it is dragged. Both bind methods apply the named theme only when it differs, then set
 * font size, alignment, mode, offline state and labels before the final apply call. The template
 * path ends in applyPreview and the tile path in applyTile.
 */
package com.zenbefen.android.widget.dashboard.views.devicetiles;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.model.enums.TextAlignment;
import com.zenbefen.android.model.widget.interfaces.devicetiles.PageTileTemplate;
import com.zenbefen.android.model.widget.interfaces.devicetiles.Tile;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.widget.touch.SelectionCallback;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

/**
 * PageTile ViewHolder.
 */
class PageTileViewHolder extends RecyclerView.ViewHolder implements SelectionCallback {

    private PageTileLayout tileLayout;

    /**
     * itemView must be a PageTileLayout, as the cast here fails otherwise.
     */
    PageTileViewHolder(View itemView) {
        super(itemView);
        this.tileLayout = (PageTileLayout) itemView;
    }

    public void bindTemplate(PageTileTemplate template, String themeName, int tileMode, TextAlignment alignment, int titleSize) {
        // The theme is looked up and applied only when its name differs from the layout's current
        // one.
        if (!TextUtils.equals(themeName, tileLayout.getThemeName())) {
            AppTheme appTheme = ThemesManager.getInstance().findTheme(themeName);
            tileLayout.onThemeChanged(appTheme);
        }

        // Font size comes from the template in both bind paths.
        tileLayout.setFontSize(template.getFontSize());

        tileLayout.setAlignment(alignment);
        tileLayout.setTileMode(tileMode);
        // A preview is never shown offline, as there is no device state.
        tileLayout.setStateOffline(false);
        tileLayout.setShowDeviceName(template.isShowDeviceName());
        // The preview passes titleSize to bindTemplate, while bindTile passes it with the device
        // name.
        tileLayout.bindTemplate(template, titleSize);

        tileLayout.setShowTitleLabel(template.isShowTileLabel());
        tileLayout.setTitleLabel(template.getValueName());
        tileLayout.applyPreview(template);
    }

    /**
     * The tile is shown offline only when disableWhenOffline is set and the device is offline.
     */
    public void bindTile(Tile tile, PageTileTemplate template, String themeName, int tileMode, TextAlignment alignment, int titleSize, boolean disableWhenOffline, String deviceName) {
        if (!TextUtils.equals(themeName, tileLayout.getThemeName())) {
            AppTheme appTheme = ThemesManager.getInstance().findTheme(themeName);
            tileLayout.onThemeChanged(appTheme);
        }

        // Font size is reapplied on each bind because holders are reused for other tiles.
        tileLayout.setFontSize(template.getFontSize());

        tileLayout.setAlignment(alignment);
        tileLayout.setTileMode(tileMode);

        tileLayout.setStateOffline(disableWhenOffline && !tile.isOnline());
        tileLayout.setShowDeviceName(template.isShowDeviceName());
        // deviceName is the adapter's recorded name or its fallback label.
        tileLayout.setDeviceName(deviceName, titleSize);

        tileLayout.setShowTitleLabel(template.isShowTileLabel());
        tileLayout.setTitleLabel(template.getValueName());
        tileLayout.applyTile(tile, template);
    }

    /**
     * Same selection behaviour as the dimmer holder: clickable again once released, with an
     * animation lasting config_shortAnimTime.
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
     * Makes the tile unclickable while held and enlarges it by 10 percent; onItemCleared reverses
     * both.
     */
    @Override
    public void onItemSelected() {
        itemView.setClickable(false);
        ViewPropertyAnimatorCompat animate = ViewCompat.animate(itemView);
        animate.scaleX(1.1f);
        animate.scaleY(1.1f);
        animate.setDuration(itemView.getResources().getInteger(android.R.integer.config_shortAnimTime));
        animate.start();
    }

}
