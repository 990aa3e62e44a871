/*
 * Builds email notification replies. buildResponse reports the result of a send-email request and,
 * for a SendEmailAction, includes its device-token flag and project id. handleBody reads a split
 * body whose first part names a project and device and whose last two parts are a subject and a
 * text. It looks the device up, fills in the device name and owner email placeholders, and returns
 * a NotificationResponse. Any unreadable target or unknown device gives a plain OK instead.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.SendEmailAction;
import com.zenbefen.android.model.protocol.response.NotificationResponse;
import com.zenbefen.android.model.protocol.response.SendEmailResponse;
import com.zenbefen.android.util.NumberParser;

final class SendEmailHandler extends ResponseHandlerFactory.ResponseHandler {

    @Override
    public ServerResponse buildResponse(Response response, ServerAction action, CommunicationService service) {
        SendEmailResponse sendEmailResponse = null;
        // Without a SendEmailAction the project id and token flag are unknown, so the two-argument
        // constructor at 510 is used.
        if (action instanceof SendEmailAction) {
            SendEmailAction sendEmailAction = (SendEmailAction) action;
            sendEmailResponse = new SendEmailResponse(response.getMessageId(),
                    response.getResponseCode(),
                    sendEmailAction.isDeviceTokenAction());
            sendEmailResponse.setProjectId(sendEmailAction.getProjectId());
        } else {
            sendEmailResponse = new SendEmailResponse(response.getMessageId(), response.getResponseCode());
        }
        return sendEmailResponse;
    }

    @Override
    public ServerResponse handleBody(ResponseWithBody response, ServerAction action, CommunicationService service) {
        String bodyAsString = response.getBodyAsString();

        // At least two parts are needed. With exactly two, parts[0] is both the target and the
        // subject.
        String[] parts = HardwareMessage.split(bodyAsString);
        if (parts.length < 2) {
            return ServerResponse.obtain(response.getMessageId(), ServerResponse.OK);
        }
        // The target must split into exactly a project id and a device id.
        String[] target = HardwareMessage.getTargetPair(parts[0]);
        if (target.length != 2) {
            return ServerResponse.obtain(response.getMessageId(), ServerResponse.OK);
        }

        // Unparseable ids become -1. The lookup then finds no device and the method returns plain
        // OK.
        int projectId = NumberParser.parseIntOrDefault(target[0], -1);
        int deviceId = NumberParser.parseIntOrDefault(target[1], -1);
        Device device = UserProfile.INSTANCE.getDevice(projectId, deviceId);
        if (device == null) {
            return ServerResponse.obtain(response.getMessageId(), ServerResponse.OK);
        }

        // A device without a name is shown as "New Device".
        String deviceName = device.getName() == null ? "New Device" : device.getName();
        String userEmail = service.app.getAppUser().login;

        // The subject is the second-to-last part and the text the last part, so any parts between
        // the target and these two are ignored.
        String subject = parts[parts.length - 2]
                .replace("{DEVICE_NAME}", deviceName)
                .replace("{DEVICE_OWNER_EMAIL}", userEmail)
                .replace("{DEVICE_OWNER_EMAIL}", userEmail);

        String text = parts[parts.length - 1]
                .replace("{DEVICE_NAME}", deviceName)
                .replace("{DEVICE_OWNER_EMAIL}", userEmail)
                .replace("{DEVICE_OWNER_EMAIL}", userEmail);

        // The notification uses the action id from the reply itself, not from the original action.
        NotificationResponse notificationResponse = new NotificationResponse(response.getMessageId(),
                response.getActionId(),
                subject, text, deviceId
        );
        notificationResponse.setProjectId(projectId);
        return notificationResponse;
    }
}
