/*
 * Builds a ResetPasswordResponse for password-reset replies, carrying over the reset type from the
 * originating ResetPasswordAction. Status replies keep the server's response code, while replies
 * with a body are reported as OK and the body text is dropped.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.user.ResetPasswordAction;
import com.zenbefen.android.model.protocol.response.ResetPasswordResponse;

public class ResetPasswordHandler extends ResponseHandlerFactory.ResponseHandler {

    @Override
    public ServerResponse buildResponse(Response response, ServerAction serverAction, CommunicationService service) {
        // The type defaults to 0 when the action is null or not a ResetPasswordAction.
        int type = 0;
        if (serverAction instanceof ResetPasswordAction) {
            ResetPasswordAction action = (ResetPasswordAction) serverAction;
            type = action.getType();
        }
        return new ResetPasswordResponse(response.getMessageId(), response.getResponseCode(), type);
    }

    @Override
    public ServerResponse handleBody(ResponseWithBody response, ServerAction serverAction, CommunicationService service) {
        // Uses the same type lookup as buildResponse, so both reply kinds report the same type for
        // one action.
        int type = 0;
        if (serverAction instanceof ResetPasswordAction) {
            ResetPasswordAction action = (ResetPasswordAction) serverAction;
            type = action.getType();
        }
        return new ResetPasswordResponse(response.getMessageId(), ServerResponse.OK, type);
    }

}
