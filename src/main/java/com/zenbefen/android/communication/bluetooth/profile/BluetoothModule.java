/*
 * Describes Bluetooth module profiles, each holding a service (uart) UUID, rx and tx UUIDs, an
 * optional aux UUID, a TransportType, and the chunk and queue sizes used with it. The shorter
 * constructors chain into the eight-argument one, filling in a null aux UUID and default sizes of
 * 20 and 40. findByService maps a discovered GATT service back to a BLE_RAW profile by comparing
 * UUID strings.
 */
package com.zenbefen.android.communication.bluetooth.profile;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattService;
import android.os.Build;
import android.text.TextUtils;

import java.util.UUID;

public enum BluetoothModule {

    NORDIC_UART("Arduino 101, nRF8001 BLE module, RedBearLab Blend Micro, ...",
            "6e400001-b5a3-f393-e0a9-e50e24dcca9e",
            "6e400003-b5a3-f393-e0a9-e50e24dcca9e",
            "6e400002-b5a3-f393-e0a9-e50e24dcca9e",
            TransportType.BLE_RAW,
            20,
            40),

    REDBEAR_UART("nRF51822, RedBearLab BLE Nano, RedBearLab BLE Mini, ...",
            "713d0000-503e-4c75-ba94-3148f18d941e",
            "713d0002-503e-4c75-ba94-3148f18d941e",
            "713d0003-503e-4c75-ba94-3148f18d941e",
            TransportType.BLE_RAW,
            20,
            40),

    SIMBLEE("Sparkfun Simblee, Lilypad Simblee, ...",
            "0000fe84-0000-1000-8000-00805f9b34fb",
            "2d30c082-f39f-4ce6-923f-3484ea480596",
            "2d30c083-f39f-4ce6-923f-3484ea480596",
            TransportType.BLE_RAW,
            20,
            40),

    /**
     * The only entry that passes an aux UUID, and it uses a chunk size of 16 instead of 20; its rx
     * and tx share one UUID.
     */
    DFROBOT_BLELink("BLE-Link, Bluno, ...",
            "0000dfb0-0000-1000-8000-00805f9b34fb",
            "0000dfb1-0000-1000-8000-00805f9b34fb",
            "0000dfb1-0000-1000-8000-00805f9b34fb",
            TransportType.BLE_RAW,
            "0000dfb2-0000-1000-8000-00805f9b34fb",
            16,
            40),

    MICRODUINO("Microduino, mCookie",
            "0000fff0-0000-1000-8000-00805f9b34fb",
            "0000fff6-0000-1000-8000-00805f9b34fb",
            "0000fff6-0000-1000-8000-00805f9b34fb",
            TransportType.BLE_RAW,
            20,
            40),

    HM10("HM-10",
            "0000ffe0-0000-1000-8000-00805f9b34fb",
            "0000ffe1-0000-1000-8000-00805f9b34fb",
            "0000ffe1-0000-1000-8000-00805f9b34fb",
            TransportType.BLE_RAW,
            20,
            40),

    RFDUINO("RFDuino BLE",
            "00002220-0000-1000-8000-00805f9b34fb",
            "00002221-0000-1000-8000-00805f9b34fb",
            "00002222-0000-1000-8000-00805f9b34fb",
            TransportType.BLE_RAW,
            20,
            40),

    /**
     * Because its type is BLE_LIGHTBLUEBIN, findByService never returns it; its queue size is 60.
     */
    LIGHTBLUE_BEAN("LightBlue Bean, Bean+",
            "a495ff10-c5b1-4b44-b512-1370f02d74de",
            "a495ff11-c5b1-4b44-b512-1370f02d74de",
            "a495ff11-c5b1-4b44-b512-1370f02d74de",
            TransportType.BLE_LIGHTBLUEBIN,
            20,
            60),

    /**
     * Uses the five-argument constructor, so all its UUIDs stay null and it gets chunk size 20 and
     * queue size 40.
     */
    HC05("HC-05, HC-06, ...",
            null, null, null, TransportType.BLUETOOTH_SERIAL);

    private final String deviceNames;
    /**
     * The UUID fields are not final because they are assigned only when the argument is non-null,
     * and a final field must be definitely assigned.
     */
    private UUID uartUuid;
    private UUID rxUuid;
    private UUID txUuid;
    private UUID auxUuid;
    private final TransportType type;
    private final int queueSize;
    /**
     * Filled from the constructor's packetSize argument.
     */
    private final int chunkSize;

    BluetoothModule(String name,
                    String uart,
                    String rx,
                    String tx,
                    TransportType type,
                    int packetSize,
                    int queueSize) {
        this(name, uart, rx, tx, type, null, packetSize, queueSize);
    }

    BluetoothModule(String name,
                    String uart,
                    String rx,
                    String tx,
                    TransportType type) {
        // Supplies 20 as packetSize and 40 as queueSize.
        this(name, uart, rx, tx, type, 20, 40);
    }

    BluetoothModule(String name,
                    String uart,
                    String rx,
                    String tx,
                    TransportType type,
                    String aux,
                    int packetSize,
                    int queueSize) {
        this.deviceNames = name;
        if (uart != null) {
            // UUID.fromString throws IllegalArgumentException on a malformed string, which would
            // make initialization of the whole enum fail.
            this.uartUuid = UUID.fromString(uart);
        }
        if (rx != null) {
            this.rxUuid = UUID.fromString(rx);
        }
        if (tx != null) {
            this.txUuid = UUID.fromString(tx);
        }
        if (aux != null) {
            this.auxUuid = UUID.fromString(aux);
        }
        this.type = type;
        this.chunkSize = packetSize;
        this.queueSize = queueSize;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static BluetoothModule findByService(BluetoothGattService service) {
        UUID uuid = service.getUuid();
        if (uuid == null) {
            return null;
        }
        String serviceUuid = uuid.toString();
        for (BluetoothModule bt : values()) {
            //skip non BLE_RAW
            if (bt.getType() != TransportType.BLE_RAW) {
                continue;
            }
            // The type check above also keeps this call away from the serial entry, whose uart
            // UUID is null.
            if (TextUtils.equals(serviceUuid, bt.getUartUuid().toString())) {
                return bt;
            }
        }
        return null;
    }

    public UUID getAuxUuid() {
        return auxUuid;
    }

    public UUID getRxUuid() {
        return rxUuid;
    }

    public UUID getTxUuid() {
        return txUuid;
    }

    public TransportType getType() {
        return type;
    }

    public UUID getUartUuid() {
        return uartUuid;
    }

    public int getQueueSize() {
        return queueSize;
    }

    public int getChunkSize() {
        return chunkSize;
    }

    @Override
    public String toString() {
        // Output is labelled BluetoothService and leaves out the aux UUID and the chunk and queue
        // sizes.
        return "BluetoothService{" +
                "devices='" + deviceNames + '\'' +
                ", uart='" + uartUuid + '\'' +
                ", rx='" + rxUuid + '\'' +
                ", tx='" + txUuid + '\'' +
                ", type=" + type +
                '}';
    }

}
