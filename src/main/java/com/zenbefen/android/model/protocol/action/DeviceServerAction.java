package com.zenbefen.android.model.protocol.action;

import android.annotation.SuppressLint;
import android.os.Parcel;

/**
 * Server action model that uses project/device as parameters.
 */
@SuppressLint("ParcelCreator")
public class DeviceServerAction extends ProjectServerAction {

    private int deviceId;

    //-----------------------------------------------------------------

    /**
     * Public constructor
     *
     * @param code    Server action code
     * @param projectId Project to be send to
     * @param deviceId  Device to be send to
     */
    public DeviceServerAction(short code, int projectId, int deviceId) {
        // The parent takes projectId before code, which is the reverse of this constructor's
        // order.
        super(projectId, code);
        this.deviceId = deviceId;
    }

    public int getDeviceId() {
        return deviceId;
    }

    protected void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    //-----------------------------------------------------------------
    //
    // Parcelable
    //
    //-----------------------------------------------------------------

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);

        // Written after the parent's fields. The Parcel constructor must read them in the same
        // order.
        parcel.writeInt(deviceId);
    }

    public DeviceServerAction(Parcel parcel) {
        super(parcel);

        this.deviceId = parcel.readInt();
    }

}
