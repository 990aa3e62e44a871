/*
 * Turns server replies for app creation into AppResponse objects. A reply with only a code keeps
 * the server's code. A reply with a body is parsed from JSON into an App, which is added to
 * UserProfile before it is returned.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.App;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.response.AppResponse;
import com.zenbefen.android.util.GsonFactory;
import com.zenbefen.android.communication.handlers.ResponseHandlerFactory.ResponseHandler;

class AppHandler extends ResponseHandler {

    @Override
    public ServerResponse buildResponse(Response response, ServerAction action, CommunicationService communicationService) {
        return new AppResponse(response.getMessageId(), response.getResponseCode());
    }

    @Override
    public ServerResponse handleBody(ResponseWithBody response, ServerAction action, CommunicationService communicationService) {
        String body = response.getBodyAsString();
        // A null body, or JSON that Gson parses to null, falls through to an illegal-body
        // response, and nothing is added to the profile.
        if (body != null) {
            App app = GsonFactory.getGson().fromJson(body, App.class);
            if (app != null) {
                UserProfile.INSTANCE.add(app);
                return new AppResponse(response.getMessageId(), app);
            }
        }

        return new AppResponse(response.getMessageId(), ServerResponse.ILLEGAL_COMMAND_BODY);
    }
}
