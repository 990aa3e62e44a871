/*
 * Builds the request that links a scanned QR code to a project, putting id and code into the body
 * via HardwareMessage.create and also keeping the code in its own field for later reads. The field
 * is parcelled after the parent's data and read back in the same order.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

public final class AssignTokenAction extends ProjectServerAction {

    /**
     * Kept apart from the body so callers can read the raw code without parsing the message.
     */
    private String qrCode;

    public AssignTokenAction(int projectId, String qrCode) {
        super(projectId, Action.ASSIGN_TOKEN);
        setBody(HardwareMessage.create(projectId, qrCode));
        this.qrCode = qrCode;
    }

    private AssignTokenAction(Parcel in) {
        super(in);
        // Must read in the same order writeToParcel writes: parent fields first, then the code.
        qrCode = in.readString();
    }

    public String getQrCode() {
        return qrCode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(qrCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AssignTokenAction> CREATOR = new Parcelable.Creator<AssignTokenAction>() {
        @Override
        public AssignTokenAction createFromParcel(Parcel in) {
            return new AssignTokenAction(in);
        }

        @Override
        public AssignTokenAction[] newArray(int size) {
            return new AssignTokenAction[size];
        }
    };
}
