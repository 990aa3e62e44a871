/*
 * Handles the server's reply to a widget-creation action. On a successful reply for a notification
 * widget it registers push delivery for that widget's project, then builds the response exactly as
 * DefaultResponseHandler does.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.widget.CreateWidgetAction;

class CreateWidgetHandler extends DefaultResponseHandler {

    @Override
    public ServerResponse buildResponse(Response response, ServerAction serverAction, CommunicationService service) {
        // Only an OK reply to a CreateWidgetAction can trigger push registration; any other code
        // or action type goes straight to the default response.
        if (response.getResponseCode() == ServerResponse.OK && serverAction instanceof CreateWidgetAction) {
            CreateWidgetAction action = (CreateWidgetAction) serverAction;
            if (action.getWidgetType() == WidgetType.NOTIFICATION) {
                Project project = UserProfile.INSTANCE.getProjectById(action.getProjectId());
                // When the local profile has no project with this id, no registration is made, but
                // the response is still built.
                if (project != null) {
                    service.registerPushForProject(project);
                }
            }
        }

        return super.buildResponse(response, serverAction, service);
    }

}
