/*
 * Posted with a delay when a connection starts; if the transport is still not connected when it
 * runs, it stops processing and reports transport error 1001.
 */
package com.zenbefen.android.communication.socket;

/**
 * A task that detects if connection timeout occurs.
 *
 */
class ConnectTimeoutTask implements Runnable {

    private SocketTransport transport;

    ConnectTimeoutTask(SocketTransport transport) {
        this.transport = transport;
    }

    @Override
    public void run() {
        if (transport != null && !transport.connected) {
            transport.stopProcessing();
            transport.getResponder().onTransportError(transport.getTransportId(), 0, 1001);
        }

        transport = null;
    }
}
