/*
 * Turns replies to device creation into DeviceResponse objects tagged CREATE_DEVICE. A reply with
 * only a code keeps the server's code and, unlike the base method, sets no project id. A reply
 * with a body is parsed from JSON into a Device, gets the project id from the action and reloads
 * hardware models for that device.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.model.protocol.response.DeviceResponse;
import com.zenbefen.android.util.GsonFactory;
import com.zenbefen.android.communication.handlers.ResponseHandlerFactory.ResponseHandler;

class DeviceHandler extends ResponseHandler {

    @Override
    public ServerResponse buildResponse(Response response, ServerAction action, CommunicationService communicationService) {
        return new DeviceResponse(response.getMessageId(), response.getResponseCode(), Action.CREATE_DEVICE);
    }

    @Override
    public ServerResponse handleBody(ResponseWithBody response, ServerAction action, CommunicationService communicationService) {
        String body = response.getBodyAsString();
        Device device = GsonFactory.getGson().fromJson(body, Device.class);

        ServerResponse responseNew;
        // A null parse gives an illegal-body response, but the project id below is still attached
        // to it.
        if (device == null) {
            responseNew = new DeviceResponse(response.getMessageId(), ServerResponse.ILLEGAL_COMMAND_BODY, Action.CREATE_DEVICE);
        } else {
            responseNew = new DeviceResponse(response.getMessageId(), Action.CREATE_DEVICE, device);
        }
        // Only project-scoped actions give a project id; for others the response keeps whatever
        // default ServerResponse has.
        if (action instanceof ProjectServerAction) {
            responseNew.setProjectId(((ProjectServerAction) action).getProjectId());
        }

        // Hardware models are reloaded only for a parsed device, before the response is returned;
        // a failed parse skips the reload.
        if (device != null) {
            HardwareModelsManager hardwareModelsManager = HardwareModelsManager.getInstance();
            hardwareModelsManager.reload(communicationService.app, device);
        }

        return responseNew;
    }

}
