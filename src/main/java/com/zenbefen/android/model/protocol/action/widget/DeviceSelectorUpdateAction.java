/*
 * Tells the hardware which device a device selector now points at by sending a virtual-pin update
 * under Action.HARDWARE. The selector id and device id are also kept as fields. They are parceled
 * after the superclass state, so the getters still work on a copy restored from a Parcel.
 */
package com.zenbefen.android.model.protocol.action.widget;

import android.os.Parcel;

import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.action.ActionBodyBuilder;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

public class DeviceSelectorUpdateAction extends ProjectServerAction {

    public static final Creator<DeviceSelectorUpdateAction> CREATOR = new Creator<DeviceSelectorUpdateAction>() {
        @Override
        public DeviceSelectorUpdateAction createFromParcel(Parcel in) {
            return new DeviceSelectorUpdateAction(in);
        }

        @Override
        public DeviceSelectorUpdateAction[] newArray(int size) {
            return new DeviceSelectorUpdateAction[size];
        }
    };

    private int deviceSelectorId;
    private int deviceId;

    public int getDeviceId() {
        return deviceId;
    }

    public int getDeviceSelectorId() {
        return deviceSelectorId;
    }

    public DeviceSelectorUpdateAction(int projectId, int deviceSelectorId, int deviceId) {
        super(projectId, Action.HARDWARE);
        this.deviceSelectorId = deviceSelectorId;
        this.deviceId = deviceId;
        // The selector id is used as the virtual pin index and the device id is sent as its
        // decimal string value. For example, selector 7 and device 3 give an update of virtual pin
        // 7 with value "3".
        String body = ActionBodyBuilder.obtain()
                .projectId(projectId)
                .pinType(PinType.VIRTUAL)
                .update()
                .pinIndex(deviceSelectorId)
                .value(String.valueOf(deviceId))
                .build();
        this.setBody(body);
    }

    private DeviceSelectorUpdateAction(Parcel in) {
        super(in);
        // Read in the same order writeToParcel writes them: selector id, then device id.
        deviceSelectorId = in.readInt();
        deviceId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(deviceSelectorId);
        dest.writeInt(deviceId);
    }
}
