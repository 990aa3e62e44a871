package com.zenbefen.android.model.widget.other.eventor.model.action;

import android.os.Parcel;

import com.zenbefen.android.model.widget.other.eventor.model.enums.ActionType;

/**
 * Action that pauses the rule for the given number of seconds before the next action.
 */
public class Wait extends BaseAction {

    public int delay;

    public Wait() {
        super(ActionType.WAIT);
    }

    /**
     * Reads in write order: the base type, then delay.
     */
    private Wait(Parcel in) {
        super(in);
        delay = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(delay);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Wait> CREATOR = new Creator<Wait>() {
        @Override
        public Wait createFromParcel(Parcel in) {
            return new Wait(in);
        }

        @Override
        public Wait[] newArray(int size) {
            return new Wait[size];
        }
    };
}
