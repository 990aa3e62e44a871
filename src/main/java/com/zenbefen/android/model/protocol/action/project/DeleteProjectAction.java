/*
 * Builds the request that deletes one project, sending its id as decimal text, e.g. id 42 gives
 * body "42". It takes its behavior and parcelled state from RetryProjectServerAction rather than
 * ProjectServerAction, and adds no fields of its own.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.action.RetryProjectServerAction;

public final class DeleteProjectAction extends RetryProjectServerAction {

    public DeleteProjectAction(int projectId) {
        super(projectId, Action.DELETE_PROJECT);
        setBody(String.valueOf(projectId));
    }

    private DeleteProjectAction(Parcel in) {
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
     * Android looks up this CREATOR field by name when unparcelling.
     */
    public static final Parcelable.Creator<DeleteProjectAction> CREATOR = new Parcelable.Creator<DeleteProjectAction>() {
        @Override
        public DeleteProjectAction createFromParcel(Parcel in) {
            return new DeleteProjectAction(in);
        }

        @Override
        public DeleteProjectAction[] newArray(int size) {
            return new DeleteProjectAction[size];
        }
    };
}
