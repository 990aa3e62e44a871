/*
 * Merges the server's device list for one project into the cached project. It drops devices the
 * server no longer lists, updates the rest in place and appends new ones. It then overrides the
 * status of the device behind a local BLE or Bluetooth link, and stores every device token in app
 * preferences. Device selector widgets pointing at a device without a token are moved to a device
 * that has one, and the server is told. Device tile widgets get new online flags. Widgets that
 * changed are named in a broadcast. Every step after the parse works on the project's own device
 * list, so callers holding that list see the merged state.
 */
package com.zenbefen.android.communication.handlers;

import android.content.Intent;

import com.zenbefen.android.AppPreferences;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.dispatch.ActionProcessor;
import com.zenbefen.android.communication.ble.AbstractBleCommunication;
import com.zenbefen.android.communication.bluetooth.BluetoothCommunicator;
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
import com.google.gson.reflect.TypeToken;

import org.apache.commons.lang3.ArrayUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

public class GetDevicesHandler extends ResponseHandlerFactory.ResponseHandler {

    /**
     * Scans in list order and returns the first device that has a non-null token and whose id is
     * among deviceIds, or null. Example: devices [id 3 with no token, id 5 with a token] and ids
     * {3, 5} give device 5.
     */
    private static Device findDeviceWithToken(ArrayList<Device> devices, int[] deviceIds) {
        for (Device device : devices) {
            if (device.getToken() != null && ArrayUtils.contains(deviceIds, device.getId())) {
                return device;
            }
        }
        return null;
    }

