/*
 * Rule action that sends a push notification and carries only its message text on top of the base
 * action data.
 */
package com.zenbefen.android.model.widget.other.eventor.model.action;

import android.os.Parcel;

import com.zenbefen.android.model.widget.other.eventor.model.enums.ActionType;

/**
 * Action that sends a push notification with the given message.
 */
public class Notify extends BaseAction {

    /**
     * May be null, since writeString and readString carry null through a parcel.
     */
    public String message;

    public Notify() {
        super(ActionType.NOTIFY);
    }

    /**
     * Reads in write order: the base type, then message.
     */
    private Notify(Parcel in) {
        super(in);
        message = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base data goes first and the message after it. The private parcel constructor reads
        // them back in the same order, so both must change together.
        super.writeToParcel(dest, flags);
        dest.writeString(message);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Notify> CREATOR = new Creator<Notify>() {
        @Override
        public Notify createFromParcel(Parcel in) {
            return new Notify(in);
        }

        @Override
        public Notify[] newArray(int size) {
            return new Notify[size];
        }
    };
}
