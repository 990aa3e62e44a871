/*
 * Builds the REFRESH_TOKEN request for a device's auth token. The project id and device id go to
 * DeviceServerAction and into the body. No extra Parcel fields are written or read.
 */
package com.zenbefen.android.model.protocol.action.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.DeviceServerAction;

/**
 * Action as a request to refresh device auth token.
 *
 */
public final class RefreshTokenAction extends DeviceServerAction {

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Nothing is added, which keeps it in step with the Parcel constructor.
        super.writeToParcel(out, flags);
    }

    public RefreshTokenAction(int projectId, int deviceId) {
        // The argument order is the action code, then the project id, then the device id.
        super(Action.REFRESH_TOKEN, projectId, deviceId);

        // The body is the same as in GetTokenAction; only REFRESH_TOKEN distinguishes them.
        setBody(HardwareMessage.create(projectId, deviceId));
    }

    private RefreshTokenAction(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final  Parcelable.Creator<RefreshTokenAction> CREATOR = new Parcelable.Creator<RefreshTokenAction>() {
        public RefreshTokenAction createFromParcel(Parcel source) {
            return new RefreshTokenAction(source);
        }

        public RefreshTokenAction[] newArray(int size) {
            return new RefreshTokenAction[size];
        }
    };
}
