/*
 * Parcelable NEQ condition holding the single Double value from DoubleValueCondition; CREATOR
 * restores it through the private parcel constructor, which reads the type tag and the value in
 * their written order.
 */
package com.zenbefen.android.model.widget.other.eventor.model.condition;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.widget.other.eventor.model.enums.ConditionType;

public class NotEqual extends DoubleValueCondition {

    public NotEqual() {
        super(ConditionType.NEQ);
    }

    private NotEqual(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<NotEqual> CREATOR = new Parcelable.Creator<NotEqual>() {
        @Override
        public NotEqual createFromParcel(Parcel source) {
            return new NotEqual(source);
        }

        @Override
        public NotEqual[] newArray(int size) {
            return new NotEqual[size];
        }
    };
}
