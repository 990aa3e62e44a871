/*
 * Turns a reply that carries a body into an OK ServerResponse tagged
 * Action.OUTDATED_APP_NOTIFICATION, copies in the body's string form and notifies the app before
 * returning it.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;

class BodyResponseHandler extends ResponseHandlerFactory.ResponseHandler {

    @Override
    public ServerResponse handleBody(ResponseWithBody bodyResponse, ServerAction serverAction, CommunicationService service) {
        ServerResponse action = ServerResponse.obtain(bodyResponse.getMessageId(), ServerResponse.OK, Action.OUTDATED_APP_NOTIFICATION);
        // With a null body the response is returned without one.
        if (bodyResponse.getBody() != null) {
            action.setBody(bodyResponse.getBody().toString());
        }

        service.app.onBodyResponseReceived();

        return action;
    }

}
