/*
 * Builds a SHARE_LOGIN request: the login is lowercased and trimmed, then placed in the body with
 * the token, the fixed strings "Android" and "2.27.19", and the app name. Nothing is stored, so
 * parceling carries only the ServerAction state.
 */
package com.zenbefen.android.model.protocol.action.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;

public final class ShareLoginAction extends ServerAction {

    public ShareLoginAction(String login, String token, String appName) {
        super(Action.SHARE_LOGIN);
        // A null login throws at toLowerCase, so verify should be checked first; the token is sent
        // unchanged.
        setBody(HardwareMessage.create(login.toLowerCase().trim(), token, "Android", "2.27.19", appName));
    }

    private ShareLoginAction(Parcel source) {
        super(source);
    }

    /**
     * Rejects only nulls; a whitespace-only login passes and is trimmed to an empty string in the
     * constructor.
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

    public static final Parcelable.Creator<ShareLoginAction> CREATOR = new Parcelable.Creator<ShareLoginAction>() {
        @Override
        public ShareLoginAction createFromParcel(Parcel source) {
            return new ShareLoginAction(source);
        }

        @Override
        public ShareLoginAction[] newArray(int size) {
            return new ShareLoginAction[size];
        }
    };

}
