/*
 * Stores an array of Shift values as a meta field of type Shift and moves it through Parcels. The
 * public constructor starts from an empty array rather than null, and the private Parcel
 * constructor rebuilds the array with Shift.CREATOR after the base state, mirroring writeToParcel.
 * equals compares the arrays element by element through Shift.equals.
 */
package com.zenbefen.android.model.device.metafields;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.device.MetaFieldType;

import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;

public class ShiftMetaField extends MetaField {

    private Shift[] shifts;

    public ShiftMetaField() {
        super(MetaFieldType.Shift);

        this.shifts = new Shift[0];
    }

    private ShiftMetaField(Parcel in) {
        super(in);

        this.shifts = in.createTypedArray(Shift.CREATOR);
    }

    @Override
    public void copy(MetaField metaField) {
        if (metaField instanceof ShiftMetaField) {
            ShiftMetaField otherMetaField = (ShiftMetaField) metaField;
            // Shallow clone: the two fields get separate arrays but share the Shift objects, and a
            // null source array stays null.
            this.shifts = ArrayUtils.clone(otherMetaField.shifts);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || ShiftMetaField.class != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        ShiftMetaField that = (ShiftMetaField) o;

        return Arrays.equals(shifts, that.shifts);
    }

    public Shift[] getShifts() {
        return shifts;
    }

    /**
     * Stores the given array itself, so later writes into it by the caller show through getShifts.
     */
    public void setShifts(Shift[] shifts) {
        this.shifts = shifts;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);

        out.writeTypedArray(shifts, flags);
    }

    public static final Parcelable.Creator<ShiftMetaField> CREATOR = new Parcelable.Creator<ShiftMetaField>() {
        public ShiftMetaField createFromParcel(Parcel in) {
            return new ShiftMetaField(in);
        }

        public ShiftMetaField[] newArray(int size) {
            return new ShiftMetaField[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
