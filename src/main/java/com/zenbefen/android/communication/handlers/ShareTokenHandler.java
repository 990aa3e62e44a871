/*
 * Wraps the body of a share-token reply, unparsed, in a ShareTokenResponse with an OK code. The
 * response is tagged with the project id of the original action when that action is project-bound.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.model.protocol.response.ShareTokenResponse;

final class ShareTokenHandler extends ResponseHandlerFactory.ResponseHandler {

    @Override
    public ServerResponse handleBody(ResponseWithBody response, ServerAction action, CommunicationService service) {
        // -1 stays when the action is not a ProjectServerAction, and the response then carries no
        // project.
        int projectId = -1;
        if (action instanceof ProjectServerAction) {
            ProjectServerAction projectServerAction = (ProjectServerAction) action;
            projectId = projectServerAction.getProjectId();
        }

        ServerResponse serverResponse = new ShareTokenResponse(projectId, response.getMessageId(), ServerResponse.OK);
        serverResponse.setBody(response.getBodyAsString());
        return serverResponse;
    }

}
