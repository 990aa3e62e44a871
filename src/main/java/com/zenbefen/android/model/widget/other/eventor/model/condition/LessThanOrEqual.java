/*
 * Parcelable LTE condition built on DoubleValueCondition's single Double threshold; it is empty
 * while the threshold is null, and CREATOR rebuilds it through the private constructor, which
 * leaves all parcel reading to the superclass.
 */
package com.zenbefen.android.model.widget.other.eventor.model.condition;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.widget.other.eventor.model.enums.ConditionType;

public class LessThanOrEqual extends DoubleValueCondition {

    public LessThanOrEqual() {
        super(ConditionType.LTE);
    }

    private LessThanOrEqual(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<LessThanOrEqual> CREATOR = new Parcelable.Creator<LessThanOrEqual>() {
        @Override
        public LessThanOrEqual createFromParcel(Parcel source) {
            return new LessThanOrEqual(source);
        }

        @Override
        public LessThanOrEqual[] newArray(int size) {
            return new LessThanOrEqual[size];
        }
    };
}
