/*
 * Handles the reply to a clone-code project lookup. A reply without a body keeps only the server's
 * response code. A binary reply with a JSON body is parsed into a Project, which is marked
 * inactive and added to the user profile. The project is then registered for push and followed by
 * a request for its devices. Hardware models are loaded lazily, only when empty, before they are
 * reloaded against the new project.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.protocol.BinaryMessageBase;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.device.GetDevicesAction;
import com.zenbefen.android.model.protocol.response.GetProjectByCloneCodeResponse;
import com.zenbefen.android.util.GsonFactory;

final class GetProjectByCloneCodeResponseOperator extends ResponseHandlerFactory.ResponseHandler {

    @Override
    public ServerResponse buildResponse(Response response, ServerAction serverAction, CommunicationService communicationService) {
        // Reached for replies without a body; the server's code passes through unchanged, so
        // errors reach the caller as they came.
        return new GetProjectByCloneCodeResponse(response.getMessageId(), response.getResponseCode());
    }

    @Override
    public ServerResponse handleBody(final ResponseWithBody response, ServerAction serverAction,
                                        CommunicationService communicationService) {
        // Only binary-message replies are parsed. Anything else, like a null body, falls through
        // to a plain OK response that holds no project.
        if (response instanceof BinaryMessageBase) {
            String json = response.getBodyAsString();
            if (json != null) {
                BaseApplication app = communicationService.app;

                HardwareModelsManager boardModelsManager = HardwareModelsManager.getInstance();
                if (boardModelsManager.hasNoModels()) {
                    boardModelsManager.load(app);
                }

                Project project = GsonFactory.getGson().fromJson(json, Project.class);
                // The clone is inactive before it reaches the profile, the push registration and
                // the device request that follow.
                project.setActive(false);

                boardModelsManager.reload(app, project);

                UserProfile.INSTANCE.add(project);

                communicationService.registerPushForProject(project);

                // The project's device list is fetched as a separate request, so this response
                // returns before those devices arrive.
                communicationService.sendServerAction(new GetDevicesAction(project.getId()));

                return new GetProjectByCloneCodeResponse(response.getMessageId(), project);
            }
        }

        // A caller that gets OK from this path still has no project and must check for one.
        return new GetProjectByCloneCodeResponse(response.getMessageId(), ServerResponse.OK);
    }
}
