/*
 * A server response that may carry one typed body object in addition to the message id, status and
 * action id.
 */
package com.zenbefen.android.model.protocol;

public class BodyServerResponse<T> extends ServerResponse {

    private T body;

    public BodyServerResponse(int messageId, short statusCode, short actionId) {
        super(messageId, statusCode, actionId);
    }

    /**
     * Always sets the status to ServerResponse.OK; the other constructor leaves the body null.
     */
    public BodyServerResponse(int messageId, short actionId, T body) {
        super(messageId, ServerResponse.OK, actionId);
        this.body = body;
    }

    public T getObjectBody() {
        return body;
    }

    /**
     * Clears the body after the base release, so a released response no longer holds the object.
     */
    @Override
    public void release() {
        super.release();
        body = null;
    }
}
