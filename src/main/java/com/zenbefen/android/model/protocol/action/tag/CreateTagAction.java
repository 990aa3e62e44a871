/*
 * Builds the request that asks for a tag to be created on a project: the constructor turns the Tag
 * into JSON and combines it with the dash id as the body. No fields of its own are kept, so
 * parceling reuses only the ProjectServerAction state.
 */
package com.zenbefen.android.model.protocol.action.tag;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.Tag;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.util.GsonFactory;

public class CreateTagAction extends ProjectServerAction {

    public CreateTagAction(int dashId, Tag tag) {
        super(dashId, Action.CREATE_TAG);
        // The shared Gson from GsonFactory serializes the whole Tag, so HardwareMessage.create
        // receives the Tag's JSON form as one string rather than its fields one by one.
        String body = HardwareMessage.create(dashId, GsonFactory.getGson().toJson(tag));
        setBody(body);
    }

    private CreateTagAction(Parcel source) {
        super(source);
    }

    public static final Parcelable.Creator<CreateTagAction> CREATOR = new Parcelable.Creator<CreateTagAction>() {
        @Override
        public CreateTagAction createFromParcel(Parcel source) {
            return new CreateTagAction(source);
        }

        @Override
        public CreateTagAction[] newArray(int size) {
            return new CreateTagAction[size];
        }
    };

}
