/*
 * Turns a token reply into a TokenResponse that carries the token text as its body. For
 * device-scoped actions the token is also written to the in-memory device and saved through the
 * app storage under the project and device ids, and the response is tagged with the project id.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.DeviceServerAction;
import com.zenbefen.android.model.protocol.response.TokenResponse;

final class TokenHandler extends ResponseHandlerFactory.ResponseHandler {

    @Override
    public ServerResponse handleBody(ResponseWithBody response, ServerAction serverAction, CommunicationService service) {
        final short actionId;
        // A reply with no originating action is treated as GET_TOKEN, so the response still has an
        // action id.
        if (serverAction == null) {
            actionId = Action.GET_TOKEN;
        } else {
            actionId = serverAction.getActionId();
        }

        ServerResponse serverResponse = new TokenResponse(response.getMessageId(), ServerResponse.OK, actionId);
        String body = response.getBodyAsString();
        serverResponse.setBody(body);
        // Other action types get only the token body, with no project id and no stored token.
        if (serverAction instanceof DeviceServerAction) {
            final DeviceServerAction action = (DeviceServerAction) serverAction;
            int projectId = action.getProjectId();
            final int deviceId = action.getDeviceId();

            Project project = UserProfile.INSTANCE.getProjectById(projectId);
            // The in-memory device is updated only when the project is found, but storage is
            // written either way under the same project and device ids.
            if (project != null) {
                Device device = project.getDevice(deviceId);
                device.setToken(body);
            }

            service.app.storage.setDeviceToken(projectId, deviceId, body);

            serverResponse.setProjectId(projectId);
        }
        return serverResponse;
    }

}
