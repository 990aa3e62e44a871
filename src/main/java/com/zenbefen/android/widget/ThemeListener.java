/*
 * Callback for views that need to react when the app theme changes, receiving the theme now in
 * effect.
 */
package com.zenbefen.android.widget;

import com.zenbefen.android.themes.AppTheme;

public interface ThemeListener {

    void onThemeChanged(AppTheme currentTheme);

}
