/*
 * Drives the Greenhouse project's reports list end to end. Each test starts the host with
 * Greenhouse.start(), logs in from the launcher, taps the report widget and follows it to the
 * list. The tests open, rename, run, add and delete reports, or open the erase screen. Each change
 * is checked in three places: the rows on screen, the ReportingWidget the project holds, and the
 * server's profile JSON or mail list. Rows are found by the text they show through reportRow and
 * containsText, after a manual measure and layout of the list.
 */
package com.zenbefen.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.ViewIds;
import com.zenbefen.android.jobs.Greenhouse;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.other.reporting.Report;
import com.zenbefen.android.model.widget.other.reporting.ReportResult;
import com.zenbefen.android.model.widget.other.reporting.ReportingWidget;
import com.zenbefen.android.widget.block.TitleBlock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import cc.zenbefen.appexport.AppHost;
import cc.zenbefen.appexport.activity.ProjectActivity;

/**
 * The reports list of the Greenhouse project, against the stand-in, opened from the report widget
 * on the project screen after log-in: the project's reports as the server sent them, one opened
 * and changed, and run on the server.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportsListActivityTest {

    private AppHost host;
    /**
     * The list screen every test starts from, set in setUp from the activity the widget tap
     * opened.
     */
    private ReportsListActivity list;

    @Before
    public void setUp() throws Exception {
        host = Greenhouse.start();
        ProjectActivity project = host.logInFromLauncher(AppHost.DEMO_EMAIL, AppHost.DEMO_PASSWORD);
        // The user taps the report widget on the dashboard.
        host.widgetView(project, reportingWidget()).performClick();
        list = host.follow(project, ReportsListActivity.class);
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void listsTheProjectsReportsOpensOneAndRunsIt() throws Exception {
        // The seeded project holds one report with this name under Greenhouse.REPORT_ID, as the
        // row count in lastRowOpensTheDataEraseScreen also shows.
        View row = reportRow("Temperature today");
        // describe(list) is the failure message, so a missing row reports what the list did show.
        assertNotNull(AppHost.describe(list), row);

        // Opened: the report's own screen, with its settings.
        row.performClick();
        ReportActivity report = host.follow(list, ReportActivity.class);
        EditText name = report.findViewById(ViewIds.edit_name);
        assertEquals("Temperature today", name.getText().toString());

        // Renamed there and kept: with the project and on the server.
        name.setText("Greenhouse temperature");
        // Leaving with back is the only step here that keeps the new name; idle lets that work run
        // before the test returns to the list.
        report.onBackPressed();
        host.idle();
        host.back(report, list);
        // The server changes later than the screen, so waitFor polls the profile JSON for the new
        // name instead of checking once.
        host.waitFor("the renamed report on the server",
                () -> host.server.getProfileJson(AppHost.DEMO_EMAIL).contains("Greenhouse temperature"));
        assertEquals("Greenhouse temperature", reportingWidget().getReport(Greenhouse.REPORT_ID).getName());

        // Run: the sensor's temperature is on the server, so the report is made and mailed to its
        // recipient, and the list says so.
        host.server.sendValue(AppHost.DEMO_EMAIL, Greenhouse.PROJECT_ID, Greenhouse.SENSOR_DEVICE_ID, 'v', 1, "31.5");
        host.idle();
        // The row's right icon starts the run; the row is looked up by its new name, so the rename
        // must already show in the list.
        reportRow("Greenhouse temperature").findViewById(ViewIds.right_icon).performClick();
        host.waitFor("the run's result", () -> AppHost.describe(list).contains("The report was sent to your e-mail."));
        // Each mail entry is the recipient and the report name joined by a bar, so this checks
        // both who got it and which report.
        assertTrue(host.server.getMails(AppHost.DEMO_EMAIL).contains("grower@example.com|Greenhouse temperature"));
        Report run = reportingWidget().getReport(Greenhouse.REPORT_ID);
        assertEquals(ReportResult.OK, run.getLastRunResult());
        // Once the run has ended, the report is no longer marked as generating.
        assertFalse(run.isGenerating());
    }

    @Test
    public void reportWithNoDataIsRunButNotSent() throws Exception {
        // Without any value on the server, the run ends with NO_DATA and sends no mail.
        reportRow("Temperature today").findViewById(ViewIds.right_icon).performClick();

        host.waitFor("the run's result", () -> AppHost.describe(list).contains("The report has no data to export."));
        assertTrue(host.server.getMails(AppHost.DEMO_EMAIL).isEmpty());
        assertEquals(ReportResult.NO_DATA, reportingWidget().getReport(Greenhouse.REPORT_ID).getLastRunResult());
    }

    @Test
    public void newReportIsAddedToTheProjectAndTheServer() throws Exception {
        addRow().performClick();
        ReportActivity report = host.follow(list, ReportActivity.class);
        // A new report cannot be deleted: the server does not hold it yet.
        assertEquals(View.GONE, report.findViewById(ViewIds.button_delete).getVisibility());

        ((EditText) report.findViewById(ViewIds.edit_name)).setText("Humidity now");
        // The recipients list is laid out by hand so that its first row exists as a child;
        // getChildAt(0) would return null without it.
        RecyclerView recipients = report.findViewById(ViewIds.recipients_list);
        // With AT_MOST the list is measured no taller than 1920.
        recipients.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        recipients.layout(0, 0, 1080, 1920);
        ((EditText) recipients.getChildAt(0).findViewById(ViewIds.edit)).setText("grower@example.com");
        report.onBackPressed();
        host.idle();
        host.back(report, list);

        host.waitFor("the new report on the server",
                () -> host.server.getProfileJson(AppHost.DEMO_EMAIL).contains("Humidity now"));
        // The seeded report stays at index 0 and the new one is appended at index 1.
        assertEquals(2, reportingWidget().getReports().size());
        Report added = reportingWidget().getReports().get(1);
        assertEquals("Humidity now", added.getName());
        // The recipients come back as one string, which for a single address equals that address.
        assertEquals("grower@example.com", added.getRecipients());
        assertNotNull(reportRow("Humidity now"));
    }

    @Test
    public void deletedReportLeavesTheListAndTheServer() throws Exception {
        reportRow("Temperature today").performClick();
        ReportActivity report = host.follow(list, ReportActivity.class);

        // The tapped report is the seeded one, which the server holds, so the delete button is
        // shown.
        report.findViewById(ViewIds.button_delete).performClick();
        host.idle();
        host.back(report, list);

        host.waitFor("the report gone from the server",
                () -> !host.server.getProfileJson(AppHost.DEMO_EMAIL).contains("Temperature today"));
        // getReport returns null for an id the widget no longer holds.
        assertNull(reportingWidget().getReport(Greenhouse.REPORT_ID));
        // The list shows what the widget holds now.
        assertNull(AppHost.describe(list), reportRow("Temperature today"));
    }

    @Test
    public void lastRowOpensTheDataEraseScreen() throws Exception {
        // Called with an empty title only for its measure and layout of the list; its result is
        // ignored.
        reportRow("");
        RecyclerView recyclerView = list.findViewById(ViewIds.list);
        // Rows: how-to, the report, add, and erase, as export is on.
        assertEquals(4, recyclerView.getAdapter().getItemCount());

        // Positions count from 0, so position 3 is the fourth row, the erase row.
        recyclerView.findViewHolderForAdapterPosition(3).itemView.performClick();
        host.follow(list, EraseDevicesActivity.class);
    }

    //---------------------------------------------------------------------------------------------

    private static ReportingWidget reportingWidget() {
        // Read from the project on each call rather than kept in a field, so every check sees the
        // widget as it is after the latest change.
        return (ReportingWidget) Greenhouse.project().getWidgetByType(WidgetType.REPORT);
    }

    /**
     * The list's row that adds a report.
     */
    private View addRow() {
        // Lays the list out first, since only attached children are searched and the add row must
        // fit within the 1920 height.
        reportRow("");
        RecyclerView recyclerView = list.findViewById(ViewIds.list);
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            // The first TitleBlock child whose getType() is 1 is taken; children of other classes
            // are passed over.
            if (child instanceof TitleBlock && ((TitleBlock) child).getType() == 1) {
                return child;
            }
        }
        throw new AssertionError("no add row in " + AppHost.describe(list));
    }

    /**
     * The list row whose title is the given one, or null.
     */
    private View reportRow(String title) {
        // Measured and laid out on every call because rows change after each action and only
        // laid-out rows are children of the RecyclerView.
        RecyclerView recyclerView = list.findViewById(ViewIds.list);
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 1920);
        // Only attached rows are searched, so a row beyond the 1920 height is not found and null
        // is returned.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (containsText(child, title)) {
                return child;
            }
        }
        return null;
    }

    private static boolean containsText(View view, String text) {
        // contentEquals compares against any CharSequence, spans included; the title must equal a
        // TextView's whole text, and an empty title matches any empty TextView.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        // The search is depth-first, and the first match anywhere in the row's view tree ends it.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (containsText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
