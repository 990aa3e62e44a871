/*
 * A thin themed divider view whose colour comes from the theme's body separator colour and alpha,
 * applied again only when the theme name changes.
 */
package com.zenbefen.android.widget.themed;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.zenbefen.android.DimenRes;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.settings.Body;
import com.zenbefen.android.widget.ThemeListener;

public class Separator extends View implements ThemeListener {

    private String themeName;

    public Separator(Context context) {
        super(context);
        init();
    }

    public Separator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Height and width get the same minimum, so the view can act as a horizontal or a vertical
        // line depending on its layout.
        int separatorSize = getResources().getDimensionPixelSize(DimenRes.separator_height);
        setMinimumHeight(separatorSize);
        setMinimumWidth(separatorSize);

        onThemeChanged(ThemesManager.getInstance().getCurrentAppTheme());
    }

    @Override
    public void onThemeChanged(final AppTheme appTheme) {
        // Equal names, including two nulls, skip the update.
        if (TextUtils.equals(appTheme.getName(), themeName)) {
            return;
        }
        this.themeName = appTheme.getName();

        Body body = appTheme.widgetSettings.body;
        // The separator colour is combined with its own separate alpha value.
        setBackgroundColor(appTheme.parseColor(body.getSeparatorColor(), body.getSeparatorAlpha()));
    }

    public String getThemeName() {
        return themeName;
    }
}
