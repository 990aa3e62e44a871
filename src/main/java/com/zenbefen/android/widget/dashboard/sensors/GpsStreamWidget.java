package com.zenbefen.android.widget.dashboard.sensors;

import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.widget.dashboard.action.TitlePinWidget;

/**
 * GPS stream widget: the phone's location goes to its pin. The dashboard shows only its icon,
 * title and pin; the values are sent in the background while the project runs.
 */
public class GpsStreamWidget extends TitlePinWidget {

    public GpsStreamWidget() {
        super(WidgetType.GPS_STREAMING);
    }

}
