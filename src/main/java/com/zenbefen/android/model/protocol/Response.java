package com.zenbefen.android.model.protocol;

import java.util.AbstractQueue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A reply that carries only a code: the frame header's message id and the status the server or
 * the device sent for it. Instances are pooled; release puts one back, so it must not be used
 * afterwards.
 */
public class Response {

    private static final AbstractQueue<Response> pool = new ConcurrentLinkedQueue<>();

    private int messageId;
    private short responseCode;

    protected Response(int messageId, int responseCode) {
        this.messageId = messageId;
        this.responseCode = (short) responseCode;
    }

    /**
     * The code is read as an int from the frame and kept as a short, like ServerResponse codes.
     */
    public static Response obtain(int messageId, int responseCode) {
        Response response = pool.poll();
        if (response == null) {
            response = new Response(messageId, responseCode);
        } else {
            response.set(messageId, responseCode);
        }
        return response;
    }

    protected final void set(int messageId, int responseCode) {
        this.messageId = messageId;
        this.responseCode = (short) responseCode;
    }

    public int getMessageId() {
        return messageId;
    }

    public short getResponseCode() {
        return responseCode;
    }

    public void release() {
        pool.offer(this);
    }

    @Override
    public String toString() {
        return "Response{messageId=" + messageId + ", responseCode=" + responseCode + '}';
    }
}
