/*
 * Converts replies to an export-by-email request into a SendExportViaEmailResponse. A status reply
 * keeps the server's code, while a reply with a body becomes OK with the body text attached.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.response.SendExportViaEmailResponse;

final class SendExportViaEmailHandler extends ResponseHandlerFactory.ResponseHandler {

    @Override
    public ServerResponse buildResponse(Response response, ServerAction serverAction, CommunicationService service) {
        // The originating action is never consulted, so neither response carries a project id.
        return new SendExportViaEmailResponse(response.getMessageId(), response.getResponseCode());
    }

    @Override
    public ServerResponse handleBody(ResponseWithBody response, ServerAction serverAction, CommunicationService service) {
        ServerResponse serverResponse = new SendExportViaEmailResponse(response.getMessageId(), ServerResponse.OK);
        serverResponse.setBody(response.getBodyAsString());
        return serverResponse;
    }

}
