/*
 * Turns replies to an assign-token request into an OK response tagged ASSIGN_TOKEN. The response
 * carries the QR code and project id taken from the original AssignTokenAction. Both methods build
 * the same response from the action alone and never read the server's body or response code.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.project.AssignTokenAction;
import com.zenbefen.android.communication.handlers.ResponseHandlerFactory.ResponseHandler;

final class AssignTokenHandler extends ResponseHandler {

    @Override
    public ServerResponse handleBody(ResponseWithBody response, ServerAction action, CommunicationService communicationService) {
        // These defaults, no token and project id -1, stay when the action is not an
        // AssignTokenAction.
        String token = null;
        int projectId = -1;

        if (action instanceof AssignTokenAction) {
            AssignTokenAction assignTokenAction = (AssignTokenAction) action;
            token = assignTokenAction.getQrCode();
            projectId = assignTokenAction.getProjectId();
        }

        // OK is set whatever the server sent, so the caller only sees the token and project from
        // its own request.
        ServerResponse responseNew = ServerResponse.obtain(response.getMessageId(), ServerResponse.OK, Action.ASSIGN_TOKEN);
        responseNew.setBody(token);
        responseNew.setProjectId(projectId);
        return responseNew;
    }

    @Override
    public ServerResponse buildResponse(Response response, ServerAction action, CommunicationService communicationService) {
        String token = null;
        int projectId = -1;

        if (action instanceof AssignTokenAction) {
            AssignTokenAction assignTokenAction = (AssignTokenAction) action;
            token = assignTokenAction.getQrCode();
            projectId = assignTokenAction.getProjectId();
        }

        // The incoming response code is not read here, so a reply with a code still yields an OK
        // response.
        ServerResponse responseNew = ServerResponse.obtain(response.getMessageId(), ServerResponse.OK, Action.ASSIGN_TOKEN);
        responseNew.setBody(token);
        responseNew.setProjectId(projectId);
        return responseNew;
    }
}
