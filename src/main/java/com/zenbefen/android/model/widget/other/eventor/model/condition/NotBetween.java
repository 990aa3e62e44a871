/*
 * Parcelable NOT_BETWEEN condition with two optional Double bounds; it mirrors Between field for
 * field, and the parcel holds the base type tag followed by left, then right.
 */
package com.zenbefen.android.model.widget.other.eventor.model.condition;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.widget.other.eventor.model.enums.ConditionType;

public class NotBetween extends BaseCondition {

    public Double left;
    public Double right;

    public NotBetween() {
        super(ConditionType.NOT_BETWEEN);
    }

    @Override
    public boolean isEmpty() {
        // The condition is empty unless both bounds are present; for example, left=null with
        // right=5.0 still counts as empty.
        return left == null || right == null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeValue writes a null bound too, so a partly filled condition round-trips unchanged;
        // this order must match the reading constructor.
        dest.writeValue(this.left);
        dest.writeValue(this.right);
    }

    private NotBetween(Parcel in) {
        super(in);
        // These reads must follow the order of writeToParcel: left first, then right.
        this.left = (Double) in.readValue(Double.class.getClassLoader());
        this.right = (Double) in.readValue(Double.class.getClassLoader());
    }

    public static final Parcelable.Creator<NotBetween> CREATOR = new Parcelable.Creator<NotBetween>() {
        @Override
        public NotBetween createFromParcel(Parcel source) {
            return new NotBetween(source);
        }

        @Override
        public NotBetween[] newArray(int size) {
            return new NotBetween[size];
        }
    };
}
