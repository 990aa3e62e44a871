/*
 * Shows the webhook widget through TitleIconWidget rather than IconWidget, passing only the
 * WEBHOOK type and overriding nothing.
 */
package com.zenbefen.android.widget.dashboard.other;

import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.widget.dashboard.action.TitleIconWidget;

/**
 * Controller for webhook widget.
 *
 */

public class WebhookWidgetController extends TitleIconWidget {

    public WebhookWidgetController() {
        super(WidgetType.WEBHOOK);
    }

}
