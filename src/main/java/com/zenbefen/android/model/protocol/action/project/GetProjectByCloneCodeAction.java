/*
 * Builds a project lookup by clone code that is not tied to an existing project id, so it extends
 * ServerAction directly. The body pairs the code with the literal "new" through
 * HardwareMessage.create, and parcelling relies on the parent's writeToParcel and
 * describeContents.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;

public final class GetProjectByCloneCodeAction extends ServerAction {

    public GetProjectByCloneCodeAction(String code) {
        super(Action.GET_PROJECT_BY_CLONE_CODE);
        setBody(HardwareMessage.create(code, "new"));
    }

    private GetProjectByCloneCodeAction(Parcel in) {
        super(in);
    }

    /**
     * The private Parcel constructor is reachable only through this creator.
     */
    public static final Parcelable.Creator<GetProjectByCloneCodeAction> CREATOR = new Parcelable.Creator<GetProjectByCloneCodeAction>() {
        @Override
        public GetProjectByCloneCodeAction createFromParcel(Parcel in) {
            return new GetProjectByCloneCodeAction(in);
        }

        @Override
        public GetProjectByCloneCodeAction[] newArray(int size) {
            return new GetProjectByCloneCodeAction[size];
        }
    };
}
