package com.zenbefen.android.model.widget.other.eventor.model.action;

import android.os.Parcel;

import com.zenbefen.android.model.widget.other.eventor.model.enums.ActionType;

/**
 * Action that sends an email with the given subject and body.
 */
public class Mail extends BaseAction {

    public String subject;
    public String body;

    public Mail() {
        super(ActionType.MAIL);
    }

    /**
     * Reads in write order: the base type, then subject, body.
     */
    private Mail(Parcel in) {
        super(in);
        subject = in.readString();
        body = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(subject);
        dest.writeString(body);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Mail> CREATOR = new Creator<Mail>() {
        @Override
        public Mail createFromParcel(Parcel in) {
            return new Mail(in);
        }

        @Override
        public Mail[] newArray(int size) {
            return new Mail[size];
        }
    };
}
