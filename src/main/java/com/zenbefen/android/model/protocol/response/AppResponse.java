/*
 * Wraps an App as the typed body of a reply tagged with the create-app action. One constructor
 * records only a status code, and the other carries an app body.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.App;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.BodyServerResponse;

public class AppResponse extends BodyServerResponse<App> {

    public AppResponse(int msgId, short responseCode) {
        super(msgId, responseCode, Action.CREATE_APP);
    }

    /**
     * Returns the base class body typed as App.
     */
    public App getApp() {
        return getObjectBody();
    }

    public AppResponse(int msgId, App app) {
        super(msgId, Action.CREATE_APP, app);
    }
}
