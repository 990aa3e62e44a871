/*
 * Holds the reply to an export-by-email request, tagged with the email-QR action.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;

public class SendExportViaEmailResponse extends ServerResponse {

    public SendExportViaEmailResponse(int msgId, short responseCode) {
        super(msgId, responseCode, Action.EMAIL_QR);
    }
}
