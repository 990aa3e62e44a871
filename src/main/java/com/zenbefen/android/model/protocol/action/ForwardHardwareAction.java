/*
 * Wraps a caller-supplied body in a device action whose code is always FORWARD_HARDWARE, addressed
 * to a project and device. Parceling adds no fields beyond those of DeviceServerAction.
 */
package com.zenbefen.android.model.protocol.action;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.Action;

/**
 * Protocol action to forward hardware messages.
 */
public final class ForwardHardwareAction extends DeviceServerAction {

    /**
     * Public constructor
     *
     * @param projectId Project id
     * @param deviceId  Device id
     * @param body      Body for the action
     */
    public ForwardHardwareAction(int projectId, int deviceId, String body) {
        // The action code is fixed here, so callers give only the target and the body.
        super(Action.FORWARD_HARDWARE, projectId, deviceId);
        setBody(body);
    }

    //-----------------------------------------------------------------
    //
    // Parcelable
    //
    //-----------------------------------------------------------------

    private ForwardHardwareAction(Parcel parcel) {
        // Reads the fields in the order DeviceServerAction.writeToParcel wrote them.
        super(parcel);
    }

    /**
     * Android needs this Creator because the superclasses provide none.
     */
    public static final Parcelable.Creator<ForwardHardwareAction> CREATOR = new Parcelable.Creator<ForwardHardwareAction>() {
        @Override
        public ForwardHardwareAction createFromParcel(Parcel in) {
            return new ForwardHardwareAction(in);
        }

        @Override
        public ForwardHardwareAction[] newArray(int size) {
            return new ForwardHardwareAction[size];
        }
    };

}
