/*
 * Shows the notification widget as an icon tinted with the theme's default color for the
 * NOTIFICATION type, not with a widget-specific style entry. The widget model given to
 * applyWidgetStyle is not read, so every notification widget gets the same tint.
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
 * Controller for notification widget.
 *
 */

public class NotificationWidgetController extends IconWidget {

    public NotificationWidgetController() {
        super(WidgetType.NOTIFICATION);
    }

    @Override
    protected void applyWidgetStyle(Context context, View itemView, ThemesManager themesManager, AppTheme appTheme, Widget widget) {
        setIconColor(appTheme.getDefaultColor(WidgetType.NOTIFICATION));
    }

}
