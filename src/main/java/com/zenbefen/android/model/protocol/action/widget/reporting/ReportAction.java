/*
 * Shared base for the report requests: it stores the report id apart from the message body and
 * writes it to the parcel after the parent's data. Both constructors are package-private, so only
 * classes in this package can extend it.
 */
package com.zenbefen.android.model.protocol.action.widget.reporting;

import android.os.Parcel;

import com.zenbefen.android.model.protocol.action.ProjectServerAction;

public abstract class ReportAction extends ProjectServerAction {

    private final int reportId;

    ReportAction(int projectId, short cmdId, int reportId) {
        super(projectId, cmdId);
        this.reportId = reportId;
    }

    public int getReportId() {
        return reportId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.reportId);
    }

    ReportAction(Parcel in) {
        super(in);
        this.reportId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
