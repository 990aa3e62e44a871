/*
 * Builds a delete-tag request whose body HardwareMessage.create makes from the dash id and the
 * given deviceId. It keeps no fields of its own, so writeToParcel and the Parcel constructor hand
 * all state to ProjectServerAction.
 */
package com.zenbefen.android.model.protocol.action.tag;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

public final class DeleteTagAction extends ProjectServerAction {

    public DeleteTagAction(int dashId, int deviceId) {
        super(dashId, Action.DELETE_TAG);
        // Both ids pass through as plain ints; nothing here checks their range before the body is
        // built.
        String body = HardwareMessage.create(dashId, deviceId);
        setBody(body);
    }

    private DeleteTagAction(Parcel source) {
        super(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<DeleteTagAction> CREATOR = new Parcelable.Creator<DeleteTagAction>() {
        @Override
        public DeleteTagAction createFromParcel(Parcel source) {
            return new DeleteTagAction(source);
        }

        @Override
        public DeleteTagAction[] newArray(int size) {
            return new DeleteTagAction[size];
        }
    };

}
