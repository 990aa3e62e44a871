/*
 * A one-line text field of type DeviceName; the value, its copy, text and validation rules and its
 * parceling all come from AbstractTextMetaField.
 */
package com.zenbefen.android.model.device.metafields;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.device.MetaFieldType;

/**
 * The name of the device, shown as its title.
 */
public class DeviceNameMetaField extends AbstractTextMetaField {

    public DeviceNameMetaField() {
        super(MetaFieldType.DeviceName);
    }

    /**
     * All reading happens in the base constructors; this subclass adds no fields of its own to the
     * parcel.
     */
    private DeviceNameMetaField(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<DeviceNameMetaField> CREATOR = new Parcelable.Creator<DeviceNameMetaField>() {
        public DeviceNameMetaField createFromParcel(Parcel in) {
            return new DeviceNameMetaField(in);
        }

        public DeviceNameMetaField[] newArray(int size) {
            return new DeviceNameMetaField[size];
        }
    };
}
