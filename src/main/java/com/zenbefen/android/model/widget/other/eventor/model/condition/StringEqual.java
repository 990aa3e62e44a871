/*
 * Parcelable STR_EQUAL condition holding one string value from StringValueCondition; it is empty
 * while that string is null or empty, and CREATOR rebuilds it through the private constructor.
 */
package com.zenbefen.android.model.widget.other.eventor.model.condition;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.widget.other.eventor.model.enums.ConditionType;

public class StringEqual extends StringValueCondition {

    public StringEqual() {
        super(ConditionType.STR_EQUAL);
    }

    private StringEqual(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<StringEqual> CREATOR = new Parcelable.Creator<StringEqual>() {
        @Override
        public StringEqual createFromParcel(Parcel source) {
            return new StringEqual(source);
        }

        @Override
        public StringEqual[] newArray(int size) {
            return new StringEqual[size];
        }
    };
}
