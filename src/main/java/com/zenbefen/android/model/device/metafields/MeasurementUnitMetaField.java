/*
 * Numeric meta field that also records which MeasurementUnit its number is in. Number handling and
 * the base parcel layout come from AbstractNumberMetaField, and this class appends only the unit.
 */
package com.zenbefen.android.model.device.metafields;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.device.MetaFieldType;

public class MeasurementUnitMetaField extends AbstractNumberMetaField {

    /**
     * Null for an instance built with the public constructor; the parcel constructor fills it.
     */
    private MeasurementUnit units;

    public MeasurementUnitMetaField() {
        super(MetaFieldType.Measurement);
    }

    private MeasurementUnitMetaField(Parcel in) {
        super(in);
        // The enum travels through Java serialization, which stores a constant by name, so
        // renaming a constant breaks reading parcels that carry the old name, while reordering
        // does not.
        units = (MeasurementUnit) in.readSerializable();
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        MeasurementUnitMetaField that = (MeasurementUnitMetaField) o;

        // Enum constants are singletons, so an identity check is enough, and two null units match.
        if (units != that.units) return false;
        return super.equals(o);

    }

    public MeasurementUnit getUnits() {
        return units;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeSerializable(units);
    }

    public static final Parcelable.Creator<MeasurementUnitMetaField> CREATOR = new Parcelable.Creator<MeasurementUnitMetaField>() {
        @Override
        public MeasurementUnitMetaField createFromParcel(Parcel source) {
            return new MeasurementUnitMetaField(source);
        }

        @Override
        public MeasurementUnitMetaField[] newArray(int size) {
            return new MeasurementUnitMetaField[size];
        }
    };
}
