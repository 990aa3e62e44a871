/*
 * Keeps report widgets in step with report requests. Before an export is sent, canExecute marks
 * the matching report as generating. A status reply becomes a ReportResponse with the server's
 * code and clears that mark for exports. A reply with a body is parsed as a Report that is either
 * added to the project's REPORT widget or merged into the existing entry. Other action types fall
 * back to the default handling for status replies.
 */
package com.zenbefen.android.communication.handlers;

import android.text.TextUtils;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.widget.reporting.ReportAction;
import com.zenbefen.android.model.protocol.response.ReportResponse;
import com.zenbefen.android.model.widget.other.reporting.Report;
import com.zenbefen.android.model.widget.other.reporting.ReportingWidget;
import com.zenbefen.android.util.GsonFactory;

class ReportHandler extends DefaultResponseHandler {

    @Override
    public boolean canExecute(ServerAction serverAction, CommunicationService service) {
        // Only EXPORT_REPORT marks a report as generating, and the method always returns true, so
        // no action is blocked here.
        if (serverAction instanceof ReportAction && serverAction.getActionId() == Action.EXPORT_REPORT) {
            ReportAction action = (ReportAction) serverAction;
            int reportId = action.getReportId();
            int projectId = action.getProjectId();

            Project project = UserProfile.INSTANCE.getProjectById(projectId);
            // A missing project, widget or report just skips the mark; the export is still
            // allowed.
            if (project != null) {
                ReportingWidget widget = (ReportingWidget) project.getWidgetByType(WidgetType.REPORT);
                if (widget != null) {
                    Report report = widget.getReport(reportId);
                    if (report != null) {
                        report.setGenerating(true);
                    }
                }
            }
        }

        return true;
    }

    @Override
    public ServerResponse buildResponse(Response response, ServerAction serverAction, CommunicationService service) {
        if (serverAction instanceof ReportAction) {
            ReportAction action = (ReportAction) serverAction;
            int reportId = action.getReportId();
            int projectId = action.getProjectId();

            // The server's response code is kept as is, so failures also reach the caller with the
            // report and project ids attached.
            ServerResponse serverResponse = new ReportResponse(response.getMessageId(), response.getResponseCode(), action.getActionId(), reportId);
            serverResponse.setProjectId(projectId);

            // The mark is cleared whatever the code, so an export ended by this reply, failed or
            // not, no longer shows as generating.
            if (serverAction.getActionId() == Action.EXPORT_REPORT) {
                Project project = UserProfile.INSTANCE.getProjectById(projectId);
                if (project != null) {
                    ReportingWidget widget = (ReportingWidget) project.getWidgetByType(WidgetType.REPORT);
                    if (widget != null) {
                        Report report = widget.getReport(reportId);
                        if (report != null) {
                            report.setGenerating(false);
                        }
                    }
                }
            }

            return serverResponse;
        }

        // Non-report actions get DefaultResponseHandler's response instead of a ReportResponse.
        return super.buildResponse(response, serverAction, service);
    }

    @Override
    public ServerResponse handleBody(ResponseWithBody response, ServerAction serverAction, CommunicationService service) {
        if (serverAction instanceof ReportAction) {
            ReportAction action = (ReportAction) serverAction;
            int reportId = action.getReportId();
            int projectId = action.getProjectId();

            String body = response.getBodyAsString();
            if (!TextUtils.isEmpty(body)) {
                // Gson builds a new Report from the JSON body, but it is stored only if the
                // project and its REPORT widget exist locally.
                Report report = GsonFactory.getGson().fromJson(body, Report.class);
                Project project = UserProfile.INSTANCE.getProjectById(projectId);
                if (project != null) {
                    ReportingWidget widget = (ReportingWidget) project.getWidgetByType(WidgetType.REPORT);
                    if (widget != null) {
                        Report existedReport = widget.getReport(reportId);
                        // An id the widget does not know yet is appended as a new report; a known
                        // id is updated in place through refresh.
                        if (existedReport == null) {
                            widget.getReports().add(report);
                        } else {
                            existedReport.refresh(report);
                            // For an export the refreshed report's generating mark is reset too,
                            // matching what buildResponse does for status replies.
                            if (serverAction.getActionId() == Action.EXPORT_REPORT) {
                                existedReport.setGenerating(false);
                            }
                        }
                    }
                }
            }

            // Replies OK for every report action once its body is handled, even when the body was
            // empty or the project or widget was missing.
            ServerResponse serverResponse = new ReportResponse(response.getMessageId(), ServerResponse.OK, action.getActionId(), reportId);
            serverResponse.setProjectId(projectId);
            return serverResponse;
        }

        // Bodies for any other action type get a ReportResponse with a fixed code instead of OK
        // and no report or project id.
        return new ReportResponse(response.getMessageId(), (short) 2);
    }

}
