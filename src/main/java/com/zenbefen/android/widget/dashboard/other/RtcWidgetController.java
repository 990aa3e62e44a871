/*
 * Shows the RTC widget as an icon tinted with the theme's default color for the RTC type. The
 * widget model given to applyWidgetStyle is not read, so every RTC widget gets the same tint.
 */
package com.zenbefen.android.widget.dashboard.other;

import android.content.Context;
import android.view.View;

import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.widget.dashboard.action.IconWidget;

/**
 * Controller for RTC widget.
 *
 */

public class RtcWidgetController extends IconWidget {

    public RtcWidgetController() {
        super(WidgetType.RTC);
    }

    @Override
    protected void applyWidgetStyle(Context context, View itemView, ThemesManager themesManager, AppTheme appTheme, Widget widget) {
        setIconColor(appTheme.getDefaultColor(WidgetType.RTC));
    }

}
