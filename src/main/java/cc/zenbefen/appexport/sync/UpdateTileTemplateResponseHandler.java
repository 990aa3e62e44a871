/*
 * Turns the server's reply to a tile template update into an OK response. When device filtering by
 * tiles is on, it also clears the saved template id of every device in the updated template.
 */
package cc.zenbefen.appexport.sync;

import cc.zenbefen.appexport.ProvisioningPrefs;
import cc.zenbefen.appexport.modelaiot.R;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.handlers.ResponseHandlerFactory;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.widget.devicetiles.UpdateDeviceTilesTemplateAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.TileTemplate;

public class UpdateTileTemplateResponseHandler extends ResponseHandlerFactory.ResponseHandler {
    public UpdateTileTemplateResponseHandler() {
    }

    @Override
    public ServerResponse handleBody(ResponseWithBody response, ServerAction action, CommunicationService context) {
        // The OK response is built, and carries the raw body, whatever the action type; for any
        // other action it goes out with no project id.
        ServerResponse newResponse = ServerResponse.obtain(response.getMessageId(), ServerResponse.OK);
        newResponse.setBody(response.getBodyAsString());
        if (action instanceof UpdateDeviceTilesTemplateAction) {
            UpdateDeviceTilesTemplateAction updateTileAction = (UpdateDeviceTilesTemplateAction) action;
            int projectId = updateTileAction.getProjectId();
            newResponse.setProjectId(projectId);
            // The same tiles_device_check flag that turns on tile-based device filtering in
            // project sync gates this cleanup.
            if (context.getResources().getBoolean(R.bool.tiles_device_check)) {
                int widgetId = updateTileAction.getWidgetId();
                int templateId = updateTileAction.getTileTemplateId();
                Project project = UserProfile.INSTANCE.getProjectById(projectId);
                if (project != null) {
                    Widget widget = project.getWidget(widgetId);
                    if (widget instanceof DeviceTiles) {
                        DeviceTiles deviceTiles = (DeviceTiles) widget;
                        // The template is looked up in the stored widget by the id carried on the
                        // action; a missing project, widget or template skips the cleanup without
                        // error.
                        TileTemplate template = deviceTiles.getTemplateById(templateId);
                        if (template != null) {
                            ProvisioningPrefs preferences = (ProvisioningPrefs) context.app.storage;
                            int[] deviceIds = template.getDeviceIds();

                            // Each device now in the template has its preference entry removed;
                            // these are the entries TileDeviceSyncHelper reads to find a device's
                            // template.
                            for (int id : deviceIds) {
                                preferences.removeDeviceTemplateId(id);
                            }
                        }
                    }
                }
            }
        }

        return newResponse;
    }
}
