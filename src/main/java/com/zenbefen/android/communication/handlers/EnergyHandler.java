/*
 * Handles the replies that the factory maps from CREATE_PROJECT. It extends ProjectSyncHandler so
 * it can use its applyProjectState. Both paths tag the response with the action's project id. When
 * the project is in UserProfile, both reload its hardware models and apply its state. Only the
 * path for replies with just a code also asks the server for a fresh energy value.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.model.protocol.action.user.GetEnergyAction;

class EnergyHandler extends ProjectSyncHandler {

    @Override
    public ServerResponse buildResponse(Response response, ServerAction action, CommunicationService communicationService) {
        // Action.getServerResponse picks the response type from the action and passes on the
        // server's message id and code.
        ServerResponse responseNew = Action.getServerResponse(action, response.getMessageId(), response.getResponseCode());

        if (action instanceof ProjectServerAction) {
            int projectId = ((ProjectServerAction) action).getProjectId();
            responseNew.setProjectId(projectId);
            Project project = UserProfile.INSTANCE.getProjectById(projectId);
            if (project != null) {
                HardwareModelsManager hardwareModelsManager = HardwareModelsManager.getInstance();
                hardwareModelsManager.reload(communicationService.app, project);
                // Models are reloaded before applyProjectState runs, so the state is applied with
                // the project's current hardware models.
                applyProjectState(communicationService, project);
            }
        }

        //update energy value
        GetEnergyAction getEnergyAction = new GetEnergyAction();
        // Sent for every reply that has only a code, whatever the code is and whether or not the
        // action names a project.
        communicationService.sendServerAction(getEnergyAction);

        return responseNew;
    }

    @Override
    public ServerResponse handleBody(ResponseWithBody response, ServerAction action, CommunicationService communicationService) {
        // Only the message id comes from the incoming response; the code and the action id are
        // fixed values, not read from the server.
        ServerResponse responseNew = ServerResponse.obtain(response.getMessageId(), (short) 200, (short) 21);
        if (action instanceof ProjectServerAction) {
            int projectId = ((ProjectServerAction) action).getProjectId();
            responseNew.setProjectId(projectId);

            Project project = UserProfile.INSTANCE.getProjectById(projectId);
            // A project id not found in the profile is still set on the response, but nothing is
            // reloaded.
            if (project != null) {
                HardwareModelsManager hardwareModelsManager = HardwareModelsManager.getInstance();
                hardwareModelsManager.reload(communicationService.app, project);
                applyProjectState(communicationService, project);
            }
        }

        return responseNew;
    }

}
