/*
 * Paces and chunks writes using the module's queue-size and chunk-size values.
 */
package com.zenbefen.android.communication.ble;

import com.zenbefen.android.communication.bluetooth.profile.BluetoothModule;

final class LightBlueBeanWriter extends BleWriter {

    LightBlueBeanWriter(LightBlueBeanCommunication owner) {
        super(owner, BluetoothModule.LIGHTBLUE_BEAN.getQueueSize(), BluetoothModule.LIGHTBLUE_BEAN.getChunkSize());
    }

}
