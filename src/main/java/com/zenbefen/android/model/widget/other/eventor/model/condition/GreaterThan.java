/*
 * Parcelable GT condition carrying one Double threshold from DoubleValueCondition; it is empty
 * while that threshold is null, and CREATOR restores it through the private constructor, which
 * leaves all reading to the superclass.
 */
package com.zenbefen.android.model.widget.other.eventor.model.condition;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.widget.other.eventor.model.enums.ConditionType;

public class GreaterThan extends DoubleValueCondition {

    public GreaterThan() {
        super(ConditionType.GT);
    }

    private GreaterThan(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<GreaterThan> CREATOR = new Parcelable.Creator<GreaterThan>() {
        @Override
        public GreaterThan createFromParcel(Parcel source) {
            return new GreaterThan(source);
        }

        @Override
        public GreaterThan[] newArray(int size) {
            return new GreaterThan[size];
        }
    };
}
