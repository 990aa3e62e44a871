/*
 * Holds the reply to a request that adds energy: an amount, a product id and a purchase token, all
 * final and set once at construction.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.ServerResponse;

public class AddEnergyResponse extends ServerResponse {

    private final int amount;
    private final String productId;
    private final String purchaseToken;

    /**
     * Used when only a status code is known; it delegates with amount 0 and empty strings so every
     * final field is still assigned.
     */
    public AddEnergyResponse(int msgId, short responseCode) {
        this(msgId, responseCode, 0, "", "");
    }

    public int getAmount() {
        return amount;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public AddEnergyResponse(int msgId, short responseCode, int amount, String productId, String purchaseToken) {
        // The action id is passed to the base class as a literal number, not an Action constant.
        super(msgId, responseCode, (short) 37);
        this.amount = amount;
        this.productId = productId;
        this.purchaseToken = purchaseToken;
    }
}
