/*
 * Holds the reply to a get-widget request, with a Widget body and the widget id it refers to.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.BodyServerResponse;
import com.zenbefen.android.model.widget.Widget;

public class GetWidgetResponse extends BodyServerResponse<Widget> {

    private int widgetId;

    public GetWidgetResponse(int msgId, int widgetId, Widget widget) {
        super(msgId, Action.GET_WIDGET, widget);
        this.widgetId = widgetId;
    }

    public Widget getWidget() {
        return getObjectBody();
    }

    public int getWidgetId() {
        return widgetId;
    }

    /**
     * The widget id is kept even without a widget body, so getWidgetId still answers for
     * status-only replies.
     */
    public GetWidgetResponse(int msgId, short responseCode, int widgetId) {
        super(msgId, responseCode, Action.GET_WIDGET);
        this.widgetId = widgetId;
    }
}
