/*
 * Runs a serial-style link to a BLE module through a GattClient. connectTransport initialises the
 * client once, registers the packet assembler and opens the GATT connection. GATT events come back
 * through one dispatcher that passes them on to every registered listener. The inner assembler
 * reacts to those events: notifications feed the inherited packet parser, state changes drive
 * reconnect, close and start, and write confirmations release the writer's wait. The initialized
 * flag links both ends, because a full close drops the client's adapter and the next connect must
 * set it up again.
 */
package com.zenbefen.android.communication.ble;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.bluetooth.ble.connection.gatt.GattClient;
import com.zenbefen.android.communication.bluetooth.ble.connection.gatt.GattListener;
import com.zenbefen.android.communication.bluetooth.profile.BluetoothModule;
import com.zenbefen.android.model.Project;

import org.apache.commons.lang3.ArrayUtils;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * BLE communications handler built on top of a GATT client.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class DfRobotConnection extends AbstractBleCommunication {

    private final PacketAssembler packetAssembler = new PacketAssembler();

    /**
     * Backed by a concurrent map, so listeners can be added or removed while a callback is
     * iterating; as a set, adding the assembler again on each connectTransport keeps a single
     * entry.
     */
    private Set<GattListener> gattListeners = Collections.newSetFromMap(new ConcurrentHashMap<GattListener, Boolean>());
    /**
     * The only listener handed to gattClient; each callback is passed on, in turn, to every
     * listener in gattListeners.
     */
    private final GattListener gattListenerDispatcher = new GattListener() {
        @Override
        public void onCharacteristicRead(BluetoothGattCharacteristic characteristic) {
            for (GattListener listener : gattListeners) {
                listener.onCharacteristicRead(characteristic);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
            for (GattListener listener : gattListeners) {
                listener.onCharacteristicChanged(characteristic);
            }
        }

        @Override
        public void onStateChanged(int state) {
            for (GattListener listener : gattListeners) {
                listener.onStateChanged(state);
            }
        }

        @Override
        public void onCharacteristicWritten(BluetoothGattCharacteristic characteristic) {
            for (GattListener listener : gattListeners) {
                listener.onCharacteristicWritten(characteristic);
            }
        }
    };

    private GattClient gattClient = new GattClient();

    /**
     * True once initAdapter and setListener have run. A full close clears it, because
     * GattClient.close drops the adapter and connectDevice does nothing without one.
     */
    private boolean initialized;

    public DfRobotConnection(int transportId, CommunicationService service) {
        super(transportId, service);
    }

    public void addGattListener(GattListener gattListener) {
        gattListeners.add(gattListener);
    }

    public void removeGattListener(GattListener gattListener) {
        gattListeners.remove(gattListener);
    }

    @Override
    protected void connectTransport(Project project, String address) {
        if (!initialized) {
            gattClient.initAdapter(service);
            gattClient.setListener(gattListenerDispatcher);

            initialized = true;
        }

        loggedIn = false;
        linkActive = false;

        // getDeviceType reports the module found by an earlier service discovery, so it is null on
        // a first connection and this block is skipped. The writes also do nothing unless a gatt
        // handle and a secondary characteristic are still held from that earlier connection.
        if (gattClient.getDeviceType() == BluetoothModule.DFROBOT_BLELink) {
            //setting baud rate
            gattClient.writeSecondaryData("AT\r\n".getBytes());
            gattClient.writeSecondaryData("AT+PASSWORD=".getBytes());
            gattClient.writeSecondaryData("DFRobot\r\n".getBytes());
            gattClient.writeSecondaryData("AT+CURRUART=".getBytes());
            gattClient.writeSecondaryData("115200\r\n".getBytes());
        }

        addGattListener(packetAssembler);
        gattClient.connectDevice(service, address);
    }

    @Override
    protected void closeTransport(boolean disconnect) {
        clearQueues();

        linkActive = false;
        // A full close detaches the assembler and releases the GATT client; otherwise the same
        // GATT handle is asked to connect again.
        if (disconnect) {
            initialized = false;

            removeGattListener(packetAssembler);
            gattClient.close();
        } else {
            gattClient.reconnect();
        }
    }

    @Override
    protected void sendBytes(byte[] data) {
        if (gattClient != null) {
            gattClient.writeData(data);
        }
    }

    @Override
    protected BleWriter createWriter() {
        BluetoothModule moduleType = gattClient.getDeviceType();

        // The module type stays null until service discovery has matched a known module; until
        // then the writer uses a queue of 40 and chunks of 20 bytes.
        final int queueSize = moduleType == null ? 40 : moduleType.getQueueSize();
        final int chunkSize = moduleType == null ? 20 : moduleType.getChunkSize();

        return new CancellableConnection(this, queueSize, chunkSize);
    }

    @Override
    public BluetoothDevice getBluetoothDevice() {
        return gattClient.getDevice();
    }

    /**
     * Holds the receive state: a 5-byte header buffer and any bytes not yet parsed. Both are reset
     * on every connect and disconnect, so a stale partial message is never joined to new data.
     */
    private final class PacketAssembler implements GattListener {

        private ByteBuffer header = ByteBuffer.allocate(5);
        private byte[] buffer = new byte[0];

        @Override
        public void onCharacteristicRead(BluetoothGattCharacteristic characteristic) {

        }

        @Override
        public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
            // Fragments shorter than the 5-byte header wait for more data. For example, 3 bytes
            // then 4 bytes leave 7 buffered, and the first 5 become the header. Every complete
            // message is parsed; a partial one stays buffered for the next notification.
            buffer = processAllReceived(header, ArrayUtils.addAll(buffer, characteristic.getValue()));
        }

        @Override
        @SuppressLint("SwitchIntDef")
        public void onStateChanged(int state) {
            switch (state) {
                case GattClient.DISCONNECTED: {
                    // If the link was active, a drop requests devices and then reconnects the same
                    // handle; if it was not, the drop becomes a full close. The argument is
                    // evaluated before closeTransport clears linkActive.
                    if (linkActive) {
                        requestDevices();
                    }
                    closeTransport(!linkActive);

                    //resetting the buffer
                    header = ByteBuffer.allocate(5);
                    buffer = new byte[0];
                    break;
                }
                case GattClient.CONNECTING: {
                    // status reported while the connection is being established
                    notifyStatus((short) 3001);
                    break;
                }
                case GattClient.CONNECTED: {
                    //resetting the buffer
                    header = ByteBuffer.allocate(5);
                    buffer = new byte[0];
                    break;
                }
                // APPROVED arrives only after discovery found a write characteristic, so the
                // inherited start runs with a writable channel.
                case GattClient.APPROVED: {
                    start();
                    break;
                }
                case GattClient.FAILED: {
                    notifyStatus((short) 3005);
                    // A failed discovery ends in a full close, which also re-arms initialisation
                    // for the next connect.
                    closeTransport(true);
                    break;
                }
            }
        }

        /**
         * Each confirmed write clears the writer's wait flag so the writer can send its next
         * packet; the cast relies on writer being the CancellableConnection returned by
         * createWriter.
         */
        @Override
        public void onCharacteristicWritten(BluetoothGattCharacteristic characteristic) {
            ((CancellableConnection) writer).cancelFromGatt();
        }
    }

}
