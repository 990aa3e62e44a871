/*
 * Parcelable LT condition holding one Double threshold from DoubleValueCondition; CREATOR restores
 * it through the private constructor, which passes the parcel to the superclass to read the tag
 * and the value.
 */
package com.zenbefen.android.model.widget.other.eventor.model.condition;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.widget.other.eventor.model.enums.ConditionType;

public class LessThan extends DoubleValueCondition {

    public LessThan() {
        super(ConditionType.LT);
    }

    private LessThan(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<LessThan> CREATOR = new Parcelable.Creator<LessThan>() {
        @Override
        public LessThan createFromParcel(Parcel source) {
            return new LessThan(source);
        }

        @Override
        public LessThan[] newArray(int size) {
            return new LessThan[size];
        }
    };
}
