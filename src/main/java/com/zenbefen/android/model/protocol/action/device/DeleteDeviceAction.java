/*
 * Builds the request that deletes one device from a project. The body comes from
 * HardwareMessage.create with both ids. The device id is also kept as a field and is written to
 * the Parcel after the superclass state, then read back in the same order.
 */
package com.zenbefen.android.model.protocol.action.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

/**
 * Delete device Action model.
 *
 */
public final class DeleteDeviceAction extends ProjectServerAction {

    /**
     * Kept so getDeviceId works without decoding the body.
     */
    private int deviceId;

    public int getDeviceId() {
        return deviceId;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Written after the superclass state; the Parcel constructor must read it at the same
        // point.
        out.writeInt(deviceId);
    }

    public DeleteDeviceAction(int projectId, int deviceId) {
        super(projectId, Action.DELETE_DEVICE);

        // The body is built from the two ints, not from device JSON.
        setBody(HardwareMessage.create(projectId, deviceId));
        this.deviceId = deviceId;
    }

    private DeleteDeviceAction(Parcel in) {
        super(in);

        // Mirrors the write order in writeToParcel.
        this.deviceId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DeleteDeviceAction> CREATOR = new Parcelable.Creator<DeleteDeviceAction>() {
        public DeleteDeviceAction createFromParcel(Parcel source) {
            return new DeleteDeviceAction(source);
        }

        public DeleteDeviceAction[] newArray(int size) {
            return new DeleteDeviceAction[size];
        }
    };
}
