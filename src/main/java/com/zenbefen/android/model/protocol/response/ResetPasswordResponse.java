/*
 * Holds the reply to one stage of a password reset, tagging which stage it answers with one of the
 * START, VERIFY or RESET constants (0, 1, 2).
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;

public class ResetPasswordResponse extends ServerResponse {

    public static final int START = 0;
    public static final int VERIFY = 1;
    public static final int RESET = 2;

    /**
     * Stored as given; nothing here checks that it is one of the three constants.
     */
    private final int type;

    public ResetPasswordResponse(int msgId, short responseCode, int type) {
        super(msgId, responseCode, Action.RESET_PASSWORD);
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
