/*
 * Builds pooled event messages reporting that a device in a project went online or offline. obtain
 * takes an instance from a shared static queue or builds a new one, and release hands it back, so
 * instances are reused rather than allocated for every event. The online flag is not stored as a
 * field: it is encoded in the action id, which isOnline and isOffline compare against.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;

import java.util.AbstractQueue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DeviceStatusChangedResponse extends ServerResponse {

    //--------------pool part------------------
    private static final AbstractQueue<DeviceStatusChangedResponse> responses =
            new ConcurrentLinkedQueue<>();
    //-----------------------------------------

    private int projectId;
    /**
     * The project id lives in a field of this class, and the overridden getProjectId returns it.
     */
    private int deviceId;

    /**
     * Private, so instances come only from obtain; the status is always OK.
     */
    private DeviceStatusChangedResponse(int msgId, int projectId, int deviceId, boolean isOnline) {
        super(msgId, ServerResponse.OK, isOnline ? Action.DEVICE_CONNECTED : Action.DEVICE_OFFLINE);
        this.projectId = projectId;
        this.deviceId = deviceId;
    }

    //--------------pool part------------------

    //get response from pool if not empty else create new one
    public static DeviceStatusChangedResponse obtain(int msgId, int projectId, int deviceId, boolean isOnline) {
        // poll returns null when the queue is empty, which selects the allocation branch; the
        // queue may be polled from several threads.
        DeviceStatusChangedResponse statusChangedResponse = responses.poll();
        if (statusChangedResponse == null) {
            statusChangedResponse = new DeviceStatusChangedResponse(msgId, projectId, deviceId, isOnline);
        } else {
            // A reused instance has every per-event value overwritten: action id from the flag,
            // message id and both ids, otherwise it would report the previous event's data.
            statusChangedResponse.setActionId(isOnline ? Action.DEVICE_CONNECTED : Action.DEVICE_OFFLINE);
            statusChangedResponse.setMessageId(msgId);
            statusChangedResponse.setProjectId(projectId);
            // Both the base class setter and this class's own field receive the project id, since
            // getProjectId below reads only the field.
            statusChangedResponse.projectId = projectId;
            statusChangedResponse.deviceId = deviceId;
        }
        return statusChangedResponse;
    }
    //-----------------------------------------

    public int getDeviceId() {
        return deviceId;
    }

    @Override
    public int getProjectId() {
        return projectId;
    }

    public boolean isOffline() {
        return getActionId() == Action.DEVICE_OFFLINE;
    }

    public boolean isOnline() {
        return getActionId() == Action.DEVICE_CONNECTED;
    }

    //--------------pool part------------------
    @Override
    public void release() {
        // After this offer a later obtain may hand the same instance out and overwrite it, so
        // callers must not keep using it.
        super.release();
        responses.offer(this);
    }
    //-----------------------------------------

}
