package com.zenbefen.android.model.protocol.action;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Protocol action to support forward.
 */
public final class ForwardAction extends DeviceServerAction {

    /**
     * Public constructor
     *
     * @param code   Server action code
     * @param projectId  Project id
     * @param deviceId   Device id
     * @param body      Body for the action
     */
    public ForwardAction(short code, int projectId, int deviceId, String body) {
        // The caller chooses the action code, unlike ForwardHardwareAction, which fixes it.
        super(code, projectId, deviceId);
        setBody(body);
    }

    //-----------------------------------------------------------------
    //
    // Parcelable
    //
    //-----------------------------------------------------------------

    private ForwardAction(Parcel parcel) {
        super(parcel);
    }

    /**
     * Rebuilds through the DeviceServerAction parcel constructor, so fields come back in the order
     * they were written.
     */
    public static final Parcelable.Creator<ForwardAction> CREATOR = new Parcelable.Creator<ForwardAction>() {
        @Override
        public ForwardAction createFromParcel(Parcel in) {
            return new ForwardAction(in);
        }

        @Override
        public ForwardAction[] newArray(int size) {
            return new ForwardAction[size];
        }
    };

}
