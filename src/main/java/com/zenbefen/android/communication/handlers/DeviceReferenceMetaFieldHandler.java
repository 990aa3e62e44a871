/*
 * Turns server replies to a device-reference meta field request into response objects.
 * buildResponse covers a reply without a body and passes on its response code. handleBody parses
 * the body as a JSON array of devices and stores that array in the matching meta field of the
 * cached project. It then returns the array with an OK code. Both methods take the device and meta
 * field ids from the original action only when it is a GetDeviceReferenceMetaFieldAction.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.device.metafields.DeviceReferenceMetaField;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.device.GetDeviceReferenceMetaFieldAction;
import com.zenbefen.android.model.protocol.response.GetDeviceReferenceMetaFieldResponse;
import com.zenbefen.android.util.GsonFactory;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

class DeviceReferenceMetaFieldHandler extends ResponseHandlerFactory.ResponseHandler {

    @Override
    public ServerResponse buildResponse(Response response, ServerAction action, CommunicationService service) {
        // Only this action type carries the ids. Without it the reply cannot be tied to a device,
        // so the two-argument response at 30 is used.
        if (action instanceof GetDeviceReferenceMetaFieldAction) {
            GetDeviceReferenceMetaFieldAction metaFieldAction = (GetDeviceReferenceMetaFieldAction) action;
            return new GetDeviceReferenceMetaFieldResponse(response.getMessageId(), response.getResponseCode(),
                    metaFieldAction.getDeviceId(), metaFieldAction.getMetaFieldId());
        }
        return new GetDeviceReferenceMetaFieldResponse(response.getMessageId(), response.getResponseCode());
    }

    @Override
    public ServerResponse handleBody(ResponseWithBody response, ServerAction action, CommunicationService service) {
        String bodyAsString = response.getBodyAsString();

        Type devicesType = new TypeToken<Device[]>() {}.getType();
        // Gson gives null for an empty body, and that null is then stored in the meta field and
        // returned as the device list.
        Device[] devices = GsonFactory.getGson().fromJson(bodyAsString, devicesType);

        if (action instanceof GetDeviceReferenceMetaFieldAction) {
            GetDeviceReferenceMetaFieldAction metaFieldAction = (GetDeviceReferenceMetaFieldAction) action;
            int deviceId = metaFieldAction.getDeviceId();
            int metaFieldId = metaFieldAction.getMetaFieldId();

            // The search stops at the first synchronized project that holds the device, even when
            // the field found there is missing or is not a device-reference field. Later projects
            // are never checked.
            for (Project project : UserProfile.INSTANCE.getSynchronizedProject()) {
                if (project.containsDevice(deviceId)) {
                    MetaField deviceMetaField = project.getDevice(deviceId).getMetaField(metaFieldId);
                    if (deviceMetaField instanceof DeviceReferenceMetaField) {
                        ((DeviceReferenceMetaField) deviceMetaField).setDevices(devices);
                    }
                    break;
                }
            }

            // The parsed devices are returned whether or not a matching meta field was found and
            // updated.
            return new GetDeviceReferenceMetaFieldResponse(response.getMessageId(), ServerResponse.OK,
                    deviceId, metaFieldId, devices);
        }

        return new GetDeviceReferenceMetaFieldResponse(response.getMessageId(), ServerResponse.OK);
    }

}
