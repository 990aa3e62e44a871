/*
 * Answers a registration reply that carries a body with an OK RegisterResponse built from the
 * message id alone. Neither the body text nor the originating action is read.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.response.RegisterResponse;

final class RegisterHandler extends ResponseHandlerFactory.ResponseHandler {

    @Override
    public ServerResponse handleBody(ResponseWithBody response, ServerAction serverAction, CommunicationService service) {
        return new RegisterResponse(response.getMessageId(), ServerResponse.OK);
    }

}
