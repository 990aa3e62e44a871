/*
 * Rule action that posts its message text and carries nothing beyond that text and the base action
 * data.
 */
package com.zenbefen.android.model.widget.other.eventor.model.action;

import android.os.Parcel;

import com.zenbefen.android.model.widget.other.eventor.model.enums.ActionType;

/**
 * Action that posts the given message to the twitter account.
 */
public class Twit extends BaseAction {

    /**
     * A null message survives a parcel round trip, because Parcel strings allow null.
     */
    public String message;

    public Twit() {
        super(ActionType.TWIT);
    }

    /**
     * Reads in write order: the base type, then message.
     */
    private Twit(Parcel in) {
        super(in);
        message = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The message follows the base data. CREATOR rebuilds the action through the private
        // constructor, which reads in this same order.
        super.writeToParcel(dest, flags);
        dest.writeString(message);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Twit> CREATOR = new Creator<Twit>() {
        @Override
        public Twit createFromParcel(Parcel in) {
            return new Twit(in);
        }

        @Override
        public Twit[] newArray(int size) {
            return new Twit[size];
        }
    };
}
