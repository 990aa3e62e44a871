/*
 * Shows a single LED whose brightness comes from the widget's value. The value is parsed to an
 * integer, which selects a palette colour on a 0 to 255 scale and is also used as the view's
 * alpha. The view is found in initViews and cleared in releaseViews.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.Led;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.body.BodyPalette;
import com.zenbefen.android.util.BitmapUtils;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.widget.dashboard.action.BaseWidget;
import com.zenbefen.android.widget.dashboard.views.led.LEDStateView;

public class LedWidget extends BaseWidget {

    private LEDStateView ledView;

    public LedWidget() {
        super(LayoutIds.control_led, WidgetType.LED.getEmptyTitleResId());
    }

    /**
     * Null text, or text with any non-digit such as a minus sign or a decimal point, gives 0.
     * Digit strings go to the parser with 255 as the default it was given. Values above 255 are
     * passed on unchanged.
     */
    private int parseBrightness(String value) {
        if (value == null || !TextUtils.isDigitsOnly(value)) {
            return 0;
        }

        return NumberParser.parseIntOrDefault(value, 255);
    }

    @Override
    public void onBind(View root, Project project, Widget widget) {
        setTitle(widget.getLabel());

        Led led = (Led) widget;

        int brightness = parseBrightness(led.getValue());

        BodyPalette palette = ThemesManager.getInstance().getProjectTheme(project).getPalette();
        // The brightness sets the colour's position between 0 and 255 before it also becomes the
        // view's alpha.
        int adjustedColor = BitmapUtils.getPaletteColor(0, 255, brightness, led.getColor(), palette);
        ledView.setColor(adjustedColor);
        ledView.setAlpha(brightness);
    }

    @Override
    protected void applyWidgetStyle(Context context, View root, ThemesManager themesManager, AppTheme appTheme, Widget widget) {
        ledView.setStyle(appTheme);
    }

    @Override
    public void initViews(Context context, View root, Project project, Widget widget) {
        ledView = root.findViewById(ViewIds.led_state);
    }

    @Override
    protected void releaseViews(View root) {
        ledView = null;
    }
}
