/*
 * Connects to the board through the Bean library. connectTransport checks that the project has a
 * device of the expected board type, opens a Bean connection with the listener, and the listener's
 * onConnected calls start. Serial data is appended to a buffer and parsed by processAllReceived.
 * Disconnects and failures clear linkActive and report a status. closeTransport either drops the
 * connection or reconnects the same one, and sendBytes is called from the writer thread.
 */
package com.zenbefen.android.communication.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;

import standin.bean.Bean;
import standin.bean.BeanListener;
import standin.bean.DataChannel;
import standin.bean.DeviceInfo;

import org.apache.commons.lang3.ArrayUtils;

import java.nio.ByteBuffer;
import java.util.Iterator;

/**
 * LightBlue Bean transport over a Bean connection. Received chunks are reassembled in the
 * callback and parsed by processReceived.
 */
public class LightBlueBeanCommunication extends AbstractBleCommunication {

    public LightBlueBeanCommunication(int id, CommunicationService srv) {
        super(id, srv);
    }

    private Bean connection;
    private final BeanListener connectionCallback = new BeanListener() {

        // Recreated on connect and disconnect so no partial message survives into a new session.
        private ByteBuffer headerBuffer = ByteBuffer.allocate(5);
        private byte[] receiveBuffer = new byte[0];

        @Override
        public void onConnected() {
            headerBuffer = ByteBuffer.allocate(5);
            receiveBuffer = new byte[0];
            start();
        }

        @Override
        public void onSignalStrength(int value) {
        }

        @Override
        public void onConnectionFailed() {
            // The device list is requested only if the link had been active, and before the flag
            // is cleared. requestDevices itself does nothing once stopProcessing has cleared the
            // token.
            if (linkActive) {
                requestDevices();
            }
            linkActive = false;
            notifyStatus((short) 3003);
        }

        @Override
        public void onChannelData(DataChannel source, byte[] data) {

        }

        @Override
        public void onDeviceInfo(DeviceInfo info) {
        }

        @Override
        public void onSerialMessageReceived(byte[] data) {
            // Every complete message is parsed on arrival. A partial message stays buffered
            // until more data comes.
            this.receiveBuffer = processAllReceived(headerBuffer, ArrayUtils.addAll(this.receiveBuffer, data));
        }

        @Override
        public void onDisconnected() {
            if (linkActive) {
                requestDevices();
            }
            linkActive = false;
            headerBuffer = ByteBuffer.allocate(5);
            receiveBuffer = new byte[0];
            notifyStatus((short) 3003);
        }

    };

    /**
     * Returns true at the first device whose board type has the expected prefix. Devices with no
     * board type are skipped, and an empty device list gives false.
     */
    public static boolean hasLightBlueBean(Project project) {
        boolean hasBean = false;

        Iterator<Device> deviceIterator = project.getDevices().iterator();
        while (deviceIterator.hasNext()) {
            Device device = deviceIterator.next();
            String boardType = device.getBoardType();
            if (boardType == null) {
                continue;
            }
            if (boardType.startsWith("LightBlue Bean")) {
                hasBean = true;
                break;
            }
        }

        return hasBean;
    }

    /**
     * Works the same way, but only a device whose id equals beanId can match.
     */
    public static boolean hasLightBlueBeanWithId(Project project, int beanId) {
        boolean hasBean = false;

        Iterator<Device> deviceIterator = project.getDevices().iterator();
        while (deviceIterator.hasNext()) {
            Device device = deviceIterator.next();
            String boardType = device.getBoardType();
            if (device.getId() != beanId) {
                continue;
            }
            if (boardType == null) {
                continue;
            }
            if (boardType.startsWith("LightBlue Bean")) {
                hasBean = true;
                break;
            }
        }

        return hasBean;
    }

    @Override
    protected void connectTransport(Project project, String address) {
        if (!hasLightBlueBean(project)) {
            notifyStatus((short) 3005);
            return;
        }

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);

        // A new Bean is made for each connect. Success is reported later through the listener's
        // onConnected.
        connection = new Bean(device);
        connection.connect(service.getBaseContext(), connectionCallback);

        // This status is reported as soon as the connection is requested, before any callback
        // arrives.
        notifyStatus((short) 3001);
    }

    @Override
    protected void closeTransport(boolean release) {
        try {
            if (connection != null) {
                connection.disconnect();
            }
        } catch (NullPointerException e) {
            // ignored
        }

        clearQueues();

        if (release) {
            connection = null;
        } else if (connection != null) {
            connection.connect(service.getBaseContext(), connectionCallback);
        }
    }

    @Override
    protected void sendBytes(byte[] data) {
        // Read once into a local, because closeTransport may null the field while the writer
        // thread is sending.
        Bean connection = this.connection;
        if (connection == null) {
            return;
        }

        connection.sendSerialMessage(data);
    }

    @Override
    protected BleWriter createWriter() {
        return new LightBlueBeanWriter(this);
    }

    @Override
    public BluetoothDevice getBluetoothDevice() {
        Bean myConnection = this.connection;
        if (myConnection != null) {
            return myConnection.getDevice();
        }

        return null;
    }

    @Override
    protected int getRetryDelay() {
        // This gives a 7500 ms gap before the fallback login, and a keep-alive timeout 15 s after
        // start.
        return 15000;
    }

    @Override
    protected int getInitialDelay() {
        return 1000;
    }

}
