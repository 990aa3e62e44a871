/*
 * Proximity sensor widget built on the shared color one-pin sensor base. It defines NEAR and FAR
 * as the string values "1" and "0", and it uses the shared write frequency and the default theme
 * check.
 */
package com.zenbefen.android.model.widget.sensors;

import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ThemeColorMapper;
import com.zenbefen.android.themes.AppTheme;

public class ProximitySensor extends AbstractColorOnePinSensor {

    public static final String NEAR = "1";
    public static final String FAR = "0";

    public ProximitySensor() {
        super(WidgetType.PROXIMITY);
    }

    @Override
    public boolean checkAndFixTheme(AppTheme appTheme) {
        return ThemeColorMapper.checkAndFixThemeDefault(this, appTheme);
    }
}
