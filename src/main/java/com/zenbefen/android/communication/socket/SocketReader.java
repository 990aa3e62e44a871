/*
 * Opens the TLS socket to the server, runs the handshake, then reads framed responses until the
 * transport stops or the stream ends. Each frame starts with a 7-byte header: an unsigned byte
 * command, an unsigned short id, and an int that is either a body size or a status. handleFrame
 * decodes that header and passes the result to the transport's ResponseCallback as a response or a
 * message body. The handshake listener hands off to the transport, so the writer starts only after
 * TLS is up. However the loop ends, the finally block closes the stream and socket, stops the
 * transport without joining, and reports how reading ended unless a redirect is in progress.
 */
package com.zenbefen.android.communication.socket;

import android.net.TrafficStats;
import android.os.Build;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.communication.dispatch.RateLimiter;
import com.zenbefen.android.communication.dispatch.ResponseCallback;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.BinaryMessageBase;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ResponseWithProjectId;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.util.ByteBufferUtil;
import com.zenbefen.android.util.InflateUtils;
import com.zenbefen.android.util.StreamUtils;
import com.zenbefen.android.network.SslConfigFactory;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;

/**
 * Implementation of socket response handling.
 *
 */
final class SocketReader implements Runnable {

    static {
        AppLogger.getFactory().getLogger("SocketReader");
    }

    /**
     * Consulted for every non-response frame before its body is read; a frame it rejects stops the
     * transport instead of allocating the declared size.
     */
    private final RateLimiter rateLimiter = new RateLimiter(10 * 1024 * 1024);

    private final String host;
    private final String hostForSSL;
    private final int port;
    private SocketTransport transport;
    /**
     * Set by run on the reader thread; the close task closes it from another executor thread,
     * which makes a blocking read fail and ends the loop.
     */
    private SSLSocket socket;
    private final int transportId;

    SocketReader(SocketTransport transport, String host, String hostForSSL, int port) {
        this.transport = transport;
        this.transportId = transport.getTransportId();
        this.host = host;
        this.hostForSSL = hostForSSL;
        this.port = port;
    }

    /**
     * Expects the buffer positioned at the start of a 7-byte header and the input positioned right
     * after it, so body bytes are read straight from the stream. Responses carry no body except
     * the device-offline status, which is followed by an int project id; other commands have a
     * body whose length is the header's int.
     */
    private void handleFrame(ResponseCallback responseCallback, ByteBuffer buffer, DataInputStream input) throws IOException {
        short command = ByteBufferUtil.readUnsignedByte(buffer);
        int id = ByteBufferUtil.readUnsignedShort(buffer);
        int sizeOrHttpStatus = buffer.getInt();

        if (command == Action.RESPONSE) {
            // A response to the outstanding login id settles the connection: resetting the id to
            // -1 lets the writer send again, an OK status marks the transport connected so the
            // writer leaves its login loop, and any other status disconnects with a join.
            if (id == transport.pendingLoginId) {
                transport.pendingLoginId = -1;

                transport.connected = sizeOrHttpStatus == ServerResponse.OK;
                if (!transport.connected) {
                    transport.disconnect();
                }
            }

            if (sizeOrHttpStatus == ServerResponse.DEVICE_WENT_OFFLINE) {
                responseCallback.onResponse(transportId, ResponseWithProjectId.obtain(id, sizeOrHttpStatus, input.readInt()));
            } else {
                responseCallback.onResponse(transportId, Response.obtain(id, sizeOrHttpStatus));
            }
        } else if (rateLimiter.allows(command, sizeOrHttpStatus)) {
            // readFully blocks until the full declared size has arrived, or throws EOFException if
            // the stream ends first.
            byte[] data = new byte[sizeOrHttpStatus];
            input.readFully(data);

            // Id 0 is the id the writer gives its server-lookup request; when the body names the
            // host already in use, the writer stops waiting and moves on to login.
            if (id == 0) {
                //read geo server
                String geoServer = new String(data);
                if (transport.getHost().equals(geoServer)) {
                    transport.ready = true; //set ready state (so app can send login part now)
                }
            }

            // Binary commands carry compressed bodies that are inflated before dispatch; all other
            // bodies are decoded as text with the platform default charset.
            if (Action.isBinaryResponse(command)) {
                responseCallback.onResponseBody(transportId, new BinaryMessageBase(command, id, InflateUtils.inflate(data)));
            } else {
                responseCallback.onResponseBody(transportId, MessageBase.obtain(command, id, new String(data)));
            }
        } else {
            // A rejected frame's body stays unread in the stream; stopping clears running, so the
            // read loop exits after this frame.
            transport.stop(true);
        }
    }

