/*
 * Tells CommunicationService that the user is logged in, for both login and shared login. A reply
 * with only a code calls onUserLoggedIn only when the code is OK, then returns the base response.
 * A reply with a body always counts as success.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.response.LoginResponse;
import com.zenbefen.android.communication.handlers.ResponseHandlerFactory.ResponseHandler;

final class LoginHandler extends ResponseHandler {

    @Override
    public ServerResponse buildResponse(Response response, ServerAction action, CommunicationService communicationService) {
        if (response.getResponseCode() == ServerResponse.OK) {
            communicationService.onUserLoggedIn();
        }

        // The base method builds the response, so any project id handling stays the same as for
        // other handlers.
        return super.buildResponse(response, action, communicationService);
    }

    @Override
    public ServerResponse handleBody(ResponseWithBody response, ServerAction action, CommunicationService communicationService) {
        // The body is not read; any reply with a body gives an OK LoginResponse.
        ServerResponse responseNew = new LoginResponse(response.getMessageId(), ServerResponse.OK);
        communicationService.onUserLoggedIn();
        return responseNew;
    }
}
