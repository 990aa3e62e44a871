package com.zenbefen.android.widget.dashboard.sensors;

import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.widget.dashboard.action.TitlePinWidget;

/**
 * Barometer widget: the phone's air pressure goes to its pin. The dashboard shows only its icon,
 * title and pin; the values are sent in the background while the project runs.
 */
public class BarometerWidget extends TitlePinWidget {

    public BarometerWidget() {
        super(WidgetType.BAROMETER);
    }

}
