/*
 * Builds the MOBILE_GET_DEVICES_BY_REFERENCE_METAFIELD request for one device and one meta field.
 * Both ids go into the body through HardwareMessage.create and are also kept as fields. The fields
 * are written to a Parcel after the superclass state and read back in the same order.
 */
package com.zenbefen.android.model.protocol.action.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;

/**
 * Extends ServerAction directly, so no project id is held in the superclass state.
 */
public class GetDeviceReferenceMetaFieldAction extends ServerAction {

    /**
     * Kept beside the body so the getters need no parsing.
     */
    private int deviceId;
    private int metaFieldId;

    public int getDeviceId() {
        return deviceId;
    }

    public int getMetaFieldId() {
        return metaFieldId;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Device id first, then meta field id. The Parcel constructor must read them in this
        // order, or the two values come back swapped.
        out.writeInt(deviceId);
        out.writeInt(metaFieldId);
    }

    public GetDeviceReferenceMetaFieldAction(int deviceId, final int metaFieldId) {
        super(Action.MOBILE_GET_DEVICES_BY_REFERENCE_METAFIELD);

        this.deviceId = deviceId;
        this.metaFieldId = metaFieldId;

        // Both ids are passed as given, for example device 5 and meta field 9, with no range
        // check.
        setBody(HardwareMessage.create(deviceId, metaFieldId));
    }

    private GetDeviceReferenceMetaFieldAction(Parcel in) {
        super(in);

        this.deviceId = in.readInt();
        this.metaFieldId = in.readInt();
    }

    public static final Parcelable.Creator<GetDeviceReferenceMetaFieldAction> CREATOR = new Parcelable.Creator<GetDeviceReferenceMetaFieldAction>() {
        public GetDeviceReferenceMetaFieldAction createFromParcel(Parcel source) {
            return new GetDeviceReferenceMetaFieldAction(source);
        }

        public GetDeviceReferenceMetaFieldAction[] newArray(int size) {
            return new GetDeviceReferenceMetaFieldAction[size];
        }
    };
}
