/*
 * Builds the server request that deletes an app, identified by its id. The id string alone is the
 * body, and nothing past the superclass state is written to or read from a Parcel.
 */
package com.zenbefen.android.model.protocol.action.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Action;

/**
 * Delete App Action model.
 *
 */
public final class DeleteAppAction extends ServerAction {

    /**
     * Adds no fields of its own, so the Parcel constructor reads nothing after the superclass
     * state and the two stay in step.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }

    public DeleteAppAction(String appId) {
        super(Action.DELETE_APP);

        // The body is the appId text as given, not JSON.
        setBody(appId);
    }

    private DeleteAppAction(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        // Zero declares no special Parcel contents such as file descriptors.
        return 0;
    }

    public static final Parcelable.Creator<DeleteAppAction> CREATOR = new Parcelable.Creator<DeleteAppAction>() {
        public DeleteAppAction createFromParcel(Parcel source) {
            return new DeleteAppAction(source);
        }

        public DeleteAppAction[] newArray(int size) {
            return new DeleteAppAction[size];
        }
    };
}
