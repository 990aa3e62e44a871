/*
 * Sends a login token as the whole body under one of two commands chosen by static factories. The
 * token is also kept in a field for getToken and is written to the parcel after the ServerAction
 * state.
 */
package com.zenbefen.android.model.protocol.action.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Action;

public final class BluetoothLoginAction extends ServerAction {

    private String token;

    /**
     * Private so that only newLoginAction and oldLoginAction pick the command; the token becomes
     * the body verbatim, with no trimming or encoding.
     */
    private BluetoothLoginAction(short cmd, String token) {
        super(cmd);
        this.token = token;
        setBody(token);
    }

    private BluetoothLoginAction(Parcel source) {
        super(source);
        token = source.readString();
    }

    /**
     * Uses the BLUETOOTH_LOGIN command with the bare token as the body.
     */
    public static BluetoothLoginAction newLoginAction(String token) {
        return new BluetoothLoginAction(Action.BLUETOOTH_LOGIN, token);
    }

    /**
     * Uses LOGIN, the same command LoginAction uses, though here the body is still just the bare
     * token.
     */
    public static BluetoothLoginAction oldLoginAction(String token) {
        return new BluetoothLoginAction(Action.LOGIN, token);
    }

    public String getToken() {
        return token;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(token);
    }

    public static final Parcelable.Creator<BluetoothLoginAction> CREATOR = new Parcelable.Creator<BluetoothLoginAction>() {
        @Override
        public BluetoothLoginAction createFromParcel(Parcel source) {
            return new BluetoothLoginAction(source);
        }

        @Override
        public BluetoothLoginAction[] newArray(int size) {
            return new BluetoothLoginAction[size];
        }
    };

}
