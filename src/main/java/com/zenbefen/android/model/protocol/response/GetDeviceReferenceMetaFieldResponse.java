/*
 * Holds the reply to a device-reference meta field request, with a device id, a meta field id and
 * an array of devices, all final. The three constructors fill progressively more. The status-only
 * form gives -1 ids and null devices, and the four-argument form sets the ids but leaves devices
 * null.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.protocol.ServerResponse;

public class GetDeviceReferenceMetaFieldResponse extends ServerResponse {

    private final int deviceId;
    private final int metaFieldId;
    /**
     * Null unless the five-argument constructor was used, so callers must check it before
     * iterating.
     */
    private final Device[] devices;

    public GetDeviceReferenceMetaFieldResponse(int msgId, short responseCode) {
        // The action id is given as a literal number, repeated in each constructor.
        super(msgId, responseCode, (short) 11);
        this.deviceId = -1;
        this.metaFieldId = -1;
        this.devices = null;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public Device[] getDevices() {
        return devices;
    }

    public int getMetaFieldId() {
        return metaFieldId;
    }

    public GetDeviceReferenceMetaFieldResponse(int msgId, short responseCode, int deviceId, int metaFieldId) {
        super(msgId, responseCode, (short) 11);
        this.deviceId = deviceId;
        this.metaFieldId = metaFieldId;
        this.devices = null;
    }

    public GetDeviceReferenceMetaFieldResponse(int msgId, short responseCode, int deviceId, int metaFieldId,
                                               Device[] devices) {
        super(msgId, responseCode, (short) 11);
        this.deviceId = deviceId;
        this.metaFieldId = metaFieldId;
        this.devices = devices;
    }
}
