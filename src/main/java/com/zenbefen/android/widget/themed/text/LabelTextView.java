/*
 * A themed label view, always in capitals, that picks one of two theme text styles from a
 * labelType read from XML attributes, with 0 as the default. A value of 1 uses the timer's
 * interval border style, and any other value uses the body label style. Each constructor sets
 * labelType first and then calls init, which applies the current theme. Later onThemeChanged calls
 * restyle the view only when the theme name differs from the cached one.
 */
package com.zenbefen.android.widget.themed.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.zenbefen.android.StyleableAttrs;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.widget.ThemeListener;
import com.zenbefen.android.widget.themed.ThemedTextView;

public class LabelTextView extends ThemedTextView implements ThemeListener {

    private String themeName;
    /**
     * Fixed at construction: 0 for views created in code, otherwise the labelType attribute, which
     * defaults to 0.
     */
    private final int labelType;

    public LabelTextView(Context context) {
        super(context);
        this.labelType = 0;
        init();
    }

    public LabelTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableAttrs.LabelTextView, 0, 0);
        try {
            labelType = a.getInteger(StyleableAttrs.LabelTextView_labelType, 0);
        } finally {
            // Recycling in finally releases the TypedArray even if reading the attribute throws.
            a.recycle();
        }

        init();
    }

    /**
     * Must run after labelType is assigned, because onThemeChanged branches on it.
     */
    private void init() {
        setAllCaps(true);
        ThemesManager themesManager = ThemesManager.getInstance();
        onThemeChanged(themesManager.getCurrentAppTheme());
    }

    @Override
    public void onThemeChanged(AppTheme appTheme) {
        if (TextUtils.equals(appTheme.getName(), this.themeName)) {
            return;
        }
        this.themeName = appTheme.getName();

        if (labelType == 1) {
            applyTextStyleByName(appTheme, appTheme.widgetSettings.timer.getIntervalBorderTextStyle());
        } else {
            applyTextStyleByName(appTheme, appTheme.widgetSettings.body.getLabelTextStyle());
        }
    }

    public String getThemeName() {
        return themeName;
    }
}
