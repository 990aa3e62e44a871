package com.zenbefen.android.model.protocol;

/**
 * A frame that carries a body: the command it answers or pushes, its message id and the body
 * itself, text for most commands and inflated bytes for the binary ones.
 *
 * @param <T> body type
 */
public abstract class ResponseWithBody<T> {

    private short actionId;
    private int messageId;

    protected ResponseWithBody(short actionId, int messageId) {
        this.actionId = actionId;
        this.messageId = messageId;
    }

    protected final void set(short actionId, int messageId) {
        this.actionId = actionId;
        this.messageId = messageId;
    }

    public short getActionId() {
        return actionId;
    }

    public int getMessageId() {
        return messageId;
    }

    public abstract T getBody();

    /**
     * The body as text; null when there is none.
     */
    public abstract String getBodyAsString();
}
