/*
 * Widget with no pins: it never matches a device pin and ignores incoming pin values.
 */
package com.zenbefen.android.model.widget;

import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;

public class NoPinWidget extends Widget {

    public NoPinWidget(WidgetType type) {
        super(type);
    }

    /**
     * Lets subclasses be built without passing a WidgetType.
     */
    protected NoPinWidget() {
    }

    @Override
    public boolean isSame(int deviceId, PinType pinType, int pin, boolean usePWM) {
        return false;
    }

    @Override
    public void setValue(int deviceId, PinType pinType, int pin, String value, boolean usePWM) {
    }

}
