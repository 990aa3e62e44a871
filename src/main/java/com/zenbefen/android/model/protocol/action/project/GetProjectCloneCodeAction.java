/*
 * Builds the request for a project's clone code, sending the project id as decimal text. Unlike
 * most of its siblings the class is not final and keeps the parent's parcelling methods, so the
 * private Parcel constructor and CREATOR are what unparcelling uses.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

public class GetProjectCloneCodeAction extends ProjectServerAction {

    public GetProjectCloneCodeAction(int projectId) {
        super(projectId, Action.GET_PROJECT_CLONE_CODE);
        setBody(String.valueOf(projectId));
    }

    private GetProjectCloneCodeAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<GetProjectCloneCodeAction> CREATOR = new Parcelable.Creator<GetProjectCloneCodeAction>() {
        @Override
        public GetProjectCloneCodeAction createFromParcel(Parcel in) {
            return new GetProjectCloneCodeAction(in);
        }

        @Override
        public GetProjectCloneCodeAction[] newArray(int size) {
            return new GetProjectCloneCodeAction[size];
        }
    };
}
