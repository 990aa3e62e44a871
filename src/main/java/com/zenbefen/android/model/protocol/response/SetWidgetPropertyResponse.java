/*
 * Builds pooled event messages saying that a widget property in a project changed to a new string
 * value. obtain reuses an instance from a static concurrent queue when one is free, otherwise it
 * constructs one, and release returns it to the queue. The action id is set only by the
 * constructor, since every instance carries the same action.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.enums.WidgetProperty;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;

import java.util.AbstractQueue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SetWidgetPropertyResponse extends ServerResponse {

    //--------------pool part------------------
    private static final AbstractQueue<SetWidgetPropertyResponse> responses = new ConcurrentLinkedQueue<>();
    //-----------------------------------------

    private int widgetId;
    private WidgetProperty property;
    private String value;

    /**
     * Private, so instances come only from obtain; the status is always OK.
     */
    private SetWidgetPropertyResponse(int msgId, int projectId, int widgetId,
                                      WidgetProperty property, String value) {
        super(msgId, ServerResponse.OK, Action.SET_WIDGET_PROPERTY);
        setProjectId(projectId);
        this.widgetId = widgetId;
        this.property = property;
        this.value = value;
    }

    //--------------pool part------------------

    //get response from pool if not empty else create new one
    public static SetWidgetPropertyResponse obtain(int msgId, int projectId, int widgetId,
                                                   WidgetProperty property, String value) {
        // poll returns null on an empty queue, which selects the allocation branch.
        SetWidgetPropertyResponse response = responses.poll();
        if (response == null) {
            response = new SetWidgetPropertyResponse(msgId, projectId, widgetId, property, value);
        } else {
            // Every per-event field is overwritten so that no value is left over from the
            // instance's previous use; the status and action set by the constructor are left as
            // they were.
            response.setMessageId(msgId);
            response.setProjectId(projectId);
            response.widgetId = widgetId;
            response.property = property;
            response.value = value;
        }
        return response;
    }
    //-----------------------------------------


    public WidgetProperty getProperty() {
        return property;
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
        // Once this instance is offered, another obtain may hand it out and overwrite it, so no
        // reference to it should be used after release.
        super.release();
        responses.offer(this);
    }
    //-----------------------------------------
}
