/*
 * Turns a reply that carries a body into an OK ServerResponse holding the body text and the
 * reply's action id. The response is tagged with the project id when the originating action is
 * project-scoped, and subclasses reuse this body handling.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

class DefaultResponseHandler extends ResponseHandlerFactory.ResponseHandler {

    @Override
    public ServerResponse handleBody(ResponseWithBody response, ServerAction serverAction, CommunicationService service) {
        ServerResponse serverResponse = ServerResponse.obtain(response.getMessageId(), ServerResponse.OK, response.getActionId());
        serverResponse.setBody(response.getBodyAsString());
        // For a null action instanceof is false, so the project id is simply left unset.
        if (serverAction instanceof ProjectServerAction) {
            int projectId = ((ProjectServerAction) serverAction).getProjectId();
            serverResponse.setProjectId(projectId);
        }
        return serverResponse;
    }

}
