/*
 * Answers an update-faces request with an UPDATE_FACES response that carries the request's project
 * id. A reply without a body keeps the server's code. Only when that code is OK does it send a
 * LoadProfileAction to fetch the profile again. A reply with a body always reports OK and sends
 * nothing further.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.app.UpdateFacesAction;
import com.zenbefen.android.model.protocol.action.user.LoadProfileAction;

class UpdateFacesResponseOperator extends ResponseHandlerFactory.ResponseHandler {

    @Override
    public ServerResponse buildResponse(final Response response,
                                        ServerAction serverAction, CommunicationService communicationService) {
        final short responseCode = response.getResponseCode();

        ServerResponse serverResponse = ServerResponse.obtain(response.getMessageId(),
                responseCode, Action.UPDATE_FACES);
        if (serverAction instanceof UpdateFacesAction) {
            UpdateFacesAction updateFacesAction = (UpdateFacesAction) serverAction;
            serverResponse.setProjectId(updateFacesAction.getProjectId());
        }

        // Only success refreshes the profile; an error code returns without a follow-up request.
        if (responseCode == ServerResponse.OK) {
            communicationService.sendServerAction(new LoadProfileAction());
        }
        return serverResponse;
    }

    @Override
    public ServerResponse handleBody(final ResponseWithBody response, ServerAction serverAction,
                                        CommunicationService communicationService) {
        // The body is never read; its presence alone is reported as OK, and this path sends no
        // profile reload.
        ServerResponse serverResponse = ServerResponse.obtain(response.getMessageId(),
                ServerResponse.OK, Action.UPDATE_FACES);
        if (serverAction instanceof UpdateFacesAction) {
            UpdateFacesAction updateFacesAction = (UpdateFacesAction) serverAction;
            serverResponse.setProjectId(updateFacesAction.getProjectId());
        }

        return serverResponse;
    }
}
