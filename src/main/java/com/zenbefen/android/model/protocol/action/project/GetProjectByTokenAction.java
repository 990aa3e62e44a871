/*
 * Builds a project lookup keyed by a token string, which is sent unchanged as the whole body. With
 * no project id known beforehand it extends ServerAction, and the token needs no field of its own
 * because the parent parcels the body.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Action;

public final class GetProjectByTokenAction extends ServerAction {

    public GetProjectByTokenAction(String token) {
        super(Action.GET_PROJECT_BY_TOKEN);
        setBody(token);
    }

    private GetProjectByTokenAction(Parcel in) {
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
     * Rebuilds the lookup from a Parcel; the token comes back as the body.
     */
    public static final Parcelable.Creator<GetProjectByTokenAction> CREATOR = new Parcelable.Creator<GetProjectByTokenAction>() {
        @Override
        public GetProjectByTokenAction createFromParcel(Parcel in) {
            return new GetProjectByTokenAction(in);
        }

        @Override
        public GetProjectByTokenAction[] newArray(int size) {
            return new GetProjectByTokenAction[size];
        }
    };
}
