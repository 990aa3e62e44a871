/*
 * Shares write-frequency handling among the color-capable single-pin sensor widgets. Each sensor
 * starts at DEFAULT_FREQUENCY. After the parent copy, copy takes the frequency from any
 * WriteFrequencyWidget source, not only one of the same class. Theme checks use the default color
 * mapping.
 */
package com.zenbefen.android.model.widget.sensors;

import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorOnePinWidget;
import com.zenbefen.android.model.widget.ThemeColorMapper;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.WriteFrequencyWidget;
import com.zenbefen.android.themes.AppTheme;

/**
 * Base class for SENSOR widgets
 */
abstract class AbstractColorOnePinSensor extends ColorOnePinWidget implements WriteFrequencyWidget {

    private int frequency;

    AbstractColorOnePinSensor(WidgetType widgetType) {
        super(widgetType);
        setFrequency(DEFAULT_FREQUENCY);
    }

    @Override
    public void copy(Widget from) {
        super.copy(from);
        // The check is on the interface, so the frequency carries over between different sensor
        // types.
        if (from instanceof WriteFrequencyWidget) {
            this.frequency = ((WriteFrequencyWidget) from).getFrequency();
        }
    }

    @Override
    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    @Override
    public boolean checkAndFixTheme(AppTheme appTheme) {
        return ThemeColorMapper.checkAndFixThemeDefault(this, appTheme);
    }
}
