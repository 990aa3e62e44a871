/*
 * Drives a push or toggle button widget. Binding copies the model's shape, colour, font, pin name
 * and on/off labels onto the button view. A nested listener turns taps into a value on the model
 * and, when a pin is set and an event listener is attached, into a write action for the server.
 * The listener is created in initViews, filled in by onBind and setEventListener, and cleared in
 * releaseViews, so initViews has to come first.
 */
package com.zenbefen.android.widget.dashboard.control;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.StringIds;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.Button;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.util.PinFormatter;
import com.zenbefen.android.widget.dashboard.action.BaseWidget;
import com.zenbefen.android.widget.dashboard.action.WidgetEventListener;
import com.zenbefen.android.widget.dashboard.views.button.ButtonStateView;
import com.zenbefen.android.widget.dashboard.views.button.ButtonWidgetLayout;
import com.zenbefen.android.widget.dashboard.views.button.OnSelectedChangedListener;

public class ButtonWidget extends BaseWidget {

    /**
     * Created in initViews and set to null in releaseViews; onBind and setEventListener
     * dereference it in between.
     */
    private ButtonListener listener;

    public ButtonWidget() {
        super(LayoutIds.control_button, WidgetType.BUTTON.getEmptyTitleResId());
    }

    @Override
    public void onBind(View view, Project project, Widget widget) {
        ButtonWidgetLayout widgetLayout = (ButtonWidgetLayout) view;

        setTitleText(widgetLayout.getTitleView(), widget.getLabel());

        Button button = (Button) widget;

        listener.setup(button, project.getId());

        // Shape depends on whether the button is two cells wide
        int mode = button.getWidth() == 2 ? 0 : 1;
        ButtonStateView buttonStateView = widgetLayout.getButtonStateView();
        buttonStateView.setShape(mode, button.getWidth());

        buttonStateView.setPushMode(button.isPushMode());
        buttonStateView.setColor(button.getColor());
        buttonStateView.setSelected(Button.isButtonHigh(button));
        buttonStateView.setState(project.isActive());

        FontSize currentFontSize = button.getFontSize();
        FontSize fontSize = buttonStateView.getFontSize();
        // Font size is only pushed to the view when it differs from the size the view already has.
        if (currentFontSize != fontSize) {
            buttonStateView.setFontSize(currentFontSize);
        }

        // A negative pin index shows an empty label, and so does a pin the hardware manager cannot
        // resolve.
        int pinIndex = button.getPinIndex();
        String pinName = "";
        if (pinIndex >= 0) {
            Pin pin = HardwareModelsManager.getInstance().getPinByWidget(project, button);
            pinName = (pin != null) ? pin.getName() : "";
        }
        buttonStateView.setValueText(pinName);

        Resources resources = buttonStateView.getResources();
        String offText = button.getOffLabel();
        // TextUtils.isEmpty covers both null and empty labels, which fall back to the localised
        // off and on strings.
        if (TextUtils.isEmpty(offText)) {
            offText = resources.getString(StringIds.off);
        }
        String onText = button.getOnLabel();
        if (TextUtils.isEmpty(onText)) {
            onText = resources.getString(StringIds.on);
        }
        buttonStateView.setTexts(offText, onText);
    }

    @Override
    protected void applyWidgetStyle(Context context, View view, ThemesManager themesManager, AppTheme widgetTheme, Widget widget) {
        ButtonWidgetLayout widgetLayout = (ButtonWidgetLayout) view;
        widgetLayout.applyTheme(widgetTheme);

        Button button = (Button) widget;
        // Colour is set after applyTheme so the button's own colour is applied last.
        widgetLayout.getButtonStateView().setColor(button.getColor());
    }

    @Override
    protected void initViews(Context context, View view, Project project, Widget widget) {
        ButtonWidgetLayout widgetLayout = (ButtonWidgetLayout) view;
        listener = new ButtonListener();
        widgetLayout.getButtonStateView().setOnSelectedChangedListener(listener);
    }

    @Override
    protected void releaseViews(View view) {
        listener.clear();
        listener = null;
    }

    @Override
    public void setEventListener(View view, WidgetEventListener action) {
        super.setEventListener(view, action);
        listener.setAction(action);
    }

    @Override
    public void setEnabledState(View view, Project project, Widget widget, boolean active) {
        super.setEnabledState(view, project, widget, active);

        ((ButtonWidgetLayout) view).getButtonStateView().setState(active);
    }

    /**
     * Static, so it keeps no reference to the widget; it holds only the bound model, the project
     * id and the event listener.
     */
    private static class ButtonListener implements OnSelectedChangedListener {
        private WidgetEventListener action;
        private Button button;
        private int projectId;

        @Override
        public void onSelectedChanged(boolean selected) {
            // Null after clear, so a tap arriving after releaseViews changes nothing.
            if (button != null) {
                float value = selected ? button.getHigh() : button.getLow();
                // Whole values drop the fraction: a high of 1.0 is stored as "1", while 0.5 stays
                // "0.5".
                if (PinFormatter.isWholeNumber(value)) {
                    button.setValue(String.valueOf((int) value));
                } else {
                    button.setValue(String.valueOf(value));
                }

                // The model value is updated even when nothing is sent; the write needs both a pin
                // and an attached listener.
                if (button.isPinNotEmpty() && action != null) {
                    action.onServerAction(WriteValueAction.obtain(button, projectId));
                }
            }
        }

        void clear() {
            this.button = null;
        }

        void setAction(WidgetEventListener action) {
            this.action = action;
        }

        void setup(Button button, int projectId) {
            this.button = button;
            this.projectId = projectId;
        }
    }

}
