/*
 * Builds the request for a project's share token, sending the project id as decimal text, e.g. id
 * 7 gives body "7". It adds no state, so writeToParcel only delegates and the protected Parcel
 * constructor simply restores the parent's fields.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

public final class GetShareTokenAction extends ProjectServerAction {

    public GetShareTokenAction(int projectId) {
        super(projectId, Action.GET_SHARE_TOKEN);
        setBody(String.valueOf(projectId));
    }

    protected GetShareTokenAction(Parcel in) {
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
     * Android finds this field by name to unparcel the action.
     */
    public static final Parcelable.Creator<GetShareTokenAction> CREATOR = new Parcelable.Creator<GetShareTokenAction>() {
        @Override
        public GetShareTokenAction createFromParcel(Parcel in) {
            return new GetShareTokenAction(in);
        }

        @Override
        public GetShareTokenAction[] newArray(int size) {
            return new GetShareTokenAction[size];
        }
    };
}
