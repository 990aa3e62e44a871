/*
 * A text meta field tagged Tz with no state of its own; value storage and Parcel format come from
 * AbstractTextMetaField. Unlike its sibling classes its Parcel constructor is public, and CREATOR
 * rebuilds instances through it.
 */
package com.zenbefen.android.model.device.metafields;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.device.MetaFieldType;

public class TimeZoneMetaField extends AbstractTextMetaField {

    public static final Parcelable.Creator<TimeZoneMetaField>  CREATOR = new Parcelable.Creator<TimeZoneMetaField>() {
        @Override
        public TimeZoneMetaField createFromParcel(final Parcel parcel) {
            return new TimeZoneMetaField(parcel);
        }

        @Override
        public TimeZoneMetaField[] newArray(final int size) {
            return new TimeZoneMetaField[size];
        }
    };

    public TimeZoneMetaField() {
        super(MetaFieldType.Tz);
    }

    public TimeZoneMetaField(final Parcel parcel) {
        super(parcel);
    }
}
