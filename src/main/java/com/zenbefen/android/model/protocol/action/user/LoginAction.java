/*
 * Builds a password login: the login is lowercased and trimmed, the password is hashed with that
 * normalized login, and both go into the body with the fixed strings "Android" and "2.27.19" and
 * the app name. The normalized login and the hash, not the raw password, are stored, parceled and
 * returned by the getters.
 */
package com.zenbefen.android.model.protocol.action.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.util.PasswordUtils;

public final class LoginAction extends ServerAction {

    private String login;
    private String password;

    public LoginAction(String login, String password, String appName) {
        super(Action.LOGIN);
        this.login = login.toLowerCase().trim();
        this.password = PasswordUtils.hash(password, this.login);
        setBody(HardwareMessage.create(this.login, this.password, "Android", "2.27.19", appName));
    }

    private LoginAction(Parcel source) {
        super(source);
        login = source.readString();
        password = source.readString();
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Checks only for null; empty strings pass.
     */
    public static boolean verify(String login, String password) {
        return login != null && password != null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(login);
        dest.writeString(password);
    }

    public static final Parcelable.Creator<LoginAction> CREATOR = new Parcelable.Creator<LoginAction>() {
        @Override
        public LoginAction createFromParcel(Parcel source) {
            return new LoginAction(source);
        }

        @Override
        public LoginAction[] newArray(int size) {
            return new LoginAction[size];
        }
    };

}
