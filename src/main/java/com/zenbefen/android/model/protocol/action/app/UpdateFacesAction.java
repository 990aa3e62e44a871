/*
 * Builds the UPDATE_FACES request for a project. The project id is sent as decimal text in the
 * body and also kept as a field so getProjectId needs no parsing of the body. writeToParcel and
 * the Parcel constructor add that int after the superclass state.
 */
package com.zenbefen.android.model.protocol.action.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Action;

/**
 * Update Faces model.
 */
public class UpdateFacesAction extends ServerAction {

    /**
     * Held apart from the body so getProjectId can return it directly.
     */
    private int projectId;

    public int getProjectId() {
        return projectId;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Must come after the superclass data, in the same order the Parcel constructor reads it
        // back.
        out.writeInt(projectId);
    }

    public UpdateFacesAction(int projectId) {
        super(Action.UPDATE_FACES);

        // For example, project 12 gives the body "12".
        setBody(String.valueOf(projectId));
        this.projectId = projectId;
    }

    private UpdateFacesAction(Parcel in) {
        super(in);

        this.projectId = in.readInt();
    }

    public static final Parcelable.Creator<UpdateFacesAction> CREATOR = new Parcelable.Creator<UpdateFacesAction>() {
        public UpdateFacesAction createFromParcel(Parcel source) {
            return new UpdateFacesAction(source);
        }

        public UpdateFacesAction[] newArray(int size) {
            return new UpdateFacesAction[size];
        }
    };
}
