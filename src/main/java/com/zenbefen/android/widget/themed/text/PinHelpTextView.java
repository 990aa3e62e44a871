/*
 * Styles this text view with the help text style of the theme's PIN input field settings. Both
 * constructors apply the current theme at once. onThemeChanged restyles the view only when the
 * incoming theme's name differs from the cached themeName, so repeated notices for one theme are
 * ignored.
 */
package com.zenbefen.android.widget.themed.text;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.widget.ThemeListener;
import com.zenbefen.android.widget.themed.ThemedTextView;

public class PinHelpTextView extends ThemedTextView implements ThemeListener {

    /**
     * Name of the last applied theme; null before the first apply.
     */
    private String themeName;

    public PinHelpTextView(Context context) {
        super(context);
        ThemesManager themesManager = ThemesManager.getInstance();
        onThemeChanged(themesManager.getCurrentAppTheme());
    }

    public PinHelpTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ThemesManager themesManager = ThemesManager.getInstance();
        onThemeChanged(themesManager.getCurrentAppTheme());
    }

    @Override
    public void onThemeChanged(AppTheme appTheme) {
        if (TextUtils.equals(appTheme.getName(), this.themeName)) {
            return;
        }
        this.themeName = appTheme.getName();

        applyTextStyleByName(appTheme, appTheme.widgetSettings.inputPinField.getHelpTextStyle());
    }

    public String getThemeName() {
        return themeName;
    }
}
