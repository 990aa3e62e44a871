/*
 * Parcelable CHANGED condition that reuses the single string value of StringValueCondition; its
 * parcel constructor is private, so CREATOR rebuilds instances, with the superclass restoring the
 * type tag and the value.
 */
package com.zenbefen.android.model.widget.other.eventor.model.condition;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.widget.other.eventor.model.enums.ConditionType;

public class Changed extends StringValueCondition {

    public Changed() {
        super(ConditionType.CHANGED);
    }

    private Changed(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<Changed> CREATOR = new Parcelable.Creator<Changed>() {
        @Override
        public Changed createFromParcel(Parcel source) {
            return new Changed(source);
        }

        @Override
        public Changed[] newArray(int size) {
            return new Changed[size];
        }
    };
}
