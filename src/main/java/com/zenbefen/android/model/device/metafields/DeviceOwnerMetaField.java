/*
 * A one-line text field of type DeviceOwner; value storage, copy, text, validation and parceling
 * all come from AbstractTextMetaField.
 */
package com.zenbefen.android.model.device.metafields;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.device.MetaFieldType;

/**
 * The owner of the device, an email address or a name.
 */
public class DeviceOwnerMetaField extends AbstractTextMetaField {

    public DeviceOwnerMetaField() {
        super(MetaFieldType.DeviceOwner);
    }

    /**
     * All reading happens in the base constructors; this subclass writes and reads nothing beyond
     * the base text value.
     */
    private DeviceOwnerMetaField(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<DeviceOwnerMetaField> CREATOR = new Parcelable.Creator<DeviceOwnerMetaField>() {
        public DeviceOwnerMetaField createFromParcel(Parcel in) {
            return new DeviceOwnerMetaField(in);
        }

        public DeviceOwnerMetaField[] newArray(int size) {
            return new DeviceOwnerMetaField[size];
        }
    };
}