    @Override
    public ServerResponse handleBody(ResponseWithBody response, ServerAction action, CommunicationService service) {
        // An empty body parses to null. That skips the merge, but the status, token and widget
        // steps below still run on the cached list.
        Type devicesType = new TypeToken<ArrayList<Device>>() {}.getType();
        ArrayList<Device> newDevices = GsonFactory.getGson().fromJson(response.getBodyAsString(), devicesType);

        // -1 marks an action that is not a GetDevicesAction. At 310 it picks the plain OK reply.
        int projectId = -1;
        if (action instanceof GetDevicesAction) {
            GetDevicesAction getDevicesAction = (GetDevicesAction) action;
            projectId = getDevicesAction.getProjectId();

            UserProfile profile = UserProfile.INSTANCE;
            // With an unknown project nothing is changed, but a GetDevicesResponse with the parsed
            // list is still returned.
            Project project = profile.getProjectById(projectId);
            if (project != null) {
                ArrayList<Device> cachedDevices = project.getDevices();

                if (newDevices != null) {
                    // The explicit iterator lets it.remove drop cached entries during the loop
                    // without a ConcurrentModificationException.
                    Iterator<Device> it = cachedDevices.iterator();
                    while (it.hasNext()) {
                        Device cached = it.next();
                        Device newDevice = Device.find(newDevices, cached.getId());
                        if (newDevice == null) {
                            /* device is no longer on the server, drop it */
                            it.remove();
                            continue;
                        }

                        // Fields are copied onto the cached object, not replaced, so widgets and
                        // other holders of this Device instance stay current.
                        cached.setName(newDevice.getName());
                        cached.setBoardType(newDevice.getBoardType());
                        cached.setToken(newDevice.getToken());
                        cached.setVendor(newDevice.getVendor());
                        cached.setStatus(newDevice.getStatus());
                        cached.setDisconnectTime(newDevice.getDisconnectTime());
                        cached.setConnectTime(newDevice.getConnectTime());
                        cached.setDataReceivedAt(newDevice.getDataReceivedAt());

                        // Hardware info is overwritten only when the server sent some. It is
                        // copied into an existing object, or the server's object is adopted when
                        // none was cached.
                        if (newDevice.getHardwareInfo() != null) {
                            if (cached.getHardwareInfo() == null) {
                                cached.setHardwareInfo(newDevice.getHardwareInfo());
                            } else {
                                cached.getHardwareInfo().copy(newDevice.getHardwareInfo());
                            }
                        }

                        newDevices.remove(newDevice);
                        // The matched server object is now discarded. Clearing its reference
                        // leaves a hardware info object adopted at 201 held only by the cached
                        // device.
                        newDevice.setHardwareInfo(null);
                    }
                    cachedDevices.addAll(newDevices);
                }

                // This runs over the merged list, so appended devices get their product fields
                // too, as do all devices when the server list was null.
                for (Device device : cachedDevices) {
                    profile.updateDeviceProductFields(device);
                }

                // For a local BLE or classic Bluetooth link, the device it targets is set online
                // when the link is running or connected. Only a device the server reports as
                // OFFLINE is touched, and one marked ONLINE is never downgraded here.
                ActionProcessor transport = service.getTransport(projectId);
                if (transport instanceof AbstractBleCommunication) {
                    AbstractBleCommunication bleCommunication = (AbstractBleCommunication) transport;
                    int targetDeviceId = bleCommunication.getTargetPin();
                    for (Device device : cachedDevices) {
                        if (device.getId() == targetDeviceId) {
                            if (device.getStatus() == Status.OFFLINE) {
                                device.setStatus(bleCommunication.isRunning() ? Status.ONLINE : Status.OFFLINE);
                            }
                            break;
                        }
                    }
                } else if (transport instanceof BluetoothCommunicator) {
                    BluetoothCommunicator bluetoothCommunicator = (BluetoothCommunicator) transport;
                    int targetDeviceId = bluetoothCommunicator.getTargetId();
                    for (Device device : cachedDevices) {
                        if (device.getId() == targetDeviceId) {
                            if (device.getStatus() == Status.OFFLINE) {
                                device.setStatus(bluetoothCommunicator.isConnected() ? Status.ONLINE : Status.OFFLINE);
                            }
                            break;
                        }
                    }
                }

                //store device tokens and note whether any device has none
                AppPreferences appPreferences = service.app.storage;
                // hasDeviceWithoutToken becomes true once any cached device has a null token and
                // then stays true. Every token, null included, is stored per device.
                boolean hasDeviceWithoutToken = false;
                for (Device device : cachedDevices) {
                    String token = device.getToken();
                    hasDeviceWithoutToken = hasDeviceWithoutToken == true ? true : token == null;
                    // Tokens are keyed by project id and device id, so a later null token
                    // overwrites an earlier stored value.
                    appPreferences.setDeviceToken(project.getId(), device.getId(), token);
                }

                //update DeviceSelector widgets
                int idsToUpdate[] = new int[0];
                // Runs only when some device lacks a token and the server sent a list. Candidates
                // come from all devices of the project after the merge. A selector with no
                // selection is skipped.
                if (hasDeviceWithoutToken && newDevices != null) {
                    // Each selector whose selected device is in the project but has no token is
                    // switched to the first token-bearing device among its own device ids. The
                    // server is sent a DeviceSelectorUpdateAction, and the widget is queued for
                    // redraw.
                    Widget[] hwdDeviceSelector = project.getWidgetsByType(WidgetType.DEVICE_SELECTOR);
                    for (Widget widget : hwdDeviceSelector) {
                        DeviceSelector deviceSelector = (DeviceSelector) widget;

                        int selectedDeviceId = deviceSelector.getSelectedDeviceId();
                        if (selectedDeviceId == -1) {
                            continue;
                        }
                        // A selected id that no longer exists in the project is left as it is.
                        if (project.containsDevice(selectedDeviceId) && project.getDevice(selectedDeviceId).getToken() == null) {
                            Device device = findDeviceWithToken(cachedDevices, deviceSelector.getDeviceIds());
                            if (device != null) {
                                // The value passed on is the device id of the chosen device.
                                int nextDeviceIndex = device.getId();
                                deviceSelector.setSelectedDeviceId(nextDeviceIndex);
                                service.sendServerAction(new DeviceSelectorUpdateAction(projectId, deviceSelector.getId(), nextDeviceIndex));
                                idsToUpdate = ArrayUtils.add(idsToUpdate, widget.getId());
                            }
                        }
                    }
                }

                //update tile widgets (device dependent)
                Widget[] hwdTiles = project.getWidgetsByType(WidgetType.DEVICE_TILES);
                // Each tile is checked on its own, and ArrayUtils.add appends without removing
                // duplicates. A widget with several changed tiles is therefore listed several
                // times.
                for (Widget widget : hwdTiles) {
                    DeviceTiles hardwareTiles = (DeviceTiles) widget;
                    for (Tile tile : hardwareTiles.getTiles()) {
                        int deviceId = tile.getDeviceId();
                        if (!project.containsDevice(deviceId)) {
                            if (tile.isOnline()) {
                                tile.setOnline(false);
                            }
                            // A tile whose device is gone queues its widget on every run, even
                            // when it was already offline.
                            idsToUpdate = ArrayUtils.add(idsToUpdate, widget.getId());
                            continue;
                        }

                        Device device = project.getDevice(deviceId);
                        boolean online = device.getStatus() == Status.ONLINE;
                        if (tile.isOnline() != online) {
                            tile.setOnline(online);
                            idsToUpdate = ArrayUtils.add(idsToUpdate, widget.getId());
                        }
                    }
                }
                // The broadcast goes out only when at least one widget changed. It carries the
                // project id under "id" and the int array under "widgetsIds".
                if (idsToUpdate.length > 0) {
                    Intent intent = new Intent("com.zenbefen.android.UPDATE_WIDGETS_BY_IDS");
                    intent.putExtra("id", projectId);
                    intent.putExtra("widgetsIds", idsToUpdate);
                    service.sendBroadcast(intent);
                }
            }
        }

        // This covers only actions that are not GetDevicesAction. A GetDevicesAction for an
        // unknown project still reaches 314.
        if (-1 == projectId) {
            return ServerResponse.obtain(response.getMessageId(), ServerResponse.OK);
        }

        GetDevicesResponse getDevicesResponse = new GetDevicesResponse(response.getMessageId(), newDevices);
        getDevicesResponse.setProjectId(projectId);
        return getDevicesResponse;
    }

}
