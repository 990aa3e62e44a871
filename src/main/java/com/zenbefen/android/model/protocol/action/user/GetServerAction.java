/*
 * Builds a GET_SERVER request from a login and an app name. Only the login is kept in a field,
 * parceled after the ServerAction state and returned by getLogin; the app name reaches the body
 * alone.
 */
package com.zenbefen.android.model.protocol.action.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;

public final class GetServerAction extends ServerAction {

    private String login;

    public GetServerAction(String login, String appName) {
        super(Action.GET_SERVER);
        this.login = login;
        // The login is used as given here, with no lowercasing or trimming, unlike LoginAction.
        setBody(HardwareMessage.create(login, appName));
    }

    private GetServerAction(Parcel source) {
        super(source);
        // Read order must match writeToParcel: superclass state first, then login.
        login = source.readString();
    }

    public String getLogin() {
        return login;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(login);
    }


    public static final Parcelable.Creator<GetServerAction> CREATOR = new Parcelable.Creator<GetServerAction>() {
        @Override
        public GetServerAction createFromParcel(Parcel source) {
            return new GetServerAction(source);
        }

        @Override
        public GetServerAction[] newArray(int size) {
            return new GetServerAction[size];
        }
    };

}
