/*
 * Builds the server request that creates a widget. The widget is turned into JSON by the shared
 * Gson instance and wrapped by HardwareMessage.create together with the project id, or also with a
 * device and profile id in the four-argument form. The widget's type is kept beside the body so
 * getWidgetType can return it without parsing the JSON. It travels through a Parcel after the
 * state the superclass writes.
 */
package com.zenbefen.android.model.protocol.action.widget;

import android.os.Parcel;

import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.RetryProjectServerAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.util.GsonFactory;

public class CreateWidgetAction extends RetryProjectServerAction {

    public static final Creator<CreateWidgetAction> CREATOR = new Creator<CreateWidgetAction>() {
        @Override
        public CreateWidgetAction createFromParcel(Parcel in) {
            return new CreateWidgetAction(in);
        }

        @Override
        public CreateWidgetAction[] newArray(int size) {
            return new CreateWidgetAction[size];
        }
    };
    /**
     * Null only when the widget reported no type; it is parceled as its enum ordinal.
     */
    private final WidgetType widgetType;

    public WidgetType getWidgetType() {
        return widgetType;
    }

    public CreateWidgetAction(int projectId, Widget widget) {
        super(projectId, Action.CREATE_WIDGET);
        this.setBody(HardwareMessage.create(projectId, GsonFactory.getGson().toJson(widget)));
        this.widgetType = widget.getType();
    }

    public CreateWidgetAction(int projectId, int deviceId, int profileId, Widget widget) {
        super(projectId, Action.CREATE_WIDGET);
        this.setBody(HardwareMessage.create(projectId, deviceId, profileId, GsonFactory.getGson().toJson(widget)));
        this.widgetType = widget.getType();
    }

    private CreateWidgetAction(Parcel in) {
        super(in);
        int ordinal = in.readInt();
        // -1 marks null; any other value indexes WidgetType.values(), so reading needs the enum
        // constants in the same order as when the parcel was written.
        this.widgetType = ordinal == -1 ? null : WidgetType.values()[ordinal];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Must come after super.writeToParcel, because the Parcel constructor reads the superclass
        // state first and this int last.
        dest.writeInt(widgetType == null ? -1 : widgetType.ordinal());
    }

}
