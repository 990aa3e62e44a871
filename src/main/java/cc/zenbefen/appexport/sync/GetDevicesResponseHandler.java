/*
 * Merges a server device list into the stored project it was requested for, then brings the rest
 * of the client state in line with it. handleBody parses the body, updates matching stored devices
 * in place, drops stored devices the server no longer lists and appends the new ones. It then may
 * mark the device behind a Bluetooth or BLE transport online, writes each device's token to
 * preferences, moves device selectors off tokenless devices, and syncs every tile's online flag
 * with its device's status. The response carries the devices left in the parsed list, or is a
 * plain OK when no project id was taken from the action.
 */
package cc.zenbefen.appexport.sync;

import com.zenbefen.android.AppPreferences;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.dispatch.ActionProcessor;
import com.zenbefen.android.communication.ble.AbstractBleCommunication;
import com.zenbefen.android.communication.bluetooth.BluetoothCommunicator;
import com.zenbefen.android.communication.handlers.GetDevicesHandler;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.enums.Status;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.device.GetDevicesAction;
import com.zenbefen.android.model.protocol.action.widget.DeviceSelectorUpdateAction;
import com.zenbefen.android.model.protocol.response.GetDevicesResponse;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.DeviceSelector;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.Tile;
import com.zenbefen.android.util.GsonFactory;
import com.zenbefen.android.util.NumberParser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

public class GetDevicesResponseHandler extends GetDevicesHandler {
    public GetDevicesResponseHandler() {
    }

    /**
     * Returns the first device in list order that has a token and whose id is in ids, or null if
     * none matches; a null ids array matches nothing. For example, with devices [3 without token,
     * 5 with token, 7 with token] and ids {7, 5}, the result is device 5, because list order
     * decides and not the order of ids.
     */
    private static Device findDeviceWithToken(ArrayList<Device> devices, int[] ids) {
        for (Device device : devices) {
            if (device.getToken() != null && org.apache.commons.lang3.ArrayUtils.contains(ids, device.getId())) {
                return device;
            }
        }
        return null;
    }

