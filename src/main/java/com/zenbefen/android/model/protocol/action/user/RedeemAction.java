/*
 * Builds a request under the raw command value 3 whose body is the given code verbatim. The code
 * is not stored, so parceling keeps only the ServerAction state.
 */
package com.zenbefen.android.model.protocol.action.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;

public class RedeemAction extends ServerAction {

    public RedeemAction(String code) {
        super((short) 3);
        // The code is neither trimmed nor checked, so a null or empty code reaches setBody as is.
        setBody(code);
    }

    private RedeemAction(Parcel source) {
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

    public static final Parcelable.Creator<RedeemAction> CREATOR = new Parcelable.Creator<RedeemAction>() {
        @Override
        public RedeemAction createFromParcel(Parcel source) {
            return new RedeemAction(source);
        }

        @Override
        public RedeemAction[] newArray(int size) {
            return new RedeemAction[size];
        }
    };

}
