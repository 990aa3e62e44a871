package com.zenbefen.android.widget.dashboard.sensors;

import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.widget.dashboard.action.TitlePinWidget;

/**
 * Accelerometer widget: the phone's acceleration on three axes goes to its pin. The dashboard
 * shows only its icon, title and pin; the values are sent in the background while the project
 * runs.
 */
public class AccelerometerWidget extends TitlePinWidget {

    public AccelerometerWidget() {
        super(WidgetType.ACCELEROMETER);
    }

}
