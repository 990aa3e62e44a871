/*
 * Action that sends one edited tile template to the server under the update-template command, with
 * retries handled by its base class. The constructor serialises the template with the shared Gson
 * instance and joins the project id, widget id and JSON into the body. Only the widget and
 * template ids are kept as fields, so the parceled form is the base-class data followed by those
 * two ints.
 */
package com.zenbefen.android.model.protocol.action.widget.devicetiles;

import android.os.Parcel;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.RetryProjectServerAction;
import com.zenbefen.android.model.widget.interfaces.devicetiles.TileTemplate;
import com.zenbefen.android.util.GsonFactory;

/**
 * Retryable update of one template of a device tiles widget, under command 68. The body is the
 * project id, the widget id and the template as JSON, joined by NUL.
 */
public class UpdateDeviceTilesTemplateAction extends RetryProjectServerAction {

    public static final Creator<UpdateDeviceTilesTemplateAction> CREATOR = new Creator<UpdateDeviceTilesTemplateAction>() {
        @Override
        public UpdateDeviceTilesTemplateAction createFromParcel(Parcel in) {
            return new UpdateDeviceTilesTemplateAction(in);
        }

        @Override
        public UpdateDeviceTilesTemplateAction[] newArray(int size) {
            return new UpdateDeviceTilesTemplateAction[size];
        }
    };

    private final int widgetId;
    private final int tileTemplateId;

    public UpdateDeviceTilesTemplateAction(int projectId, int widgetId, TileTemplate template) {
        super(projectId, Action.UPDATE_TILE_TEMPLATE);
        this.widgetId = widgetId;
        this.tileTemplateId = template.getId();
        // Only the template's id is stored. The rest of the template lives solely in the JSON
        // body.
        this.setBody(HardwareMessage.create(projectId, widgetId, GsonFactory.getGson().toJson(template, TileTemplate.class)));
    }

    private UpdateDeviceTilesTemplateAction(Parcel in) {
        super(in);
        // Same order as writeToParcel: widget id, then template id.
        this.widgetId = in.readInt();
        this.tileTemplateId = in.readInt();
    }

    /**
     * Callers can see which widget and template the action targets without parsing the body.
     */
    public int getWidgetId() {
        return widgetId;
    }

    public int getTileTemplateId() {
        return tileTemplateId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class writes first, so the reading constructor must call super(in) before it
        // reads the two ints.
        super.writeToParcel(dest, flags);
        dest.writeInt(widgetId);
        dest.writeInt(tileTemplateId);
    }
}
