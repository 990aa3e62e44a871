/*
 * Wraps one BluetoothGatt connection to a known serial-style module and turns platform callbacks
 * into a small set of states for a single GattListener. After initAdapter, connectDevice reports
 * CONNECTING and opens the link. A connected callback reports CONNECTED and starts service
 * discovery, which picks the module type, enables notifications on its receive characteristic and
 * ends in APPROVED or FAILED. writeData and writeSecondaryData send data only after discovery has
 * found the matching characteristics. close releases the handle and the adapter, so initAdapter
 * must run again before the next connect.
 */
package com.zenbefen.android.communication.bluetooth.ble.connection.gatt;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.communication.bluetooth.profile.BluetoothModule;

import java.util.List;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class GattClient {

    /**
     * State codes passed to GattListener.onStateChanged; they are this class's own values, not
     * BluetoothProfile constants.
     */
    public static final int CONNECTING = 2;
    public static final int CONNECTED = 3;
    public static final int DISCONNECTED = 4;
    public static final int APPROVED = 6;
    public static final int FAILED = 7;

    static {
        AppLogger.getFactory().getLogger(GattClient.class);
    }

    /**
     * The standard Client Characteristic Configuration descriptor; writing the enable-notification
     * value to it asks the peripheral to send notifications.
     */
    private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private BluetoothAdapter adapter;

    //current peripheral device
    private BluetoothDevice device;
    //representation of connected gatt server
    private BluetoothGatt gatt;

    /**
     * Set during service discovery and not cleared by close, so a later connection still sees the
     * module from the last discovery.
     */
    private BluetoothModule deviceType;

    //write characteristic
    private BluetoothGattCharacteristic writeCharacteristic;
    //secondary characteristic for service
    private BluetoothGattCharacteristic secondaryCharacteristic;

    private GattListener listener;

    /**
     * Set on the first APPROVED state and never reset here, so the high-priority request is made
     * at most once per GattClient.
     */
    private boolean priorityRequested;

    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (listener != null) {
                listener.onCharacteristicChanged(characteristic);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                         int status) {
            if (listener != null) {
                listener.onCharacteristicRead(characteristic);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (listener != null) {
                listener.onCharacteristicWritten(characteristic);
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Other connection states are ignored.
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    updateState(CONNECTED);
                    // discover services
                    gatt.discoverServices();
                    break;
                case BluetoothProfile.STATE_DISCONNECTED:
                    updateState(DISCONNECTED);
                    break;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);

            boolean available = false;

            // When discovery does not succeed, no state is reported, so the listener's last state
            // stays CONNECTED.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                List<BluetoothGattService> services = gatt.getServices();
                // deviceType is reassigned for each service checked, so it ends up null when no
                // service matches; with no services at all it keeps its previous value.
                for (BluetoothGattService service : services) {
                    deviceType = BluetoothModule.findByService(service);
                    if (deviceType != null) {
                        writeCharacteristic = service.getCharacteristic(deviceType.getTxUuid());

                        BluetoothGattCharacteristic readCharacteristic = service.getCharacteristic(deviceType.getRxUuid());
                        if (readCharacteristic != null) {
                            // Notifications need both the local setting and the descriptor write;
                            // when the descriptor is missing, only the local setting is switched
                            // on.
                            gatt.setCharacteristicNotification(readCharacteristic, true);
                            BluetoothGattDescriptor descriptor = readCharacteristic.getDescriptor(CLIENT_CONFIG_UUID);
                            if (descriptor != null) {
                                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                gatt.writeDescriptor(descriptor);
                            }
                        }

                        if (deviceType.getAuxUuid() != null) {
                            secondaryCharacteristic = service.getCharacteristic(deviceType.getAuxUuid());
                            if (secondaryCharacteristic != null) {
                                secondaryCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                            }
                        }

                        if (writeCharacteristic != null) {
                            writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                        }

                        // Without its tx characteristic the service can carry no data.
                        available = writeCharacteristic != null;
                        break;
                    }
                }

                if (available) {
                    updateState(APPROVED);
                } else {
                    updateState(FAILED);
                }
            }
        }
    };

    private void requestHighPriority() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        if (gatt != null) {
            gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
        }
    }

    /**
     * Called both from connectDevice and from GATT callbacks, hence synchronized.
     */
    private synchronized void updateState(int newState) {
        if (newState == APPROVED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !priorityRequested) {
            requestHighPriority();
            priorityRequested = true;
        }

        if (listener != null) {
            listener.onStateChanged(newState);
        }
    }

    public void initAdapter(Context context) {
        //init ble adapter
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            adapter = bluetoothManager.getAdapter();
        }
    }

    /**
     * Returns without any state change if initAdapter has not run or close has cleared the
     * adapter. autoConnect is false, so the platform makes a direct connection attempt.
     */
    public void connectDevice(Context context, String deviceAddress) {
        if (adapter == null) {
            return;
        }

        updateState(CONNECTING);

        //connect gatt client
        device = adapter.getRemoteDevice(deviceAddress);
        gatt = device.connectGatt(context, false, gattCallback);
    }

    /**
     * gatt is left set so that reconnect can reuse it; only device is cleared.
     */
    public void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
        }
        device = null;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public BluetoothModule getDeviceType() {
        return deviceType;
    }

    public void reconnect() {
        if (gatt != null) {
            gatt.connect();
        }
    }

    /**
     * A NullPointerException from the platform close is logged and swallowed, so gatt and adapter
     * are still cleared afterwards.
     */
    public void close() {
        disconnect();

        if (gatt != null) {
            try {
                gatt.close();
            } catch (NullPointerException e) {
                AppLogger.logError("BLE", "gatt.close", e);
            }
        }
        gatt = null;

        adapter = null;
    }

    public void setListener(GattListener listener) {
        this.listener = listener;
    }

    /**
     * Returns false before discovery has found a write characteristic or after close; otherwise
     * returns whether the platform started the write.
     */
    public boolean writeData(byte[] message) {
        if (gatt == null || writeCharacteristic == null) {
            return false;
        }

        writeCharacteristic.setValue(message);
        return gatt.writeCharacteristic(writeCharacteristic);
    }

    /**
     * Does nothing when no secondary characteristic was found, and unlike writeData it reports no
     * result.
     */
    public void writeSecondaryData(byte[] message) {
        if (gatt == null || secondaryCharacteristic == null) {
            return;
        }

        secondaryCharacteristic.setValue(message);
        gatt.writeCharacteristic(secondaryCharacteristic);
    }

}
