/*
 * Holds the reply whose token text comes from the base class body. The short constructor sets the
 * action to GET_TOKEN, and the long one lets the caller pick any action id.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;

public final class TokenResponse extends ServerResponse {

    public TokenResponse(int msgId, short responseCode) {
        this(msgId, responseCode, Action.GET_TOKEN);
    }

    public String getToken() {
        return getBody();
    }

    public TokenResponse(int msgId, short responseCode, short actionId) {
        super(msgId, responseCode, actionId);
    }
}
