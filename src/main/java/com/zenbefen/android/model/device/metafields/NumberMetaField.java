/*
 * Plain numeric meta field that adds no state of its own. Its value, equality and parcel layout
 * come wholly from AbstractNumberMetaField, and it supplies only the Number type tag and the
 * Parcelable factory.
 */
package com.zenbefen.android.model.device.metafields;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.device.MetaFieldType;

public class NumberMetaField extends AbstractNumberMetaField {

    public NumberMetaField() {
        super(MetaFieldType.Number);
    }

    private NumberMetaField(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<NumberMetaField> CREATOR = new Parcelable.Creator<NumberMetaField>() {
        @Override
        public NumberMetaField createFromParcel(Parcel source) {
            return new NumberMetaField(source);
        }

        @Override
        public NumberMetaField[] newArray(int size) {
            return new NumberMetaField[size];
        }
    };
}
