package com.zenbefen.android.widget.dashboard.sensors;

import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.widget.dashboard.action.TitlePinWidget;

/**
 * Gravity widget: the phone's gravity vector on three axes goes to its pin. The dashboard shows
 * only its icon, title and pin; the values are sent in the background while the project runs.
 */
public class GravityWidget extends TitlePinWidget {

    public GravityWidget() {
        super(WidgetType.GRAVITY);
    }

}
