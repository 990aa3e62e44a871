/*
 * Accelerometer sensor widget: a color one-pin sensor of type ACCELEROMETER with the shared write
 * frequency and the default theme color check.
 */
package com.zenbefen.android.model.widget.sensors;

import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ThemeColorMapper;
import com.zenbefen.android.themes.AppTheme;

public class AccelerometerSensor extends AbstractColorOnePinSensor {
    public AccelerometerSensor() {
        super(WidgetType.ACCELEROMETER);
    }

    @Override
    public boolean checkAndFixTheme(AppTheme appTheme) {
        return ThemeColorMapper.checkAndFixThemeDefault(this, appTheme);
    }
}
