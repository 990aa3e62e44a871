package com.zenbefen.android.widget.dashboard.sensors;

import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.widget.dashboard.action.TitlePinWidget;

/**
 * GPS trigger widget: its pin is written when the phone enters or leaves its zone. The dashboard
 * shows only its icon, title and pin; the values are sent in the background while the project
 * runs.
 */
public class GpsTriggerWidget extends TitlePinWidget {

    public GpsTriggerWidget() {
        super(WidgetType.GPS_TRIGGER);
    }

}
