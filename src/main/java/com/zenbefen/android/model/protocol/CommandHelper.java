/*
 * Serializes protocol actions and responses into byte arrays using one of two header layouts. The
 * 5-byte layout has two two-byte fields after the action byte; the 7-byte layout ends in a
 * four-byte int body length. Each factory call returns a new helper with its own buffer caches:
 * action buffers sit in a SparseArray keyed by body byte length, and one response buffer is
 * reused. The returned array is the cached buffer's backing array, so the next call on that helper
 * that needs a buffer of the same size overwrites it, and a caller must finish with it first.
 */
package com.zenbefen.android.model.protocol;

import android.text.TextUtils;
import android.util.SparseArray;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.action.DeviceServerAction;
import com.zenbefen.android.util.ByteBufferUtil;

import java.nio.ByteBuffer;

public abstract class CommandHelper {

    /**
     * One action byte, a two-byte message id, then a two-byte length or status code.
     */
    public static final int HEADER_5BYTES = 5;

    public static CommandHelper get5BytesWithoutTargetHeaderHelper() {
        return new CommandHelper() {
            // Key 0, which is NO_BODY, holds the header-only buffer; it cannot clash with a body
            // buffer because a non-empty body always encodes to at least one byte.
            private SparseArray<ByteBuffer> byteBuffers = new SparseArray<>();

            @Override
            public byte[] getBytes(ServerAction command) {
                String body = command.getBody();
                short actionId = command.getActionId();

                ByteBuffer buffer;
                int id = command.getId();

                // TextUtils.isEmpty treats null and "" alike, so both send a header whose length
                // field is 0.
                if (TextUtils.isEmpty(body)) {
                    buffer = byteBuffers.get(NO_BODY);
                    if (buffer == null) {
                        buffer = ByteBuffer.allocate(HEADER_5BYTES);
                        byteBuffers.put(NO_BODY, buffer);
                    } else {
                        // clear resets the position to 0 without zeroing; the steps below rewrite
                        // every byte, because the buffer size matches the frame exactly.
                        buffer.clear();
                    }

                    // The cast keeps only the low eight bits, so an id above 127, such as 130, is
                    // sent as byte 0x82.
                    buffer.put((byte) actionId);
                    ByteBufferUtil.writeUnsignedShort(buffer, id);
                    ByteBufferUtil.writeUnsignedShort(buffer, NO_BODY);
                } else {
                    //for device actions the target part up to and including the first
                    //body separator is dropped when a device separator precedes it
                    if (command instanceof DeviceServerAction) {
                        // indexOf returns -1 for an absent char. With no dash, the target is still
                        // dropped if a separator exists; with no separator nothing qualifies.
                        // Example: in "7-2\0aw\05\0on" the dash is at 1 and the separator at 3, so
                        // "aw\05\0on" is sent.
                        int nullCharIndex = body.indexOf(HardwareMessage.BODY_SEPARATOR_CHAR);
                        int dashIndex = body.indexOf(HardwareMessage.DEVICE_SEPARATOR);
                        if (dashIndex < nullCharIndex) {
                            // getBytes() uses the platform default charset, so the length field
                            // counts encoded bytes, not chars.
                            byte[] bodyBytes = body.substring(nullCharIndex + 1).getBytes();

                            // Cached by the length after stripping, in the same map as the other
                            // branches, since a buffer's size depends only on that length.
                            buffer = byteBuffers.get(bodyBytes.length);
                            if (buffer == null) {
                                buffer = ByteBuffer.allocate(HEADER_5BYTES + bodyBytes.length);
                                byteBuffers.put(bodyBytes.length, buffer);
                            } else {
                                buffer.clear();
                            }

                            buffer.put((byte) actionId);
                            ByteBufferUtil.writeUnsignedShort(buffer, id);
                            ByteBufferUtil.writeUnsignedShort(buffer, bodyBytes.length);
                            buffer.put(bodyBytes);
                        } else {
                            // Reached when the dash comes at or after the first separator, or when
                            // there is no separator; the full body is sent.
                            byte[] bodyBytes = body.getBytes();

                            buffer = byteBuffers.get(bodyBytes.length);
                            if (buffer == null) {
                                buffer = ByteBuffer.allocate(HEADER_5BYTES + bodyBytes.length);
                                byteBuffers.put(bodyBytes.length, buffer);
                            } else {
                                buffer.clear();
                            }

                            buffer.put((byte) actionId);
                            ByteBufferUtil.writeUnsignedShort(buffer, id);
                            ByteBufferUtil.writeUnsignedShort(buffer, bodyBytes.length);
                            buffer.put(bodyBytes);
                        }
                    } else {
                        // Actions that are not device actions always send their full body.
                        byte[] bodyBytes = body.getBytes();

                        buffer = byteBuffers.get(bodyBytes.length);
                        if (buffer == null) {
                            buffer = ByteBuffer.allocate(HEADER_5BYTES + bodyBytes.length);
                            byteBuffers.put(bodyBytes.length, buffer);
                        } else {
                            buffer.clear();
                        }

                        buffer.put((byte) actionId);
                        ByteBufferUtil.writeUnsignedShort(buffer, id);
                        ByteBufferUtil.writeUnsignedShort(buffer, bodyBytes.length);
                        buffer.put(bodyBytes);
                    }
                }

                // array() returns the whole backing array, which is exactly header plus body long
                // because each buffer was allocated to that size.
                return buffer.array();
            }

            // One 5-byte buffer is reused for every response, since response frames carry no body.
            private ByteBuffer responseBuffer;

            @Override
            public byte[] getBytes(ServerResponse response) {
                if (responseBuffer == null) {
                    responseBuffer = ByteBuffer.allocate(HEADER_5BYTES);
                } else {
                    responseBuffer.clear();
                }

                responseBuffer.put((byte) response.getActionId());
                ByteBufferUtil.writeUnsignedShort(responseBuffer, response.getMessageId());
                // The status code takes the place of the length field.
                ByteBufferUtil.writeUnsignedShort(responseBuffer, response.getCode());

                return responseBuffer.array();
            }

        };
    }

