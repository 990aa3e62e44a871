package com.zenbefen.android.model.widget;

import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.ServerAction;

import java.util.List;

/**
 * Widget bound to device ids. Removal callbacks take the project id and a list for server
 * actions.
 */
public interface DeviceConnectedWidget {

    boolean isDeviceConnected(int deviceId);

    boolean isDeviceRemovalAllowed();

    void onDeviceRemoved(int deviceId, int projectId, List<ServerAction> actions);

    void removeNotExistingDevices(List<Device> devices, int projectId, List<ServerAction> actions);

}
