/*
 * Runs on the transport's executor and, while the transport is running, wakes every 10 seconds and
 * queues a ping action once more than 30 seconds have passed since the last one.
 */
package com.zenbefen.android.communication.socket;

import com.zenbefen.android.model.protocol.action.user.PingAction;

/**
 * A task that sends lightweight messages.
 *
 */
class PingTask implements Runnable {

    private SocketTransport transport;
    private long lastPingTime;

    PingTask(SocketTransport transport) {
        this.transport = transport;
        this.lastPingTime = System.currentTimeMillis();
    }

    @Override
    public void run() {
        while (transport.running) {
            long time = System.currentTimeMillis();
            // The comparison is strict, so with 10 s sleeps a ping usually goes out on the fourth
            // check, about 40 s after the previous one.
            if (time - lastPingTime > 30000L) {
                transport.postAction(PingAction.obtain());
                this.lastPingTime = time;
            }

            try {
                Thread.sleep(10000L);
            } catch (InterruptedException ignored) {
            }
        }

        transport = null;
    }
}
