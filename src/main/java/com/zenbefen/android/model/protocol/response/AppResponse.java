package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.App;
import com.zenbefen.android.model.protocol.BodyServerResponse;

public class AppResponse extends BodyServerResponse<App> {

    /**
     * Both forms carry action id 55. This one has only a response code and no App body.
     */
    public AppResponse(int msgId, short responseCode) {
        super(msgId, responseCode, (short) 55);
    }

    public App getApp() {
        return getObjectBody();
    }

    public AppResponse(int msgId, App app) {
        super(msgId, (short) 55, app);
    }
}
