/*
 * Builds a sync request for a project, optionally for one device, and encodes the choice in the
 * body text. The device id is also kept in a final field that is parcelled after the parent's
 * data. Equality and hashing add the project id to the parent's checks and leave the device id
 * out.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

public final class SyncAction extends ProjectServerAction {

    /**
     * Holds -1 when no device was given.
     */
    private final int deviceId;

    public SyncAction(int projectId) {
        super(projectId, Action.SYNC);
        deviceId = -1;
        setBody(String.valueOf(projectId));
    }

    public SyncAction(int projectId, int deviceId) {
        super(projectId, Action.SYNC);
        this.deviceId = deviceId;
        // Project and device ids are joined by a hyphen, e.g. project 42 and device 7 give "42-7";
        // the one-argument form sends just "42".
        setBody(projectId + "-" + deviceId);
    }

    private SyncAction(Parcel in) {
        super(in);
        // Read after super(in) to match the order writeToParcel uses.
        deviceId = in.readInt();

    }

    public int getDeviceId() {
        return deviceId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        if (!super.equals(o)) return false;

        // The cast cannot fail because getClass() was matched above.
        ProjectServerAction that = (SyncAction) o;

        return getProjectId() == that.getProjectId();
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + getProjectId();
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(deviceId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SyncAction> CREATOR = new Parcelable.Creator<SyncAction>() {
        @Override
        public SyncAction createFromParcel(Parcel in) {
            return new SyncAction(in);
        }

        @Override
        public SyncAction[] newArray(int size) {
            return new SyncAction[size];
        }
    };
}
