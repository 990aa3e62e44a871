/*
 * Parcelable EQ condition compared against the single Double value from DoubleValueCondition;
 * CREATOR rebuilds it through the private parcel constructor, which reads the type tag and the
 * value in write order.
 */
package com.zenbefen.android.model.widget.other.eventor.model.condition;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.widget.other.eventor.model.enums.ConditionType;

public class Equal extends DoubleValueCondition {

    public Equal() {
        super(ConditionType.EQ);
    }

    private Equal(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<Equal> CREATOR = new Parcelable.Creator<Equal>() {
        @Override
        public Equal createFromParcel(Parcel source) {
            return new Equal(source);
        }

        @Override
        public Equal[] newArray(int size) {
            return new Equal[size];
        }
    };
}
