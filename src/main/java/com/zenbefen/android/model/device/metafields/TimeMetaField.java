/*
 * Holds a single long time value as a meta field of type Time and moves it through Parcels.
 * writeToParcel writes the base MetaField state and then the long, and the private Parcel
 * constructor, reached through CREATOR, reads them in the same order. copy only takes the value
 * from another TimeMetaField and leaves it unchanged for other types.
 */
package com.zenbefen.android.model.device.metafields;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.device.MetaFieldType;

public class TimeMetaField extends MetaField {

    private long time;

    @Override
    public void copy(MetaField metaField) {
        if (metaField instanceof TimeMetaField) {
            TimeMetaField otherMetaField = (TimeMetaField) metaField;
            this.time = otherMetaField.time;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class comparison, then the base fields, then time; all three must match.
        if (o == null || TimeMetaField.class != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        TimeMetaField that = (TimeMetaField) o;

        return time == that.time;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);

        out.writeLong(this.time);
    }

    /**
     * time starts at 0.
     */
    public TimeMetaField() {
        super(MetaFieldType.Time);
    }

    private TimeMetaField(Parcel in) {
        super(in);

        this.time = in.readLong();
    }

    public static final Parcelable.Creator<TimeMetaField> CREATOR = new Parcelable.Creator<TimeMetaField>() {
        public TimeMetaField createFromParcel(Parcel in) {
            return new TimeMetaField(in);
        }

        public TimeMetaField[] newArray(int size) {
            return new TimeMetaField[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
