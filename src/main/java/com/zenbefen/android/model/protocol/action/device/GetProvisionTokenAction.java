package com.zenbefen.android.model.protocol.action.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.util.GsonFactory;

/**
 * GetProvisionTokenAction model.
 *
 */
public class GetProvisionTokenAction extends ProjectServerAction {

    /**
     * Code 74. The body is built exactly as in CreateDeviceAction, from projectId and the Gson JSON
     * of device, so only the command code tells the two apart.
     */
    public GetProvisionTokenAction(int projectId, Device device) {
        super(projectId, Action.GET_PROVISION_TOKEN);

        String body = GsonFactory.getGson().toJson(device);
        setBody(HardwareMessage.create(projectId, body));
    }

    private GetProvisionTokenAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<GetProvisionTokenAction> CREATOR = new Parcelable.Creator<GetProvisionTokenAction>() {
        public GetProvisionTokenAction createFromParcel(Parcel source) {
            return new GetProvisionTokenAction(source);
        }

        public GetProvisionTokenAction[] newArray(final int size) {
            return new GetProvisionTokenAction[size];
        }
    };
}
