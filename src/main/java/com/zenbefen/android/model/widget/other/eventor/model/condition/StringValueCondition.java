/*
 * Abstract base for conditions that hold one String value, which is parcelled with writeString
 * right after the base type tag.
 */
package com.zenbefen.android.model.widget.other.eventor.model.condition;

import android.os.Parcel;
import android.text.TextUtils;

import com.zenbefen.android.model.widget.other.eventor.model.enums.ConditionType;

public abstract class StringValueCondition extends BaseCondition {

    public String value;

    StringValueCondition(ConditionType type) {
        super(type);
    }

    @Override
    public boolean isEmpty() {
        // TextUtils.isEmpty treats both null and "" as empty, so a value of "" leaves the
        // condition empty.
        return TextUtils.isEmpty(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.value);
    }

    StringValueCondition(Parcel in) {
        super(in);
        this.value = in.readString();
    }
}
