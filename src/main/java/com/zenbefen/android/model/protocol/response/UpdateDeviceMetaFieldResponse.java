/*
 * Holds the reply to a device meta field update, holding the device id and meta field id, both
 * final.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;

public class UpdateDeviceMetaFieldResponse extends ServerResponse {

    private final int deviceId;
    private final int metafieldId;

    /**
     * Status-only form: both ids become -1.
     */
    public UpdateDeviceMetaFieldResponse(int msgId, short responseCode) {
        super(msgId, responseCode, Action.UPDATE_DEVICE_METAFIELD);
        this.deviceId = -1;
        this.metafieldId = -1;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public int getMetafieldId() {
        return metafieldId;
    }

    public UpdateDeviceMetaFieldResponse(int msgId, short responseCode, int deviceId, int metafieldId) {
        super(msgId, responseCode, Action.UPDATE_DEVICE_METAFIELD);
        this.deviceId = deviceId;
        this.metafieldId = metafieldId;
    }
}
