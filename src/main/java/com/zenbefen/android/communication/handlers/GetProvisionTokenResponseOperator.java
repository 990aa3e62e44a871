/*
 * Parses a provisioning reply into a Device and returns a GetProvisionTokenResponse that holds the
 * device id, with the device token set as its body. A parse failure is logged and turned into
 * ILLEGAL_COMMAND_BODY instead of being thrown. The project id is copied from the originating
 * request when it is a project request.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.model.protocol.action.device.GetProvisionTokenAction;
import com.zenbefen.android.model.protocol.response.GetProvisionTokenResponse;
import com.zenbefen.android.util.GsonFactory;
import com.google.gson.JsonSyntaxException;

final class GetProvisionTokenResponseOperator extends ResponseHandlerFactory.ResponseHandler {

    @Override
    public ServerResponse handleBody(final ResponseWithBody response, ServerAction serverAction, CommunicationService communicationService) {
        String json = response.getBodyAsString();

        Device device = null;
        try {
            // The widget-specific Gson is used here, not the plain one used by the other handlers.
            // A malformed body raises JsonSyntaxException, which is caught, so device stays null.
            device = GsonFactory.createWidgetGson().fromJson(json, Device.class);
        } catch (JsonSyntaxException e) {
            AppLogger.logError("GetProvisionTokenResponseOperator", "", e);
        }

        GetProvisionTokenResponse getProvisionTokenResponse;
        // A null device covers both a caught parse failure and a body that Gson maps to null. Both
        // give ILLEGAL_COMMAND_BODY with no device id or token.
        if (device == null) {
            getProvisionTokenResponse = new GetProvisionTokenResponse(response.getMessageId(), ServerResponse.ILLEGAL_COMMAND_BODY);
        } else {
            int deviceId = device.getId();
            getProvisionTokenResponse = new GetProvisionTokenResponse(response.getMessageId(), ServerResponse.OK, deviceId);
            getProvisionTokenResponse.setBody(device.getToken());
        }

        // Only project requests set a project id on the response; for any other request it keeps
        // the response's default.
        if (serverAction instanceof ProjectServerAction) {
            GetProvisionTokenAction getProvisionAction = (GetProvisionTokenAction) serverAction;
            getProvisionTokenResponse.setProjectId(getProvisionAction.getProjectId());
        }

        return getProvisionTokenResponse;
    }

}
