/*
 * Builds a request for a page of graph widget data over a chosen period, optionally aimed at one
 * device, and parcels it. The static factories pick the constructor from the widget's target id,
 * and each constructor decides whether the page number goes into the body. deviceId, widgetId,
 * page and the period are kept as fields so a receiver can still read them after the action
 * crosses a parcel.
 */
package com.zenbefen.android.model.protocol.action.widget.graph;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.enums.GraphPeriod;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.model.widget.displays.supergraph.SuperGraph;

public final class GetSuperGraphDataAction extends ProjectServerAction {

    public static final Parcelable.Creator<GetSuperGraphDataAction> CREATOR = new Parcelable.Creator<GetSuperGraphDataAction>() {
        @Override
        public GetSuperGraphDataAction createFromParcel(Parcel in) {
            return new GetSuperGraphDataAction(in);
        }

        @Override
        public GetSuperGraphDataAction[] newArray(int size) {
            return new GetSuperGraphDataAction[size];
        }
    };

    /**
     * Holds -1 when the request is project-wide; only the five-argument constructor sets a real
     * device.
     */
    private final int deviceId;
    private final int widgetId;
    private final GraphPeriod graphPeriod;
    private final int page;

    public GetSuperGraphDataAction(int projectId, int widgetId, GraphPeriod graphPeriod, int page) {
        super(projectId, Action.GET_GRAPH_DATA);
        this.widgetId = widgetId;
        this.graphPeriod = graphPeriod;
        this.page = page;
        this.deviceId = -1;
        // A page of 0 or below leaves the page out of the body entirely, so page 0 and page -1
        // send identical messages, while page 3 sends projectId, widgetId, the period tag and 3.
        if (page > 0) {
            setBody(HardwareMessage.create(projectId, widgetId, graphPeriod.tag, page));
        } else {
            setBody(HardwareMessage.create(projectId, widgetId, graphPeriod.tag));
        }
    }

    public GetSuperGraphDataAction(int projectId, int deviceId, int widgetId, GraphPeriod graphPeriod, int page) {
        super(projectId, Action.GET_GRAPH_DATA);
        this.widgetId = widgetId;
        this.graphPeriod = graphPeriod;
        this.page = page;
        this.deviceId = deviceId;
        if (page > 0) {
            setBody(HardwareMessage.create(HardwareMessage.createTargetPair(projectId, deviceId), widgetId, graphPeriod.tag, page));
        } else {
            setBody(HardwareMessage.create(HardwareMessage.createTargetPair(projectId, deviceId), widgetId, graphPeriod.tag));
        }
    }

    /**
     * A target id of -1 marks a graph bound to no device, so the project-only constructor is used;
     * any other value is passed through as the deviceId. Page 0 here means the body carries no
     * page.
     */
    public static GetSuperGraphDataAction createGetSuperGraphDataAction(int projectId, SuperGraph superGraph, GraphPeriod graphPeriod) {
        if (superGraph.getTargetId() == -1) {
            return new GetSuperGraphDataAction(projectId, superGraph.getId(), graphPeriod, 0);
        } else {
            return new GetSuperGraphDataAction(projectId, superGraph.getTargetId(), superGraph.getId(), graphPeriod, 0);
        }
    }

    public static GetSuperGraphDataAction createGetSuperGraphDataAction(int projectId, SuperGraph superGraph, GraphPeriod graphPeriod, int page) {
        if (superGraph.getTargetId() == -1) {
            return new GetSuperGraphDataAction(projectId, superGraph.getId(), graphPeriod, page);
        } else {
            return new GetSuperGraphDataAction(projectId, superGraph.getTargetId(), superGraph.getId(), graphPeriod, page);
        }
    }

    public int getDeviceId() {
        return deviceId;
    }

    public GraphPeriod getGraphPeriod() {
        return graphPeriod;
    }

    public int getPage() {
        return page;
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
        super.writeToParcel(dest, flags);
        dest.writeInt(this.deviceId);
        dest.writeInt(this.widgetId);
        dest.writeInt(this.page);
        // The period is stored by ordinal, with -1 for null, so the reader below depends on
        // GraphPeriod having the same constant order at both ends; for example, ordinal 2 comes
        // back as values()[2].
        dest.writeInt(this.graphPeriod == null ? -1 : this.graphPeriod.ordinal());
    }

    private GetSuperGraphDataAction(Parcel in) {
        super(in);
        this.deviceId = in.readInt();
        this.widgetId = in.readInt();
        this.page = in.readInt();
        int tmpGraphPeriod = in.readInt();
        this.graphPeriod = tmpGraphPeriod == -1 ? null : GraphPeriod.values()[tmpGraphPeriod];
    }

}
