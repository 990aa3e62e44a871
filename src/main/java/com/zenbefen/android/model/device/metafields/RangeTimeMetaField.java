/*
 * Holds an int range, from and to, as a meta field of type Range and moves it through Android
 * Parcels. writeToParcel writes the base MetaField state and then from and to, and the private
 * Parcel constructor, reached through CREATOR, reads them back in exactly that order, so both
 * sides must change together. copy takes both bounds only from another RangeTimeMetaField and
 * leaves this field untouched for any other type.
 */
package com.zenbefen.android.model.device.metafields;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.device.MetaFieldType;

public class RangeTimeMetaField extends MetaField {

    private int from;
    private int to;

    @Override
    public void copy(MetaField metaField) {
        if (metaField instanceof RangeTimeMetaField) {
            RangeTimeMetaField otherMetaField = (RangeTimeMetaField) metaField;
            this.from = otherMetaField.from;
            this.to = otherMetaField.to;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class comparison rather than instanceof, so a subclass instance is never equal to
        // this one even with the same bounds.
        if (o == null || RangeTimeMetaField.class != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        RangeTimeMetaField that = (RangeTimeMetaField) o;

        if (from != that.from) return false;
        return to == that.to;
    }

    public int getFrom() {
        return from;
    }

    public int getTo() {
        return to;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setTo(int to) {
        this.to = to;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);

        out.writeInt(this.from);
        out.writeInt(this.to);
    }

    /**
     * Both bounds start at 0.
     */
    public RangeTimeMetaField() {
        super(MetaFieldType.Range);
    }

    private RangeTimeMetaField(Parcel in) {
        super(in);

        this.from = in.readInt();
        this.to = in.readInt();
    }

    public static final Parcelable.Creator<RangeTimeMetaField> CREATOR = new Parcelable.Creator<RangeTimeMetaField>() {
        public RangeTimeMetaField createFromParcel(Parcel in) {
            return new RangeTimeMetaField(in);
        }

        public RangeTimeMetaField[] newArray(int size) {
            return new RangeTimeMetaField[size];
        }
    };
}
