package com.zenbefen.android.jobs;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import cc.zenbefen.appexport.AppHost;

/**
 * The board at the other end of a classic Bluetooth serial link: Robolectric's RFCOMM socket,
 * read and written as the board does, in the app's 5-byte framing (command, message id, body
 * length or status code, then the body).
 */
public final class SerialBoard {

    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /** A frame the app sent. */
    public static final class Frame {
        public final int command;
        public final int id;
        public final String body;

        Frame(int command, int id, String body) {
            this.command = command;
            this.id = id;
            this.body = body;
        }

        @Override
        public String toString() {
            return command + "#" + id + ":" + body.replace('\0', '|');
        }
    }

    private final InputStream fromApp;
    private final OutputStream toApp;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    public final List<Frame> received = new ArrayList<>();

    private SerialBoard(ShadowBluetoothSocket socket) {
        this.fromApp = socket.getOutputStreamSink();
        this.toApp = socket.getInputStreamFeeder();
    }

    /**
     * The socket of the board with this address. Robolectric hands every RFCOMM connection the
     * same socket.
     */
    public static SerialBoard at(String address) throws IOException {
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
                .createRfcommSocketToServiceRecord(SERIAL_PORT);
        return new SerialBoard(shadowOf(socket));
    }

    /**
     * Runs the app (its clock too) until it has sent a frame with this command, and this body
     * unless it is null, and returns it.
     */
    public Frame next(AppHost host, int command, String body) throws IOException {
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            host.idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            readAvailable();
            for (Frame frame : received) {
                if (frame.command == command && (body == null || body.equals(frame.body))) {
                    received.remove(frame);
                    return frame;
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("the app sent no frame " + command + " " + body + "; it sent " + received);
        return null;
    }

    /** The frames the app has sent since the last look. */
    public List<Frame> drain() throws IOException {
        readAvailable();
        List<Frame> frames = new ArrayList<>(received);
        received.clear();
        return frames;
    }

    /** Answers a frame with a status code, as a board does. */
    public void reply(int id, int status) throws IOException {
        ByteBuffer frame = ByteBuffer.allocate(5);
        frame.put((byte) 0).putShort((short) id).putShort((short) status);
        toApp.write(frame.array());
        toApp.flush();
    }

    /** Sends the app a frame with a body. */
    public void send(int command, int id, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ByteBuffer frame = ByteBuffer.allocate(5 + bytes.length);
        frame.put((byte) command).putShort((short) id).putShort((short) bytes.length).put(bytes);
        toApp.write(frame.array());
        toApp.flush();
    }

    private void readAvailable() throws IOException {
        int available = fromApp.available();
        if (available > 0) {
            byte[] bytes = new byte[available];
            int read = fromApp.read(bytes);
            pending.write(bytes, 0, read);
        }
        byte[] all = pending.toByteArray();
        int offset = 0;
        while (all.length - offset >= 5) {
            ByteBuffer header = ByteBuffer.wrap(all, offset, 5);
            int command = header.get() & 0xFF;
            int id = header.getShort() & 0xFFFF;
            int length = header.getShort() & 0xFFFF;
            // A status frame carries its code in place of the length, and no body.
            int bodyLength = command == 0 ? 0 : length;
            if (all.length - offset < 5 + bodyLength) {
                break;
            }
            String body = command == 0 ? String.valueOf(length)
                    : new String(all, offset + 5, bodyLength, StandardCharsets.UTF_8);
            received.add(new Frame(command, id, body));
            offset += 5 + bodyLength;
        }
        pending.reset();
        pending.write(all, offset, all.length - offset);
    }
}
