/*
 * Processes a server notice that a device went offline. The body yields a project id and an
 * optional device id; the matching local Device is marked OFFLINE with a disconnect time, and a
 * fresh device list is requested. The project's device-tiles widget is updated and redrawn if its
 * tile for that device still showed online. The change is reported as a
 * DeviceStatusChangedResponse with online false, while an empty body, unknown project or unknown
 * device gets a plain OK.
 */
package com.zenbefen.android.communication.handlers;

import android.content.Intent;
import android.text.TextUtils;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.enums.Status;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.device.GetDevicesAction;
import com.zenbefen.android.model.protocol.response.DeviceStatusChangedResponse;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.Tile;
import com.zenbefen.android.util.NumberParser;

class DeviceOfflineHandler extends ResponseHandlerFactory.ResponseHandler {

    @Override
    public ServerResponse handleBody(ResponseWithBody response, ServerAction serverAction, CommunicationService service) {
        String body = response.getBodyAsString();
        if (!TextUtils.isEmpty(body)) {
            // The first element is read as the project id and the optional second one as the
            // device id.
            final String[] params = HardwareMessage.getTargetPair(body);
            int projectId = NumberParser.parseInt(params[0]);
            int deviceId = 0;
            // Without a device part the device id stays 0; an unparseable device part also falls
            // back to 0.
            if (params.length > 1) {
                deviceId = NumberParser.parseIntOrDefault(params[1], 0);
            }

            Project project = UserProfile.INSTANCE.getProjectById(projectId);
            if (project != null && project.containsDevice(deviceId)) {
                Device device = project.getDevice(deviceId);
                device.setStatus(Status.OFFLINE);
                device.setDisconnectTime(System.currentTimeMillis());
                // Right after the local status change, the server is asked for the project's
                // current device list.
                service.sendServerAction(new GetDevicesAction(projectId));

                Widget widget = project.getWidgetByType(WidgetType.DEVICE_TILES);
                if (widget != null) {
                    DeviceTiles deviceTiles = (DeviceTiles) widget;

                    Tile tile = deviceTiles.getTileByDeviceId(deviceId);
                    // The tile is changed only while it still shows online, so a repeated offline
                    // notice causes no second broadcast.
                    if (tile != null && tile.isOnline()) {
                        tile.setOnline(false);

                        Intent intent = new Intent("com.zenbefen.android.UPDATE_WIDGETS_BY_IDS");
                        intent.putExtra("id", projectId);
                        intent.putExtra("widgetsIds", new int[]{deviceTiles.getId()});

                        service.sendBroadcast(intent);
                    }
                }

                // The messageId ties this status change to the incoming reply.
                return DeviceStatusChangedResponse.obtain(response.getMessageId(), projectId, deviceId, false);
            }
        }
        // Reached for an empty body, an unknown project or a device not in the project; this OK
        // carries no action id.
        return ServerResponse.obtain(response.getMessageId(), ServerResponse.OK);
    }

}
