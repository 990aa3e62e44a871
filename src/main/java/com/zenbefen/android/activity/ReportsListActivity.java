/*
 * Shows the reports of one project's reporting widget in a swipeable list and turns list events
 * into server actions. The project id comes from the intent or saved state, and each lookup goes
 * back through UserProfile.INSTANCE to that project's REPORT widget. The adapter is refilled from
 * that shared model whenever a profile load, a widget fetch, an editor result or an export reply
 * arrives. Deletion takes two steps: a swipe puts the report id into a confirm dialog as its tag,
 * and the dialog's callbacks either remove the report and send a delete, or put the row back.
 */
package com.zenbefen.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.zenbefen.android.AnimRes;
import com.zenbefen.android.DimenRes;
import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.ReportingPolicy;
import com.zenbefen.android.StringIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.fragment.ConfirmDialogFragment;
import com.zenbefen.android.fragment.LowEnergyDialogFragment;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.widget.reporting.DeleteReportAction;
import com.zenbefen.android.model.protocol.action.widget.reporting.ExportReportAction;
import com.zenbefen.android.model.protocol.action.widget.reporting.UpdateReportAction;
import com.zenbefen.android.model.protocol.response.GetWidgetResponse;
import com.zenbefen.android.model.protocol.response.LoadProfileResponse;
import com.zenbefen.android.model.protocol.response.ReportResponse;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.other.reporting.Report;
import com.zenbefen.android.model.widget.other.reporting.ReportResult;
import com.zenbefen.android.model.widget.other.reporting.ReportingWidget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeViews;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.widget.dashboard.views.table.TableSpacingDecoration;
import com.zenbefen.android.widget.report.list.ReportsAdapter;
import com.zenbefen.android.widget.touch.SwipeOnlyCallback;
import com.zenbefen.android.widget.themed.text.PromptTextView;
import com.google.android.material.snackbar.Snackbar;

public class ReportsListActivity extends AbstractActivity implements ConfirmDialogFragment.PositiveListener, ConfirmDialogFragment.NegativeListener, ConfirmDialogFragment.CancelListener, LowEnergyDialogFragment.LowEnergyListener {

    /**
     * Becomes -1 when the extras or saved state lack the key, and is written back to saved state
     * so it survives recreation.
     */
    private int projectId;

    private ReportsAdapter adapter;

    private CoordinatorLayout topLayout;

    /**
     * Uses the same "projectId" key that onCreate and onSaveInstanceState read and write.
     */
    public static Intent createIntent(Context context, int projectId) {
        Intent intent = new Intent(context, ReportsListActivity.class);
        intent.putExtra("projectId", projectId);
        return intent;
    }

