/*
 * Handles the server's reply to a single-device request. buildResponse wraps only the status code.
 * handleBody parses one Device from the JSON body and hands it to the profile's product store. It
 * then copies name, meta fields, product logo URL and product name onto the cached device with the
 * same id in the first synchronized project that has it. An unparseable or empty body gives an
 * ILLEGAL_COMMAND_BODY response.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.response.DeviceResponse;
import com.zenbefen.android.util.GsonFactory;
import com.google.gson.Gson;

class GetDeviceHandler extends ResponseHandlerFactory.ResponseHandler {

    @Override
    public ServerResponse buildResponse(Response response, ServerAction action, CommunicationService service) {
        return new DeviceResponse(response.getMessageId(), response.getResponseCode(), Action.MOBILE_GET_DEVICE);
    }

    @Override
    public ServerResponse handleBody(ResponseWithBody response, ServerAction action, CommunicationService service) {
        ServerResponse deviceResponse;

        Gson gson = GsonFactory.getGson();

        // Gson returns null for an empty body, which leads to the error branch at 112.
        Device device = gson.fromJson(response.getBodyAsString(), Device.class);
        if (device != null) {
            deviceResponse = new DeviceResponse(response.getMessageId(), Action.MOBILE_GET_DEVICE, device);

            // This call runs before the project copy. The copy then writes into the existing
            // cached Device instead of swapping the object, so other holders of that instance see
            // the new values.
            UserProfile.INSTANCE.createOrUpdateProduct(device);
            UserProfile profile = UserProfile.INSTANCE;
            int deviceId = device.getId();
            for (Project project : profile.getSynchronizedProject()) {
                if (project.containsDevice(deviceId)) {
                    Device oldDevice = project.getDevice(deviceId);
                    oldDevice.setName(device.getName());
                    // Only these four fields are copied. Status, token and the other cached fields
                    // keep their local values.
                    oldDevice.setMetaFields(device.getMetaFields());

                    oldDevice.setProductLogoUrl(device.getProductLogoUrl());
                    oldDevice.setProductName(device.getProductName());
                    break;
                }
            }

        } else {
            deviceResponse = new DeviceResponse(response.getMessageId(), ServerResponse.ILLEGAL_COMMAND_BODY, Action.MOBILE_GET_DEVICE);
        }

        return deviceResponse;
    }

}
