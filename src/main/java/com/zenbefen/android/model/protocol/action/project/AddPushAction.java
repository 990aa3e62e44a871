/*
 * Builds the request that adds a push message to a project, packing project id, title and text
 * into one body through HardwareMessage.create. Only the inherited state is parcelled, so the body
 * carries everything a rebuilt instance needs.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

public final class AddPushAction extends ProjectServerAction {

    public AddPushAction(int projectId, String title, String text) {
        super(projectId, Action.ADD_PUSH);
        // Title and text are not kept as fields; after parcelling they exist only inside the body.
        setBody(HardwareMessage.create(projectId, title, text));
    }

    private AddPushAction(Parcel in) {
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
     * Android looks up this static CREATOR field by name to rebuild the action from a Parcel.
     */
    public static final Parcelable.Creator<AddPushAction> CREATOR = new Parcelable.Creator<AddPushAction>() {
        @Override
        public AddPushAction createFromParcel(Parcel in) {
            return new AddPushAction(in);
        }

        @Override
        public AddPushAction[] newArray(int size) {
            return new AddPushAction[size];
        }
    };
}
