/*
 * Event message holding a notification text, an optional title and a device id, always built with
 * the OK status and an action id chosen by the caller.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.ServerResponse;

public class NotificationResponse extends ServerResponse {

    private String title;
    private String message;
    private int deviceId;

    public NotificationResponse(int msgId, short actionId, String title, String message, int deviceId) {
        super(msgId, ServerResponse.OK, actionId);
        this.title = title;
        this.message = message;
        this.deviceId = deviceId;
    }

    /**
     * The title stays null in this form, so callers of getTitle must handle null.
     */
    public NotificationResponse(int msgId, short actionId, String message, int deviceId) {
        super(msgId, ServerResponse.OK, actionId);
        this.message = message;
        this.deviceId = deviceId;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }
}
