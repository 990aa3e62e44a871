/*
 * Shows a single icon, loaded from a fixed resource in initViews. The icon is tinted with the
 * theme's default color for the widget type or, for ColorWidget models, with the model's own
 * color. The theme tint is set in applyWidgetStyle and the model color in onBind, which the base
 * bind sequence runs afterwards, so the model color wins.
 */
package com.zenbefen.android.widget.dashboard.action;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;

import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;

/**
 * Base class for icon widget.
 *
 */
public abstract class IconWidget extends BaseWidget {

    /**
     * Set at construction and loaded into the icon view again on every bind.
     */
    private final int iconResId;
    private final WidgetType widgetType;
    private ImageView iconView;

    public IconWidget(WidgetType widgetType, int iconResId) {
        this(LayoutIds.control_default_icon, widgetType, iconResId);
    }

    public IconWidget(WidgetType widgetType) {
        this(LayoutIds.control_default_icon, widgetType, widgetType.getIconResId());
    }

    /**
     * Package-private so subclasses in this package can choose another layout; the empty-title
     * resource comes from the widget type.
     */
    IconWidget(int layoutResId, WidgetType type, int iconResId) {
        super(layoutResId, type.getEmptyTitleResId());

        this.iconResId = iconResId;
        this.widgetType = type;
    }

    @Override
    public void onBind(View rootView, Project project, Widget widget) {
        if (widget instanceof ColorWidget) {
            // Single-argument setColorFilter tints with SRC_ATOP, the same mode the icon helpers
            // below use.
            getIconView().setColorFilter(((ColorWidget) widget).getColor());
        }
    }

    protected ImageView getIconView() {
        return iconView;
    }

    /**
     * Both helpers need a bound view: iconView is null before initViews and after releaseViews.
     */
    protected void setIconResources(int iconResId, int color) {
        iconView.setImageResource(iconResId);
        iconView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    protected void setIconColor(int color) {
        iconView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    private int resolveDefaultColor(AppTheme theme) {
        return theme.getDefaultColor(widgetType);
    }

    @Override
    protected void applyWidgetStyle(Context context, View rootView, ThemesManager themesManager, AppTheme theme, Widget widget) {
        // ColorWidget models are skipped, so a theme change does not replace the color that onBind
        // set from the model.
        if (!(widget instanceof ColorWidget)) {
            setIconColor(resolveDefaultColor(theme));
        }
    }

    @Override
    protected void initViews(Context context, View rootView, Project project, Widget widget) {
        // The layout must contain a view with ViewIds.icon, because it is used without a null
        // check.
        iconView = rootView.findViewById(ViewIds.icon);
        iconView.setImageResource(iconResId);
    }

    @Override
    protected void releaseViews(View rootView) {
        iconView = null;
    }
}
