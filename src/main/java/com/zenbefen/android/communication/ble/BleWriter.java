/*
 * Drains the owner's sendQueue on one thread and turns each entry into bytes for sendBytes. Each
 * server action taken gets a fresh message id and is registered as pending before encoding, so its
 * response can be matched; responses are encoded as they are. Messages longer than chunkSize go
 * out one chunk per loop pass, and each send is paced by minIntervalMs through shouldWait. The
 * loop ends once stop clears active.
 */
package com.zenbefen.android.communication.ble;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.CommandHelper;
import com.zenbefen.android.model.protocol.ServerResponse;

import java.util.concurrent.atomic.AtomicInteger;

class BleWriter implements Runnable {

    private AbstractBleCommunication owner;
    private final CommandHelper commandHelper;
    private final int minIntervalMs;
    private final int chunkSize;
    private volatile boolean active;

    private byte[] pendingBytes;
    private long lastSendTime;
    /**
     * Ids start at 1 for each writer, and a new writer is made on every start.
     */
    private AtomicInteger messageIdCounter = new AtomicInteger(1);
    /**
     * The position in pendingBytes of the next chunk.
     */
    private int offset = 0;

    BleWriter(AbstractBleCommunication owner, int minIntervalMs, int chunkSize) {
        AppLogger.getFactory().getLogger(BleWriter.class);
        this.lastSendTime = 0;
        this.minIntervalMs = minIntervalMs;
        this.chunkSize = chunkSize;
        this.owner = owner;
        this.active = true;
        this.commandHelper = CommandHelper.get5BytesWithoutTargetHeaderHelper();

    }

    void stop() {
        this.active = false;
    }

    @Override
    public void run() {
        while (active) {
            // Pacing: with minIntervalMs of 20, the loop yields and retries until 20 ms have
            // passed since the last send. A subclass returning false from shouldWait skips the
            // wait.
            if (System.currentTimeMillis() - lastSendTime < minIntervalMs) {
                if (shouldWait()) {
                    Thread.yield();
                    continue;
                }
            }

            if (pendingBytes == null) {
                Object toSend;
                try {
                    // Blocks until something is queued. An interrupt from executor shutdown
                    // returns to the loop check, which exits once active is false.
                    toSend = owner.sendQueue.take();

                } catch (InterruptedException e) {
                    continue;
                }

                byte[] bytes = null;
                if (toSend instanceof ServerAction) {
                    ServerAction serverAction = (ServerAction) toSend;

                    serverAction.setId(messageIdCounter.getAndIncrement());
                    owner.addPending(serverAction);

                    bytes = commandHelper.getBytes(serverAction);
                } else if (toSend instanceof ServerResponse) {
                    ServerResponse response = (ServerResponse) toSend;
                    bytes = this.commandHelper.getBytes(response);
                }

                pendingBytes = bytes;
            }

            if (pendingBytes != null) {
                onPacketSent();

                // Example with a chunk size of 20 and 45 bytes: three passes send 20, 20 and 5
                // bytes, each paced. After the last chunk, offset resets to 0.
                if (pendingBytes.length > chunkSize) {

                    int dl = Math.min(pendingBytes.length - offset, chunkSize);
                    byte[] data = new byte[dl];

                    System.arraycopy(pendingBytes, offset, data, 0, dl);

                    offset += dl;

                    if (offset >= pendingBytes.length) {
                        pendingBytes = null;
                        offset = 0;
                    }

                    owner.sendBytes(data);


                } else {
                    owner.sendBytes(pendingBytes);
                    pendingBytes = null;
                }

                lastSendTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * A hook for subclasses to turn off pacing.
     */
    protected boolean shouldWait() {
        return true;
    }

    /**
     * A hook called before each send, whether a whole message or a chunk.
     */
    protected void onPacketSent() {

    }

}
