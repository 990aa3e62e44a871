/*
 * Runs on the transport's executor after the TLS handshake and writes queued actions to the socket
 * in three phases. An optional server lookup waits for the reader to set ready; a login phase
 * sends actions one at a time until the reader reports the login result; a steady phase sends each
 * queued action as it arrives. Each queued action gets the next id from a counter starting at 1,
 * is registered as pending, and is serialized with a 7-byte-header helper. An IOException stops
 * the transport without joining.
 */
package com.zenbefen.android.communication.socket;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.CommandHelper;
import com.zenbefen.android.model.protocol.action.user.GetServerAction;
import com.zenbefen.android.util.ServerUtil;
import com.zenbefen.android.util.StreamUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLSocket;

/**
 * Implementation of socket request handling.
 *
 */
final class SocketWriter implements Runnable {

    static {
        AppLogger.getFactory().getLogger("SocketWriter");
    }

    private final CommandHelper commandHelper;
    private final SocketTransport transport;
    private final SSLSocket socket;
    /**
     * Per-connection counter starting at 1, so it never issues the lookup request's id 0 or the
     * reader's no-login marker -1.
     */
    private final AtomicInteger idCounter;

    SocketWriter(SocketTransport transport, SSLSocket socket) {
        this.transport = transport;
        this.socket = socket;
        this.idCounter = new AtomicInteger(1);
        commandHelper = CommandHelper.get7BytesHeaderHelper();
    }

    /**
     * Blocks until an action is queued; an interrupt, such as shutdownNow during teardown, returns
     * without writing, and the caller's loop rechecks its flags.
     */
    private void writeAction(OutputStream output) throws IOException {
        ServerAction action;
        try {
            action = transport.actionQueue.take();
        } catch (InterruptedException e) {
            AppLogger.logError("SocketWriter", "checkAndSendAction", e);
            return;
        }

        action.setId(idCounter.getAndIncrement());
        // Registered before the bytes go out, so the action is already pending by the time any
        // reply to it can arrive.
        transport.addPending(action);

        output.write(commandHelper.getBytes(action));
    }

    private void writeLoginAction(OutputStream output) throws IOException {
        ServerAction action;
        try {
            action = transport.actionQueue.take();
        } catch (InterruptedException e) {
            AppLogger.logError("SocketWriter", "checkAndSendLoginAction", e);
            return;
        }

        action.setId(idCounter.getAndIncrement());

        short command = action.getActionId();
        // login-type actions reset the connected state; some of them wait for their response id
        if (command == Action.LOGIN
                || command == Action.SHARE_LOGIN
                || command == Action.REGISTER
                || command == Action.RESET_PASSWORD) {
            // Login and share login wait for their response id; register and reset password do
            // not, so the next queued action can follow at once while connected stays false.
            if (command != Action.REGISTER
                    && command != Action.RESET_PASSWORD) {
                transport.pendingLoginId = action.getId();
            }
            transport.connected = false;
        }

        transport.addPending(action);
        output.write(commandHelper.getBytes(action));
    }

    @Override
    public void run() {
        OutputStream output = null;
        try {
            output = socket.getOutputStream();

            String host = transport.getHost();
            // Only legacy-cloud and QA hosts get the lookup request: ready is cleared, the request
            // goes out with id 0, and the writer polls every 50 ms until the reader finds the
            // reply names the current host or the transport stops.
            if (ServerUtil.isLegacyCloudHost(host) || ServerUtil.isQaHost(host)) {
                transport.ready = false;
                ServerAction getAction = new GetServerAction(transport.getLogin(), transport.getAppName());
                getAction.setId(0);

                transport.addPending(getAction);
                output.write(commandHelper.getBytes(getAction));

                while (!transport.ready && transport.running) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        //ignore
                    }
                }
            }

            // Sends the next queued action only when no login response is awaited and polls every
            // 50 ms otherwise; take blocks while the queue is empty.
            while (!transport.connected && transport.running) {
                if (transport.pendingLoginId == -1) {
                    writeLoginAction(output);
                } else {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        //ignore
                    }
                }
            }

            // After login succeeds, each action is sent as soon as take returns; the loop ends
            // once a failed login or a stop clears the flags.
            while (transport.connected && transport.running) {
                writeAction(output);
            }
        } catch (IOException e) {
            // A write failure stops the transport without shutting down the executor this writer
            // runs on.
            transport.stop(false);
        } catch (Exception e) {
            //skip
        } finally {
            StreamUtils.closeOutputStream(output);
        }
    }

}
