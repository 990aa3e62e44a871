/*
 * Connection kinds, each carrying the StringIds id of its display title, which getTitleResId
 * returns. WI_FI_BOARDS is a separate static list of board names and is not tied to any constant.
 */
package com.zenbefen.android.model.enums;

import com.zenbefen.android.StringIds;

public enum ConnectionType {

    ETHERNET(StringIds.connection_ethernet),
    WI_FI(StringIds.connection_wifi),
    USB(StringIds.connection_usb),
    GSM(StringIds.connection_gsm),
    BLUETOOTH(StringIds.connection_bluetooth),
    BLE(StringIds.connection_ble);

    public static final String[] WI_FI_BOARDS = new String[] {
            "ESP8266", "ESP32 Dev Board", "NodeMCU", "SparkFun Zenbefen Board", "SparkFun ESP8266 Thing",
            "Particle Photon"
    };

    final int titleResId;

    private ConnectionType(int titleResId) {
        this.titleResId = titleResId;
    }

    public int getTitleResId() {
        return titleResId;
    }

}
