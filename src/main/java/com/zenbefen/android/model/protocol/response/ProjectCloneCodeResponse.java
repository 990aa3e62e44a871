/*
 * Holds the reply whose token text is read from the base class body; the action id is passed as a
 * literal number.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.ServerResponse;

public final class ProjectCloneCodeResponse extends ServerResponse {

    public ProjectCloneCodeResponse(int msgId, short responseCode) {
        super(msgId, responseCode, (short) 63);
    }

    public String getToken() {
        return getBody();
    }
}
