package com.zenbefen.android.widget.dashboard.sensors;

import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.widget.dashboard.action.TitlePinWidget;

/**
 * Light widget: the phone's ambient light level goes to its pin. The dashboard shows only its
 * icon, title and pin; the values are sent in the background while the project runs.
 */
public class LightWidget extends TitlePinWidget {

    public LightWidget() {
        super(WidgetType.LIGHT);
    }

}
