/*
 * Builds the result of an energy purchase. When the code is 200 or 6 and the action has a product
 * id, it first logs in through the service's session controller using the purchase token and
 * developer payload. In every case it returns an AddEnergyResponse that echoes the action's
 * amount, product id and token.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.user.AddEnergyAction;
import com.zenbefen.android.model.protocol.response.AddEnergyResponse;
import com.zenbefen.android.login.SessionController;

final class AddEnergyHandler extends DefaultResponseHandler {

    @Override
    public ServerResponse buildResponse(Response response, ServerAction serverAction, CommunicationService service) {
        // The cast assumes this handler only receives AddEnergyAction, and any other action type
        // throws ClassCastException.
        AddEnergyAction addEnergyAction = (AddEnergyAction) serverAction;

        short code = response.getResponseCode();
        if ((code == 200 || code == 6)
                && addEnergyAction.getProductId() != null) {
            SessionController serviceController = service.serviceController;
            // With no session controller the login is skipped, but the response is still built and
            // returned.
            if (serviceController != null) {
                serviceController.login(
                        addEnergyAction.getPurchaseToken(), addEnergyAction.getDeveloperPayload());
            }
        }

        return new AddEnergyResponse(response.getMessageId(), code,
                addEnergyAction.getEnergyAmount(), addEnergyAction.getProductId(), addEnergyAction.getPurchaseToken());
    }

}
