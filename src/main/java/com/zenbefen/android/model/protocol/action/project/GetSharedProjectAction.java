/*
 * Builds the request that fetches a shared project by its share token, which becomes the body
 * verbatim. getToken reads it back from the body, so the token survives parcelling without a field
 * of its own.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Action;

public class GetSharedProjectAction extends ServerAction {

    public GetSharedProjectAction(String token) {
        super(Action.GET_SHARED_PROJECT);
        setBody(token);
    }

    private GetSharedProjectAction(Parcel in) {
        super(in);
    }

    /**
     * Returns whatever the body holds, so a later setBody call would change the token returned
     * here.
     */
    public String getToken() {
        return getBody();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<GetSharedProjectAction> CREATOR = new Parcelable.Creator<GetSharedProjectAction>() {
        @Override
        public GetSharedProjectAction createFromParcel(Parcel in) {
            return new GetSharedProjectAction(in);
        }

        @Override
        public GetSharedProjectAction[] newArray(int size) {
            return new GetSharedProjectAction[size];
        }
    };
}
