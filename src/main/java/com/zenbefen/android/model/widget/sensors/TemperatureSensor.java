/*
 * Temperature sensor widget on the shared color one-pin sensor base. It adds a Celsius flag, which
 * copy takes from another TemperatureSensor, and a static helper that converts whole degrees to
 * Fahrenheit.
 */
package com.zenbefen.android.model.widget.sensors;

import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ThemeColorMapper;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;

public class TemperatureSensor extends AbstractColorOnePinSensor {

    private boolean isCelsius = true;

    public TemperatureSensor() {
        super(WidgetType.TEMPERATURE);
    }

    @Override
    public void copy(Widget from) {
        super.copy(from);
        if (from instanceof TemperatureSensor) {
            this.isCelsius = ((TemperatureSensor) from).isCelsius;
        }
    }

    public boolean isCelsius() {
        return isCelsius;
    }

    public void setCelsius(boolean celsius) {
        isCelsius = celsius;
    }

    public static int convertCelsiusToFahrenheit(int celsius) {
        // Computes in float, then truncates toward zero before adding 32. For example, 25 gives
        // 45.0 + 32 = 77, and -1 gives -1.8, which truncates to -1 and yields 31 rather than the
        // rounded 30.
        return (int) (celsius * 9.0f / 5) + 32;
    }

    @Override
    public boolean checkAndFixTheme(AppTheme appTheme) {
        return ThemeColorMapper.checkAndFixThemeDefault(this, appTheme);
    }
}
