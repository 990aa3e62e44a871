/*
 * Builds the LOAD_GZIPPED_PROFILE request in two forms: the no-argument one passes -1 as the
 * project id and sets no body, while the other sends one project's id as a decimal string, so 7
 * gives the body "7". With no own fields, parceling falls to ProjectServerAction.
 */
package com.zenbefen.android.model.protocol.action.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

public final class LoadProfileAction extends ProjectServerAction {

    public LoadProfileAction() {
        // The -1 reaches only the superclass; without a setBody call the body holds no project id.
        super(-1, Action.LOAD_GZIPPED_PROFILE);
    }

    public LoadProfileAction(int projectId) {
        super(projectId, Action.LOAD_GZIPPED_PROFILE);
        setBody(String.valueOf(projectId));
    }

    private LoadProfileAction(Parcel source) {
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

    public static final Parcelable.Creator<LoadProfileAction> CREATOR = new Parcelable.Creator<LoadProfileAction>() {

        @Override
        public LoadProfileAction createFromParcel(Parcel source) {
            return new LoadProfileAction(source);
        }

        @Override
        public LoadProfileAction[] newArray(int size) {
            return new LoadProfileAction[size];
        }
    };

}
