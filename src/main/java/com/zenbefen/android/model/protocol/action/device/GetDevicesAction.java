/*
 * Builds the GET_DEVICES request for a project. The project id is the body as decimal text and is
 * also held by ProjectServerAction.
 */
package com.zenbefen.android.model.protocol.action.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

/**
 * Get devices Action model.
 *
 */
public class GetDevicesAction extends ProjectServerAction {

    public GetDevicesAction(int projectId) {
        super(projectId, Action.GET_DEVICES);

        // For example, project 7 gives the body "7".
        setBody(String.valueOf(projectId));
    }

    /**
     * Nothing beyond the superclass state is read.
     */
    private GetDevicesAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<GetDevicesAction> CREATOR = new Parcelable.Creator<GetDevicesAction>() {
        public GetDevicesAction createFromParcel(Parcel source) {
            return new GetDevicesAction(source);
        }

        public GetDevicesAction[] newArray(int size) {
            return new GetDevicesAction[size];
        }
    };
}
