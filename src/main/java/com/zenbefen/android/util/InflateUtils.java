/*
 * Decompresses a zlib-format byte array fully into memory by reading through InflaterInputStream
 * into a growing output buffer.
 */
package com.zenbefen.android.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

public final class InflateUtils {

    public static byte[] inflate(byte[] data) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // The stream is closed on both the success and the failure path. A failure while closing
        // after an error is swallowed, so the original exception still propagates.
        InputStream inputStream = new InflaterInputStream(new ByteArrayInputStream(data));
        byte[] result;
        try {
            int read;
            byte[] buffer = new byte[4096];
            // The loop ends when read returns -1 at end of stream.
            while ((read = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0 , read);
            }
            result = outputStream.toByteArray();
        } catch (Throwable e) {
            try {
                inputStream.close();
            } catch (Throwable ignore) {
            }
            throw e;
        }
        inputStream.close();
        return result;
    }

}
