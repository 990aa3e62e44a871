package com.zenbefen.android.model.device.metafields;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.device.MetaFieldType;

/**
 * Points at another device of the user. The devices that may be picked come from the server on
 * request and are kept only in memory.
 */
public class DeviceReferenceMetaField extends MetaField {

    private int selectedDeviceId = -1;

    /**
     * Null until the server's list has arrived; not serialized and not parcelled.
     */
    private transient Device[] devices;

    public DeviceReferenceMetaField() {
        super(MetaFieldType.DeviceReference);
    }

    @Override
    public void copy(MetaField metaField) {
        if (metaField instanceof DeviceReferenceMetaField) {
            selectedDeviceId = ((DeviceReferenceMetaField) metaField).selectedDeviceId;
        }
    }

    /**
     * The name of the selected device when the list is known and holds it, else "".
     */
    @Override
    public String getAsText(boolean multiline) {
        if (devices != null) {
            for (Device device : devices) {
                if (device.getId() == selectedDeviceId && device.getName() != null) {
                    return device.getName();
                }
            }
        }
        return "";
    }

    public Device[] getDevices() {
        return devices;
    }

    public int getSelectedDeviceId() {
        return selectedDeviceId;
    }

    public void setDevices(Device[] devices) {
        this.devices = devices;
    }

    public void setSelectedDeviceId(int selectedDeviceId) {
        this.selectedDeviceId = selectedDeviceId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(selectedDeviceId);
    }

    private DeviceReferenceMetaField(Parcel in) {
        super(in);
        selectedDeviceId = in.readInt();
    }

    public static final Parcelable.Creator<DeviceReferenceMetaField> CREATOR = new Parcelable.Creator<DeviceReferenceMetaField>() {
        public DeviceReferenceMetaField createFromParcel(Parcel in) {
            return new DeviceReferenceMetaField(in);
        }

        public DeviceReferenceMetaField[] newArray(int size) {
            return new DeviceReferenceMetaField[size];
        }
    };
}
