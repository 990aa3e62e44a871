package com.zenbefen.android.communication.handlers;

import android.util.SparseArray;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

/**
 * Maps protocol action ids to response handlers, creating each handler lazily and caching it per
 * id.
 */
public class ResponseHandlerFactory {

    /**
     * Base handler. handleBody serves replies that carry a body, and buildResponse serves those
     * that carry only a code. canExecute defaults to true.
     */
    public abstract static class ResponseHandler {

        public abstract ServerResponse handleBody(ResponseWithBody response, ServerAction action, CommunicationService communicationService);

        public boolean canExecute(ServerAction action, CommunicationService communicationService) {
            return true;
        }

        public ServerResponse buildResponse(Response response, ServerAction action, CommunicationService communicationService) {
            // The response type comes from the sent action. Project actions also copy their
            // project id onto it.
            ServerResponse responseNew = Action.getServerResponse(action, response.getMessageId(), response.getResponseCode());
            if (action instanceof ProjectServerAction) {
                responseNew.setProjectId(((ProjectServerAction) action).getProjectId());
            }
            return responseNew;
        }

    }

    /**
     * One handler instance serves every reply for its id, so handlers must not keep per-reply
     * state. SparseArray is not synchronized.
     */
    private SparseArray<ResponseHandler> handlers = new SparseArray<>();

    /**
     * Ids that share a case, such as 2 and 32, still get separate instances because caching is per
     * id. Unknown ids fall back to DefaultResponseHandler.
     */
    private ResponseHandler createHandler(short actionId) {
        switch (actionId) {
            case 1:
                return new RegisterHandler();
            case 2:
            case 32:
                return new LoginHandler();
            case 4:
                return new DeviceOnlineHandler();
            case 5:
            case 9:
                return new TokenHandler();
            case 7:
                return new ActivateHandler();
            case 8:
                return new DeactivateHandler();
            case 11:
                return new UpdateDeviceMetaFieldHandler();
            case 12:
            case 14:
                return new NotificationHandler();
            case 13:
                return new SendEmailHandler();
            case 19:
                return new SetWidgetPropertyHandler();
            case 20:
                return new HardwareHandler();
            case 21:
                return new EnergyHandler();
            case 24:
                return new ProfileLoadHandler();
            case 25:
                return new HardwareSyncHandler();
            case 30:
            case 31:
                return new ShareTokenHandler();
            case 33:
                return new CreateWidgetHandler();
            case 36:
                return new GetEnergyResponseOperator();
            case 37:
                return new AddEnergyHandler();
            case 39:
                return new AssignTokenHandler();
            case 40:
                return new StoreBodyResponseOperator();
            case 42:
                return new DeviceHandler();
            case 43:
                return new UpdateDeviceResponseOperator();
            case 44:
                return new DeleteDeviceHandler();
            case 45:
                return new GetDevicesHandler();
            case 46:
                return new TagActionHandler();
            case 49:
                return new GetTagsResponseOperator();
            case 50:
                return new GetDeviceHandler();
            case 51:
                return new UpdateFacesResponseOperator();
            case 55:
                return new AppHandler();
            case 58:
                return new GetProjectByTokenResponseOperator();
            case 59:
                return new SendExportViaEmailHandler();
            case 60:
                return new GetSuperGraphDataResponseOperator();
            case 61:
                return new ClearGraphDataHandler();
            case 62:
                return new ProjectCloneCodeResponseOperator();
            case 63:
                return new GetProjectByCloneCodeResponseOperator();
            case 70:
                return new GetWidgetHandler();
            case 71:
                return new DeviceOfflineHandler();
            case 72:
                return new BodyResponseHandler();
            case 74:
                return new GetProvisionTokenResponseOperator();
            case 77:
            case 78:
            case 80:
                return new ReportHandler();
            case 81:
                return new ResetPasswordHandler();
            case 130:
                return new DeviceReferenceMetaFieldHandler();

            default:
                return new DefaultResponseHandler();
        }
    }

    /**
     * The first lookup for an id creates and caches its handler. A default handler is cached too,
     * so a later override must go through registerHandler.
     */
    public ResponseHandler getHandler(short actionId) {
        ResponseHandler handler = handlers.get(actionId);
        if (handler == null) {
            handler = createHandler(actionId);
            handlers.put(actionId, handler);
        }
        return handler;
    }

    /**
     * Replaces any cached handler for this id. Registering before the first lookup means
     * createHandler is never used for it.
     */
    public void registerHandler(short actionId, ResponseHandler handler) {
        handlers.put(actionId, handler);
    }

}
