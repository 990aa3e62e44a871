/*
 * Builds the request that activates one project by id, sending the id as decimal text as the body.
 * Instances are rebuilt from a Parcel through CREATOR, and equality adds a project-id check on top
 * of the parent's comparison.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

public final class ActivateAction extends ProjectServerAction {

    /**
     * The body is just the id as text, e.g. projectId 42 gives body "42".
     */
    public ActivateAction(int projectId) {
        super(projectId, Action.ACTIVATE_PROJECT);
        setBody(String.valueOf(projectId));
    }

    private ActivateAction(Parcel in) {
        super(in);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        if (!super.equals(o)) return false;

        // The cast cannot fail because getClass() was matched above; beyond super.equals only the
        // project id is compared.
        ProjectServerAction that = (ActivateAction) o;

        return getProjectId() == that.getProjectId();
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Mixes the id into the parent hash so equal actions hash alike; e.g. parent hash 10 and
        // id 5 give 31*10+5 = 315.
        result = 31 * result + getProjectId();
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ActivateAction> CREATOR = new Parcelable.Creator<ActivateAction>() {
        @Override
        public ActivateAction createFromParcel(Parcel in) {
            return new ActivateAction(in);
        }

        @Override
        public ActivateAction[] newArray(int size) {
            return new ActivateAction[size];
        }
    };
}
