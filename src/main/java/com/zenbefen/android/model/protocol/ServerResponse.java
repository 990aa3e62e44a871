package com.zenbefen.android.model.protocol;

/**
 * Server response model class.
 */

public class ServerResponse {

    //####### Server response codes ###########//
    public static final short OK = 200;
    public static final short QUOTA_LIMIT_EXCEPTION = 1;
    public static final short ILLEGAL_COMMAND = 2;
    public static final short USER_NOT_REGISTERED = 3;
    public static final short USER_ALREADY_REGISTERED = 4;
    public static final short USER_NOT_AUTHENTICATED = 5;
    public static final short NOT_ALLOWED = 6;
    public static final short DEVICE_NOT_IN_NETWORK = 7;
    public static final short NO_ACTIVE_DASHBOARD = 8;
    public static final short INVALID_TOKEN = 9;
    public static final short ILLEGAL_COMMAND_BODY = 11;
    public static final short GET_GRAPH_DATA_EXCEPTION = 12;
    public static final short NO_DATA_EXCEPTION = 17;
    public static final short DEVICE_WENT_OFFLINE = 18;
    public static final short SERVER_EXCEPTION = 19;
    public static final short NOT_SUPPORTED_VERSION = 20;
    public static final short ENERGY_LIMIT = 21;
    public static final short FACEBOOK_USER_LOGIN_WITH_PASS = 22;
    public static final short GET_SERVER_EXCEPTION = 4000;
    public static final short FACEBOOK_NOT_ALLOWED = 2001;

    /**
     * Default project id; a response keeps it until setProjectId is called.
     */
    public static final int NO_PROJECT = -1;
    private short actionId;
    private short code;
    private int messageId;
    /**
     * The pool resets only messageId, code and actionId, so a reused instance keeps the projectId
     * and body of its previous use until they are set again.
     */
    private int projectId = NO_PROJECT;
    private String body;

    //----------------------------------------------------

    /**
     * Protected constructor, instances are obtained through the pool
     *
     * @param messageId request message id
     * @param code server response code
     */
    protected ServerResponse(int messageId, short code) {
        this.messageId = messageId;
        this.code = code;
    }

    /**
     * Protected constructor, instances are obtained through the pool
     *
     * @param messageId request message id
     * @param code server response code
     * @param actionId Action id stored in header
     */
    protected ServerResponse(int messageId, short code, short actionId) {
        this.messageId = messageId;
        this.code = code;
        this.actionId = actionId;
    }

    /**
     * Method to obtain new default data model
     *
     * @param messageId request message id
     * @param code server response code
     * @return Object POJO model
     */
    public static ServerResponse obtain(int messageId, short code) {
        // The instance may be a recycled one taken from the pool rather than newly built.
        return ServerResponsePool.obtain(messageId, code);
    }

    /**
     * Method to obtain new default data model
     *
     * @param messageId request message id
     * @param code server response code
     * @param actionId Action id stored in header
     * @return Object POJO model
     */
    public static ServerResponse obtain(int messageId, short code, short actionId) {
        return ServerResponsePool.obtain(messageId, code, actionId);
    }

    /**
     * Equality and hash use only messageId and code. Two responses to the same message with the
     * same code are equal even if actionId, projectId or body differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ServerResponse that = (ServerResponse) o;

        if (messageId != that.messageId) {
            return false;
        }
        return code == that.code;
    }

    public short getActionId() {
        return actionId;
    }

    public String getBody() {
        return body;
    }

    public short getCode() {
        return code;
    }

    public int getMessageId() {
        return messageId;
    }

    public int getProjectId() {
        return projectId;
    }

    @Override
    public int hashCode() {
        int result = messageId;
        // Example: messageId 5 and code 200 give 31 * 5 + 200 = 355.
        result = 31 * result + (int) code;
        return result;
    }

    /**
     * Only code 200 counts as success. Every other code, including the error constants above, is a
     * failure.
     */
    public boolean isSuccess() {
        return code == OK;
    }

    /**
     * Method to release POJO model to the pool
     */
    public void release() {
        // Only exact ServerResponse instances go back to the pool, so obtain never hands out a
        // subclass instance.
        if (this.getClass() == ServerResponse.class) {
            ServerResponsePool.release(this);
        }
    }

    protected void setActionId(short actionId) {
        this.actionId = actionId;
    }

    /**
     * Method to set body
     *
     * @param body server message body
     */
    public void setBody(String body) {
        this.body = body;
    }

    void setCode(short code) {
        this.code = code;
    }

    protected void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    /**
     * Method to set project id
     *
     * @param projectId project id
     */
    public void setProjectId(int projectId) {
        this.projectId = projectId;
    }

    @Override
    public String toString() {
        return "ServerResponse{"
                + "code=" + code
                + ", messageId=" + messageId
                + ", projectId=" + projectId
                + ", body='" + body + '\''
                + '}';
    }

}