    /**
     * One action byte, a two-byte message id and a four-byte body length.
     */
    public static final int HEADER_7BYTES = 7;

    /**
     * Sends the body unchanged for every action type, unlike the 5-byte helper, and its response
     * frames still use the 5-byte size.
     */
    public static CommandHelper get7BytesHeaderHelper() {
        return new CommandHelper() {
            private SparseArray<ByteBuffer> byteBuffers = new SparseArray<>();

            @Override
            public byte[] getBytes(ServerAction command) {
                String body = command.getBody();
                short actionId = command.getActionId();

                ByteBuffer buffer;
                int id = command.getId();

                if (TextUtils.isEmpty(body)) {
                    buffer = byteBuffers.get(NO_BODY);
                    if (buffer == null) {
                        buffer = ByteBuffer.allocate(HEADER_7BYTES);
                        byteBuffers.put(NO_BODY, buffer);
                    } else {
                        buffer.clear();
                    }

                    ByteBufferUtil.writeByte(buffer, actionId);
                    ByteBufferUtil.writeUnsignedShort(buffer, id);
                    // putInt writes four bytes in ByteBuffer's default big-endian order, which
                    // fills the rest of the 7-byte header.
                    buffer.putInt(NO_BODY);
                } else {
                    byte[] bodyBytes = body.getBytes();

                    buffer = byteBuffers.get(bodyBytes.length);
                    if (buffer == null) {
                        buffer = ByteBuffer.allocate(HEADER_7BYTES + bodyBytes.length);
                        byteBuffers.put(bodyBytes.length, buffer);
                    } else {
                        buffer.clear();
                    }

                    ByteBufferUtil.writeByte(buffer, actionId);
                    ByteBufferUtil.writeUnsignedShort(buffer, id);
                    buffer.putInt(bodyBytes.length);
                    buffer.put(bodyBytes);
                }

                return buffer.array();
            }

            private ByteBuffer responseBuffer;

            @Override
            public byte[] getBytes(ServerResponse response) {
                if (responseBuffer == null) {
                    // Responses keep the 5-byte layout: one action byte, a two-byte message id and
                    // a status code written by putShort.
                    responseBuffer = ByteBuffer.allocate(HEADER_5BYTES);
                } else {
                    responseBuffer.clear();
                }

                ByteBufferUtil.writeByte(responseBuffer, response.getActionId());
                ByteBufferUtil.writeUnsignedShort(responseBuffer, response.getMessageId());
                responseBuffer.putShort(response.getCode());

                return responseBuffer.array();
            }

        };
    }

    /**
     * Used both as the length written for an empty body and as the cache key of the header-only
     * buffer.
     */
    private static final short NO_BODY = 0;

    /**
     * Private, so the only implementations are the two anonymous helpers built by the factory
     * methods.
     */
    private CommandHelper() {
    }

    public abstract byte[] getBytes(ServerAction command);

    public abstract byte[] getBytes(ServerResponse response);

}
