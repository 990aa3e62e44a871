/*
 * Builds the request for one project's tags; the body is only the project id in decimal, so
 * project 42 gives the body "42", and parceling relies on ProjectServerAction alone.
 */
package com.zenbefen.android.model.protocol.action.tag;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

public class GetTagsAction extends ProjectServerAction {

    public GetTagsAction(int projectId) {
        super(projectId, Action.GET_TAGS);
        // The id goes both to the superclass constructor and, as text, into the body.
        setBody(String.valueOf(projectId));
    }

    private GetTagsAction(Parcel source) {
        super(source);
    }

    public static final Parcelable.Creator<GetTagsAction> CREATOR = new Parcelable.Creator<GetTagsAction>() {
        @Override
        public GetTagsAction createFromParcel(Parcel source) {
            return new GetTagsAction(source);
        }

        @Override
        public GetTagsAction[] newArray(int size) {
            return new GetTagsAction[size];
        }
    };

}
