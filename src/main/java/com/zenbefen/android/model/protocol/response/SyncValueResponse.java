/*
 * Builds pooled sync event messages carrying a widget's new value for a project, plus a pin index
 * and pin type set afterwards. obtain polls a static concurrent queue and either builds a new
 * instance or overwrites the message id, project id, widget id and value on a reused one. release
 * offers the instance back to the queue.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;

import java.util.AbstractQueue;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class SyncValueResponse extends ServerResponse {

    //--------------pool part------------------
    private static final AbstractQueue<SyncValueResponse> responses =
            new ConcurrentLinkedQueue<>();
    //-----------------------------------------

    private int widgetId;
    private String value;
    private int pinIndex;
    private PinType pinType;

    /**
     * Private, so instances come only from obtain; the status is always OK and the action is SYNC.
     */
    private SyncValueResponse(int msgId, int projectId, int widgetId, String value) {
        super(msgId, ServerResponse.OK, Action.SYNC);
        this.widgetId = widgetId;
        this.value = value;
        setProjectId(projectId);
    }

    //--------------pool part------------------

    //get response from pool if not empty else create new one
    public static SyncValueResponse obtain(int msgId, int projectId, int widgetId, String value) {
        // poll returns null on an empty queue, which selects the allocation branch.
        SyncValueResponse response = responses.poll();
        if (response == null) {
            response = new SyncValueResponse(msgId, projectId, widgetId, value);
        } else {
            // obtain does not touch pinIndex or pinType, so a reused instance keeps them from its
            // last use until setPinIndex and setPinType are called.
            response.setMessageId(msgId);
            response.setProjectId(projectId);
            response.setWidgetId(widgetId);
            response.setValue(value);
        }
        return response;
    }
    //-----------------------------------------


    private void setValue(String value) {
        this.value = value;
    }

    private void setWidgetId(int widgetId) {
        this.widgetId = widgetId;
    }

    public int getPinIndex() {
        return pinIndex;
    }

    public PinType getPinType() {
        return pinType;
    }

    public String getValue() {
        return value;
    }

    public int getWidgetId() {
        return widgetId;
    }

    //--------------pool part------------------
    @Override
    public void release() {
        // After the offer a later obtain may return this instance and overwrite it, so callers
        // must drop their reference.
        super.release();
        responses.offer(this);
    }

    /**
     * These setters are the only way the pin fields get a value; on a fresh instance they default
     * to 0 and null.
     */
    public void setPinIndex(int pinIndex) {
        this.pinIndex = pinIndex;
    }

    public void setPinType(PinType pinType) {
        this.pinType = pinType;
    }

    //-----------------------------------------
}
