/*
 * Transport kinds a BluetoothModule profile can declare; findByService matches only BLE_RAW.
 */
package com.zenbefen.android.communication.bluetooth.profile;

public enum TransportType {
    BLE_RAW,
    BLE_LIGHTBLUEBIN,
    BLUETOOTH_SERIAL
}
