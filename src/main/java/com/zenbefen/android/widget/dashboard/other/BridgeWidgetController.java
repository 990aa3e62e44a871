/*
 * Shows the bridge widget as a plain icon: only the BRIDGE type goes to IconWidget, and nothing is
 * overridden.
 */
package com.zenbefen.android.widget.dashboard.other;

import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.widget.dashboard.action.IconWidget;

/**
 * Controller for bridge widget.
 *
 */

public class BridgeWidgetController extends IconWidget {

    public BridgeWidgetController() {
        super(WidgetType.BRIDGE);
    }

}
