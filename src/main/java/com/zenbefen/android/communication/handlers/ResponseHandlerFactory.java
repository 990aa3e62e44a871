/*
 * Picks and caches the response handler for each action id. Each ResponseHandler has three hooks:
 * canExecute takes an action and returns a flag, buildResponse turns a reply with only a code into
 * a ServerResponse, and handleBody turns a reply with a body into one. getHandler creates a
 * handler the first time an id is asked for and keeps it, so later calls with that id get the same
 * instance. registerHandler can add or replace the handler for an id.
 */
package com.zenbefen.android.communication.handlers;

import android.util.SparseArray;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

public class ResponseHandlerFactory {

    /**
     * Subclasses must write handleBody; the other two hooks have defaults that subclasses may
     * override.
     */
    public abstract static class ResponseHandler {

        public abstract ServerResponse handleBody(ResponseWithBody response, ServerAction action, CommunicationService communicationService);

        public boolean canExecute(ServerAction action, CommunicationService communicationService) {
            // By default it returns true and does nothing else.
            return true;
        }

        public ServerResponse buildResponse(Response response, ServerAction action, CommunicationService communicationService) {
            // The response type comes from the action, with the incoming message id and code;
            // actions that name a project also pass on their project id.
            ServerResponse responseNew = Action.getServerResponse(action, response.getMessageId(), response.getResponseCode());
            if (action instanceof ProjectServerAction) {
                responseNew.setProjectId(((ProjectServerAction) action).getProjectId());
            }
            return responseNew;
        }

    }

    /**
     * Handlers are cached by action id and filled on first use.
     */
    private SparseArray<ResponseHandler> handlers = new SparseArray<>();

    private ResponseHandler createHandler(short actionId) {
        // Ids that share a case, such as LOGIN and SHARE_LOGIN, map to the same class. Each id
        // still gets its own instance, because this runs once per id.
        switch (actionId) {
            case Action.REGISTER:
                return new RegisterHandler();
            case Action.LOGIN:
            case Action.SHARE_LOGIN:
                return new LoginHandler();
            case Action.DEVICE_CONNECTED:
                return new DeviceOnlineHandler();
            case Action.GET_TOKEN:
            case Action.REFRESH_TOKEN:
                return new TokenHandler();
            case Action.ACTIVATE_PROJECT:
                return new ActivateHandler();
            case Action.DEACTIVATE_PROJECT:
                return new DeactivateHandler();
            case Action.UPDATE_DEVICE_METAFIELD:
                return new UpdateDeviceMetaFieldHandler();
            case Action.TWEET:
            case Action.PUSH_NOTIFICATION:
                return new NotificationHandler();
            case Action.EMAIL:
                return new SendEmailHandler();
            case Action.SET_WIDGET_PROPERTY:
                return new SetWidgetPropertyHandler();
            case Action.HARDWARE:
                return new HardwareHandler();
            case Action.CREATE_PROJECT:
                return new EnergyHandler();
            case Action.LOAD_GZIPPED_PROFILE:
                return new ProfileLoadHandler();
            case Action.SYNC:
                return new HardwareSyncHandler();
            case Action.GET_SHARE_TOKEN:
            case Action.REFRESH_SHARE_TOKEN:
                return new ShareTokenHandler();
            case Action.CREATE_WIDGET:
                return new CreateWidgetHandler();
            case 36:
                return new GetEnergyResponseOperator();
            case 37:
                return new AddEnergyHandler();
            case Action.ASSIGN_TOKEN:
                return new AssignTokenHandler();
            case Action.GET_SERVER:
                return new StoreBodyResponseOperator();
            case Action.CREATE_DEVICE:
                return new DeviceHandler();
            case Action.UPDATE_DEVICE:
                return new UpdateDeviceResponseOperator();
            case Action.DELETE_DEVICE:
                return new DeleteDeviceHandler();
            case Action.GET_DEVICES:
                return new GetDevicesHandler();
            case Action.CREATE_TAG:
                return new TagActionHandler();
            case Action.GET_TAGS:
                return new GetTagsResponseOperator();
            case Action.MOBILE_GET_DEVICE:
                return new GetDeviceHandler();
            case Action.UPDATE_FACES:
                return new UpdateFacesResponseOperator();
            case Action.CREATE_APP:
                return new AppHandler();
            case Action.GET_PROJECT_BY_TOKEN:
                return new GetProjectByTokenResponseOperator();
            case Action.EMAIL_QR:
                return new SendExportViaEmailHandler();
            case Action.GET_GRAPH_DATA:
                return new GetSuperGraphDataResponseOperator();
            case Action.CLEAR_GRAPH_DATA:
                return new ClearGraphDataHandler();
            case Action.GET_PROJECT_CLONE_CODE:
                return new ProjectCloneCodeResponseOperator();
            case Action.GET_PROJECT_BY_CLONE_CODE:
                return new GetProjectByCloneCodeResponseOperator();
            case Action.GET_WIDGET:
                return new GetWidgetHandler();
            case Action.DEVICE_OFFLINE:
                return new DeviceOfflineHandler();
            case Action.OUTDATED_APP_NOTIFICATION:
                return new BodyResponseHandler();
            case Action.GET_PROVISION_TOKEN:
                return new GetProvisionTokenResponseOperator();
            case Action.CREATE_REPORT:
            case Action.UPDATE_REPORT:
            case Action.EXPORT_REPORT:
                return new ReportHandler();
            case Action.RESET_PASSWORD:
                return new ResetPasswordHandler();
            case Action.MOBILE_GET_DEVICES_BY_REFERENCE_METAFIELD:
                return new DeviceReferenceMetaFieldHandler();

            default:
                // Any id not listed here gets a DefaultResponseHandler.
                return new DefaultResponseHandler();
        }
    }

    public ResponseHandler getHandler(short actionId) {
        // The first getHandler(Action.LOGIN) creates and stores a LoginHandler, and later calls
        // return that same object. A stored null counts as missing and is created again.
        ResponseHandler handler = handlers.get(actionId);
        if (handler == null) {
            handler = createHandler(actionId);
            handlers.put(actionId, handler);
        }
        return handler;
    }

    public void registerHandler(short actionId, ResponseHandler handler) {
        // Replaces any cached handler for the id, so later getHandler calls skip createHandler for
        // it.
        handlers.put(actionId, handler);
    }

}
