/*
 * Abstract base for comparison conditions that hold one Double value; the condition is empty while
 * the value is null, and the parcel holds the base type tag followed by the value.
 */
package com.zenbefen.android.model.widget.other.eventor.model.condition;

import android.os.Parcel;

import com.zenbefen.android.model.widget.other.eventor.model.enums.ConditionType;

public abstract class DoubleValueCondition extends BaseCondition {

    public Double value;

    DoubleValueCondition(ConditionType type) {
        super(type);
    }

    @Override
    public boolean isEmpty() {
        return value == null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeValue records a null value as well, so an empty condition stays empty after
        // unparcelling.
        dest.writeValue(this.value);
    }

    DoubleValueCondition(Parcel in) {
        super(in);
        this.value = (Double) in.readValue(Double.class.getClassLoader());
    }
}
