/*
 * Holds the reply to a provision-token request. The token text is read from the base class body,
 * and an optional device id defaults to -1.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;

public final class GetProvisionTokenResponse extends ServerResponse {

    /**
     * Stays -1 when the two-argument constructor is used.
     */
    private int deviceId = -1;

    public GetProvisionTokenResponse(int msgId, short responseCode) {
        super(msgId, responseCode, Action.GET_PROVISION_TOKEN);
    }

    public int getDeviceId() {
        return deviceId;
    }

    public String getToken() {
        return getBody();
    }

    public GetProvisionTokenResponse(int msgId, short responseCode, int deviceId) {
        super(msgId, responseCode, Action.GET_PROVISION_TOKEN);
        this.deviceId = deviceId;
    }
}
