/*
 * Builds the three steps of a password reset under one RESET_PASSWORD command: the factories
 * start, verify and reset each put their step name first in the body and record a matching type
 * constant. The type stays outside the body; it is written to the parcel after the ServerAction
 * state and read back through getType, so a caller can tell which step an instance was made for.
 */
package com.zenbefen.android.model.protocol.action.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.util.PasswordUtils;

public class ResetPasswordAction extends ServerAction
{
    /**
     * These are the only values the factories store in type.
     */
    public static final int START = 0;
    public static final int VERIFY = 1;
    public static final int RESET = 2;

    private final int type;

    /**
     * The login is lowercased and trimmed as in LoginAction; a null login throws.
     */
    public static ResetPasswordAction start(String login, String appUrl) {
        return new ResetPasswordAction(HardwareMessage.create("start", login.toLowerCase().trim(), appUrl),
                START);
    }

    public static ResetPasswordAction verify(String code) {
        return new ResetPasswordAction(HardwareMessage.create("verify", code), VERIFY);
    }

    /**
     * The new password is hashed with the normalized login, the same second argument LoginAction
     * uses, so " Eve " and "eve" give equal arguments. The code goes into the body as given.
     */
    public static ResetPasswordAction reset(String code, String login, String password) {
        String cleanLogin = login.toLowerCase().trim();
        return new ResetPasswordAction(HardwareMessage.create("reset", code,
                PasswordUtils.hash(password, cleanLogin)), RESET);
    }

    /**
     * Private so that body and type are set only through the three factories, which keeps each
     * step name paired with its constant.
     */
    private ResetPasswordAction(String body, int type) {
        super(Action.RESET_PASSWORD);
        this.type = type;
        setBody(body);
    }

    private ResetPasswordAction(Parcel source) {
        super(source);
        this.type = source.readInt();
    }

    public int getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(type);
    }

    public static final Parcelable.Creator<ResetPasswordAction> CREATOR = new Parcelable.Creator<ResetPasswordAction>() {
        @Override
        public ResetPasswordAction createFromParcel(Parcel source) {
            return new ResetPasswordAction(source);
        }

        @Override
        public ResetPasswordAction[] newArray(int size) {
            return new ResetPasswordAction[size];
        }
    };

}
