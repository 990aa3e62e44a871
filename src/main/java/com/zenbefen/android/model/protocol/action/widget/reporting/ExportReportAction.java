/*
 * Builds a request that exports one report, with projectId and reportId as the body; it differs
 * from the delete request only in its command. All parcel logic is inherited from ReportAction.
 */
package com.zenbefen.android.model.protocol.action.widget.reporting;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;

public class ExportReportAction extends ReportAction {

    public static final Parcelable.Creator<ExportReportAction> CREATOR = new Parcelable.Creator<ExportReportAction>() {
        @Override
        public ExportReportAction createFromParcel(Parcel in) {
            return new ExportReportAction(in);
        }

        @Override
        public ExportReportAction[] newArray(int size) {
            return new ExportReportAction[size];
        }
    };

    public ExportReportAction(int projectId, int reportId) {
        super(projectId, Action.EXPORT_REPORT, reportId);
        setBody(HardwareMessage.create(projectId, reportId));
    }

    /**
     * Reached through CREATOR; it reads back the project data and report id that ReportAction
     * wrote.
     */
    private ExportReportAction(Parcel in) {
        super(in);
    }
}
