/*
 * Requests one widget of a project from the server; the body built by HardwareMessage.create holds
 * the project id and the widget id. The widget id is also kept as a field and written to the
 * Parcel after the superclass state, so getWidgetId still works on a restored copy.
 */
package com.zenbefen.android.model.protocol.action.widget;

import android.os.Parcel;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

public class GetWidgetAction extends ProjectServerAction {

    public static final Creator<GetWidgetAction> CREATOR = new Creator<GetWidgetAction>() {
        @Override
        public GetWidgetAction createFromParcel(Parcel in) {
            return new GetWidgetAction(in);
        }

        @Override
        public GetWidgetAction[] newArray(int size) {
            return new GetWidgetAction[size];
        }
    };

    private final int widgetId;

    public int getWidgetId() {
        return widgetId;
    }

    public GetWidgetAction(int projectId, int widgetId) {
        super(projectId, Action.GET_WIDGET);
        this.setBody(HardwareMessage.create(projectId, widgetId));
        this.widgetId = widgetId;
    }

    private GetWidgetAction(Parcel in) {
        super(in);
        // Must read the int that writeToParcel writes last.
        this.widgetId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(widgetId);
    }
}
