/*
 * Parcelable GTE condition built on DoubleValueCondition's single Double value; it is empty while
 * that value is null, and CREATOR restores it from a parcel through the private constructor, which
 * lets the superclass read the type tag and then the value.
 */
package com.zenbefen.android.model.widget.other.eventor.model.condition;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.widget.other.eventor.model.enums.ConditionType;

public class GreaterThanOrEqual extends DoubleValueCondition {

    public GreaterThanOrEqual() {
        super(ConditionType.GTE);
    }

    private GreaterThanOrEqual(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<GreaterThanOrEqual> CREATOR = new Parcelable.Creator<GreaterThanOrEqual>() {
        @Override
        public GreaterThanOrEqual createFromParcel(Parcel source) {
            return new GreaterThanOrEqual(source);
        }

        @Override
        public GreaterThanOrEqual[] newArray(int size) {
            return new GreaterThanOrEqual[size];
        }
    };
}