    @Override
    public void run() {
        ResponseCallback responseCallback = transport.getResponder();
        SSLContext context;
        try {
            // Any failure while building the SSL context is reported as 1001, and the reader
            // returns without opening a socket.
            context = SslConfigFactory.instance.getSslContext(transport.getResources(), hostForSSL).sslContext;
        } catch (Exception e) {
            AppLogger.logError("SocketReader", "initContext", e);
            responseCallback.onTransportError(transportId, 0, 1001);
            return;
        }

        // set when a socket timeout has to be reported after the reader stopped
        boolean logAsError = false;
        // set when the read loop ended without an exception
        boolean readFinished = false;
        DataInputStream reader = null;

        // Tags traffic from this thread and socket so the platform's network usage accounting can
        // attribute it.
        TrafficStats.setThreadStatsTag(10000);
        try {
            socket = (SSLSocket) context.getSocketFactory().createSocket(host, port);
            TrafficStats.tagSocket(socket);

            // older platforms: enable all supported protocols
            if (Build.VERSION.SDK_INT < 21) {
                String[] protocols = context.getSupportedSSLParameters().getProtocols();
                socket.setEnabledProtocols(protocols);
            }

            socket.setUseClientMode(true);
            socket.setKeepAlive(true);
            socket.setTcpNoDelay(true); //disable nagle buffering

            // The listener hands the completed handshake to the transport, which starts the writer
            // and the ping task through its handler.
            socket.addHandshakeCompletedListener(new HandshakeCompletedListener() {
                @Override
                public void handshakeCompleted(HandshakeCompletedEvent event) {
                    transport.onHandshakeCompleted(event);
                }
            });

            // Blocks until TLS completes, or throws an SSLException, which is reported as 1002
            // below.
            socket.startHandshake();

            reader = new DataInputStream(socket.getInputStream());

            byte[] header = new byte[7];
            // The connected address is stored as the app's server address; InetAddress.toString
            // may put a host-name part before the slash.
            SocketAddress remoteAddress = socket.getRemoteSocketAddress();
            if (remoteAddress != null) {
                String remoteIpAddress = ((InetSocketAddress) remoteAddress).getAddress().toString();
                transport.setGeoServer(remoteIpAddress);
            }

            ByteBuffer byteBuffer = ByteBuffer.allocate(7);

            // n counts header bytes gathered so far. Because read may return fewer bytes than
            // requested, the header is assembled over several reads: for example, reads of 3 and
            // then 4 bytes give n=3, then n=7, then handleFrame runs and n returns to 0.
            int n = 0;
            while (transport.running && !socket.isClosed()) {
                int count = reader.read(header, n, header.length - n);
                if (count == -1) {
                    break;
                }
                n += count;

                // Once all 7 bytes are in, the header is copied into the reused buffer and
                // flipped, so decoding starts at position 0 with limit 7.
                if (n == header.length) {
                    ((Buffer) byteBuffer).clear();
                    byteBuffer.put(header);
                    ((Buffer) byteBuffer).flip();
                    handleFrame(responseCallback, byteBuffer, reader);
                    n = 0;
                }
            }
            // Reached when the stream ended, the socket closed or running was cleared; reported as
            // 1005 in the finally block.
            readFinished = true;
        } catch (SSLException e) {
            // TLS failures, handshake errors included, are reported as 1002.
            responseCallback.onTransportError(transportId, 0, 1002);
        } catch (IOException e) {
            //Permission denied
            String messageText = e.getMessage();
            // An IOException whose message mentions denied permission is reported as 2000, the
            // same code handleAction uses when the internet permission check fails.
            if (messageText != null && messageText.contains("Permission denied")) {
                responseCallback.onTransportError(transportId, 0, 2000);
            } else if (!transport.isRedirecting()) {
                if (e instanceof SocketTimeoutException) {
                    // A timeout is only flagged here and is reported as 1003 after cleanup.
                    logAsError = true;
                } else if (transport.running) {
                    // A stop closes the socket under the pending read: no read error then.
                    responseCallback.onTransportError(transportId, 0, 1002);
                }
            }
        } catch (Exception e) {
            AppLogger.logError("SocketReader", "run", e);
            if (!transport.isRedirecting()) {
                responseCallback.onTransportError(transportId, 0, 1002);
            }
        } finally {
            // Cleanup runs for every outcome once the try block is entered; stop(false) clears
            // running and the connect timeout without shutting down the executor this reader runs
            // on.
            StreamUtils.closeInputStream(reader);
            StreamUtils.closeSocket(socket);

            transport.stop(false);
            // Outside a redirect, a clean end of the read loop is reported as 1005 and a flagged
            // timeout as 1003; the other failures were already reported in the catch blocks.
            if (!transport.isRedirecting()) {
                if (readFinished) {
                    responseCallback.onTransportError(transportId, 0, 1005);
                } else if (logAsError) {
                    responseCallback.onTransportError(transportId, 0, 1003);
                }
            }
        }

        // The finished reader no longer refers to the transport; the close task still reaches the
        // socket field.
        transport = null;
    }

    /**
     * The transport runs this on the executor during shutdown, so a read blocked on the socket
     * fails and the reader can finish.
     */
    Runnable createCloseTask() {
        return new Runnable() {
            @Override
            public void run() {
                StreamUtils.closeSocket(socket);
            }
        };
    }
}
