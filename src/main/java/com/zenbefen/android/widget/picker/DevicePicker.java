/*
 * Wheel adapter of Bluetooth devices whose labels come from DeviceNameMap, a formatter that
 * remembers a dynamic name per device address. updateDevice stores the name first and only then
 * replaces or appends the device, so the name is in place before the item changes.
 */
package com.zenbefen.android.widget.picker;

import android.bluetooth.BluetoothDevice;

import com.zenbefen.android.util.DeviceNames;
import com.zenbefen.android.widget.wheel.WheelAdapter;

import org.apache.commons.collections.FastHashMap;

public final class DevicePicker extends WheelAdapter<BluetoothDevice> {

    public DevicePicker() {
        super(new DeviceNameMap());
    }

    public void updateDevice(BluetoothDevice device, String dynamicName) {
        // The cast holds because the constructor always passes a DeviceNameMap as the formatter.
        DeviceNameMap devicesNameMap = (DeviceNameMap) getFormatter();

        devicesNameMap.putName(device.getAddress(), dynamicName);

        int index = indexOfItem(device);
        if (index >= 0) {
            replaceItem(device, index);
        } else {
            addItem(device);
        }
    }

    private static final class DeviceNameMap implements ItemFormatter<BluetoothDevice> {

        private final FastHashMap deviceNames = new FastHashMap();

        @Override
        public String format(BluetoothDevice device) {
            return DeviceNames.getDisplayName(device, (String) deviceNames.get(device.getAddress()));
        }

        public void putName(String address, String name) {
            deviceNames.put(address, name);
        }

    }

}
