/*
 * Builds a token-based login under the LOGIN command; the body comes from the login, the token and
 * three fixed strings. Neither value is stored, so parceling carries only the ServerAction state.
 */
package com.zenbefen.android.model.protocol.action.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;

public final class FacebookLoginAction extends ServerAction {

    public FacebookLoginAction(String login, String token) {
        super(Action.LOGIN);
        // Unlike ShareLoginAction, the login is passed as given, without lowercasing or trimming.
        setBody(HardwareMessage.create(login, token, "Android", "2.27.19", "facebook"));
    }

    private FacebookLoginAction(Parcel source) {
        super(source);
    }

    /**
     * Rejects only null; empty strings pass, so verify("", "") returns true.
     */
    public static boolean verify(String login, String token) {
        return login != null && token != null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<FacebookLoginAction> CREATOR = new Parcelable.Creator<FacebookLoginAction>() {
        @Override
        public FacebookLoginAction createFromParcel(Parcel source) {
            return new FacebookLoginAction(source);
        }

        @Override
        public FacebookLoginAction[] newArray(int size) {
            return new FacebookLoginAction[size];
        }
    };

}
