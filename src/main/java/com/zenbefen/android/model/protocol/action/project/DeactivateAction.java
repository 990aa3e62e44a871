/*
 * Builds the request that deactivates one project, sending the id as decimal text, and carries an
 * optional caller-set tag through parcelling. The tag is written after the parent's fields and
 * read back in that order.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

public final class DeactivateAction extends ProjectServerAction {

    /**
     * A ready-made tag value callers can pass to setTag; nothing here checks which tag is set.
     */
    public static final String EXIT = "exit";

    /**
     * Stays null unless setTag is called; Parcel writeString and readString carry null through
     * unchanged.
     */
    private String tag;

    public DeactivateAction(int projectId) {
        super(projectId, Action.DEACTIVATE_PROJECT);
        setBody(String.valueOf(projectId));
    }

    protected DeactivateAction(Parcel in) {
        super(in);
        tag = in.readString();
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(tag);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DeactivateAction> CREATOR = new Parcelable.Creator<DeactivateAction>() {
        @Override
        public DeactivateAction createFromParcel(Parcel in) {
            return new DeactivateAction(in);
        }

        @Override
        public DeactivateAction[] newArray(int size) {
            return new DeactivateAction[size];
        }
    };
}
