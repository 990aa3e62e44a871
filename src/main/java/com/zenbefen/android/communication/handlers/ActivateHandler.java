/*
 * Activates projects in two ways, both looking the project up by id in the shared UserProfile
 * singleton. canExecute switches on the project named by an ActivateAction, sends a device sync
 * and always returns true. handleBody reads a project id from a server body and answers with a
 * ProjectActivatedResponse.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.device.GetDevicesAction;
import com.zenbefen.android.model.protocol.action.project.ActivateAction;
import com.zenbefen.android.model.protocol.action.user.LoadProfileAction;
import com.zenbefen.android.model.protocol.response.ProjectActivatedResponse;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.communication.handlers.ResponseHandlerFactory.ResponseHandler;

final class ActivateHandler extends ResponseHandler {

    @Override
    public ServerResponse handleBody(ResponseWithBody response, ServerAction action, CommunicationService communicationService) {
        String body = response.getBodyAsString();
        int projectId = NumberParser.parseInt(body);

        Project project = UserProfile.INSTANCE.getProjectById(projectId);
        if (project != null) {
            // A project not yet active locally gets a LoadProfileAction for its id, so its data is
            // loaded again. An already active project only gets the activated response.
            if (!project.isActive()) {
                communicationService.sendServerAction(new LoadProfileAction(projectId));
            }
            return new ProjectActivatedResponse(projectId);
        }

        // An id not in the profile, including one the parser could not read, gives an illegal-body
        // response under the incoming message id.
        return ServerResponse.obtain(response.getMessageId(), ServerResponse.ILLEGAL_COMMAND_BODY);
    }

    @Override
    public boolean canExecute(ServerAction action, CommunicationService communicationService) {
        // The cast assumes the action is an ActivateAction; any other type throws.
        int projectId = ((ActivateAction) action).getProjectId();
        Project project = UserProfile.INSTANCE.getProjectById(projectId);
        if (project != null) {
            // Activation marks the project active, then starts location updates, sensors and
            // widget renderers for it and takes the service wake lock.
            project.setActive(true);
            communicationService.locationUpdater.onProjectLoaded(project);
            communicationService.notifier.acquireProjectSensors(project);
            communicationService.widgetRenderers.loadProject(project);
            communicationService.acquireWakeLock();
        }

        //sync devices
        GetDevicesAction getDevicesAction = new GetDevicesAction(projectId);
        // Sent even when the id is not in the profile, because it sits outside the null check.
        communicationService.sendServerAction(getDevicesAction);

        return true;
    }
}
