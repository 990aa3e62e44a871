/*
 * Holds the reply to a register request, holding only a message id and status code.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;

public final class RegisterResponse extends ServerResponse {

    public RegisterResponse(int msgId, short responseCode) {
        super(msgId, responseCode, Action.REGISTER);
    }
}
