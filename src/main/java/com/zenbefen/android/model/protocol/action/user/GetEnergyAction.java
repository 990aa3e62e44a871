/*
 * Builds a request with no body under the raw command value 36. It has no fields, so the Parcel
 * constructor and writeToParcel pass everything to ServerAction and CREATOR rebuilds it from that
 * state alone.
 */
package com.zenbefen.android.model.protocol.action.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;

public class GetEnergyAction extends ServerAction {

    public GetEnergyAction() {
        // No setBody call is made, so the body stays whatever ServerAction starts with.
        super((short) 36);
    }

    private GetEnergyAction(Parcel source) {
        super(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<GetEnergyAction> CREATOR = new Parcelable.Creator<GetEnergyAction>() {
        @Override
        public GetEnergyAction createFromParcel(Parcel source) {
            return new GetEnergyAction(source);
        }

        @Override
        public GetEnergyAction[] newArray(int size) {
            return new GetEnergyAction[size];
        }
    };

}
