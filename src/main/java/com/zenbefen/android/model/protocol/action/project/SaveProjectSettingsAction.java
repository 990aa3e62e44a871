/*
 * Builds the request that saves only a project's settings, not the whole project. It copies nine
 * settings into a map, serializes the map to JSON with the shared Gson instance, and wraps that
 * JSON with the project id through HardwareMessage.create. Like the other retrying actions it
 * extends RetryProjectServerAction and parcels only inherited state.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.additional.Color;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.RetryProjectServerAction;
import com.zenbefen.android.util.GsonFactory;

import java.util.HashMap;
import java.util.Map;

public final class SaveProjectSettingsAction extends RetryProjectServerAction {

    public SaveProjectSettingsAction(Project project) {
        super(project.getId(), Action.SAVE_PROJECT_SETTINGS);

        // A HashMap gives no fixed key order, so the JSON key order is not fixed either; anything
        // reading it must match by key.
        Map<String, Object> settings = new HashMap<>();
        settings.put("name", project.getName());
        settings.put("theme", project.getTheme());
        settings.put("isDefaultColor", project.isDefaultColor());
        // The color is converted from ARGB to RGBA channel order before sending, so the stored
        // value and the sent value differ.
        settings.put("color", Color.convertARGBtoRGBA(project.getColor()));
        settings.put("isShared", project.isShared());
        settings.put("keepScreenOn", project.isKeepScreenOn());
        settings.put("isAppConnectedOn", project.isAppConnectedOn());
        settings.put("isNotificationsOff", project.isNotificationsOff());
        settings.put("widgetBackgroundOn", project.isWidgetBackgroundOn());

        // The project id goes into the message alongside the JSON rather than inside it, since the
        // map holds no id.
        setBody(HardwareMessage.create(project.getId(),
                GsonFactory.getGson().toJson(settings)));
    }

    private SaveProjectSettingsAction(Parcel in) {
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

    public static final Parcelable.Creator<SaveProjectSettingsAction> CREATOR = new Parcelable.Creator<SaveProjectSettingsAction>() {
        @Override
        public SaveProjectSettingsAction createFromParcel(Parcel in) {
            return new SaveProjectSettingsAction(in);
        }

        @Override
        public SaveProjectSettingsAction[] newArray(int size) {
            return new SaveProjectSettingsAction[size];
        }
    };
}
