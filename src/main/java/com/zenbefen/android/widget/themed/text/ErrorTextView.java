/*
 * Styles this text view with the login error text style of the current app theme, applied once in
 * each constructor and again from onThemeChanged. The name of the last applied theme is cached, so
 * a repeated notice for the same theme does no work.
 */
package com.zenbefen.android.widget.themed.text;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.widget.ThemeListener;
import com.zenbefen.android.widget.themed.ThemedTextView;

public class ErrorTextView extends ThemedTextView implements ThemeListener {

    /**
     * Name of the last applied theme; null until a theme has been applied.
     */
    private String themeName;

    public ErrorTextView(Context context) {
        super(context);
        ThemesManager themesManager = ThemesManager.getInstance();
        onThemeChanged(themesManager.getCurrentAppTheme());
    }

    public ErrorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ThemesManager themesManager = ThemesManager.getInstance();
        onThemeChanged(themesManager.getCurrentAppTheme());
    }

    @Override
    public void onThemeChanged(AppTheme appTheme) {
        // TextUtils.equals treats two nulls as equal, so while the cache is still null a theme
        // whose name is null is skipped and no style is applied.
        if (TextUtils.equals(appTheme.getName(), this.themeName)) {
            return;
        }
        this.themeName = appTheme.getName();

        TextStyle style = appTheme.getTextStyle(appTheme.login.loginErrorTextStyle);
        applyTextStyle(appTheme, style);
    }

    public String getThemeName() {
        return themeName;
    }
}
