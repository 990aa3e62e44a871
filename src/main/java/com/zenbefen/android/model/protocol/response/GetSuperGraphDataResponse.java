/*
 * Holds the reply carrying graph bytes for a widget, together with the request action that
 * produced it and a no-data flag. The widget id and project id are taken from that action rather
 * than stored separately.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.widget.graph.GetSuperGraphDataAction;

public final class GetSuperGraphDataResponse extends ServerResponse {

    private GetSuperGraphDataAction getSuperGraphDataAction;
    private boolean isNoData;
    private byte[] data;

    /**
     * Status-only form: action and data stay null and isNoData stays false, so getWidgetId yields
     * -1.
     */
    public GetSuperGraphDataResponse(int msgId, short responseCode) {
        super(msgId, responseCode, Action.GET_GRAPH_DATA);
    }

    public byte[] getData() {
        return data;
    }

    public GetSuperGraphDataAction getGetSuperGraphDataAction() {
        return getSuperGraphDataAction;
    }

    /**
     * Returns -1 without an action; otherwise it asks the action for the widget id.
     */
    public int getWidgetId() {
        if (getSuperGraphDataAction == null) {
            return -1;
        }
        return getSuperGraphDataAction.getWidgetId();
    }

    public boolean isNoData() {
        return isNoData;
    }

    public GetSuperGraphDataResponse(int msgId, GetSuperGraphDataAction getSuperGraphDataAction, byte[] data) {
        // Chains with isNoData false, so the project id is already copied; only the bytes are
        // added here.
        this(msgId, false, getSuperGraphDataAction);
        this.data = data;
    }

    public GetSuperGraphDataResponse(int msgId, boolean isNoData, GetSuperGraphDataAction getSuperGraphDataAction) {
        super(msgId, ServerResponse.OK, Action.GET_GRAPH_DATA);
        this.getSuperGraphDataAction = getSuperGraphDataAction;
        this.isNoData = isNoData;
        // The project id is copied only when an action is given; otherwise the base class value is
        // left as it is.
        if (getSuperGraphDataAction != null) {
            setProjectId(getSuperGraphDataAction.getProjectId());
        }
    }
}
