/*
 * Implements a Runnable receive loop for a classic Bluetooth RFCOMM link. run resolves the device
 * from the address, connects a socket to the service UUID and hands it to the owning
 * BluetoothCommunicator. It then reads 5-byte headers and passes each to handleFrame, which reads
 * the body and forwards it to the communicator according to the message type. The communicator's
 * running flag controls the loop, and its listener receives transport errors. Unless setup fails
 * before the try block, run closes the streams and socket and calls onDisconnected on every exit.
 */
package com.zenbefen.android.communication.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.communication.dispatch.RateLimiter;
import com.zenbefen.android.communication.dispatch.ResponseCallback;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.util.ByteBufferUtil;
import com.zenbefen.android.util.StreamUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.UUID;

import javax.net.ssl.SSLException;

final class BluetoothReader implements Runnable {

    // Header: message type, message id and body length
    private static final int HEADER_LENGTH = 5;

    /**
     * Set to null at the end of run, so run cannot be repeated on the same instance.
     */
    private BluetoothCommunicator connection;

    /**
     * handleFrame consults it for every non-response frame, passing type and length; a refusal
     * calls onDisconnected instead of reading the body.
     */
    private final RateLimiter sequenceChecker;
    final private int transportId;
    /**
     * Copied from the communicator's getProjectId and getTargetId at construction; handleFrame
     * builds the target pair for hardware-style bodies from them.
     */
    final private int ownerId;
    final private int profileId;

    private final String address;
    private final UUID serviceUuid;

    /**
     * Assigned in run and replaced by the insecure socket if the secure connect fails; the closer
     * Runnable reads this field when it runs, so it closes whichever socket is current.
     */
    private BluetoothSocket socket;

    BluetoothReader(BluetoothCommunicator connection, String address, UUID serviceUUID) {
        this.sequenceChecker = new RateLimiter(Short.MAX_VALUE);
        this.connection = connection;
        this.transportId = connection.getTransportId();
        this.ownerId = connection.getProjectId();
        this.profileId = connection.getTargetId();
        this.address = address;
        this.serviceUuid = serviceUUID;
    }

    /**
     * Expects msgHeader flipped at the start of a 5-byte header and reads type, id and length in
     * that order. Response frames go to Response.obtain with id and length, and no body is read
     * here. For other types, readFully blocks until length bytes arrive or throws EOFException, an
     * IOException that run handles.
     */
    private void handleFrame(ByteBuffer msgHeader, DataInputStream in) throws IOException {
        short msgType = ByteBufferUtil.readUnsignedByte(msgHeader);
        int msgId = ByteBufferUtil.readUnsignedShort(msgHeader);
        int msgLength = ByteBufferUtil.readUnsignedShort(msgHeader);

        if (msgType == Action.RESPONSE) {
            Response resp = Response.obtain(msgId, msgLength);
            connection.onResponse(resp);
        } else if (sequenceChecker.allows(msgType, msgLength)) {
            byte[] data = new byte[msgLength];
            in.readFully(data);
            // Bodies are decoded with the platform default charset; types with no case fall to
            // default, so their body is consumed and dropped and the stream stays aligned on the
            // next header.
            switch (msgType) {
                case Action.LOGIN:
                case Action.PING:
                case Action.ZENBEFEN_INTERNAL:
                case Action.BLUETOOTH_LOGIN:
                    String body = new String(data);
                    connection.handleCommand(msgType, MessageBase.obtain(msgType, msgId, body));
                    break;
                case Action.SET_WIDGET_PROPERTY: {
                    // Prefixes the body with the owner and profile target pair; it is forwarded
                    // only if verify accepts it with the argument 4, otherwise the frame is
                    // dropped silently.
                    String hardBody = HardwareMessage.create(HardwareMessage.createTargetPair(ownerId, profileId), new String(data));
                    if (HardwareMessage.verify(hardBody, 4)) {
                        connection.handleCommand(msgType, MessageBase.obtain(msgType, msgId, hardBody));
                    }
                    break;
                }
                case Action.TWEET:
                case Action.EMAIL:
                case Action.PUSH_NOTIFICATION: {
                    // Same wrapping as above, forwarded with no verify check.
                    String hardBody = HardwareMessage.create(HardwareMessage.createTargetPair(ownerId, profileId), new String(data));
                    connection.handleCommand(msgType, MessageBase.obtain(msgType, msgId, hardBody));
                    break;
                }
                case Action.HARDWARE:
                case Action.SYNC: {
                    // Forwarded only when the one-argument verify accepts the wrapped body.
                    String hardBody = HardwareMessage.create(HardwareMessage.createTargetPair(ownerId, profileId), new String(data));
                    if (HardwareMessage.verify(hardBody)) {
                        connection.handleCommand(msgType, MessageBase.obtain(msgType, msgId, hardBody));
                    }
                    break;
                }
                default:
                    break;
            }
        } else {
            // Reached when the sequence checker refuses the frame; its body is not read.
            connection.onDisconnected();
        }
    }

    /**
     * Lets another thread close the socket, which makes later stream calls in run throw an
     * IOException and ends the loop through its catch and finally blocks.
     */
    Runnable createSocketCloser() {
        return new Runnable() {
            @Override
            public void run() {
                StreamUtils.closeSocket(socket);
            }
        };
    }

