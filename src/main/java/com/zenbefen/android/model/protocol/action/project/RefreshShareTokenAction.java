/*
 * Builds the request that refreshes a project's share token, sending only the project id as
 * decimal text. It holds no state beyond the parent's, so writeToParcel delegates and
 * describeContents reports no special contents.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

public final class RefreshShareTokenAction extends ProjectServerAction {

    /**
     * The id goes both to the parent and into the body, e.g. 15 gives body "15".
     */
    public RefreshShareTokenAction(int projectId) {
        super(projectId, Action.REFRESH_SHARE_TOKEN);
        setBody(String.valueOf(projectId));
    }

    protected RefreshShareTokenAction(Parcel in) {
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
     * Looked up by name when unparcelling.
     */
    public static final Parcelable.Creator<RefreshShareTokenAction> CREATOR = new Parcelable.Creator<RefreshShareTokenAction>() {
        @Override
        public RefreshShareTokenAction createFromParcel(Parcel in) {
            return new RefreshShareTokenAction(in);
        }

        @Override
        public RefreshShareTokenAction[] newArray(int size) {
            return new RefreshShareTokenAction[size];
        }
    };
}
