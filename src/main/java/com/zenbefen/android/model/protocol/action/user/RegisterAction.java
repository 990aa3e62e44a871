/*
 * Builds a registration request: like LoginAction it lowercases and trims the login and hashes the
 * password with that normalized login, but the body holds only the login, the hash and the app
 * name, without the platform strings. Both stored values are parceled after the ServerAction state
 * and read back in the same order.
 */
package com.zenbefen.android.model.protocol.action.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.util.PasswordUtils;

public final class RegisterAction extends ServerAction {

    private String login;
    private String password;

    public RegisterAction(String login, String password, String appName) {
        super(Action.REGISTER);
        // A null login throws at toLowerCase; " Bob " is stored and sent as "bob".
        this.login = login.toLowerCase().trim();
        // LoginAction makes the same PasswordUtils.hash call on the same normalized login, so
        // registering and logging in with one password pass identical arguments.
        this.password = PasswordUtils.hash(password, this.login);
        setBody(HardwareMessage.create(this.login, this.password, appName));
    }

    private RegisterAction(Parcel source) {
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

    public static final Parcelable.Creator<RegisterAction> CREATOR = new Parcelable.Creator<RegisterAction>() {
        @Override
        public RegisterAction createFromParcel(Parcel source) {
            return new RegisterAction(source);
        }

        @Override
        public RegisterAction[] newArray(int size) {
            return new RegisterAction[size];
        }
    };

}
