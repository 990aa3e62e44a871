package com.zenbefen.android.util;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

/**
 * Names of Bluetooth devices as the pickers and settings screens show them.
 */
public final class DeviceNames {

    private DeviceNames() {
    }

    /**
     * The device's own name, or its MAC address when it reports none.
     */
    public static String getName(BluetoothDevice device) {
        String name = device.getName();
        return TextUtils.isEmpty(name) ? device.getAddress() : name;
    }

    /**
     * A name seen in the device's advertisement wins over the cached one from getName.
     */
    public static String getDisplayName(BluetoothDevice device, String dynamicName) {
        return TextUtils.isEmpty(dynamicName) ? getName(device) : dynamicName;
    }
}
