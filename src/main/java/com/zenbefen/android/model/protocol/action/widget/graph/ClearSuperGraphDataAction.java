/*
 * Builds a request asking the server to clear a graph widget's data, either project-wide or aimed
 * at one device, and carries it across Android parcels. Each constructor fixes the command and the
 * message body at creation; widgetId and streamIndex are kept as fields only so they survive a
 * parcel round trip.
 */
package com.zenbefen.android.model.protocol.action.widget.graph;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

public final class ClearSuperGraphDataAction extends ProjectServerAction {

    public static final Parcelable.Creator<ClearSuperGraphDataAction> CREATOR = new Parcelable.Creator<ClearSuperGraphDataAction>() {
        @Override
        public ClearSuperGraphDataAction createFromParcel(Parcel in) {
            return new ClearSuperGraphDataAction(in);
        }

        @Override
        public ClearSuperGraphDataAction[] newArray(int size) {
            return new ClearSuperGraphDataAction[size];
        }
    };

    private final int widgetId;
    private final int streamIndex;

    public ClearSuperGraphDataAction(int projectId, int widgetId) {
        super(projectId, Action.CLEAR_GRAPH_DATA);
        this.widgetId = widgetId;
        // No public constructor takes a stream index, so every instance built here holds -1 and
        // the body never includes it.
        this.streamIndex = -1;
        setBody(HardwareMessage.create(projectId, widgetId));
    }

    /**
     * Same as the two-argument form, except the body starts with a target pair built from projectId
     * and deviceId instead of the bare projectId.
     */
    public ClearSuperGraphDataAction(int projectId, int deviceId, int widgetId) {
        super(projectId, Action.CLEAR_GRAPH_DATA);
        this.widgetId = widgetId;
        this.streamIndex = -1;
        setBody(HardwareMessage.create(
                HardwareMessage.createTargetPair(projectId, deviceId),
                widgetId
        ));
    }

    public int getStreamIndex() {
        return streamIndex;
    }

    public int getWidgetId() {
        return widgetId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The subclass fields follow the parent's data, and the private parcel constructor reads
        // them back in this exact order; reordering either side would misread widgetId and
        // streamIndex.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.widgetId);
        dest.writeInt(this.streamIndex);
    }

    private ClearSuperGraphDataAction(Parcel in) {
        super(in);
        this.widgetId = in.readInt();
        this.streamIndex = in.readInt();
    }

}
