/*
 * Holds the reply to an email request, with a flag telling whether it belongs to a device-token
 * action.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;

public final class SendEmailResponse extends ServerResponse {

    private boolean isDeviceTokenAction = false;

    public SendEmailResponse(int msgId, short responseCode) {
        super(msgId, responseCode, Action.EMAIL);
    }

    public boolean isDeviceTokenAction() {
        return isDeviceTokenAction;
    }

    public SendEmailResponse(int msgId, short responseCode, boolean isDeviceTokenAction) {
        // Unlike the other constructor, this calls the two-argument base constructor, so
        // Action.EMAIL is not passed here.
        super(msgId, responseCode);
        this.isDeviceTokenAction = isDeviceTokenAction;
    }
}
