/*
 * Shows the Twitter widget as an icon that switches between on and off drawables depending on
 * whether the widget model carries a secret. applyWidgetStyle parses the theme's Twitter color
 * into a field and tints the icon with it, and onBind reuses that stored color when it swaps
 * drawables, so the tint always comes from the last style pass.
 */
package com.zenbefen.android.widget.dashboard.notifications;

import android.content.Context;
import android.view.View;

import com.zenbefen.android.DrawableIds;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.notifications.Twitter;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.widget.dashboard.action.IconWidget;

/**
 * Controller for twitter widget.
 *
 */

public class TwitterWidgetController extends IconWidget {

    public TwitterWidgetController() {
        super(WidgetType.TWITTER, DrawableIds.icn_twitter_off);
    }

    @Override
    public void onBind(View itemView, Project project, Widget widget) {
        Twitter twitter = (Twitter) widget;
        String secret = twitter.getSecret();
        // Only null counts as unset, so an empty secret still shows the on icon.
        if (secret != null) {
            setIconResources(DrawableIds.icn_twitter_on, color);
        } else {
            setIconResources(DrawableIds.icn_twitter_off, color);
        }
    }

    /**
     * Holds 0 until applyWidgetStyle runs, so a bind before any style pass passes 0 as the color.
     */
    private int color;

    @Override
    protected void applyWidgetStyle(Context context, View itemView, ThemesManager themesManager, AppTheme appTheme, Widget widget) {
        color = appTheme.parseColor(appTheme.widget.twitter.getColor());
        setIconColor(color);
    }

}
