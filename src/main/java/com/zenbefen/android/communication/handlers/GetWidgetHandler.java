/*
 * Handles widget fetch replies in two forms. A code-only reply becomes a GetWidgetResponse with
 * the requested widget id, or -1, plus the project id when the action has one. A reply with a body
 * is parsed from JSON into a Widget, normalized and stored in its project, and any follow-up
 * actions it needs are sent to the server. Follow-ups come from removing devices the project no
 * longer has and from correcting the widget's theme.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.model.protocol.action.widget.GetWidgetAction;
import com.zenbefen.android.model.protocol.action.widget.UpdateWidgetAction;
import com.zenbefen.android.model.protocol.response.GetWidgetResponse;
import com.zenbefen.android.model.widget.DeviceConnectedWidget;
import com.zenbefen.android.model.widget.ThemableWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.util.GsonFactory;

import java.util.LinkedList;

public class GetWidgetHandler extends ResponseHandlerFactory.ResponseHandler {

    @Override
    public ServerResponse buildResponse(Response response, ServerAction serverAction, CommunicationService service) {
        ServerResponse serverResponse;
        // Only a GetWidgetAction supplies a widget id. Any other action yields -1, and the project
        // id is filled in only if the action carries one.
        if (serverAction instanceof GetWidgetAction) {
            GetWidgetAction getWidgetAction = (GetWidgetAction) serverAction;
            serverResponse = new GetWidgetResponse(
                    response.getMessageId(), response.getResponseCode(), getWidgetAction.getWidgetId());
            serverResponse.setProjectId(getWidgetAction.getProjectId());
        } else {
            serverResponse = new GetWidgetResponse(response.getMessageId(), response.getResponseCode(), -1);
            if (serverAction instanceof ProjectServerAction) {
                serverResponse.setProjectId(((ProjectServerAction) serverAction).getProjectId());
            }
        }

        return serverResponse;
    }

    @Override
    public ServerResponse handleBody(ResponseWithBody bodyResponse, ServerAction serverAction, CommunicationService service) {
        // Gson gives null for an empty body, and that case produces the ILLEGAL_COMMAND_BODY
        // response further down.
        Widget widget = GsonFactory.getGson().fromJson(bodyResponse.getBodyAsString(), Widget.class);
        ServerResponse response;
        if (widget != null) {
            // The widget is normalized before it is stored in the project or returned.
            widget.checkAndFix();

            response = new GetWidgetResponse(bodyResponse.getMessageId(), widget.getId(), widget);
            // Storing the widget and sending follow-ups happen only for a GetWidgetAction. Any
            // other action just gets a response with no project id.
            if (serverAction instanceof GetWidgetAction) {
                int projectId = ((GetWidgetAction) serverAction).getProjectId();
                response.setProjectId(projectId);

                //to update actions
                LinkedList<ServerAction> actions = new LinkedList<>();

                // If the project is not found, the widget is not stored and device cleanup is
                // skipped. The theme check below still runs, with a null project passed to
                // getProjectTheme.
                Project project = UserProfile.INSTANCE.getProjectById(projectId);
                if (project != null) {
                    project.updateWidget(widget);

                    if (widget instanceof DeviceConnectedWidget) {
                        DeviceConnectedWidget deviceConnectedWidget = (DeviceConnectedWidget) widget;
                        deviceConnectedWidget.removeNotExistingDevices(project.getDevices(), projectId, actions);
                    }
                }

                if (widget instanceof ThemableWidget) {
                    AppTheme theme = ThemesManager.getInstance().getProjectTheme(project);

                    ThemableWidget themableWidget = (ThemableWidget) widget;
                    // A true result means the theme check changed the widget, so the corrected
                    // widget is sent back as an update.
                    if (themableWidget.checkAndFixTheme(theme)) {
                        actions.add(new UpdateWidgetAction(projectId, widget));
                    }
                }

                // Follow-ups from both checks go out together in one batch, and only if there are
                // any.
                if (!actions.isEmpty()) {
                    service.sendServerActions(actions);
                }
            }
        } else {
            response = new GetWidgetResponse(bodyResponse.getMessageId(), ServerResponse.ILLEGAL_COMMAND_BODY, -1);
            if (serverAction instanceof ProjectServerAction) {
                response.setProjectId(((ProjectServerAction) serverAction).getProjectId());
            }
        }

        return response;
    }

}
