/*
 * Builds a request that deletes one report, with projectId and reportId as the body. Parceling and
 * describeContents come from ReportAction, and the private constructor restores only what
 * ReportAction reads.
 */
package com.zenbefen.android.model.protocol.action.widget.reporting;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;

public class DeleteReportAction extends ReportAction {

    public static final Parcelable.Creator<DeleteReportAction> CREATOR = new Parcelable.Creator<DeleteReportAction>() {
        @Override
        public DeleteReportAction createFromParcel(Parcel in) {
            return new DeleteReportAction(in);
        }

        @Override
        public DeleteReportAction[] newArray(int size) {
            return new DeleteReportAction[size];
        }
    };

    public DeleteReportAction(int projectId, int reportId) {
        super(projectId, Action.DELETE_REPORT, reportId);
        setBody(HardwareMessage.create(projectId, reportId));
    }

    /**
     * CREATOR calls this, so it must stay in step with ReportAction's parcel layout.
     */
    private DeleteReportAction(Parcel in) {
        super(in);
    }
}