    /**
     * Looks the project up again on each call instead of caching it. As a side effect it sets the
     * keep-screen-on window flag whenever the project asks for it, so the flag is reapplied on
     * every lookup. Returns null when the project no longer exists.
     */
    private ReportingWidget getReportingWidget() {
        Project project = UserProfile.INSTANCE.getProjectById(projectId);
        if (project != null) {
            if (project.isKeepScreenOn()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

            return (ReportingWidget) project.getWidgetByType(WidgetType.REPORT);
        }

        return null;
    }

    /**
     * Does nothing when the project or its reporting widget is missing, leaving the list as it
     * was.
     */
    private void refreshReports() {
        ReportingWidget reportingWidget = getReportingWidget();
        if (reportingWidget != null) {
            adapter.setReports(reportingWidget.getReports());
        }
    }

    @Override
    public void onServerResponse(ServerResponse response) {
        super.onServerResponse(response);

        // A profile reload may have replaced the project objects, so the list is rebuilt from the
        // fresh model.
        if (response instanceof LoadProfileResponse) {
            Project project = UserProfile.INSTANCE.getProjectById(projectId);
            if (project != null) {
                refreshReports();
            }
        } else if (response instanceof GetWidgetResponse) {
            GetWidgetResponse widgetResponse = (GetWidgetResponse) response;
            Widget widget = widgetResponse.getWidget();
            // Widget replies for other projects, or for widgets of other types, must not overwrite
            // this list.
            if (widget == null
                    || widgetResponse.getProjectId() != projectId
                    || widget.getType() != WidgetType.REPORT) {
                return;
            }

            ReportingWidget reportingWidget = (ReportingWidget) widget;
            adapter.setReports(reportingWidget.getReports());
        } else if (response instanceof ReportResponse) {
            // Report replies for other projects are ignored.
            if (projectId != response.getProjectId()) {
                return;
            }

            int actionId = response.getActionId();

            //export results
            if (actionId == Action.EXPORT_REPORT) {
                ReportingWidget reportingWidget = getReportingWidget();
                // Starts as the failure text and stays so when the widget or report is missing, or
                // when the last run result is neither OK nor NO_DATA.
                int message = StringIds.toast_report_export_failed;
                if (reportingWidget != null) {
                    Report report = reportingWidget.getReport(((ReportResponse) response).getReportId());
                    if (report != null) {
                        adapter.updateReport(report);

                        ReportResult result = report.getLastRunResult();
                        switch (result) {
                            case OK: {
                                message = StringIds.toast_report_export_sent;
                                break;
                            }
                            case NO_DATA: {
                                message = StringIds.toast_report_export_no_data;
                                break;
                            }
                        }
                    }

                    // A quota error replaces any message chosen from the run result, but only when
                    // the widget was found.
                    if (response.getCode() == ServerResponse.QUOTA_LIMIT_EXCEPTION) {
                        message = StringIds.toast_report_export_quota;
                    }
                }

                Snackbar snackbar = Snackbar.make(topLayout, message, Snackbar.LENGTH_LONG);
                ThemeViews.themeSnackbar(snackbar);
                snackbar.show();
            }
        }
    }

    /**
     * The tag is the report id as text, set in onReportRemoved; -1 marks a tag that does not
     * parse. The report is removed from the model first, then the delete is sent, so the model
     * matches the list without waiting for the server.
     */
    @Override
    public void onPositiveClick(String tag) {
        int reportId = NumberParser.parseIntOrDefault(tag, -1);
        if (reportId != -1) {
            ReportingWidget reportingWidget = getReportingWidget();
            if (reportingWidget != null) {
                reportingWidget.removeReport(reportId);
                sendAction(new DeleteReportAction(projectId, reportId));
            }
        }
    }

    /**
     * The model still holds the report because removal happens only on a positive click. The row
     * goes back into the adapter at the index the report has in the widget's list, so it returns
     * to its old place.
     */
    @Override
    public void onNegativeClick(String tag) {
        int reportId = NumberParser.parseIntOrDefault(tag, -1);
        if (reportId != -1) {
            ReportingWidget reportingWidget = getReportingWidget();
            if (reportingWidget != null) {
                Report report = reportingWidget.getReport(reportId);
                if (report != null) {
                    int inx = reportingWidget.getReports().indexOf(report);
                    adapter.insertReport(inx, report);
                }
            }
        }
    }

    /**
     * Dismissing the dialog counts as declining, so the row is restored in the same way.
     */
    @Override
    public void onCancelled(String tag) {
        onNegativeClick(tag);
    }

    /**
     * Finishes with result code 2 so the launching activity can react to the purchase choice.
     */
    @Override
    public void onBuy() {
        setResult(2);
        finish();
    }

    @Override
    public void onCancel3() {
        //no-op
    }

    /**
     * Uses the widget body background colour from the current theme, so the screen matches widget
     * settings pages.
     */
    @Override
    protected void onThemeChanged() {
        super.onThemeChanged();

        AppTheme theme = getAppTheme();
        int color = theme.parseColor(theme.widgetSettings.body.getBackgroundColor());
        topLayout.setBackgroundColor(color);
    }

    /**
     * Request 100 is the edit editor and 101 the create editor; both are started from the adapter
     * listener in onCreate.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                refreshReports();
            }
        } else if (requestCode == 100) {
            if (data != null) {
                // Result code 2 from the editor means the report was deleted there. Its id comes
                // from the "reportId" extra, with -1 when the extra is absent.
                if (resultCode == 2) {
                    ReportingWidget reportingWidget = getReportingWidget();
                    if (reportingWidget != null) {
                        reportingWidget.removeReport(data.getIntExtra("reportId", -1));
                        adapter.setReports(reportingWidget.getReports());
                    }
                } else if (resultCode == RESULT_OK) {
                    ReportingWidget reportingWidget = getReportingWidget();
                    if (reportingWidget != null) {
                        Report report = reportingWidget.getReport(data.getIntExtra("reportId", -1));
                        if (report != null) {
                            adapter.updateReport(report);
                        }
                    }
                }
            }
        }
    }

    /**
     * The adapter and touch helper are built before the null-widget check. This keeps adapter set
     * for onDestroy's adapter.clear() even when the activity finishes early.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.act_reports_list);
        enableBackNavigation();
        setTitle(StringIds.title_reports);

        // Saved state takes precedence over the launching intent, so a recreated activity keeps
        // its project.
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        if (bundle != null) {
            projectId = bundle.getInt("projectId", -1);
        }

        ReportingWidget widget = getReportingWidget();

        topLayout = findViewById(ViewIds.layout_top);

        RecyclerView recyclerView = findViewById(ViewIds.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        TableSpacingDecoration decoration = new TableSpacingDecoration(
                getResources().getDimensionPixelSize(DimenRes.block_padding), false
        );
        recyclerView.addItemDecoration(decoration);
        // Turning off change animations makes rows that get item-change notifications redraw in
        // place instead of cross-fading.
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        ReportingPolicy policy = getZenbefenApp().getReportingPolicy();

        // Stays false when the widget is missing; the activity then finishes a few lines below
        // anyway.
        boolean readOnly = false;
        if (widget != null) {
            readOnly = policy.isReadOnly(widget);
        }

        recyclerView.setAdapter(adapter = new ReportsAdapter(readOnly, policy.isExportEnabled(), policy.isEnergyRequired(),
                new ReportsAdapter.ReportActionListener() {
                    @Override
                    public void onGenerateClick(int id) {
                        // The snackbar shows at once; the outcome arrives later as a
                        // ReportResponse with EXPORT_REPORT and shows a second snackbar.
                        Snackbar snackbar = Snackbar.make(topLayout, StringIds.action_report_generating, Snackbar.LENGTH_LONG);
                        ThemeViews.themeSnackbar(snackbar);
                        snackbar.show();

                        sendAction(new ExportReportAction(projectId, id));
                    }

                    @Override
                    public void onReportClick(Report report) {
                        // Request code 100 makes onActivityResult update or remove this report
                        // when the editor returns.
                        startActivityForResult(ReportActivity.newEditIntent(getBaseContext(), projectId, report.getId()), 100);
                        overridePendingTransition(AnimRes.slide_from_right, AnimRes.slide_to_left);
                    }

                    @Override
                    public void onAddClick() {
                        // not enough energy to add a report
                        if (getZenbefenApp().getReportingPolicy().isEnergyRequired()) {
                            // Energy is checked only when the policy requires it. For example, a
                            // count of 2899 shows the low-energy dialog with 2900 and stops, while
                            // 2900 or more opens the create editor under request 101.
                            if (getZenbefenApp().getActivityCount() < 2900) {
                                LowEnergyDialogFragment.newInstance(2900)
                                        .show(getSupportFragmentManager(), "energy");
                                return;
                            }
                        }

                        startActivityForResult(ReportActivity.newCreateIntent(getBaseContext(), projectId), 101);
                        overridePendingTransition(AnimRes.slide_up, AnimRes.stay);
                    }

                    @Override
                    public void onEraseClick() {
                        startActivity(EraseDevicesActivity.createIntent(getBaseContext(), projectId));
                    }

                    @Override
                    public void onReportRemoved(int id) {
                        // Any earlier confirm dialog is removed in the same transaction, so only
                        // one is shown at a time.
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        Fragment prev = fragmentManager.findFragmentByTag("confirm_remove_dialog");
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        if (prev != null) {
                            ft.remove(prev);
                        }

                        // The report id travels as the dialog tag and is parsed back in
                        // onPositiveClick, onNegativeClick and onCancelled.
                        ConfirmDialogFragment.createWithTag(String.valueOf(id)).show(ft, "confirm_remove_dialog");
                    }

                    @Override
                    public void onActiveChanged(Report report, boolean selected) {
                        ReportingWidget reportingWidget = getReportingWidget();
                        if (reportingWidget == null) {
                            return;
                        }

                        Report toSend = reportingWidget.getReport(report.getId());
                        if (toSend != null) {
                            toSend.setActive(selected);
                            sendAction(new UpdateReportAction(projectId, toSend));
                        }
                    }
                }));

        // Swipe gestures on the list are routed to the adapter through this callback.
        SwipeOnlyCallback swipeOnlyCallback = new SwipeOnlyCallback(adapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(swipeOnlyCallback);
        touchHelper.attachToRecyclerView(recyclerView);

        if (widget == null) {
            finish();
            return;
        }

        adapter.setReports(widget.getReports());

        // Without data sources no report can be built, so the list is hidden and a themed,
        // large-text prompt is shown instead.
        if (widget.getSources().isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            PromptTextView promptTextView = findViewById(ViewIds.no_tiles_notice);
            promptTextView.setText(StringIds.prompt_reports_no_sources);
            promptTextView.setVisibility(View.VISIBLE);
            AppTheme theme = getAppTheme();
            promptTextView.onThemeChanged(theme);
            promptTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, theme.getLargeTextSize());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the adapter when the activity is destroyed.
        adapter.clear();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("projectId", projectId);
    }

}
