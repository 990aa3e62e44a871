/*
 * Carries a Device body under an action id chosen by the caller, so one class serves several
 * device actions.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.protocol.BodyServerResponse;

public class DeviceResponse extends BodyServerResponse<Device> {

    public DeviceResponse(int msgId, short responseCode, short actionId) {
        super(msgId, responseCode, actionId);
    }

    public DeviceResponse(int msgId, short actionId, Device device) {
        super(msgId, actionId, device);
    }

    /**
     * Returns -1 when no device body is set, for example after the status-only constructor,
     * instead of dereferencing null.
     */
    public int getDeviceId() {
        Device device = getObjectBody();
        if (device == null) {
            return -1;
        }
        return device.getId();
    }
}
