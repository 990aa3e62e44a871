/*
 * Adds nothing to ColorNoPinWidget except fixing the widget type to BRIDGE.
 */
package com.zenbefen.android.model.widget.other;

import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorNoPinWidget;

public final class Bridge extends ColorNoPinWidget {

    public Bridge() {
        super(WidgetType.BRIDGE);
    }

}
