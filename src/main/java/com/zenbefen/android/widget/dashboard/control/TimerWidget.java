/*
 * Shows a timer widget's start time as text in a value layout. onBind converts the stored UTC
 * start time to the default time zone and formats it with seconds, in 12- or 24-hour style as the
 * device is set. It shows the time alone while the project is active; otherwise it prefixes the
 * bound pin's name when a pin is found. The text color is cached in lastColor, so onBind sets it
 * only when the model color changes; applyWidgetStyle sets it unconditionally and initViews resets
 * the cache to 0.
 */
package com.zenbefen.android.widget.dashboard.control;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;

import com.zenbefen.android.StringIds;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.additional.Time;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.Timer;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.util.PinFormatter;
import com.zenbefen.android.widget.dashboard.views.WidgetValueLayout;
import com.zenbefen.android.widget.dashboard.action.ValueWidget;
import com.zenbefen.android.widget.themed.FontSizeDependentTextView;

import java.util.Locale;

public class TimerWidget extends ValueWidget {

    /**
     * Starts at 0, so a model color of 0 is never applied by onBind alone.
     */
    private int lastColor = 0;

    public TimerWidget() {
        super(WidgetType.TIMER);
    }

    @Override
    public void onBind(View widgetLayout, Project project, Widget widget) {
        super.onBind(widgetLayout, project, widget);

        Timer timerWidget = (Timer) widget;

        WidgetValueLayout valueLayout = (WidgetValueLayout) widgetLayout;
        FontSizeDependentTextView valueView = valueLayout.getValueView();

        boolean isHourFormat = DateFormat.is24HourFormat(widgetLayout.getContext());
        Time time = Time.createTimeFromUTCToDefaultTZ(timerWidget.getStartTime());
        String timeStr = PinFormatter.formatTimeWithSeconds(time, isHourFormat);
        FontSize fontSize = timerWidget.getFontSize();
        // The font size is set only when it differs from the view's current size.
        if (fontSize != valueView.getFontSize()) {
            valueView.setFontSize(fontSize);
        }

        if (project.isActive()) {
            valueView.setText(timeStr);
        } else {
            // When inactive, a found pin gives "name: time", e.g. "name: 08:15:00", and an empty
            // time is replaced by the empty string resource; with no pin the time is shown alone.
            Pin pin = HardwareModelsManager.getInstance().getPinByWidget(project, timerWidget);
            if (pin == null) {
                valueView.setText(timeStr);
            } else {
                if (TextUtils.isEmpty(timeStr)) {
                    timeStr = valueView.getResources().getString(StringIds.empty);
                }
                String text = String.format(Locale.ENGLISH, "%s: %s", pin.getName(), timeStr);
                valueView.setText(text);
            }
        }

        if (lastColor != timerWidget.getColor()) {
            lastColor = timerWidget.getColor();
            valueView.setTextColor(lastColor);
        }

    }

    /**
     * Returns MEDIUM for every timer, whatever the model's font size, which onBind applies to the
     * view separately.
     */
    @Override
    protected FontSize getFontSize(Widget widget) {
        return FontSize.MEDIUM;
    }

    @Override
    protected void initValueView(FontSizeDependentTextView valueView) {
        // Removes all padding and centers the text.
        valueView.setPaddingRelative(0, 0, 0, 0);
        valueView.setGravity(Gravity.CENTER);
    }

    @Override
    protected void applyWidgetStyle(Context context, View widgetLayout, ThemesManager themesManager, AppTheme appTheme, Widget widget) {
        super.applyWidgetStyle(context, widgetLayout, themesManager, appTheme, widget);

        WidgetValueLayout valueLayout = (WidgetValueLayout) widgetLayout;

        // Sets the color unconditionally and records it, so the next onBind skips setTextColor
        // unless the model color changes.
        lastColor = ((Timer) widget).getColor();
        valueLayout.getValueView().setTextColor(lastColor);
    }

    @Override
    protected void initViews(Context context, View widgetLayout, Project project, Widget widget) {
        super.initViews(context, widgetLayout, project, widget);
        // Resetting to 0 makes the next onBind set the color, unless the model color is itself 0.
        lastColor = 0;
    }
}
