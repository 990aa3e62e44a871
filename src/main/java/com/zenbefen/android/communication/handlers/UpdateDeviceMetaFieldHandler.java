/*
 * Reports the result of updating a device's meta field. buildResponse passes on the server's
 * response code, and handleBody treats any reply with a body as OK without reading it. When the
 * original action is an UpdateDeviceMetaFieldAction, both methods add its device and meta field
 * ids. Otherwise the response carries no ids.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.device.UpdateDeviceMetaFieldAction;
import com.zenbefen.android.model.protocol.response.UpdateDeviceMetaFieldResponse;

class UpdateDeviceMetaFieldHandler extends ResponseHandlerFactory.ResponseHandler {

    @Override
    public ServerResponse buildResponse(Response response, ServerAction action, CommunicationService service) {
        // The ids come only from the action, since a bodiless reply holds nothing to identify the
        // field.
        if ( action instanceof UpdateDeviceMetaFieldAction ) {
            UpdateDeviceMetaFieldAction metaFieldAction = (UpdateDeviceMetaFieldAction) action;
            return new UpdateDeviceMetaFieldResponse(response.getMessageId(), response.getResponseCode(),
                    metaFieldAction.getDeviceId(), metaFieldAction.getMetaFieldId());
        }
        return new UpdateDeviceMetaFieldResponse(response.getMessageId(), response.getResponseCode());
    }

    @Override
    public ServerResponse handleBody(ResponseWithBody response, ServerAction action, CommunicationService service) {
        // The body's content is ignored. Its arrival alone is reported as success for the action's
        // device and meta field.
        if (action instanceof UpdateDeviceMetaFieldAction) {
            UpdateDeviceMetaFieldAction metaFieldAction = (UpdateDeviceMetaFieldAction) action;
            return new UpdateDeviceMetaFieldResponse(response.getMessageId(), ServerResponse.OK,
                    metaFieldAction.getDeviceId(), metaFieldAction.getMetaFieldId());
        }

        return new UpdateDeviceMetaFieldResponse(response.getMessageId(), ServerResponse.OK);
    }

}
