/*
 * Holds the reply to a login request, holding only a message id and status code.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;

public final class LoginResponse extends ServerResponse {

    public LoginResponse(int msgId, short responseCode) {
        super(msgId, responseCode, Action.LOGIN);
    }
}
