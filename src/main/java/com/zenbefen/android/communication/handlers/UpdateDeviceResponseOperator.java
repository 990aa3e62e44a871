/*
 * Keeps the stored copy of a device in step after an update request. A reply without a body
 * reloads hardware models for the device the request named and then defers to the base handler. A
 * reply with a JSON body is parsed into a Device. Its token, status, connect times, board type and
 * hardware info are then copied onto the project's existing Device object before models are
 * reloaded for it. The response carries the parsed device, or ILLEGAL_COMMAND_BODY when Gson
 * yields null.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.device.HardwareInfo;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.model.protocol.action.device.UpdateDeviceAction;
import com.zenbefen.android.model.protocol.response.DeviceResponse;
import com.zenbefen.android.util.GsonFactory;

class UpdateDeviceResponseOperator extends ResponseHandlerFactory.ResponseHandler {

    @Override
    public ServerResponse buildResponse(final Response response,
                                        ServerAction serverAction, CommunicationService communicationService) {
        // With no body, the ids come from the request. Unknown projects or devices skip the
        // reload.
        if (serverAction instanceof UpdateDeviceAction) {
            UpdateDeviceAction updateDeviceAction = (UpdateDeviceAction) serverAction;

            Project project = UserProfile.INSTANCE.getProjectById(updateDeviceAction.getProjectId());
            int deviceId = updateDeviceAction.getDeviceId();
            if (project != null && project.containsDevice(deviceId)) {
                Device device = project.getDevice(deviceId);
                HardwareModelsManager.getInstance().reload(communicationService.app, device);
            }
        }

        // The response itself is whatever the base handler builds; this override only adds the
        // model reload before it.
        return super.buildResponse(response, serverAction, communicationService);
    }

    @Override
    public ServerResponse handleBody(final ResponseWithBody response, ServerAction serverAction,
                                        CommunicationService communicationService) {
        // A body that Gson maps to null gives a null device, which leads to ILLEGAL_COMMAND_BODY
        // below and skips the local update.
        Device device = GsonFactory.getGson().fromJson(response.getBodyAsString(), Device.class);

        DeviceResponse deviceResponse;
        if (device == null) {
            deviceResponse = new DeviceResponse(response.getMessageId(), ServerResponse.ILLEGAL_COMMAND_BODY, Action.UPDATE_DEVICE);
        } else {
            deviceResponse = new DeviceResponse(response.getMessageId(), Action.UPDATE_DEVICE, device);
        }

        if (serverAction instanceof ProjectServerAction) {
            ProjectServerAction projectServerAction = (ProjectServerAction) serverAction;
            int projectId = projectServerAction.getProjectId();
            deviceResponse.setProjectId(projectId);

            Project project = UserProfile.INSTANCE.getProjectById(projectId);
            // The stored device is updated in place, not replaced, so references to it held
            // elsewhere see the new values. Devices not in the project are left alone.
            if (project != null && device != null && project.containsDevice(device.getId())) {
                Device copyDevice = project.getDevice(device.getId());
                copyDevice.setToken(device.getToken());
                copyDevice.setStatus(device.getStatus());
                copyDevice.setDisconnectTime(device.getDisconnectTime());
                copyDevice.setConnectTime(device.getConnectTime());
                copyDevice.setBoardType(device.getBoardType());

                // The stored hardware info follows the reply: existing info is filled from it,
                // missing info takes the reply's object, and a reply without info clears the
                // stored one.
                HardwareInfo deviceDetails = device.getHardwareInfo();
                if (deviceDetails != null) {
                    if (copyDevice.getHardwareInfo() != null) {
                        copyDevice.getHardwareInfo().copy(deviceDetails);
                    } else {
                        copyDevice.setHardwareInfo(deviceDetails);
                    }
                } else {
                    copyDevice.setHardwareInfo(null);
                }
                if (copyDevice.getHardwareInfo() != null) {
                    copyDevice.getHardwareInfo().copy(device.getHardwareInfo());
                }

                // Models are reloaded for the stored device after its fields are updated, not for
                // the parsed one.
                HardwareModelsManager.getInstance().reload(communicationService.app, copyDevice);
            }
        }

        return deviceResponse;
    }

}
