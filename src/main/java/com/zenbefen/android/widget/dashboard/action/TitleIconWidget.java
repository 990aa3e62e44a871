/*
 * Icon widget laid out with a title: it uses the title-and-icon layout and on bind fills the title
 * through updateTitle before tinting the icon for ColorWidget models.
 */
package com.zenbefen.android.widget.dashboard.action;

import android.view.View;
import android.widget.ImageView;

import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorWidget;
import com.zenbefen.android.model.widget.Widget;

/**
 * Base class for icon widgets that supports title and icon.
 *
 */
public abstract class TitleIconWidget extends IconWidget {

    public TitleIconWidget(WidgetType widgetType) {
        this(LayoutIds.control_default_title_icon, widgetType, widgetType.getIconResId());
    }

    /**
     * Package-private so a subclass can supply its own layout.
     */
    TitleIconWidget(int layoutResId, WidgetType widgetType, int iconResId) {
        super(layoutResId, widgetType, iconResId);
    }

    @Override
    public void onBind(View rootView, Project project, Widget widget) {
        // Replaces IconWidget.onBind rather than calling it, so the ColorWidget tint is repeated
        // here, using the icon view read from the root.
        updateTitle(rootView, widget);
        if (widget instanceof ColorWidget) {
            ImageView iconView = rootView.findViewById(ViewIds.icon);
            iconView.setColorFilter(((ColorWidget) widget).getColor());
        }
    }

    @Override
    protected void releaseViews(View rootView) {
        super.releaseViews(rootView);
    }
}
