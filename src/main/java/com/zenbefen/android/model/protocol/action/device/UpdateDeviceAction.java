/*
 * Builds the request that updates a device within a project. The device id is taken from the
 * device itself and handed, with the project id, to DeviceServerAction. The device's Gson JSON is
 * wrapped with the project id to make the body.
 */
package com.zenbefen.android.model.protocol.action.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.DeviceServerAction;
import com.zenbefen.android.util.GsonFactory;

/**
 * Update device Action model.
 *
 */
public class UpdateDeviceAction extends DeviceServerAction {

    public UpdateDeviceAction(int projectId, Device device) {
        // device.getId() is called before anything else, so a null device throws
        // NullPointerException.
        super(Action.UPDATE_DEVICE, projectId, device.getId());

        // The whole device is serialized, and its id is also sent inside this JSON.
        String body = GsonFactory.getGson().toJson(device);
        setBody(HardwareMessage.create(projectId, body));
    }

    /**
     * Reads only the superclass state.
     */
    private UpdateDeviceAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<UpdateDeviceAction> CREATOR = new Parcelable.Creator<UpdateDeviceAction>() {
        public UpdateDeviceAction createFromParcel(Parcel source) {
            return new UpdateDeviceAction(source);
        }

        public UpdateDeviceAction[] newArray(int size) {
            return new UpdateDeviceAction[size];
        }
    };
}
