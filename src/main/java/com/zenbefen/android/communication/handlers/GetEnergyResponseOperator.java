/*
 * Turns an energy reply body into a number, stores it on the app as the activity count, and wraps
 * it in a GetEnergyResponse for the caller.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.response.GetEnergyResponse;
import com.zenbefen.android.util.NumberParser;

final class GetEnergyResponseOperator extends ResponseHandlerFactory.ResponseHandler {

    @Override
    public ServerResponse handleBody(final ResponseWithBody response, ServerAction serverAction,
                                        CommunicationService communicationService) {
        String energyStr = response.getBodyAsString();
        int energy = NumberParser.parseInt(energyStr);
        // A result of -1 is treated as "no value": the app's count is left as it was, but the
        // response below still carries -1, so listeners must check for it.
        if (energy != -1) {
            communicationService.app.setActivityCount(energy);
        }
        // The response code is fixed at 200, even when energy is -1.
        return new GetEnergyResponse(response.getMessageId(), (short) 200, energy);
    }

}
