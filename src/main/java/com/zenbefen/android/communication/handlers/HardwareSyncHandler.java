/*
 * Keeps widgets in step with pin values pushed from hardware, and re-registers project resources
 * when a sync action runs. canExecute never blocks a sync. It resets or reloads the project's
 * renderers, location updates and sensors, and activates the device tile that matches the action's
 * device or the stored tile selection. handleBody parses a hardware message, records the pin value
 * in profile storage, and for an active project writes the value into matching widgets by mode.
 * Mode 'u' drives device selectors, 'm' splits the value for multi-value widgets, and any other
 * mode sets single-value widgets. Each widget it writes to adds a SyncValueResponse to one
 * CombinedResponse.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.WidgetList;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.CombinedResponse;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.project.SyncAction;
import com.zenbefen.android.model.protocol.response.SyncValueResponse;
import com.zenbefen.android.model.widget.MultipleValueWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.DeviceSelector;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.Tile;
import com.zenbefen.android.util.NumberParser;

final class HardwareSyncHandler extends ResponseHandlerFactory.ResponseHandler {

    /**
     * This never blocks the action and always returns true. Its only effect is to re-register a
     * running project's GPS widgets and sensors, and tile widgets, with the tracker, watcher and
     * monitor.
     */
    @Override
    public boolean canExecute(ServerAction serverAction, CommunicationService service) {
        // Actions other than SyncAction, and unknown projects, fall straight through to true with
        // no side effects.
        if (serverAction instanceof SyncAction) {
            SyncAction syncAction = (SyncAction) serverAction;
            int projectId = syncAction.getProjectId();
            Project project = UserProfile.INSTANCE.getProjectById(projectId);
            if (project == null) {
                return true;
            }

            int deviceId = syncAction.getDeviceId();
            // A device id of -1 means the whole project. The project is dropped from all three
            // services, a running project's GPS widgets and sensors are taken up again, and the
            // default device is used instead. That default may still be -1, which skips the tile
            // setup.
            if (deviceId == -1) {
                service.widgetRenderers.resetProject(project);
                service.locationUpdater.onProjectDeleted(project);
                service.notifier.releaseProjectSensors(project);
                if (project.isActive()) {
                    service.locationUpdater.onProjectLoaded(project);
                    service.notifier.acquireProjectSensors(project);
                }
                // The stored tile selection for the project stands in for the missing device id.
                deviceId = service.app.connector.getTileSelection(projectId);
            }
            if (deviceId != -1) {
                // Only the first device-tiles widget is used. Its widget list is loaded even when
                // no tile matched the device id, so the previously active tile's widgets may be
                // the ones registered.
                Widget widget = project.getWidgetByType(WidgetType.DEVICE_TILES);
                if (widget instanceof DeviceTiles) {
                    DeviceTiles deviceTiles = (DeviceTiles) widget;
                    Tile tile = deviceTiles.getTileByDeviceId(deviceId);
                    if (tile != null) {
                        deviceTiles.setActiveTile(tile);
                    }
                    WidgetList widgets = deviceTiles.getWidgets();
                    if (widgets != null) {
                        service.widgetRenderers.loadWidgets(project, widgets);
                        service.locationUpdater.onWidgetsUpdated(project, widgets);
                        service.notifier.acquireSensors(project, widgets);
                    }
                }
            }
        }
        return true;
    }

    @Override
    public ServerResponse handleBody(ResponseWithBody response, ServerAction action, CommunicationService service) {
        // The message constructor splits the raw body into project id, device id, pin type, pin
        // index, pin value and mode.
        HardwareMessage hardwareMessage = new HardwareMessage(response.getBodyAsString());

        int projectId = hardwareMessage.projectId;
        UserProfile profile = UserProfile.INSTANCE;
        Project project = profile.getProjectById(projectId);
        CombinedResponse combinedResponse = CombinedResponse.obtain(Action.SYNC);

        // The pin store is updated before the project check, so values for inactive or unknown
        // projects are still recorded.
        if (hardwareMessage.pinType != null) {
            profile.updatePinsStorage(hardwareMessage.projectId, hardwareMessage.deviceId,
                    hardwareMessage.pinIndex, hardwareMessage.pinType, hardwareMessage.pinValue);
        }

        // An inactive or unknown project gets the empty combined response, with no widget changes.
        if (project == null || !project.isActive()) {
            return combinedResponse;
        }

        int messageId = response.getMessageId();

        switch (hardwareMessage.mode) {
            // In this mode the pin index is used as a widget id, and the value is a device id for
            // a selector.
            case 'u': {
                if (hardwareMessage.pinValue != null) {
                    int pinIndex = hardwareMessage.pinIndex;
                    Widget widget = project.getWidget(pinIndex); //widget found by pin ID
                    //only DeviceSelector widgets are synced here
                    if (widget instanceof DeviceSelector) {
                        DeviceSelector deviceSelector = (DeviceSelector) widget;

                        // A non-numeric value becomes -1. The selection changes and is echoed only
                        // when the selector reports that device as connected.
                        int deviceId = NumberParser.parseIntOrDefault(hardwareMessage.pinValue, -1);
                        //if received device is connected
                        if (deviceSelector.isDeviceConnected(deviceId)) {
                            deviceSelector.setSelectedDeviceId(deviceId);
                            SyncValueResponse syncValueResponse = SyncValueResponse.obtain(messageId, project.getId(),
                                    deviceSelector.getId(), hardwareMessage.pinValue);
                            syncValueResponse.setPinType(hardwareMessage.pinType);
                            syncValueResponse.setPinIndex(pinIndex);
                            combinedResponse.add(syncValueResponse);
                        }
                    }
                }
            }
            break;
            case 'm': {
                // Widgets are matched by device id, pin type and pin index. A null value leaves
                // them all untouched, and widgets that are not multi-value are skipped.
                Widget[] widgets = project.findWidgetsByPinAndTargetId(hardwareMessage.deviceId,
                        hardwareMessage.pinType, hardwareMessage.pinIndex, true);
                if (hardwareMessage.pinValue != null) {
                    // Each split output becomes one of the widget's values, while the response
                    // echoes the unsplit string.
                    String[] outputs = HardwareMessage.split(hardwareMessage.pinValue);
                    for (Widget widget : widgets) {
                        if (widget instanceof MultipleValueWidget) {
                            MultipleValueWidget multipleValueWidget = (MultipleValueWidget) widget;
                            multipleValueWidget.setValues(outputs);

                            SyncValueResponse syncValueResponse = SyncValueResponse.obtain(messageId,
                                    project.getId(), widget.getId(),
                                    hardwareMessage.pinValue);
                            syncValueResponse.setPinType(hardwareMessage.pinType);
                            syncValueResponse.setPinIndex(hardwareMessage.pinIndex);
                            combinedResponse.add(syncValueResponse);
                        }
                    }
                }
            }
            break;
            default: {
                // The widgets come from the same lookup as the 'm' mode, but here only
                // single-value widgets are set. Multi-value widgets on the same pin are skipped.
                Widget[] widgets = project.findWidgetsByPinAndTargetId(hardwareMessage.deviceId,
                        hardwareMessage.pinType, hardwareMessage.pinIndex, true);
                for (Widget widget : widgets) {
                    if (!(widget instanceof MultipleValueWidget)) {
                        widget.setValue(hardwareMessage.deviceId, hardwareMessage.pinType,
                                hardwareMessage.pinIndex, hardwareMessage.pinValue, true);
                        SyncValueResponse syncValueResponse = SyncValueResponse.obtain(messageId,
                                project.getId(), widget.getId(),
                                hardwareMessage.pinValue);
                        syncValueResponse.setPinType(hardwareMessage.pinType);
                        syncValueResponse.setPinIndex(hardwareMessage.pinIndex);
                        combinedResponse.add(syncValueResponse);
                    }
                }
            }
            break;
        }

        // No widget may have matched, in which case the combined response holds no entries.
        return combinedResponse;
    }

}
