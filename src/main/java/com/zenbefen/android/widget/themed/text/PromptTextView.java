/*
 * Styles a prompt text view with the body prompt style of the current app theme. When the theme
 * names no prompt style, it falls back to the PIN field help style. The style is applied in each
 * constructor and again in onThemeChanged whenever the theme name differs from the last one
 * applied.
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

public class PromptTextView extends ThemedTextView implements ThemeListener {

    private String themeName;

    public PromptTextView(Context context) {
        super(context);
        ThemesManager themesManager = ThemesManager.getInstance();
        onThemeChanged(themesManager.getCurrentAppTheme());
    }

    public PromptTextView(Context context, AttributeSet attrs) {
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

        String promptTextStyle = appTheme.widgetSettings.body.getPromptTextStyle();
        // A null style name means the theme sets no prompt style. Such a theme renders prompts
        // with the same help style that PinHelpTextView uses.
        if (promptTextStyle == null) {
            applyTextStyleByName(appTheme, appTheme.widgetSettings.inputPinField.getHelpTextStyle());
        } else {
            TextStyle textStyle = appTheme.getTextStyle(promptTextStyle);
            applyTextStyle(appTheme, textStyle);
        }
    }

    public String getThemeName() {
        return themeName;
    }
}
