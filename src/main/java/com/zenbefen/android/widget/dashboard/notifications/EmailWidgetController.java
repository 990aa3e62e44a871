/*
 * Tints the email widget's icon from the theme. The EMAIL type goes to IconWidget once at
 * construction, and on each style pass the theme's mail color string is parsed and passed to
 * setIconColor; the widget model itself is never read.
 */
package com.zenbefen.android.widget.dashboard.notifications;

import android.content.Context;
import android.view.View;

import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.widget.dashboard.action.IconWidget;

/**
 * Controller for email widget.
 *
 */

public class EmailWidgetController extends IconWidget {

    public EmailWidgetController() {
        super(WidgetType.EMAIL);
    }

    @Override
    protected void applyWidgetStyle(Context context, View itemView, ThemesManager themesManager, AppTheme appTheme, Widget widget) {
        setIconColor(appTheme.parseColor(appTheme.widget.mail.getColor()));
    }
}
