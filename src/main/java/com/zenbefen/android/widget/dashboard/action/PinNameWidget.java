/*
 * Adds a pin-name label to the base widget. The label is found in initViews, styled with the
 * theme's pin label text style, and filled by updatePinName with the name of the hardware pin used
 * by a single-pin widget. It is visible only while the widget is disabled and is filled only while
 * the project is not active. Subclasses must call updatePinName themselves, because the base bind
 * sequence does not.
 */
package com.zenbefen.android.widget.dashboard.action;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.ViewIds;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.widget.OnePinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.widget.themed.ThemedTextView;

/**
 * Base class for a widget with pin (text only).
 *
 */
public abstract class PinNameWidget extends BaseWidget {

    private TextView pinNameView;

    public PinNameWidget(int layoutResId, int labelResId) {
        super(layoutResId, labelResId);
    }

    /**
     * Leaves the text unchanged when the project is active or the widget is not a OnePinWidget; a
     * pin that cannot be resolved clears the text.
     */
    protected void updatePinName(Project project, Widget widget) {
        if (pinNameView != null) {
            if (!project.isActive()) {
                if (widget instanceof OnePinWidget) {
                    Pin pin = HardwareModelsManager.getInstance().getPinByWidget(project, (OnePinWidget) widget);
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
            // GONE takes the label out of layout while the widget is enabled, so neighbouring
            // views use its space.
            pinNameView.setVisibility(enabled ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void applyWidgetStyle(Context context, View rootView, ThemesManager themesManager, AppTheme theme, Widget widget) {
        if (pinNameView != null) {
            ThemedTextView.applyStyle(pinNameView, theme, theme.getTextStyle(theme.widget.getPinLabelTextStyle()));
        }
    }

    @Override
    protected void initViews(Context context, View rootView, Project project, Widget widget) {
        // Null when the layout lacks ViewIds.pin, and each use below checks for that.
        pinNameView = rootView.findViewById(ViewIds.pin);
    }

    @Override
    protected void releaseViews(View rootView) {
        pinNameView = null;
    }
}
