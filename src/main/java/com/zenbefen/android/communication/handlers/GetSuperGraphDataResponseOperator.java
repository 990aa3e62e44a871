/*
 * Handles enhanced-graph data replies. It builds a GetSuperGraphDataResponse from the original
 * request and the raw binary body and tags it with the request's project id. When that project is
 * known, active and still holds the widget, the response is also handed to the ENHANCED_GRAPH
 * widget handler. Non-binary replies produce a response without body bytes. The pending request is
 * required, because it supplies both the project id and the widget id.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.widgetupdate.WidgetHandler;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.BinaryMessageBase;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.widget.graph.GetSuperGraphDataAction;
import com.zenbefen.android.model.protocol.response.GetSuperGraphDataResponse;
import com.zenbefen.android.model.widget.Widget;

final class GetSuperGraphDataResponseOperator extends ResponseHandlerFactory.ResponseHandler {

    @Override
    public ServerResponse handleBody(final ResponseWithBody response, ServerAction serverAction,
                                        CommunicationService communicationService) {
        // Without the originating request there are no ids to attach, so the reply is rejected as
        // an illegal command body.
        if (serverAction == null) {
            return ServerResponse.obtain(response.getMessageId(), ServerResponse.ILLEGAL_COMMAND_BODY);
        }

        GetSuperGraphDataAction getSuperGraphDataAction = (GetSuperGraphDataAction) serverAction;
        int projectId = getSuperGraphDataAction.getProjectId();

        GetSuperGraphDataResponse getSuperGraphDataResponse;
        if (response instanceof BinaryMessageBase) {
            // The raw body bytes are passed along with the request itself and are not decoded
            // here.
            getSuperGraphDataResponse = new GetSuperGraphDataResponse(response.getMessageId(), getSuperGraphDataAction, ((BinaryMessageBase) response).getBody());
            getSuperGraphDataResponse.setProjectId(projectId);

            Project project = UserProfile.INSTANCE.getProjectById(projectId);
            // Unknown or inactive projects, missing widgets and a missing handler each skip the
            // notification, but the response is still returned.
            if (project != null && project.isActive()) {
                Widget widget = project.getWidget(getSuperGraphDataAction.getWidgetId());
                if (widget != null) {
                    WidgetHandler handler = communicationService.widgetRenderers.getHandler(WidgetType.ENHANCED_GRAPH);
                    if (handler != null) {
                        handler.onResponse(communicationService.getBaseContext(), project, widget, getSuperGraphDataResponse);
                    }
                }
            }
        } else {
            // Non-binary replies build a response without body bytes that still carries the
            // request and the project id.
            getSuperGraphDataResponse = new GetSuperGraphDataResponse(response.getMessageId(), true, getSuperGraphDataAction);
            getSuperGraphDataResponse.setProjectId(projectId);
        }

        return getSuperGraphDataResponse;
    }

}
