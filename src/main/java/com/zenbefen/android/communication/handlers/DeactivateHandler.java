/*
 * Deactivates projects and reverses the steps of activation. canExecute switches a project off for
 * a DeactivateAction: it stops location updates, releases sensors and resets widget renderers.
 * handleBody runs the same steps when the server names a project. Once no project is active, the
 * service wake lock is released.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.project.DeactivateAction;
import com.zenbefen.android.model.protocol.response.ProjectDectivatedResponse;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.communication.handlers.ResponseHandlerFactory.ResponseHandler;

final class DeactivateHandler extends ResponseHandler {

    @Override
    public ServerResponse handleBody(ResponseWithBody response, ServerAction action, CommunicationService communicationService) {
        String body = response.getBodyAsString();
        // The body carries the id of the project that the server stopped. It is let go as the
        // app's own stop lets it go. Unknown ids give code 11.
        int projectId = NumberParser.parseInt(body);

        Project project = UserProfile.INSTANCE.getProjectById(projectId);
        if (project != null) {
            // Calls canExecute directly so a server stop does the same teardown as a local one;
            // the boolean it returns is ignored.
            canExecute(new DeactivateAction(projectId), communicationService);
            return new ProjectDectivatedResponse(projectId);
        }

        return ServerResponse.obtain(response.getMessageId(), ServerResponse.ILLEGAL_COMMAND_BODY);
    }

    @Override
    public boolean canExecute(ServerAction action, CommunicationService communicationService) {
        // The cast assumes a DeactivateAction; any other action type throws.
        DeactivateAction deactivateAction = (DeactivateAction) action;
        Project project = UserProfile.INSTANCE.getProjectById(deactivateAction.getProjectId());
        if (project != null) {
            project.setActive(false);
            communicationService.locationUpdater.onProjectDeleted(project);
            communicationService.notifier.releaseProjectSensors(project);

            communicationService.widgetRenderers.resetProject(project);
        }

        // Runs even when the id was not found, so the wake lock is still released if no project is
        // active.
        if (UserProfile.INSTANCE.hasNoActiveProjects()) {
            communicationService.releaseWakeLock();
        }

        return true;
    }

}
