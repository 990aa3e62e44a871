/*
 * Binds a styled two-state button to its model: selecting writes the model's high value,
 * deselecting writes its low value, and a write action is sent when a pin is set. initViews
 * attaches one state listener that holds the model and project id. setEventListener gives it the
 * callback, and releaseViews drops its model so later state changes are ignored. onBind only
 * refreshes the title, the selection and the enabled state from the model and project.
 */
package com.zenbefen.android.widget.dashboard.control;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.StyledButton;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.util.PinFormatter;
import com.zenbefen.android.widget.dashboard.views.button.OnSelectedChangedListener;
import com.zenbefen.android.widget.dashboard.views.styledbutton.ButtonStateView;
import com.zenbefen.android.widget.dashboard.views.styledbutton.StyledButtonWidgetLayout;
import com.zenbefen.android.widget.dashboard.action.BaseWidget;
import com.zenbefen.android.widget.dashboard.action.WidgetEventListener;

public class StyledButtonWidget extends BaseWidget {

    /**
     * The model is fixed when the listener is created in initViews, not in onBind; after clear(),
     * state changes stop at the null check.
     */
    private static class ButtonStateListener implements OnSelectedChangedListener {
        private StyledButton button;
        private int projectId;
        private WidgetEventListener callback;

        ButtonStateListener(StyledButton button, int projectId) {
            this.button = button;
            this.projectId = projectId;
        }

        @Override
        public void onSelectedChanged(boolean selected) {
            StyledButton button = this.button;
            if (button == null) {
                return;
            }

            // Whole numbers are stored without a fraction, so a high of 1.0 is stored as "1" while
            // 0.5 stays "0.5".
            float value = selected ? button.getHigh() : button.getLow();
            if (PinFormatter.isWholeNumber(value)) {
                button.setValue(String.valueOf((int) value));
            } else {
                button.setValue(String.valueOf(value));
            }

            // The model is updated even when nothing is sent, i.e. when no pin is set or no
            // callback is attached.
            if (button.isPinNotEmpty() && callback != null) {
                callback.onServerAction(
                        WriteValueAction.obtain(button, projectId));
            }
        }

        public void clear() {
            button = null;
        }

        public void setCallback(WidgetEventListener callback) {
            this.callback = callback;
        }
    }

    public StyledButtonWidget() {
        super(LayoutIds.control_styled_button);
    }

    /**
     * An empty or null label hides the title.
     */
    @Override
    public void onBind(View widgetLayout, Project project, Widget widget) {
        StyledButtonWidgetLayout buttonWidgetLayout = (StyledButtonWidgetLayout) widgetLayout;
        String title = widget.getLabel();
        if (TextUtils.isEmpty(title)) {
            buttonWidgetLayout.hideTitle();
        } else {
            buttonWidgetLayout.showTitle();
            buttonWidgetLayout.getTitleView().setText(title);
        }

        StyledButton widgetModel = (StyledButton) widget;
        ButtonStateView stateView = buttonWidgetLayout.getButtonStateView();
        stateView.bind(project, widgetModel);
        // Selection mirrors the model's high state, and the button is enabled only while the
        // project is active.
        stateView.setSelected(StyledButton.isButtonHigh(widgetModel));
        stateView.setState(project.isActive());

        buttonWidgetLayout.setLockSize(widgetModel.isLockSize());
    }

    @Override
    protected void applyWidgetStyle(Context context, View widgetLayout, ThemesManager themesManager, AppTheme appTheme, Widget widget) {
        StyledButtonWidgetLayout buttonWidgetLayout = (StyledButtonWidgetLayout) widgetLayout;
        // Theming is handed entirely to the layout.
        buttonWidgetLayout.applyTheme(appTheme);
    }

    @Override
    protected void initViews(Context context, View widgetLayout, Project project, Widget widget) {
        StyledButtonWidgetLayout buttonWidgetLayout = (StyledButtonWidgetLayout) widgetLayout;
        StyledButton widgetModel = (StyledButton) widget;

        ButtonStateListener listener = new ButtonStateListener(widgetModel, project.getId());
        buttonWidgetLayout.getButtonStateView().setOnSelectedChangedListener(listener);
    }

    /**
     * Only the model reference is dropped; the listener stays attached to the state view.
     */
    @Override
    public void releaseViews(View widgetLayout) {
        StyledButtonWidgetLayout buttonWidgetLayout = (StyledButtonWidgetLayout) widgetLayout;
        ButtonStateView stateView = buttonWidgetLayout.getButtonStateView();
        OnSelectedChangedListener listener = stateView.getOnSelectedChangedListener();
        if (listener instanceof ButtonStateListener) {
            ((ButtonStateListener) listener).clear();
        }
    }

    /**
     * The instanceof check also skips a state view with no listener at all.
     */
    @Override
    public void setEventListener(View widgetLayout, WidgetEventListener eventListener) {
        super.setEventListener(widgetLayout, eventListener);
        StyledButtonWidgetLayout buttonWidgetLayout = (StyledButtonWidgetLayout) widgetLayout;
        ButtonStateView stateView = buttonWidgetLayout.getButtonStateView();
        OnSelectedChangedListener listener = stateView.getOnSelectedChangedListener();
        if (listener instanceof ButtonStateListener) {
            ((ButtonStateListener) listener).setCallback(eventListener);
        }
    }

    /**
     * After the base class handles the flag, the same flag is passed on to the state view.
     */
    @Override
    public void setEnabledState(View widgetLayout, Project project, Widget widget, boolean enabled) {
        super.setEnabledState(widgetLayout, project, widget, enabled);

        StyledButtonWidgetLayout buttonWidgetLayout = (StyledButtonWidgetLayout) widgetLayout;
        ButtonStateView stateView = buttonWidgetLayout.getButtonStateView();
        stateView.setState(enabled);
    }
}
