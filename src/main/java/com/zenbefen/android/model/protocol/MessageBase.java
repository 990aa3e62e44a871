package com.zenbefen.android.model.protocol;

import java.util.AbstractQueue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A text frame from the server or a local device. Instances are pooled: the service releases each
 * one once its handlers are done, so a handler must not keep it.
 */
public final class MessageBase extends ResponseWithBody<String> {

    private static final AbstractQueue<MessageBase> pool = new ConcurrentLinkedQueue<>();

    private String body;

    private MessageBase(short actionId, int messageId, String body) {
        super(actionId, messageId);
        this.body = body;
    }

    public static MessageBase obtain(short actionId, int messageId, String body) {
        MessageBase message = pool.poll();
        if (message == null) {
            message = new MessageBase(actionId, messageId, body);
        } else {
            message.set(actionId, messageId);
            message.body = body;
        }
        return message;
    }

    @Override
    public String getBody() {
        return body;
    }

    @Override
    public String getBodyAsString() {
        return body;
    }

    public void release() {
        body = null;
        pool.offer(this);
    }

    @Override
    public String toString() {
        return "MessageBase{actionId=" + getActionId() + ", messageId=" + getMessageId() + ", body='" + body + "'}";
    }
}
