/*
 * Wraps the reply to a clone-code request. Without a body, the server's code passes through. With
 * one, the body string becomes the response body under OK and is tagged with the project id when
 * the request carried one.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.model.protocol.response.ProjectCloneCodeResponse;

final class ProjectCloneCodeResponseOperator extends ResponseHandlerFactory.ResponseHandler {

    @Override
    public ServerResponse buildResponse(Response response, ServerAction serverAction, CommunicationService communicationService) {
        // Error codes from the server arrive on this path, because a reply without a body has no
        // clone code to return.
        return new ProjectCloneCodeResponse(response.getMessageId(), response.getResponseCode());
    }

    @Override
    public ServerResponse handleBody(final ResponseWithBody response, ServerAction serverAction,
                                        CommunicationService communicationService) {
        ProjectCloneCodeResponse projectCloneCodeResponse = new ProjectCloneCodeResponse(response.getMessageId(), ServerResponse.OK);
        // The body is kept as the raw string, with no parsing or validation.
        projectCloneCodeResponse.setBody(response.getBodyAsString());

        if (serverAction instanceof ProjectServerAction) {
            ProjectServerAction projectServerAction = (ProjectServerAction) serverAction;
            projectCloneCodeResponse.setProjectId(projectServerAction.getProjectId());
        }

        return projectCloneCodeResponse;
    }

}
