/*
 * Builds the MOBILE_GET_DEVICE request for one device. The body comes from the device id and a
 * provisioned flag. Only the device id is kept as a field, and it is carried through a Parcel
 * after the superclass state.
 */
package com.zenbefen.android.model.protocol.action.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;

/**
 * GetDevice Action model.
 *
 */
public class GetDeviceAction extends ServerAction {

    /**
     * Final, so each constructor must assign it exactly once.
     */
    private final int deviceId;

    public int getDeviceId() {
        return deviceId;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(deviceId);
    }

    /**
     * The provisioned flag is not kept as a field; it reaches only the body.
     */
    public GetDeviceAction(int deviceId, boolean provisioned) {
        super(Action.MOBILE_GET_DEVICE);

        this.deviceId = deviceId;

        setBody(HardwareMessage.create(deviceId, provisioned));
    }

    private GetDeviceAction(Parcel in) {
        super(in);

        // Read after the superclass state, matching writeToParcel.
        this.deviceId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<GetDeviceAction> CREATOR = new Parcelable.Creator<GetDeviceAction>() {
        public GetDeviceAction createFromParcel(Parcel source) {
            return new GetDeviceAction(source);
        }

        public GetDeviceAction[] newArray(int size) {
            return new GetDeviceAction[size];
        }
    };
}
