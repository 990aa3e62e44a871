/*
 * Builds the request that saves a whole project, stamping its update time and then serializing it
 * to JSON with the shared Gson instance. It extends RetryProjectServerAction and parcels only
 * inherited state.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.action.RetryProjectServerAction;
import com.zenbefen.android.util.GsonFactory;

public final class SaveProjectAction extends RetryProjectServerAction {

    /**
     * Changes the caller's Project: its updatedAt becomes the current epoch milliseconds before
     * serialization.
     */
    public SaveProjectAction(Project project) {
        super(project.getId(), Action.SAVE_PROJECT);

        //set updated At
        project.setUpdatedAt(System.currentTimeMillis());

        // Serializing after the stamp puts the new timestamp into the JSON; reversing these steps
        // would send the old value.
        setBody(GsonFactory.getGson().toJson(project));
    }

    private SaveProjectAction(Parcel in) {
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

    public static final Parcelable.Creator<SaveProjectAction> CREATOR = new Parcelable.Creator<SaveProjectAction>() {
        @Override
        public SaveProjectAction createFromParcel(Parcel in) {
            return new SaveProjectAction(in);
        }

        @Override
        public SaveProjectAction[] newArray(int size) {
            return new SaveProjectAction[size];
        }
    };
}
