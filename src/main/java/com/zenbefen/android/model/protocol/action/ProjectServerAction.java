/*
 * Adds a project id to ServerAction. Subclasses write their own fields after it in the parcel, so
 * writeToParcel and the parcel constructor must keep the same order.
 */
package com.zenbefen.android.model.protocol.action;

import android.annotation.SuppressLint;
import android.os.Parcel;

import com.zenbefen.android.model.ServerAction;

/**
 * Server action model that uses project as parameter
 */
@SuppressLint("ParcelCreator")
public class ProjectServerAction extends ServerAction {

    private int projectId;

    //-----------------------------------------------------------------

    /**
     * Public constructor
     *
     * @param code    Server action code
     * @param projectId Project to be send to
     */
    public ProjectServerAction(int projectId, short code) {
        // The parameter order is projectId then code, the reverse of DeviceServerAction's
        // constructor.
        super(code);
        this.projectId = projectId;
    }

    public int getProjectId() {
        return projectId;
    }

    protected void setProjectId(int projectId) {
        this.projectId = projectId;
    }

    //-----------------------------------------------------------------
    //
    // Parcelable
    //
    //-----------------------------------------------------------------

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);

        // Written after the superclass fields, and read back at the same position at construction.
        parcel.writeInt(projectId);
    }

    /**
     * Protected with no Creator here, so concrete subclasses supply their own Creator.
     */
    protected ProjectServerAction(Parcel parcel) {
        super(parcel);

        this.projectId = parcel.readInt();
    }

}
