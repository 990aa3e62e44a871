/*
 * Runs local cleanup for a device deletion and then lets the action proceed. Each device-connected
 * tile, selector or report widget that shows the device drops it and may queue follow-up server
 * actions, and the UI is told to redraw those widgets. The device id is then stripped from the
 * project's tags, and the queued actions are sent as one batch.
 */
package com.zenbefen.android.communication.handlers;

import android.content.Intent;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.Tag;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.device.DeleteDeviceAction;
import com.zenbefen.android.model.widget.DeviceConnectedWidget;
import com.zenbefen.android.model.widget.Widget;

import org.apache.commons.lang3.ArrayUtils;

import java.util.LinkedList;

class DeleteDeviceHandler extends DefaultResponseHandler {

    @Override
    public boolean canExecute(ServerAction serverAction, CommunicationService service) {
        // Precondition: serverAction must be a DeleteDeviceAction, otherwise this cast throws
        // ClassCastException.
        DeleteDeviceAction action = (DeleteDeviceAction) serverAction;
        int projectId = action.getProjectId();
        int deviceId = action.getDeviceId();

        Project project = UserProfile.INSTANCE.getProjectById(projectId);
        if (project != null) {
            // The action list is created lazily, only once a widget actually holds the device,
            // while ids grows by one element per affected widget, e.g. two matching widgets give a
            // two-element array.
            LinkedList<ServerAction> actions = null;
            int[] ids = new int[0];

            for (Widget widget : project.getWidgetsByTypes(WidgetType.DEVICE_TILES,
                    WidgetType.DEVICE_SELECTOR,
                    WidgetType.REPORT)) {
                if (widget instanceof DeviceConnectedWidget) {
                    DeviceConnectedWidget dw = (DeviceConnectedWidget) widget;
                    if (dw.isDeviceConnected(deviceId)) {
                        if (actions == null) {
                            actions = new LinkedList<>();
                        }
                        // onDeviceRemoved appends any follow-up actions it needs to the shared
                        // list, which is sent only after all widgets and tags are updated.
                        dw.onDeviceRemoved(deviceId, projectId, actions);
                        ids = ArrayUtils.add(ids, widget.getId());
                    }
                }
            }
            // A broadcast goes out only when at least one widget changed; it carries the project
            // id and the ids of exactly those widgets.
            if (ids.length > 0) {
                Intent intent = new Intent("com.zenbefen.android.UPDATE_WIDGETS_BY_IDS");
                intent.putExtra("id", projectId);
                intent.putExtra("widgetsIds", ids);

                service.sendBroadcast(intent);
            }

            Tag[] tags = project.getTagsByDeviceId(deviceId);
            for (Tag tag : tags) {
                tag.removeDeviceId(deviceId);
            }

            // An empty or never-created list means no widget queued anything, so nothing is sent.
            if (actions != null && !actions.isEmpty()) {
                service.sendServerActions(actions);
            }
        }

        // Returns true even when the project is unknown, so the deletion itself is never blocked
        // here.
        return true;
    }

}
