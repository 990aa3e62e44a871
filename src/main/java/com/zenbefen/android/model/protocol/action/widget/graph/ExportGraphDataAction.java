/*
 * Builds a request to export a graph widget's data. The body is either projectId and widgetId, or
 * a project-device target pair and widgetId. It keeps no fields of its own, so parceling writes
 * and reads only what the parent holds.
 */
package com.zenbefen.android.model.protocol.action.widget.graph;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

public class ExportGraphDataAction extends ProjectServerAction {

    public static final Parcelable.Creator<ExportGraphDataAction> CREATOR = new Parcelable.Creator<ExportGraphDataAction>() {
        @Override
        public ExportGraphDataAction createFromParcel(Parcel in) {
            return new ExportGraphDataAction(in);
        }

        @Override
        public ExportGraphDataAction[] newArray(int size) {
            return new ExportGraphDataAction[size];
        }
    };

    /**
     * Device-targeted form: the body starts with a target pair of projectId and deviceId, followed by
     * widgetId.
     */
    public ExportGraphDataAction(int projectId, int deviceId, int widgetId) {
        super(projectId, Action.EXPORT_GRAPH_DATA);
        setBody(HardwareMessage.create(HardwareMessage.createTargetPair(projectId, deviceId), widgetId));
    }

    public ExportGraphDataAction(int projectId, int widgetId) {
        super(projectId, Action.EXPORT_GRAPH_DATA);
        setBody(HardwareMessage.create(projectId, widgetId));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nothing extra is written, matching the private constructor below that only calls
        // super(in); adding a field means extending both sides in the same order.
        super.writeToParcel(dest, flags);
    }

    private ExportGraphDataAction(Parcel in) {
        super(in);
    }

}
