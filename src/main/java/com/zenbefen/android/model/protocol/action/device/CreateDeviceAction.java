/*
 * Builds the request that creates a device in a project. The device is turned into Gson JSON and
 * passed with the project id to HardwareMessage.create, whose result becomes the body. The project
 * id also goes to ProjectServerAction, so it travels both in the body and in the superclass state.
 */
package com.zenbefen.android.model.protocol.action.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.util.GsonFactory;

/**
 * Create device Action model.
 *
 */
public class CreateDeviceAction extends ProjectServerAction {

    public CreateDeviceAction(int projectId, Device device) {
        // ProjectServerAction takes the project id first and the action code second.
        super(projectId, Action.CREATE_DEVICE);

        String body = GsonFactory.getGson().toJson(device);
        // The same projectId goes into the body, so the superclass value and the body always
        // agree.
        setBody(HardwareMessage.create(projectId, body));
    }

    private CreateDeviceAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<CreateDeviceAction> CREATOR = new Parcelable.Creator<CreateDeviceAction>() {
        public CreateDeviceAction createFromParcel(Parcel source) {
            return new CreateDeviceAction(source);
        }

        public CreateDeviceAction[] newArray(int size) {
            return new CreateDeviceAction[size];
        }
    };
}
