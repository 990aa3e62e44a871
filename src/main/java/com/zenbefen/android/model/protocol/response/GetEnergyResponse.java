/*
 * Holds the reply carrying an energy amount. Built from a status code alone, the amount is 0; the
 * action id is a literal passed to the base class.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.ServerResponse;

public class GetEnergyResponse extends ServerResponse {

    private final int amount;

    public GetEnergyResponse(int msgId, short responseCode) {
        this(msgId, responseCode, 0);
    }

    public int getAmount() {
        return amount;
    }

    public GetEnergyResponse(int msgId, short responseCode, int amount) {
        super(msgId, responseCode, (short) 36);

        this.amount = amount;
    }
}
