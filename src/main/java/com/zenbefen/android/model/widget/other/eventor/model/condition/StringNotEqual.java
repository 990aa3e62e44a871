/*
 * Parcelable STR_NOT_EQUAL condition built on StringValueCondition's single string value; it is
 * empty while that string is null or empty, and CREATOR restores it through the private
 * constructor, which leaves parcel reading to the superclass.
 */
package com.zenbefen.android.model.widget.other.eventor.model.condition;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.widget.other.eventor.model.enums.ConditionType;

public class StringNotEqual extends StringValueCondition {

    public StringNotEqual() {
        super(ConditionType.STR_NOT_EQUAL);
    }

    private StringNotEqual(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<StringNotEqual> CREATOR = new Parcelable.Creator<StringNotEqual>() {
        @Override
        public StringNotEqual createFromParcel(Parcel source) {
            return new StringNotEqual(source);
        }

        @Override
        public StringNotEqual[] newArray(int size) {
            return new StringNotEqual[size];
        }
    };
}
