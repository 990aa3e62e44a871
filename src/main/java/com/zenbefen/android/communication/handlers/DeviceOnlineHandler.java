/*
 * Processes a server notice that a device came online, mirroring the offline path. The body yields
 * a project id and an optional device id; the matching Device is marked ONLINE with a connect
 * time, and the device list is re-requested. The device-tiles widget is redrawn only if its tile
 * for that device was shown offline. The result is a DeviceStatusChangedResponse with online true,
 * or an OK that carries the reply's action id when nothing matched.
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

final class DeviceOnlineHandler extends ResponseHandlerFactory.ResponseHandler {

    @Override
    public ServerResponse handleBody(ResponseWithBody response, ServerAction serverAction, CommunicationService service) {
        String body = response.getBodyAsString();
        if (!TextUtils.isEmpty(body)) {
            final String[] params = HardwareMessage.getTargetPair(body);
            // An unparseable project id becomes -1 and is still used as the lookup key.
            int projectId = NumberParser.parseIntOrDefault(params[0], -1);
            int deviceId = 0;
            // The device part is read only when exactly two parts are present, so one part, or
            // three or more, leaves the device id at 0.
            if (params.length == 2) {
                deviceId = NumberParser.parseIntOrDefault(params[1], 0);
            }

            Project project = UserProfile.INSTANCE.getProjectById(projectId);
            if (project != null && project.containsDevice(deviceId)) {
                Device device = project.getDevice(deviceId);
                device.setStatus(Status.ONLINE);
                device.setConnectTime(System.currentTimeMillis());
                // Right after the local status change, the server is asked for the project's
                // current device list.
                service.sendServerAction(new GetDevicesAction(projectId));

                Widget widget = project.getWidgetByType(WidgetType.DEVICE_TILES);
                if (widget != null) {
                    DeviceTiles deviceTiles = (DeviceTiles) widget;

                    Tile tile = deviceTiles.getTileByDeviceId(deviceId);
                    // Only a tile currently shown offline is flipped, so duplicate online notices
                    // trigger no extra redraw.
                    if (tile != null && !tile.isOnline()) {
                        tile.setOnline(true);

                        Intent intent = new Intent("com.zenbefen.android.UPDATE_WIDGETS_BY_IDS");
                        intent.putExtra("id", projectId);
                        intent.putExtra("widgetsIds", new int[]{deviceTiles.getId()});

                        service.sendBroadcast(intent);
                    }
                }

                return DeviceStatusChangedResponse.obtain(response.getMessageId(), projectId, deviceId, true);
            }
        }
        // Unlike the offline handler's fallback, this OK keeps the reply's action id.
        return ServerResponse.obtain(response.getMessageId(), ServerResponse.OK, response.getActionId());
    }

}
