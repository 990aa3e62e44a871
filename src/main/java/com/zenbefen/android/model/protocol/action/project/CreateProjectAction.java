/*
 * Builds the request that creates a project on the server from a Project serialized to JSON with
 * the shared Gson instance. A second constructor chooses between sending the JSON alone and
 * wrapping it in a HardwareMessage; both take the id from the project, so the project must not be
 * null.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.util.GsonFactory;

public final class CreateProjectAction extends ProjectServerAction {

    public CreateProjectAction(Project project) {
        super(project.getId(), Action.CREATE_PROJECT);
        setBody(GsonFactory.getGson().toJson(project));
    }

    /**
     * With virtual true the JSON is wrapped with the literal "no_token" as the first part; with
     * false the body equals what the one-argument constructor produces.
     */
    public CreateProjectAction(Project project, boolean virtual) {
        super(project.getId(), Action.CREATE_PROJECT);
        if (virtual) {
            setBody(HardwareMessage.create("no_token", GsonFactory.getGson().toJson(project)));
        } else {
            setBody(GsonFactory.getGson().toJson(project));
        }
    }

    private CreateProjectAction(Parcel in) {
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
    public static final Parcelable.Creator<CreateProjectAction> CREATOR = new Parcelable.Creator<CreateProjectAction>() {
        @Override
        public CreateProjectAction createFromParcel(Parcel in) {
            return new CreateProjectAction(in);
        }

        @Override
        public CreateProjectAction[] newArray(int size) {
            return new CreateProjectAction[size];
        }
    };
}
