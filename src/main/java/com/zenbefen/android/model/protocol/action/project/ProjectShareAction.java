/*
 * Builds the request that switches sharing on or off for a project, encoding both in one body
 * string. No extra fields exist, so parcelling rests on the parent.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

public final class ProjectShareAction extends ProjectServerAction {

    public ProjectShareAction(int id, boolean enable) {
        super(id, Action.SHARING);
        // The id and the flag are joined by a NUL character, e.g. id 42 with enable true gives
        // "42", NUL, "on"; false gives "off" instead.
        setBody(String.format("%s\0%s", id, enable ? "on" : "off"));
    }

    protected ProjectShareAction(Parcel in) {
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

    public static final Parcelable.Creator<ProjectShareAction> CREATOR = new Parcelable.Creator<ProjectShareAction>() {
        @Override
        public ProjectShareAction createFromParcel(Parcel in) {
            return new ProjectShareAction(in);
        }

        @Override
        public ProjectShareAction[] newArray(int size) {
            return new ProjectShareAction[size];
        }
    };
}
