/*
 * Builds a request that updates a report by sending it in full as JSON with the project id. It
 * uses the same body shape as the create request but a different command, and it passes the report
 * id to ReportAction for parceling.
 */
package com.zenbefen.android.model.protocol.action.widget.reporting;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.widget.other.reporting.Report;
import com.zenbefen.android.util.GsonFactory;

public class UpdateReportAction extends ReportAction {

    public static final Parcelable.Creator<UpdateReportAction> CREATOR = new Parcelable.Creator<UpdateReportAction>() {
        @Override
        public UpdateReportAction createFromParcel(Parcel in) {
            return new UpdateReportAction(in);
        }

        @Override
        public UpdateReportAction[] newArray(int size) {
            return new UpdateReportAction[size];
        }
    };

    public UpdateReportAction(int projectId, Report report) {
        super(projectId, Action.UPDATE_REPORT, report.getId());
        // The JSON string is produced here at construction, so later changes to the Report object
        // do not alter that string.
        setBody(HardwareMessage.create(projectId, GsonFactory.getGson().toJson(report)));
    }

    private UpdateReportAction(Parcel in) {
        super(in);
    }

}
