/*
 * A one-pin colored widget with no state beyond its superclass and the LED widget type.
 */
package com.zenbefen.android.model.widget.displays;

import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorOnePinWidget;

public final class Led extends ColorOnePinWidget {

    public Led() {
        super(WidgetType.LED);
    }

}
