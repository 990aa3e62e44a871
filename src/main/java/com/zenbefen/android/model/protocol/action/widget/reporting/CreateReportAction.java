/*
 * Builds a request that creates a report, sending the whole report serialized to JSON together
 * with the project id. The report id is handed to ReportAction, which stores and parcels it, so
 * this class adds nothing to the parcel.
 */
package com.zenbefen.android.model.protocol.action.widget.reporting;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.widget.other.reporting.Report;
import com.zenbefen.android.util.GsonFactory;

public class CreateReportAction extends ReportAction {

    public static final Parcelable.Creator<CreateReportAction> CREATOR = new Parcelable.Creator<CreateReportAction>() {
        @Override
        public CreateReportAction createFromParcel(Parcel in) {
            return new CreateReportAction(in);
        }

        @Override
        public CreateReportAction[] newArray(int size) {
            return new CreateReportAction[size];
        }
    };

    public CreateReportAction(int projectId, Report report) {
        super(projectId, Action.CREATE_REPORT, report.getId());
        // The body holds the JSON text rather than a separate report id; the id stays on the
        // action only for parceling and getReportId.
        setBody(HardwareMessage.create(projectId, GsonFactory.getGson().toJson(report)));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    private CreateReportAction(Parcel in) {
        super(in);
    }

}