    @Override
    public void run() {
        ResponseCallback listener = connection.getListener();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter, error 3006 is reported and run returns before the try, so no
        // onDisconnected call follows.
        if (adapter == null) {
            listener.onTransportError(transportId, 2, 3006);
            return;
        }

        // The address is checked first because getRemoteDevice throws IllegalArgumentException for
        // a malformed one; an invalid address reports 3100.
        BluetoothDevice selectedDevice = BluetoothAdapter.checkBluetoothAddress(address)
                ? adapter.getRemoteDevice(address) : null;
        if (selectedDevice == null) {
            listener.onTransportError(transportId, 2, 3100);
            return;
        }

        InputStream in = null;
        DataInputStream reader = null;

        boolean isTimeoutException = false;
        boolean isReadFinished = false;

        try {
            // Tries a secure RFCOMM socket first; if connect fails, it closes that socket and
            // retries once with an insecure one, and a second connect failure propagates to the
            // IOException handler.
            socket = selectedDevice.createRfcommSocketToServiceRecord(serviceUuid);
            try {
                socket.connect();
            } catch (IOException e) {
                AppLogger.logError("BluetoothReader", "connect", e);
                // Fall back to an insecure RFCOMM socket
                StreamUtils.closeSocket(socket);
                try {
                    socket = selectedDevice.createInsecureRfcommSocketToServiceRecord(serviceUuid);
                } catch (Exception re) {
                    AppLogger.logError("BluetoothReader", "connect " + "reflexion", re);
                    // Rethrown so the outer handlers run: an IOException takes the IOException
                    // branch, and anything else is only logged.
                    throw re;
                }
                socket.connect();
            }

            connection.onSocketConnected(socket);
            in = socket.getInputStream();
            reader = new DataInputStream(in);
            byte[] headerBuffer = new byte[HEADER_LENGTH];
            ByteBuffer msgHeader = ByteBuffer.allocate(HEADER_LENGTH);
            int headerRead = 0;
            // Polls available() and sleeps 10 ms when empty, so the running flag is rechecked
            // instead of blocking in read; an interrupt during the sleep is ignored.
            while (connection.running) {
                if (reader.available() <= 0) {
                    try {
                        Thread.sleep(10L);
                    } catch (InterruptedException ignored) {
                    }
                    continue;
                }
                // A read may return only part of the header, so headerRead accumulates across
                // iterations; for example, reads of 3 and then 2 bytes complete the 5-byte header.
                final int numRead = reader.read(headerBuffer, headerRead, headerBuffer.length - headerRead);
                // End of stream leaves the loop normally, setting isReadFinished, which makes
                // finally report 3008 if the communicator is still running.
                if (numRead == -1) {
                    break;
                }
                headerRead += numRead;
                // Only a complete header is parsed: the buffer is cleared, filled and flipped so
                // handleFrame reads from position 0 to limit 5, then headerRead restarts at zero.
                if (headerRead == HEADER_LENGTH) {
                    ((Buffer) msgHeader).clear();
                    msgHeader.put(headerBuffer);
                    ((Buffer) msgHeader).flip();
                    handleFrame(msgHeader, reader);
                    headerRead = 0;
                }
            }
            isReadFinished = true;
        } catch (SSLException e) {
            e.printStackTrace();
            // SSLException is caught before its superclass IOException; the message text only
            // selects the log line, and 3006 is reported only while running.
            if (e.getMessage().contains("Broken pipe") ||
                    e.getMessage().contains("Connection timed out")) {
                AppLogger.logError("BluetoothReader", "BT Socket connection problem.", e);
            } else {
                AppLogger.logError("BluetoothReader", "Error working with reading ssl socket.", e);
            }
            if (connection.running) {
                listener.onTransportError(transportId, 2, 3006);
            }
        } catch (IOException ioe) {
            AppLogger.logError("BluetoothReader", "BT Socket reading exception.", ioe);
            // A timeout is only flagged here so finally reports 3007; other IO errors report 3006
            // at once if still running.
            if (ioe instanceof SocketTimeoutException) {
                isTimeoutException = true;
            } else if (connection.running) {
                listener.onTransportError(transportId, 2, 3006);
            }
        } catch (Exception e) {
            // Any other exception is logged without a transport error.
            AppLogger.logError("BluetoothReader", "BT Socket reading exception.", e);
        } finally {
            // Runs on every exit from the try: streams and socket are closed before the callbacks,
            // then onDisconnected is called and the communicator reference is dropped.
            StreamUtils.closeQuietly(in);
            StreamUtils.closeQuietly(reader);
            StreamUtils.closeSocket(socket);
            // The two flags are set on different exit paths, so at most one of 3008 and 3007 is
            // reported, and only while running.
            if (isReadFinished && connection.running) {
                listener.onTransportError(transportId, 2, 3008);
            }
            if (connection.running && isTimeoutException) {
                listener.onTransportError(transportId, 2, 3007);
            }
            this.connection.onDisconnected();
            this.connection = null;
        }
    }

}
