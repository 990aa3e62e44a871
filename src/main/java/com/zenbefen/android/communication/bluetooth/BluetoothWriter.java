/*
 * Sends everything on the communicator's actionQueue over the connected socket until running turns
 * false or an exception ends the loop. Each ServerAction takes the next id from this writer's
 * counter and is registered as pending before encoding, so onResponse can match the reply by id;
 * ServerResponse objects keep their own id. However the loop ends, the stream is closed and
 * onDisconnected runs, which may schedule a reconnect.
 */
package com.zenbefen.android.communication.bluetooth;

import android.bluetooth.BluetoothSocket;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.CommandHelper;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.util.StreamUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

final class BluetoothWriter implements Runnable {

    /**
     * Starts at 1 for every connection, since onSocketConnected creates a new writer each time.
     */
    private final AtomicInteger messageIdCounter;

    private final BluetoothSocket socket;

    private final BluetoothCommunicator communicator;
    private final CommandHelper commandHelper;

    BluetoothWriter(BluetoothCommunicator communicator, BluetoothSocket socket) {
        this.communicator = communicator;
        this.socket = socket;
        messageIdCounter = new AtomicInteger(1);
        commandHelper = CommandHelper.get5BytesWithoutTargetHeaderHelper();
    }

    @Override
    public void run() {
        OutputStream out = null;
        try {
            try {
                out = socket.getOutputStream();
            } catch (IOException ioe) {
                AppLogger.logError("BluetoothWriter", "Error getting output stream for ssl socket.", ioe);
                return;
            }

            // running is checked only between messages; a take() blocked on an empty queue ends
            // through an interrupt, such as shutdownNow in stopWorkers, and the loop then checks
            // again.
            while (communicator.running) {
                byte[] cmd = null;
                Object object;
                try {
                    object = communicator.actionQueue.take();
                } catch (InterruptedException ignored) {
                    continue;
                }

                if (object instanceof ServerAction) {
                    ServerAction action = (ServerAction) object;
                    action.setId(messageIdCounter.getAndIncrement());
                    communicator.addPending(action);
                    cmd = commandHelper.getBytes(action);
                } else if (object instanceof ServerResponse) {
                    ServerResponse response = (ServerResponse) object;
                    cmd = commandHelper.getBytes(response);
                }

                // Objects of neither type leave cmd null and are skipped.
                if (cmd != null) {
                    out.write(cmd);
                }
            }
        } catch (IOException e) {
            AppLogger.logError("BluetoothWriter", "Error getting output stream for ssl socket.", e);
        } catch (Exception e) {
            AppLogger.logError("BluetoothWriter", "Error writing socket.", e);
        } finally {
            StreamUtils.closeQuietly(out);
            communicator.onDisconnected();
        }
    }

}
