/*
 * Holds the reply to a report action that carries the report id, or -1 when built from a status
 * code alone.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.ServerResponse;

public class ReportResponse extends ServerResponse {

    private final int reportId;

    public ReportResponse(int msgId, short responseCode, short actionId, int reportId) {
        super(msgId, responseCode, actionId);
        this.reportId = reportId;
    }

    public int getReportId() {
        return reportId;
    }

    public ReportResponse(int msgId, short responseCode) {
        // Calls the base constructor without an action id and marks the report id as -1.
        super(msgId, responseCode);
       this.reportId = -1;
    }
}
