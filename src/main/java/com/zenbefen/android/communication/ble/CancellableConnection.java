package com.zenbefen.android.communication.ble;

/**
 * shouldWait returns true once a packet is sent, until GATT reports a completed write.
 */
final class CancellableConnection extends BleWriter {

    private volatile boolean cancelled = false;

    CancellableConnection(DfRobotConnection connection, int queueSize, int chunkSize) {
        super(connection, queueSize, chunkSize);
    }

    @Override
    protected boolean shouldWait() {
        return cancelled;
    }

    @Override
    protected void onPacketSent() {
        cancelled = true;
    }

    void cancelFromGatt() {
        cancelled = false;
    }

}
