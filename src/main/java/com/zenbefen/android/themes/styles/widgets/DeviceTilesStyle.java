/*
 * Holds dashboard device-tile styling: colours with alphas, text-style names, a shadow name,
 * layout flags and a raw palette. AppTheme.parseColor turns the light and dark colours into final
 * colour ints on first request, and the results are cached in lightColorValue and darkColorValue.
 * Both palette getters build a fresh BodyPalette from the raw palette followed by the parsed dark
 * and light colours. Every other value is returned as stored.
 */
package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.body.BodyPalette;
import com.zenbefen.android.themes.styles.WidgetStyle;

public class DeviceTilesStyle extends WidgetStyle {
    private int lightColor;
    private int darkColor;
    private int actionLayoutColor;
    private int buttonColor;
    private int addDeviceButtonColor;

    /**
     * Alphas default to 1 and are fed into parseColor together with their colours.
     */
    private float lightAlpha = 1f;
    private float darkAlpha = 1f;

    private String tileButtonState;
    private String templateTitleTextStyle;
    private String tileSortTextStyle;
    private String tileValueTextStyle;
    private String tileSuffixTextStyle;
    private String tileTitleTextStyle;

    private String shadow;

    private int gridElementColor;
    private float gridElementAlpha = 1f;

    private int offlineColor;
    private float offlineAlpha = 1f;

    /**
     * Raw palette handed to each new BodyPalette before the dark and light colours are appended.
     */
    private int[] palette;

    // 0 means the color has not been parsed yet
    private int lightColorValue = 0;
    /**
     * A parsed result of 0 looks the same as "not parsed yet", so such a colour is parsed again on
     * every call.
     */
    private int darkColorValue = 0;

    /**
     * Layout defaults: padding on, square tile corners (0) and an offset of 1.
     */
    private boolean dashboardPadding = true;
    private int tileCornersRadius = 0;
    private int tilesOffset = 1;

    public int getActionLayoutColor() {
        return actionLayoutColor;
    }

    public int getAddDeviceButtonColor() {
        return addDeviceButtonColor;
    }

    public int getButtonColor() {
        return buttonColor;
    }

    /**
     * Creates a new BodyPalette each call, then appends the dark colour and after it the light
     * one; that order sets their positions after the raw palette entries.
     */
    public BodyPalette getContentPalette(AppTheme appTheme) {
        BodyPalette bodyPalette = new BodyPalette(appTheme, palette);
        bodyPalette.addPaletteColor(getDarkColor(appTheme));
        bodyPalette.addPaletteColor(getLightColor(appTheme));
        return bodyPalette;
    }

    /**
     * Parses on the first call and caches the result; later calls return the cached value even
     * when a different theme is passed.
     */
    public int getDarkColor(AppTheme appTheme) {
        if (darkColorValue == 0) {
            darkColorValue = appTheme.parseColor(darkColor, darkAlpha);
        }
        return darkColorValue;
    }

    public float getGridElementAlpha() {
        return gridElementAlpha;
    }

    public int getGridElementColor() {
        return gridElementColor;
    }

    /**
     * Same caching as getDarkColor, using the light colour and alpha.
     */
    public int getLightColor(AppTheme appTheme) {
        if (lightColorValue == 0) {
            lightColorValue = appTheme.parseColor(lightColor, lightAlpha);
        }
        return lightColorValue;
    }

    public float getOfflineAlpha() {
        return offlineAlpha;
    }

    public int getOfflineColor() {
        return offlineColor;
    }

    /**
     * Builds the same palette as getContentPalette: raw palette, then dark, then light, in a fresh
     * BodyPalette each call.
     */
    public BodyPalette getPalette(AppTheme appTheme) {
        BodyPalette bodyPalette = new BodyPalette(appTheme, palette);
        bodyPalette.addPaletteColor(getDarkColor(appTheme));
        bodyPalette.addPaletteColor(getLightColor(appTheme));
        return bodyPalette;
    }

    public String getShadow() {
        return shadow;
    }

    public String getTemplateTitleTextStyle() {
        return templateTitleTextStyle;
    }

    public String getTileButtonState() {
        return tileButtonState;
    }

    public int getTileCornersRadius() {
        return tileCornersRadius;
    }

    public String getTileSortTextStyle() {
        return tileSortTextStyle;
    }

    public String getTileSuffixTextStyle() {
        return tileSuffixTextStyle;
    }

    public String getTileTitleTextStyle() {
        return tileTitleTextStyle;
    }

    public String getTileValueTextStyle() {
        return tileValueTextStyle;
    }

    public int getTilesOffset() {
        return tilesOffset;
    }

    public boolean isDashboardPadding() {
        return dashboardPadding;
    }
}
