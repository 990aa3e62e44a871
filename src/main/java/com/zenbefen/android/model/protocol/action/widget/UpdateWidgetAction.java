/*
 * Builds the server request that saves a changed widget: the widget is serialized to JSON and
 * wrapped by HardwareMessage.create with the project id. Nothing besides the superclass state is
 * parceled.
 */
package com.zenbefen.android.model.protocol.action.widget;

import android.os.Parcel;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.RetryProjectServerAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.util.GsonFactory;
import com.google.gson.Gson;

public class UpdateWidgetAction extends RetryProjectServerAction {

    public static final Creator<UpdateWidgetAction> CREATOR = new Creator<UpdateWidgetAction>() {
        @Override
        public UpdateWidgetAction createFromParcel(Parcel in) {
            return new UpdateWidgetAction(in);
        }

        @Override
        public UpdateWidgetAction[] newArray(int size) {
            return new UpdateWidgetAction[size];
        }
    };

    public UpdateWidgetAction(int projectId, Widget widget) {
        super(projectId, Action.UPDATE_WIDGET);

        // DeviceTiles widgets go through the Gson from createExcludingGson and every other widget
        // through the shared getGson instance, so the JSON for the two kinds can differ.
        Gson gson = widget instanceof DeviceTiles ?
                GsonFactory.createExcludingGson() : GsonFactory.getGson();

        this.setBody(HardwareMessage.create(projectId, gson.toJson(widget)));
    }

    private UpdateWidgetAction(Parcel in) {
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
