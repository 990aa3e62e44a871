/*
 * Decides for one device during project sync whether to delete it or to place it in the device
 * tiles template saved for it in provisioning preferences.
 */
package cc.zenbefen.appexport.sync;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.GetWidgetAction;
import com.zenbefen.android.model.protocol.action.widget.devicetiles.UpdateDeviceTilesTemplateAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.TileTemplate;

import cc.zenbefen.appexport.ProvisioningPrefs;

class TileDeviceSyncHelper {

    TileDeviceSyncHelper() {
        AppLogger.getFactory().getLogger("CommunicationService");
    }

    /**
     * Returns true to delete and false to keep. Without a device tiles widget from
     * getWidgetByType, or while provisioning runs, the device is kept. A device with no saved
     * template id (-1), or whose saved template is not in the widget, is deleted. Otherwise the
     * device id is added to the template if absent, the template is sent to the server and the
     * widget is requested again; for example, template ids {2, 5} and device 8 become {2, 5, 8}.
     */
    boolean syncDeviceTiles(CommunicationService context, Project project, Device device) {
        Widget tilesWidget = project.getWidgetByType(WidgetType.DEVICE_TILES);
        if (tilesWidget instanceof DeviceTiles) {
            DeviceTiles deviceTiles = (DeviceTiles) tilesWidget;
            int deviceId = device.getId();
            ProvisioningPrefs prefs = (ProvisioningPrefs) context.app.storage;

            if (prefs.isOnProvisioning()) {
                // not removing device during provisioning
                return false;
            }

            int templateId = prefs.getDeviceTemplateId(deviceId);
            if (templateId == -1) {
                return true;
            }

            TileTemplate template = deviceTiles.getTemplateById(templateId);
            if (template != null) {
                // now we will add the device to the template
                int[] ids = template.getDeviceIds();
                boolean contains = org.apache.commons.lang3.ArrayUtils.contains(ids, deviceId);
                // If the id is already present nothing is sent, so repeated syncs do not resend
                // the same template.
                if (!contains) {
                    template.addDeviceId(deviceId);

                    UpdateDeviceTilesTemplateAction action = new UpdateDeviceTilesTemplateAction(project.getId(), deviceTiles.getId(), template);
                    context.sendServerAction(action);

                    // ask server to return fresh tiles
                    context.sendServerAction(new GetWidgetAction(project.getId(), deviceTiles.getId()));
                }
            } else {
                return true;
            }
        }
        return false;
    }

}
