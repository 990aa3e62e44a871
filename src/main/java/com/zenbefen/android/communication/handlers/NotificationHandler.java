/*
 * Turns a tweet or push-notification message from the server into a NotificationResponse for one
 * device. The body is split into a target and a text, and the target into a project id and a
 * device id. The device must exist in UserProfile before the text gets the device name put into
 * it.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.response.NotificationResponse;
import com.zenbefen.android.util.NumberParser;

public class NotificationHandler extends DefaultResponseHandler {

    @Override
    public ServerResponse handleBody(ResponseWithBody response, ServerAction action, CommunicationService communicationService) {
        String body = response.getBodyAsString();
        String[] bodyParts = HardwareMessage.split(body);

        // A malformed body, a malformed target or an unknown device gives a plain OK response and
        // no notification.
        if (bodyParts.length != 2) {
            return ServerResponse.obtain(response.getMessageId(), ServerResponse.OK);
        }

        String[] target = HardwareMessage.getTargetPair(bodyParts[0]);
        if (target.length != 2) {
            return ServerResponse.obtain(response.getMessageId(), ServerResponse.OK);
        }

        // An id that cannot be parsed becomes -1 and is still passed to the device lookup.
        int projectId = NumberParser.parseIntOrDefault(target[0], -1);
        int deviceId = NumberParser.parseIntOrDefault(target[1], -1);
        Device device = UserProfile.INSTANCE.getDevice(projectId, deviceId);
        if (device == null) {
            return ServerResponse.obtain(response.getMessageId(), ServerResponse.OK);
        }

        // The {DEVICE_NAME} placeholder becomes the device name, or "New Device" when the name is
        // null. "{DEVICE_NAME} is offline" for a device named Pump becomes "Pump is offline".
        String message = bodyParts[1].replace("{DEVICE_NAME}", device.getName() == null ? "New Device" : device.getName());

        int messageId = response.getMessageId();
        // The incoming action id is passed on, so the response keeps whether the message was a
        // tweet or a push notification.
        short actionId = response.getActionId();

        ServerResponse responseNew = new NotificationResponse(messageId, actionId, message, deviceId);
        responseNew.setProjectId(projectId);
        return responseNew;
    }
}
