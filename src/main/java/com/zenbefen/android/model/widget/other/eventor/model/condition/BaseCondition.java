/*
 * Abstract parcelable root of the condition models, holding one ConditionType tag that every
 * subclass writes first and reads first, before its own fields.
 */
package com.zenbefen.android.model.widget.other.eventor.model.condition;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.widget.other.eventor.model.enums.ConditionType;

public abstract class BaseCondition implements Parcelable {

    public final ConditionType type;

    BaseCondition(ConditionType type) {
        this.type = type;
    }

    /**
     * With no value fields of its own, the base reports empty; subclasses override this to check
     * their own values.
     */
    public boolean isEmpty() {
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
    }

    protected BaseCondition(Parcel in) {
        int tmpType = in.readInt();
        // The reader maps -1 back to null and otherwise indexes ConditionType.values() by the
        // written ordinal, so both sides must share the same enum order.
        this.type = tmpType == -1 ? null : ConditionType.values()[tmpType];
    }
}
