/*
 * Builds the server request that sets one property of a widget to a new string value. Every public
 * factory ends in the private constructor, which passes project id, widget id, property name and
 * value to HardwareMessage.create. The color variants first turn an int color into a hex string.
 * No state of its own is parceled.
 */
package com.zenbefen.android.model.protocol.action.widget;

import android.os.Parcel;

import com.zenbefen.android.model.enums.WidgetProperty;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

public class SetWidgetPropertyAction extends ProjectServerAction {

    public static final Creator<SetWidgetPropertyAction> CREATOR = new Creator<SetWidgetPropertyAction>() {
        @Override
        public SetWidgetPropertyAction createFromParcel(Parcel in) {
            return new SetWidgetPropertyAction(in);
        }

        @Override
        public SetWidgetPropertyAction[] newArray(int size) {
            return new SetWidgetPropertyAction[size];
        }
    };

    public static SetWidgetPropertyAction newColorChangeAction(int projectId, int widgetId, int color) {
        // Uses "color" as the property name.
        return newColorChangeAction(projectId, widgetId, "color", color);
    }

    public static SetWidgetPropertyAction newPropertyChangeAction(int projectId, int widgetId,
                                                                  WidgetProperty property, String value) {
        // The property is sent as its toString text.
        return newPropertyChangeAction(projectId, widgetId, property.toString(), value);
    }

    public static SetWidgetPropertyAction newColorChangeAction(int projectId, int widgetId, String property, int color) {
        // The mask drops the top (alpha) byte, and %06X pads to six upper-case hex digits. For
        // example, 0xFF2196F3 becomes "#2196F3" and 0x80000010 becomes "#000010".
        return newPropertyChangeAction(projectId, widgetId, property, String.format("#%06X", (0xFFFFFF & color)));
    }

    private static SetWidgetPropertyAction newPropertyChangeAction(int projectId, int widgetId, String property, String value) {
        return new SetWidgetPropertyAction(projectId, widgetId, property, value);
    }

    private SetWidgetPropertyAction(int projectId, int widgetId, String propertyName, String newValue) {
        super(projectId, Action.SET_WIDGET_PROPERTY);
        this.setBody(HardwareMessage.create(projectId, widgetId, propertyName, newValue));
    }

    private SetWidgetPropertyAction(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

}
