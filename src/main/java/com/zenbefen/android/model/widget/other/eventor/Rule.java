/*
 * Holds one rule: an optional trigger pin or time, a condition, a list of actions and an active
 * flag, and flattens it to a Parcel. The private Parcel constructor reads fields in the same order
 * writeToParcel writes them, so the two must change together.
 */
package com.zenbefen.android.model.widget.other.eventor;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.widget.other.eventor.model.action.BaseAction;
import com.zenbefen.android.model.widget.other.eventor.model.condition.BaseCondition;

import java.util.ArrayList;

public class Rule implements Parcelable {

    public SplitPin triggerPin;
    public TriggerTime triggerTime;
    public BaseCondition condition;
    public ArrayList<BaseAction> actions;

    public boolean isActive;

    public Rule() {
        // New rules start active; actions stays null here until assigned.
        isActive = true;
    }

    private Rule(Parcel in) {
        triggerPin = in.readParcelable(SplitPin.class.getClassLoader());
        triggerTime = in.readParcelable(TriggerTime.class.getClassLoader());
        condition = in.readParcelable(BaseCondition.class.getClassLoader());
        actions = new ArrayList<>();
        // readList fills a fresh list, so a rule read from a Parcel always has a non-null actions
        // list, which Eventor.check iterates.
        in.readList(actions, BaseAction.class.getClassLoader());
        isActive = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(triggerPin, flags);
        dest.writeParcelable(triggerTime, flags);
        dest.writeParcelable(condition, flags);
        dest.writeList(actions);
        // Stored as 1 or 0; any nonzero byte reads back as active.
        dest.writeByte((byte) (isActive ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Rule> CREATOR = new Creator<Rule>() {
        @Override
        public Rule createFromParcel(Parcel in) {
            return new Rule(in);
        }

        @Override
        public Rule[] newArray(int size) {
            return new Rule[size];
        }
    };
}
