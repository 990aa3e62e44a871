/*
 * Parcelable BETWEEN condition with two optional Double bounds; it counts as empty until both are
 * set, and the parcel holds the base type tag followed by left, then right.
 */
package com.zenbefen.android.model.widget.other.eventor.model.condition;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.widget.other.eventor.model.enums.ConditionType;

public class Between extends BaseCondition {

    public Double left;
    public Double right;

    public Between() {
        super(ConditionType.BETWEEN);
    }

    @Override
    public boolean isEmpty() {
        // Either missing bound makes the condition empty; for example, left=1.0 with right=null is
        // empty.
        return left == null || right == null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeValue keeps nulls, so an unset bound survives the round trip; left must be written
        // before right to match the reading constructor.
        dest.writeValue(this.left);
        dest.writeValue(this.right);
    }

    private Between(Parcel in) {
        super(in);
        // These reads must follow the same order as writeToParcel: left first, then right.
        this.left = (Double) in.readValue(Double.class.getClassLoader());
        this.right = (Double) in.readValue(Double.class.getClassLoader());
    }

    public static final Parcelable.Creator<Between> CREATOR = new Parcelable.Creator<Between>() {
        @Override
        public Between createFromParcel(Parcel source) {
            return new Between(source);
        }

        @Override
        public Between[] newArray(int size) {
            return new Between[size];
        }
    };
}
