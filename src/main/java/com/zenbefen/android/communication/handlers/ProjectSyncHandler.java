/*
 * Reapplies locally saved state to a project and starts its side channels. Push is registered
 * first; then every widget is walked to restore a saved tab index or graph period, or to show a
 * notification. Afterwards a Bluetooth LE link and a classic Bluetooth serial link are opened when
 * the project uses them and the device supports them. Subclasses call applyProjectState with the
 * service that provides the app, its connector and the transports.
 */
package com.zenbefen.android.communication.handlers;

import android.text.TextUtils;

import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.ble.AbstractBleCommunication;
import com.zenbefen.android.communication.bluetooth.BluetoothCommunicator;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.GraphPeriod;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.project.ActivateAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.supergraph.SuperGraph;
import com.zenbefen.android.model.widget.interfaces.Tabs;
import com.zenbefen.android.model.widget.notifications.Notification;
import com.zenbefen.android.model.widget.other.Bluetooth;
import com.zenbefen.android.model.widget.other.BluetoothSerial;
import com.zenbefen.android.util.OsUtil;

public abstract class ProjectSyncHandler extends ResponseHandlerFactory.ResponseHandler {

    protected void applyProjectState(CommunicationService service, Project project) {
        service.registerPushForProject(project);

        final BaseApplication app = service.app;

        int projectId = project.getId();

        for (Widget widget : project.getAllWidgets()) {
            WidgetType wType = widget.getType();
            switch (wType) {
                case TABS:
                    // Only a non-negative saved index is applied, as a string, so index 2 sets the
                    // value "2"; a negative index leaves the tabs widget untouched.
                    int index = app.connector.getTabPosition(projectId);
                    if (index >= 0) {
                        ((Tabs) widget).setValue(String.valueOf(index));
                    }
                    break;

                case ENHANCED_GRAPH:
                    SuperGraph graph = (SuperGraph) widget;
                    // A null period leaves the graph's current period in place; otherwise the
                    // saved period goes through checkAndSetPeriod.
                    GraphPeriod period = app.connector.getSuperGraphPeriod(projectId, widget.getId());
                    if (period != null) {
                        graph.checkAndSetPeriod(period);
                    }
                    break;

                case NOTIFICATION:
                    // Each notification widget calls showNotification with its own sound URI, so
                    // two such widgets give two calls.
                    app.showNotification(projectId, ((Notification) widget).getSoundUri());
                    break;
            }
        }

        // BLE needs both a BLUETOOTH widget and LE support on the device. A connection starts only
        // when a transport exists and is not already running, so repeated calls do not reconnect.
        if (project.containsWidgetType(WidgetType.BLUETOOTH) && OsUtil.isBluetoothLeSupported(app)) {
            Bluetooth widget = (Bluetooth) project.getWidgetByType(WidgetType.BLUETOOTH);
            if (widget != null) {
                AbstractBleCommunication bleCommunication = service.getBleTransportForProject(project);
                if (bleCommunication != null && !bleCommunication.isRunning()) {
                    bleCommunication.connect(project, widget.getName(), widget.getTargetId());
                }
            }
        }

        // Serial Bluetooth also requires the project to be active and the widget to have a
        // non-empty name. The ActivateAction is handed to the transport only while it is not
        // connected.
        if (project.isActive() && project.containsWidgetType(WidgetType.BLUETOOTH_SERIAL) && OsUtil.isBluetoothSupported(app)) {
            BluetoothSerial widget = (BluetoothSerial) project.getWidgetByType(WidgetType.BLUETOOTH_SERIAL);
            if (widget != null && !TextUtils.isEmpty(widget.getName())) {
                BluetoothCommunicator bluetoothCommunicator = service.getBluetoothTransportForProject(project);
                if (!bluetoothCommunicator.isConnected()) {
                    bluetoothCommunicator.handleAction(new ActivateAction(project.getId()));
                }
            }
        }
    }

}