    @Override
    public ServerResponse handleBody(ResponseWithBody response, ServerAction action, CommunicationService context) {
        // Stays -1 unless the body parsed and the action is a GetDevicesAction, and -1 later
        // selects the plain OK response.
        int projectId = -1;
        Type deviceListType = new com.google.gson.reflect.TypeToken<ArrayList<Device>>() {
        }.getType();
        ArrayList<Device> devices = GsonFactory.getGson().fromJson(response.getBodyAsString(), deviceListType);
        if (devices != null && action instanceof GetDevicesAction) {
            GetDevicesAction getDevicesAction = (GetDevicesAction) action;
            projectId = getDevicesAction.getProjectId();
            // If the project is unknown no merge happens, but projectId is already set, so the
            // response still carries the full parsed list.
            Project project = UserProfile.INSTANCE.getProjectById(projectId);
            if (project != null) {
                ArrayList<Device> deviceList = project.getDevices();
                // Stored devices are updated in place rather than replaced. A stored device whose
                // id gets no match from Device.find is removed through the iterator, which allows
                // removal during the walk.
                Iterator iterator = deviceList.iterator();

                while (iterator.hasNext()) {
                    Device oldDevice = (Device) iterator.next();
                    Device device = Device.find(devices, oldDevice.getId());
                    if (device == null) {
                        iterator.remove();
                    } else {
                        oldDevice.setName(device.getName());
                        oldDevice.setBoardType(device.getBoardType());
                        oldDevice.setToken(device.getToken());
                        oldDevice.setVendor(device.getVendor());
                        oldDevice.setStatus(device.getStatus());
                        oldDevice.setDisconnectTime(device.getDisconnectTime());
                        oldDevice.setConnectTime(device.getConnectTime());
                        oldDevice.setDataReceivedAt(device.getDataReceivedAt());
                        // Hardware info is only touched when the server sent some, so a null from
                        // the server leaves the stored info unchanged.
                        if (device.getHardwareInfo() != null) {
                            if (oldDevice.getHardwareInfo() == null) {
                                oldDevice.setHardwareInfo(device.getHardwareInfo());
                            } else {
                                // An existing info object is kept and filled through copy, and the
                                // incoming one is then detached from the parsed device.
                                oldDevice.getHardwareInfo().copy(device.getHardwareInfo());
                                device.setHardwareInfo(null);
                            }
                        }

                        // Removing the matched device leaves in devices only ids the project did
                        // not have, and these are appended below. For stored ids {1,2} and server
                        // ids {2,3}, device 1 is dropped, 2 is updated, and only 3 is added and
                        // later returned in the response.
                        devices.remove(device);
                    }
                }

                deviceList.addAll(devices);
                ActionProcessor transport = context.getTransport(projectId);
                // Only the transport for this project's id is checked. A device is raised from
                // OFFLINE to ONLINE when its id equals the transport target and the link is up,
                // and only the first matching device is looked at. An ONLINE status sent by the
                // server is never lowered here.
                if (transport instanceof AbstractBleCommunication) {
                    AbstractBleCommunication bleTransport = (AbstractBleCommunication) transport;
                    int devicePin = bleTransport.getTargetPin();
                    Iterator deviceIterator = deviceList.iterator();

                    while (deviceIterator.hasNext()) {
                        Device device = (Device) deviceIterator.next();
                        if (device.getId() == devicePin) {
                            if (device.getStatus() == Status.OFFLINE) {
                                boolean isConnected = bleTransport.isRunning();
                                device.setStatus(isConnected ? Status.ONLINE : Status.OFFLINE);
                            }
                            break;
                        }
                    }
                } else if (transport instanceof BluetoothCommunicator) {
                    BluetoothCommunicator btTransport = (BluetoothCommunicator) transport;
                    int btDeviceId = btTransport.getTargetId();

                    for (Device device : deviceList) {
                        if (device.getId() == btDeviceId) {
                            if (device.getStatus() == Status.OFFLINE) {
                                boolean isConnected = btTransport.isConnected();
                                device.setStatus(isConnected ? Status.ONLINE : Status.OFFLINE);
                            }
                            break;
                        }
                    }
                }

                AppPreferences preferences = context.app.storage;
                boolean hasAnyDeviceWithoutToken = false;

                // Every device's token is written, null included, keyed by project and device id;
                // any null token also enables the selector pass below.
                for (Device device : deviceList) {
                    String deviceToken = device.getToken();
                    if (deviceToken == null) {
                        hasAnyDeviceWithoutToken = true;
                    }

                    preferences.setDeviceToken(project.getId(), device.getId(), deviceToken);
                }

                Widget[] selectors;
                int count;
                if (hasAnyDeviceWithoutToken) {
                    selectors = project.getWidgetsByType(WidgetType.DEVICE_SELECTOR);
                    count = selectors.length;

                    for (int i = 0; i < count; ++i) {
                        Widget selectorWidget = selectors[i];
                        DeviceSelector selector = (DeviceSelector) selectorWidget;
                        // A selector value that is not an integer parses to -1 and is skipped.
                        // Only selectors whose chosen device is in the project and lacks a token
                        // are moved. For example, a selector on device 4 (no token) with ids {4,
                        // 9}, where device 9 has a token, switches to 9 locally and through an
                        // update action to the server.
                        int selectedDeviceId = NumberParser.parseIntOrDefault(selector.getValue(), -1);
                        if (selectedDeviceId != -1 && project.containsDevice(selectedDeviceId) && project.getDevice(selectedDeviceId).getToken() == null) {
                            // Searches all devices of the project after the merge.
                            Device device = findDeviceWithToken(deviceList, selector.getDeviceIds());
                            if (device != null) {
                                int value = device.getId();
                                selector.setSelectedDeviceId(value);
                                DeviceSelectorUpdateAction selectorUpdateAction = new DeviceSelectorUpdateAction(projectId, selector.getId(), value);
                                context.sendServerAction(selectorUpdateAction);
                            }
                        }
                    }
                }

                selectors = project.getWidgetsByType(WidgetType.DEVICE_TILES);
                count = selectors.length;

                // Each tile's online flag follows its device: ONLINE gives true, any other status
                // false, and a tile whose device is not in the project is set offline. The inner
                // loops end only through continue tilesLoop once a widget's tiles run out, which
                // moves on to the next tiles widget.
                tilesLoop:
                for (int i = 0; i < count; ++i) {
                    Widget deviceTilesWidget = selectors[i];
                    DeviceTiles deviceTiles = (DeviceTiles) deviceTilesWidget;
                    Iterator tileIterator = deviceTiles.getTiles().iterator();

                    while (true) {
                        while (true) {
                            if (!tileIterator.hasNext()) {
                                continue tilesLoop;
                            }

                            Tile tile = (Tile) tileIterator.next();
                            int deviceId = tile.getDeviceId();
                            if (!project.containsDevice(deviceId)) {
                                if (tile.isOnline()) {
                                    tile.setOnline(false);
                                }
                            } else {
                                boolean isOnline = project.getDevice(deviceId).getStatus() == Status.ONLINE;
                                if (tile.isOnline() != isOnline) {
                                    tile.setOnline(isOnline);
                                }
                            }
                        }
                    }
                }
            }
        }

        if (-1 == projectId) {
            return ServerResponse.obtain(response.getMessageId(), ServerResponse.OK);
        } else {
            ServerResponse serverResponse = new GetDevicesResponse(response.getMessageId(), devices);
            serverResponse.setProjectId(projectId);
            return serverResponse;
        }
    }

}
