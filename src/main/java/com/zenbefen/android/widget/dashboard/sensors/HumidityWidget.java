package com.zenbefen.android.widget.dashboard.sensors;

import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.widget.dashboard.action.TitlePinWidget;

/**
 * Humidity widget: the phone's relative humidity goes to its pin. The dashboard shows only its
 * icon, title and pin; the values are sent in the background while the project runs.
 */
public class HumidityWidget extends TitlePinWidget {

    public HumidityWidget() {
        super(WidgetType.HUMIDITY);
    }

}
