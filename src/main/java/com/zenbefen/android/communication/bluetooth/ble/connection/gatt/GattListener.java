/*
 * Receives the events GattClient passes on: notifications, reads, confirmed writes, and its own
 * state codes.
 */
package com.zenbefen.android.communication.bluetooth.ble.connection.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

public interface GattListener {

    void onCharacteristicChanged(BluetoothGattCharacteristic characteristic);

    void onCharacteristicRead(BluetoothGattCharacteristic characteristic);

    void onStateChanged(int state);

    void onCharacteristicWritten(BluetoothGattCharacteristic characteristic);

}
