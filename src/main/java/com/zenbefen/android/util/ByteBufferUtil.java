/*
 * Reads and writes unsigned values at a ByteBuffer's current position in the buffer's byte order;
 * reads return 0 instead of throwing when too few bytes remain.
 */
package com.zenbefen.android.util;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ByteBufferUtil {

    public static short readUnsignedByte(ByteBuffer byteBuffer) {
        short value;
        try {
            // A real zero byte and an exhausted buffer both return 0.
            value = (short) (byteBuffer.get() & 0xff);
        } catch (BufferUnderflowException ex) {
            return 0;
        }

        return value;
    }

    public static int readUnsignedShort(ByteBuffer byteBuffer) {
        int value;
        try {
            value = byteBuffer.getShort() & 0xffff;
        } catch (BufferUnderflowException ex) {
            return 0;
        }
        return value;
    }


    public static void writeByte(ByteBuffer byteBuffer, short value) {
        byteBuffer.put((byte) value);
    }

    public static void writeUnsignedShort(ByteBuffer byteBuffer, int value) {
        // Only the low 16 bits are written, so 65536 writes 0.
        byteBuffer.putShort((short) (value & 0xffff));
    }

}
