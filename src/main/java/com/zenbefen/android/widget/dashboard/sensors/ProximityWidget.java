package com.zenbefen.android.widget.dashboard.sensors;

import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.widget.dashboard.action.TitlePinWidget;

/**
 * Proximity widget: whether something is near the phone's proximity sensor goes to its pin. The
 * dashboard shows only its icon, title and pin; the values are sent in the background while the
 * project runs.
 */
public class ProximityWidget extends TitlePinWidget {

    public ProximityWidget() {
        super(WidgetType.PROXIMITY);
    }

}
