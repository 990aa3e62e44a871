/*
 * Holds the reply containing a project's share token, read from the base class body; the project
 * id is stored through the base class setter.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;

public final class ShareTokenResponse extends ServerResponse {

    public ShareTokenResponse(int projectId, int msgId, short responseCode) {
        super(msgId, responseCode, Action.GET_SHARE_TOKEN);
        setProjectId(projectId);
    }

    public String getToken() {
        return getBody();
    }
}
