/*
 * Records an energy change for the user. The body comes only from the amount and the transaction
 * id, while the product id, purchase token and developer payload are kept beside it for callers to
 * read through the getters. All five fields are parceled after the ServerAction state and read
 * back in the same order, so both lists must change together.
 */
package com.zenbefen.android.model.protocol.action.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.HardwareMessage;

public class AddEnergyAction extends ServerAction {

    private final String productId;
    private final String transactionId;
    private final String purchaseToken;
    private final String developerPayload;
    private final int energyAmount;

    public AddEnergyAction(int energyAmount, String productId, String transactionId, String purchaseToken, String developerPayload) {
        super((short) 37);
        this.energyAmount = energyAmount;
        this.productId = productId;
        this.transactionId = transactionId;
        this.purchaseToken = purchaseToken;
        this.developerPayload = developerPayload;
        // Only energyAmount and transactionId are part of the body; the other three strings live
        // only in this object and its parcel.
        setBody(HardwareMessage.create(energyAmount, transactionId));
    }

    private AddEnergyAction(Parcel source) {
        super(source);
        // Reads must follow writeToParcel's order: superclass state, then productId,
        // transactionId, purchaseToken, developerPayload, energyAmount; a mismatch would shift
        // every later value.
        productId = source.readString();
        transactionId = source.readString();
        purchaseToken = source.readString();
        developerPayload = source.readString();
        energyAmount = source.readInt();
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public int getEnergyAmount() {
        return energyAmount;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getTransactionId() {
        return transactionId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(productId);
        dest.writeString(transactionId);
        dest.writeString(purchaseToken);
        dest.writeString(developerPayload);
        dest.writeInt(energyAmount);
    }

    public static final Parcelable.Creator<AddEnergyAction> CREATOR = new Parcelable.Creator<AddEnergyAction>() {
        @Override
        public AddEnergyAction createFromParcel(Parcel source) {
            return new AddEnergyAction(source);
        }

        @Override
        public AddEnergyAction[] newArray(int size) {
            return new AddEnergyAction[size];
        }
    };

    /**
     * Example: the result holds energyAmount -100, a null productId, transactionId "homeScreen"
     * and empty token and payload, so its body comes from -100 and "homeScreen". The null
     * productId survives a parcel round trip, since Parcel.writeString accepts null.
     */
    public static AddEnergyAction createHomeScreenWidgetRemoveEnergy() {
        return new AddEnergyAction(-100, null, "homeScreen", "", "");
    }

}
