/*
 * Binds a link button widget directly to its item view. The item view must be a
 * LinkButtonWidgetLayout, or the casts in both onBind and applyWidgetStyle fail. onBind gives the
 * layout's state view the widget model and passes its lock-size flag to the layout, while
 * applyWidgetStyle has the layout apply the theme. No child views are cached, so initViews and
 * releaseViews do nothing.
 */
package com.zenbefen.android.widget.dashboard.other;

import android.content.Context;
import android.view.View;

import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.other.LinkButton;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.widget.dashboard.action.BaseWidget;
import com.zenbefen.android.widget.dashboard.views.linkbutton.LinkButtonStateView;
import com.zenbefen.android.widget.dashboard.views.linkbutton.LinkButtonWidgetLayout;

/**
 * Controller for link button control widget.
 *
 */

public class LinkButtonControlWidgetController extends BaseWidget {

    public LinkButtonControlWidgetController() {
        super(LayoutIds.control_link_button);
    }

    @Override
    public void onBind(View itemView, Project project, Widget widget) {
        LinkButtonWidgetLayout layout = (LinkButtonWidgetLayout) itemView;

        LinkButtonStateView buttonStateView = layout.getButtonStateView();
        buttonStateView.setLinkButton((LinkButton) widget);
        layout.setLockSize(((LinkButton) widget).isLockSize());
    }

    @Override
    public void releaseViews(View containerView) {

    }

    /**
     * Nothing is looked up here, because onBind reaches the state view through the layout on every
     * call.
     */
    @Override
    protected void initViews(Context context, View containerView, Project project, Widget widget) {
    }

    @Override
    protected void applyWidgetStyle(Context context, View itemView, ThemesManager themesManager, AppTheme appTheme, Widget widget) {
        LinkButtonWidgetLayout layout = (LinkButtonWidgetLayout) itemView;
        layout.applyTheme(appTheme);
    }

}
