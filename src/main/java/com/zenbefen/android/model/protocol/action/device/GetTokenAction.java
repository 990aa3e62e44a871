/*
 * Builds the GET_TOKEN request for a device's auth token. Both ids go to DeviceServerAction and
 * into the body. This class adds no Parcel fields of its own.
 */
package com.zenbefen.android.model.protocol.action.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.DeviceServerAction;

/**
 * Action as a request to get device auth token.
 *
 */
public final class GetTokenAction extends DeviceServerAction {

    /**
     * Only delegates, so the Parcel constructor reads nothing beyond the superclass state.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }

    public GetTokenAction(int projectId, int deviceId) {
        // DeviceServerAction takes the action code first, then the project id and the device id.
        super(Action.GET_TOKEN, projectId, deviceId);

        // The body is built exactly as in RefreshTokenAction, so only the action code tells the
        // two apart.
        setBody(HardwareMessage.create(projectId, deviceId));
    }

    private GetTokenAction(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<GetTokenAction> CREATOR = new Parcelable.Creator<GetTokenAction>() {
        public GetTokenAction createFromParcel(Parcel source) {
            return new GetTokenAction(source);
        }

        public GetTokenAction[] newArray(int size) {
            return new GetTokenAction[size];
        }
    };
}
