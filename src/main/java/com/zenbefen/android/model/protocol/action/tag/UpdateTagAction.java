/*
 * Builds the update-tag request: like the create request it serializes the whole Tag with the
 * shared Gson and combines it with the dash id through HardwareMessage.create, differing only in
 * the UPDATE_TAG command.
 */
package com.zenbefen.android.model.protocol.action.tag;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.Tag;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.util.GsonFactory;

public class UpdateTagAction extends ProjectServerAction {

    public UpdateTagAction(int dashId, Tag tag) {
        super(dashId, Action.UPDATE_TAG);
        // The Tag is read only here, so later changes to the same Tag object do not alter the body
        // already built.
        String body = HardwareMessage.create(dashId, GsonFactory.getGson().toJson(tag));
        setBody(body);
    }

    private UpdateTagAction(Parcel source) {
        super(source);
    }

    public static final Parcelable.Creator<UpdateTagAction> CREATOR = new Parcelable.Creator<UpdateTagAction>() {
        @Override
        public UpdateTagAction createFromParcel(Parcel source) {
            return new UpdateTagAction(source);
        }

        @Override
        public UpdateTagAction[] newArray(int size) {
            return new UpdateTagAction[size];
        }
    };

}
