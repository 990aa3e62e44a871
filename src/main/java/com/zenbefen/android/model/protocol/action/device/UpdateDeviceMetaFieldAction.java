/*
 * Builds the UPDATE_DEVICE_METAFIELD request from either one meta field or an array of them. The
 * chosen value is serialized with the widget Gson and combined with the device id to form the
 * body. Both ids are kept as fields and pass through a Parcel after the superclass state.
 */
package com.zenbefen.android.model.protocol.action.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.util.GsonFactory;

public class UpdateDeviceMetaFieldAction extends ServerAction {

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
        // Device id first, then meta field id, the same order the Parcel constructor reads them.
        out.writeInt(deviceId);
        out.writeInt(metaFieldId);
    }

    public UpdateDeviceMetaFieldAction(int deviceId, MetaField metaField) {
        super(Action.UPDATE_DEVICE_METAFIELD);

        this.deviceId = deviceId;
        // A null metaField throws NullPointerException here, before the body is built.
        this.metaFieldId = metaField.getId();

        // Uses createWidgetGson, not getGson as the other actions do, so the meta field is
        // serialized with that instance's settings.
        String body = GsonFactory.createWidgetGson().toJson(metaField);
        setBody(HardwareMessage.create(deviceId, body));
    }

    public UpdateDeviceMetaFieldAction(int deviceId, MetaField[] metaFields) {
        super(Action.UPDATE_DEVICE_METAFIELD);

        this.deviceId = deviceId;
        // No single id fits an array, so getMetaFieldId returns -1 for this form, whatever the
        // array holds.
        this.metaFieldId = -1;

        // The array is serialized as one JSON array, so several fields go in a single request.
        String body = GsonFactory.createWidgetGson().toJson(metaFields);
        setBody(HardwareMessage.create(deviceId, body));
    }

    private UpdateDeviceMetaFieldAction(Parcel in) {
        super(in);

        this.deviceId = in.readInt();
        this.metaFieldId = in.readInt();
    }

    public static final Parcelable.Creator<UpdateDeviceMetaFieldAction> CREATOR = new Parcelable.Creator<UpdateDeviceMetaFieldAction>() {
        public UpdateDeviceMetaFieldAction createFromParcel(Parcel source) {
            return new UpdateDeviceMetaFieldAction(source);
        }

        public UpdateDeviceMetaFieldAction[] newArray(int size) {
            return new UpdateDeviceMetaFieldAction[size];
        }
    };
}
