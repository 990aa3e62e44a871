/*
 * Represents a LOGOUT server action that may carry a body. Every field comes from ServerAction, so
 * parceling is passed on to it.
 */
package com.zenbefen.android.model.protocol.action;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Action;

/**
 * Logout server action model
 */
public class LogoutAction extends ServerAction {

    /**
     * No body is set, unlike the one-argument constructor.
     */
    public LogoutAction() {
        super(Action.LOGOUT);
    }

    public LogoutAction(String body) {
        super(Action.LOGOUT);
        setBody(body);
    }

    //--------------------------------------------------------------------------
    //
    // Parcelable methods
    //
    //--------------------------------------------------------------------------

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // No extra fields, so the parcel holds only ServerAction state.
        super.writeToParcel(parcel, flags);
    }

    /**
     * Android needs this Creator to rebuild the action from a parcel.
     */
    public static final Parcelable.Creator<LogoutAction> CREATOR = new Parcelable.Creator<LogoutAction>() {
        @Override
        public LogoutAction createFromParcel(Parcel in) {
            return new LogoutAction(in);
        }

        @Override
        public LogoutAction[] newArray(int size) {
            return new LogoutAction[size];
        }
    };

    /**
     * Reads back only what ServerAction wrote.
     */
    private LogoutAction(Parcel parcel) {
        super(parcel);
    }

}
