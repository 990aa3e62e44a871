/*
 * Binds an on/off switch view to its model: on writes the model's high value, off writes its low
 * value, and a write action is sent when a pin is set. initViews creates one listener with no
 * model, and onBind binds the model and project id and sets the switch position and colors.
 * setEventListener attaches the callback, and releaseViews clears and drops the listener and view.
 * onBind and setEventListener dereference those fields, so they need initViews to have run and
 * releaseViews not yet.
 */
package com.zenbefen.android.widget.dashboard.control;

import android.content.Context;
import android.view.View;

import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.Switch;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.util.PinFormatter;
import com.zenbefen.android.widget.dashboard.views.switchwidget.SwitchWidgetView;
import com.zenbefen.android.widget.dashboard.action.BaseWidget;
import com.zenbefen.android.widget.dashboard.action.WidgetEventListener;

public class SwitchWidget extends BaseWidget {

    /**
     * Until bind runs, and again after clear, widget is null and checked changes are ignored.
     */
    private static class SwitchStateListener implements SwitchWidgetView.OnCheckedChangeListener {
        private Switch widget;
        private WidgetEventListener callback;
        private int projectId;

        @Override
        public void onCheckedChanged(SwitchWidgetView view, boolean isOpen) {
            Switch widget = this.widget;
            if (widget == null) {
                return;
            }

            // Whole values are stored without a fraction, e.g. 1.0 becomes "1" while 0.25 stays
            // "0.25".
            float value = isOpen ?
                    widget.getHigh() : widget.getLow();
            if (PinFormatter.isWholeNumber(value)) {
                widget.setValue(String.valueOf((int) value));
            } else {
                widget.setValue(String.valueOf(value));
            }

            // The model is updated even when nothing is sent, i.e. when no pin is set or no
            // callback is attached.
            if (widget.isPinNotEmpty() && callback != null) {
                callback.onServerAction(
                        WriteValueAction.obtain(widget, projectId));
            }
        }

        void clear() {
            this.widget = null;
        }

        void setCallback(WidgetEventListener callback) {
            this.callback = callback;
        }

        void bind(Switch widget, int projectId) {
            this.widget = widget;
            this.projectId = projectId;
        }
    }

    private SwitchStateListener listener;
    private SwitchWidgetView switchView;

    public SwitchWidget() {
        super(LayoutIds.control_switch);
    }

    @Override
    public void onBind(View widgetLayout, Project project, Widget widget) {
        super.onBind(widgetLayout, project, widget);

        updateTitle(widgetLayout, widget);

        Switch switchWidget = (Switch) widget;
        // The listener is rebound on every onBind, so a reused view acts on the latest model and
        // project id.
        listener.bind(switchWidget, project.getId());
        switchView.setChecked(switchWidget.isHigh());
        switchView.setOnBackgroundColor(switchWidget.getOnBackgroundColor());
        switchView.setOffBackgroundColor(switchWidget.getOffBackgroundColor());
        switchView.setThumbColor(switchWidget.getHandleColor());
    }

    @Override
    protected void applyWidgetStyle(Context context, View widgetLayout, ThemesManager themesManager, AppTheme appTheme, Widget widget) {
        switchView.applyTheme(appTheme);
    }

    @Override
    protected void initViews(Context context, View widgetLayout, Project project, Widget widget) {
        switchView = widgetLayout.findViewById(ViewIds.switch_view);
        listener = new SwitchStateListener();
        switchView.setOnCheckedChangeListener(listener);
    }

    /**
     * The cleared listener stays attached to the switch view, so any later change there returns
     * early.
     */
    @Override
    protected void releaseViews(View widgetLayout) {
        this.listener.clear();
        this.listener = null;
        this.switchView = null;
    }

    @Override
    public void setEventListener(View widgetLayout, WidgetEventListener eventListener) {
        super.setEventListener(widgetLayout, eventListener);
        this.listener.setCallback(eventListener);
    }
}
