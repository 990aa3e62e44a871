/*
 * Treats a reply body as the address of a geolocation server. A non-empty body updates the
 * communication service's server and yields OK. A null or empty body yields GET_SERVER_EXCEPTION.
 * Both results are tagged as GET_SERVER.
 */
package com.zenbefen.android.communication.handlers;

import android.text.TextUtils;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;

final class StoreBodyResponseOperator extends ResponseHandlerFactory.ResponseHandler {

    @Override
    public ServerResponse handleBody(final ResponseWithBody response, ServerAction serverAction,
                                        CommunicationService communicationService) {
        String geolocationServerIP = response.getBodyAsString();
        // TextUtils.isEmpty treats null and "" alike, so a missing body neither updates the server
        // nor counts as success.
        if (!TextUtils.isEmpty(geolocationServerIP)) {
            communicationService.updateGeoServer(geolocationServerIP);
        }
        short responseCode;
        if (TextUtils.isEmpty(geolocationServerIP)) {
            responseCode = ServerResponse.GET_SERVER_EXCEPTION;
        } else {
            responseCode = ServerResponse.OK;
        }
        return ServerResponse.obtain(response.getMessageId(), responseCode, Action.GET_SERVER);
    }

}
