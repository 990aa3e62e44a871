/*
 * Shows the eventor widget as a plain icon: only the EVENTOR type goes to IconWidget, and nothing
 * is overridden.
 */
package com.zenbefen.android.widget.dashboard.other;

import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.widget.dashboard.action.IconWidget;

/**
 * Controller for eventor widget.
 *
 */

public class EventorWidgetController extends IconWidget {

    public EventorWidgetController() {
        super(WidgetType.EVENTOR);
    }

}
