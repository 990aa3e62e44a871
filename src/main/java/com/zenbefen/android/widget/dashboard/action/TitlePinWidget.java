/*
 * Extends the titled icon widget with a pin-name label and uses the title-pin-icon layout. At each
 * bind step it runs the parent's version first, then handles the label. The label is found in
 * initViews, styled with the theme's pin label style, and filled in onBind, while the project is
 * not active, with the name of the pin resolved for a single-pin widget. While the widget is
 * enabled the label is invisible but still takes up space.
 */
package com.zenbefen.android.widget.dashboard.action;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.OnePinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.widget.themed.ThemedTextView;

/**
 * Base class for icon widgets that supports title and pin name.
 *
 */
public abstract class TitlePinWidget extends TitleIconWidget {

    private TextView pinNameView;

    public TitlePinWidget(WidgetType widgetType) {
        // Uses the widget type's own icon resource.
        this(widgetType, widgetType.getIconResId());
    }

    public TitlePinWidget(WidgetType widgetType, int iconResId) {
        super(LayoutIds.control_default_title_pin_icon, widgetType, iconResId);
    }

    @Override
    public void onBind(View rootView, Project project, Widget widget) {
        super.onBind(rootView, project, widget);
        if (pinNameView != null) {
            // While the project is active the label keeps whatever text it already has.
            if (!project.isActive()) {
                if (widget instanceof OnePinWidget) {
                    Pin pin = HardwareModelsManager.getInstance().getPinByWidget(project, (OnePinWidget) widget);
                    // A pin that cannot be resolved clears the label.
                    if (pin == null) {
                        pinNameView.setText("");
                    } else {
                        pinNameView.setText(pin.getName());
                    }
                }
            }
        }
    }

    @Override
    public void setEnabledState(View rootView, Project project, Widget widget, boolean enabled) {
        super.setEnabledState(rootView, project, widget, enabled);

        if (pinNameView != null) {
            // INVISIBLE, unlike the GONE used by PinNameWidget, keeps the label's space, so the
            // layout does not shift when the enabled state toggles.
            pinNameView.setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    protected void applyWidgetStyle(Context context, View rootView, ThemesManager themesManager, AppTheme theme, Widget widget) {
        // Parent style runs first, so the icon gets its default tint before the label is styled.
        super.applyWidgetStyle(context, rootView, themesManager, theme, widget);
        if (pinNameView != null) {
            ThemedTextView.applyStyle(pinNameView, theme, theme.getTextStyle(theme.widget.getPinLabelTextStyle()));
        }
    }

    @Override
    protected void initViews(Context context, View rootView, Project project, Widget widget) {
        super.initViews(context, rootView, project, widget);
        pinNameView = rootView.findViewById(ViewIds.pin);
    }

    @Override
    protected void releaseViews(View rootView) {
        super.releaseViews(rootView);
        // Cleared after the parent releases its own references.
        pinNameView = null;
    }
}
