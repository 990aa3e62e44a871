/*
 * Builds the request that sends a project's export to an email address, pairing the project id and
 * the address in one body via HardwareMessage.create under the EMAIL_QR action. The address is not
 * kept in a field, so after parcelling it exists only in the body.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

public final class SendExportViaEmailAction extends ProjectServerAction {

    public SendExportViaEmailAction(int projectId, String email) {
        super(projectId, Action.EMAIL_QR);
        setBody(HardwareMessage.create(projectId, email));
    }

    private SendExportViaEmailAction(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this CREATOR field by name to rebuild the action.
     */
    public static final Parcelable.Creator<SendExportViaEmailAction> CREATOR = new Parcelable.Creator<SendExportViaEmailAction>() {
        @Override
        public SendExportViaEmailAction createFromParcel(Parcel in) {
            return new SendExportViaEmailAction(in);
        }

        @Override
        public SendExportViaEmailAction[] newArray(int size) {
            return new SendExportViaEmailAction[size];
        }
    };
}
