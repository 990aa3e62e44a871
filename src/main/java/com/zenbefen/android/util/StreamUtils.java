package com.zenbefen.android.util;

import android.bluetooth.BluetoothSocket;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Closes streams and sockets in finally blocks. Each method accepts null and swallows the
 * IOException a close may throw, since there is nothing left to do with the stream then.
 */
public final class StreamUtils {

    private StreamUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    public static void closeInputStream(InputStream inputStream) {
        closeQuietly(inputStream);
    }

    public static void closeOutputStream(OutputStream outputStream) {
        closeQuietly(outputStream);
    }

    /**
     * Closing the socket also unblocks a thread that is reading from it.
     */
    public static void closeSocket(Socket socket) {
        closeQuietly(socket);
    }

    public static void closeSocket(BluetoothSocket socket) {
        closeQuietly(socket);
    }
}
