/*
 * Works on a detached copy of one report, so the reporting widget's own report changes only when
 * saveAndExit runs. onCreate takes the copy from saved state first, then from the widget's report
 * with the given id, and otherwise builds a new one-time report. The dialogs, the stream list and
 * the recipient rows then change that copy in place. onSaveInstanceState writes the copy as JSON,
 * so edits that are not yet saved survive recreation.
 */
package com.zenbefen.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.DimenRes;
import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.StringIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.fragment.picker.ReportFormatDialog;
import com.zenbefen.android.fragment.picker.ReportRangeDialog;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.other.reporting.Format;
import com.zenbefen.android.model.widget.other.reporting.Report;
import com.zenbefen.android.model.widget.other.reporting.ReportSource;
import com.zenbefen.android.model.widget.other.reporting.ReportType;
import com.zenbefen.android.model.widget.other.reporting.ReportingWidget;
import com.zenbefen.android.model.widget.other.reporting.sources.DeviceReportSource;
import com.zenbefen.android.model.widget.other.reporting.types.OneTimeReportType;
import com.zenbefen.android.model.protocol.action.widget.reporting.CreateReportAction;
import com.zenbefen.android.model.protocol.action.widget.reporting.DeleteReportAction;
import com.zenbefen.android.model.protocol.action.widget.reporting.UpdateReportAction;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.util.GsonFactory;
import com.zenbefen.android.widget.reports.recipients.RecipientsAdapter;
import com.zenbefen.android.widget.reports.recipients.SpacingItemDecoration;
import com.zenbefen.android.widget.reports.select.SourcesAdapter;
import com.zenbefen.android.widget.touch.SwipeOnlyCallback;

import com.google.gson.Gson;

import org.apache.commons.validator.routines.EmailValidator;

import java.util.ArrayList;
import java.util.TimeZone;

/**
 * Creates or edits one report of a project's reporting widget: its name, range, date format,
 * data streams and recipients. Leaving the screen saves the report and returns RESULT_OK with the
 * "reportId" extra; deleting it returns result code 2 with the same extra.
 */
public class ReportActivity extends AbstractActivity
        implements ReportFormatDialog.OnReportFormatListener, ReportRangeDialog.OnReportRangeListener {

    /**
     * Read from the bundle with -1 as the default. Every widget lookup goes through this id.
     */
    private int projectId;
    /**
     * -1 asks onCreate to build a new report. After onCreate, this holds the id of the report
     * copy, including a new one, and that id is what the result extras carry.
     */
    private int reportId = -1;

    /**
     * The report being edited: a copy of the widget's report, or a new one that is not in the
     * widget's list until it is saved.
     */
    private Report report;
    /**
     * Chooses between the create and update actions in saveAndExit and hides the delete button. It
     * comes back from saved state together with the report JSON.
     */
    private boolean isNew;

    private EditText nameEdit;
    private TextView rangeButton;
    private TextView formatButton;

    private RecipientsAdapter recipientsAdapter;
    private SourcesAdapter sourcesAdapter;

    /**
     * Puts no "reportId" extra in the intent, so onCreate reads -1 and builds a new report.
     */
    public static Intent newCreateIntent(Context context, int projectId) {
        Intent intent = new Intent(context, ReportActivity.class);
        intent.putExtra("projectId", projectId);
        return intent;
    }

    public static Intent newEditIntent(Context context, int projectId, int reportId) {
        Intent intent = new Intent(context, ReportActivity.class);
        intent.putExtra("projectId", projectId);
        intent.putExtra("reportId", reportId);
        return intent;
    }

    /**
     * Returns null when the project is gone. Callers treat null as "nothing to save or delete".
     */
    private ReportingWidget getReportingWidget() {
        Project project = UserProfile.INSTANCE.getProjectById(projectId);
        if (project == null) {
            return null;
        }
        return (ReportingWidget) project.getWidgetByType(WidgetType.REPORT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.act_report);
        enableBackNavigation();
        setTitle(StringIds.title_report);

        // Saved state wins over the extras. After the first onCreate, its "reportId" is the copy's
        // own id.
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        if (bundle != null) {
            projectId = bundle.getInt("projectId", -1);
            reportId = bundle.getInt("reportId", -1);
        }

        ReportingWidget widget = getReportingWidget();
        if (widget == null) {
            finish();
            return;
        }

        // An edit works on a copy, so leaving through a delete or a failed save leaves the widget's
        // report as it was.
        Report existing = reportId == -1 ? null : widget.getReport(reportId);
        // Restored JSON takes priority over the widget, so edits made before a recreation are kept
        // instead of being reloaded from the widget.
        if (savedInstanceState != null && savedInstanceState.getString("report") != null) {
            isNew = savedInstanceState.getBoolean("isNew");
            report = GsonFactory.getGson().fromJson(savedInstanceState.getString("report"), Report.class);
        } else if (existing == null) {
            // A new report gets a one-time type, the device's default time zone id and a copy of
            // the widget's sources.
            isNew = true;
            report = widget.createReport();
            report.setReportType(ReportType.Type.ONE_TIME.create());
            report.setTzName(TimeZone.getDefault().getID());
            report.getReportSources().addAll(ReportSource.copy(widget.getSources()));
        } else {
            Gson gson = GsonFactory.getGson();
            // Serializing and parsing back gives a copy that shares no objects with the widget's
            // report, so edits to it never reach the widget by reference.
            report = gson.fromJson(gson.toJson(existing), Report.class);
        }
        reportId = report.getId();

        // No null check is needed here, since getReportingWidget just succeeded with the same
        // lookup.
        Project project = UserProfile.INSTANCE.getProjectById(projectId);
        if (project.isKeepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        nameEdit = findViewById(ViewIds.edit_name);
        nameEdit.setText(report.getName());

        rangeButton = findViewById(ViewIds.button_range);
        formatButton = findViewById(ViewIds.button_format);
        rangeButton.setOnClickListener(clickListener);
        formatButton.setOnClickListener(clickListener);
        findViewById(ViewIds.action_add_recipient).setOnClickListener(clickListener);

        View deleteButton = findViewById(ViewIds.button_delete);
        deleteButton.setOnClickListener(clickListener);
        // A report that the server does not hold yet has nothing to delete.
        deleteButton.setVisibility(isNew ? View.GONE : View.VISIBLE);

        // Resolved once in pixels and used as the spacing of the recipient rows.
        int padding = getResources().getDimensionPixelSize(DimenRes.block_padding);

        RecyclerView sourcesList = findViewById(ViewIds.list);
        sourcesList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        sourcesList.setAdapter(sourcesAdapter = new SourcesAdapter(new SourcesAdapter.OnSourceSelectionListener() {
            @Override
            public void onStreamSelected(int sourceIndex, int streamIndex, boolean selected) {
                // The list shows the report's device source only, always as source 0.
                for (ReportSource source : report.getReportSources()) {
                    if (source instanceof DeviceReportSource) {
                        // streamIndex selects a stream of the first DeviceReportSource, and
                        // sourceIndex is not used. Only the copy's stream changes, until
                        // saveAndExit writes it to the widget.
                        source.getDataStreams().get(streamIndex).isSelected = selected;
                        break;
                    }
                }
            }

            @Override
            public void onSourceClick(int sourceIndex) {
                // The report keeps the devices the widget's source names.
            }
        }));
        sourcesAdapter.setDeviceSource(report.getReportSources(), getString(StringIds.default_report_source_name));

        RecyclerView recipientsList = findViewById(ViewIds.recipients_list);
        recipientsList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recipientsList.addItemDecoration(new SpacingItemDecoration(0, padding));
        recipientsList.setAdapter(recipientsAdapter = new RecipientsAdapter(null));
        String recipients = report.getRecipients();
        // A null or empty string gives the adapter null. Otherwise each part between separators
        // becomes one row.
        recipientsAdapter.setRecipients(TextUtils.isEmpty(recipients)
                ? null : recipients.split(ReportingWidget.RECIPIENT_SEPARATOR));
        new ItemTouchHelper(new SwipeOnlyCallback(recipientsAdapter)).attachToRecyclerView(recipientsList);

        // Sets the initial state of both buttons from the report type and format.
        updateRangeAndFormat();
    }

    private void updateRangeAndFormat() {
        ReportType reportType = report.getReportType();
        // Only a one-time report shows the range button. For other types it is hidden, which also
        // keeps the range cast in the click handler from being reached.
        if (reportType instanceof OneTimeReportType) {
            rangeButton.setVisibility(View.VISIBLE);
            rangeButton.setText(OneTimeReportType.getRangeText(this, ((OneTimeReportType) reportType).rangeMillis));
        } else {
            rangeButton.setVisibility(View.GONE);
        }
        formatButton.setText(report.getFormat().getDateFormat());
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == ViewIds.button_range) {
                // The range button is visible only for a OneTimeReportType, so this cast holds
                // whenever the button can be clicked.
                long range = ((OneTimeReportType) report.getReportType()).rangeMillis;
                showDialog(ReportRangeDialog.newInstance(range, -1), "range");
            } else if (id == ViewIds.button_format) {
                showDialog(ReportFormatDialog.newInstance(report.getFormat(), report.getTzName()), "format");
            } else if (id == ViewIds.action_add_recipient) {
                // Rows are capped at MAX_RECIPIENTS, and blank rows count toward the cap. The
                // added row starts empty for the user to type in.
                if (recipientsAdapter.getItemCount() < Report.MAX_RECIPIENTS) {
                    recipientsAdapter.addRecipient("");
                }
            } else if (id == ViewIds.button_delete) {
                deleteReport();
            }
        }
    };

    private void showDialog(DialogFragment dialog, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A dialog already shown under the same tag is removed in the same transaction, so
        // repeated taps leave one dialog, not a stack.
        Fragment prev = fragmentManager.findFragmentByTag(tag);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (prev != null) {
            ft.remove(prev);
        }
        dialog.show(ft, tag);
    }

    @Override
    public void onFormatSelected(Format format) {
        // Only the format is stored here. The time zone passed to the dialog is not changed by
        // this callback.
        report.setFormat(format);
        updateRangeAndFormat();
    }

    @Override
    public void onRangeSelected(long range) {
        ((OneTimeReportType) report.getReportType()).rangeMillis = range;
        updateRangeAndFormat();
    }

    /**
     * Joins the valid addresses typed in the recipient rows; blank and invalid rows are left out.
     */
    private String collectRecipients() {
        EmailValidator validator = EmailValidator.getInstance();
        ArrayList<String> valid = new ArrayList<>();
        for (String recipient : recipientsAdapter.getRecipients()) {
            String trimmed = recipient.trim();
            if (validator.isValid(trimmed)) {
                valid.add(trimmed);
            }
        }
        return valid.isEmpty() ? null : TextUtils.join(ReportingWidget.RECIPIENT_SEPARATOR, valid);
    }

    /**
     * Copies the screen into the widget's report (adding it for a new one), sends it to the server
     * and returns its id to the caller.
     */
    private void saveAndExit() {
        ReportingWidget widget = getReportingWidget();
        if (widget != null && report != null) {
            report.setName(nameEdit.getText().toString().trim());
            report.setRecipients(collectRecipients());

            // A new report joins the widget's list only at this point, and the server receives a
            // create action.
            if (isNew) {
                widget.getReports().add(report);
                sendAction(new CreateReportAction(projectId, report));
            } else {
                // The widget's report takes the edited values through refresh. The update action
                // is sent even if the widget no longer holds that id.
                Report existing = widget.getReport(reportId);
                if (existing != null) {
                    existing.refresh(report);
                }
                sendAction(new UpdateReportAction(projectId, report));
            }

            Intent data = new Intent();
            data.putExtra("reportId", reportId);
            // Set only when both the widget and the report exist. Otherwise finish leaves the
            // default result, RESULT_CANCELED.
            setResult(RESULT_OK, data);
        }
        finish();
    }

    private void deleteReport() {
        ReportingWidget widget = getReportingWidget();
        if (widget != null) {
            // The delete action is sent only when the widget still exists, but result code 2 is
            // returned in every case.
            sendAction(new DeleteReportAction(projectId, reportId));
        }
        // The caller removes the report from the widget on result code 2.
        Intent data = new Intent();
        data.putExtra("reportId", reportId);
        setResult(2, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back always saves. The only way out that leaves the widget unchanged is the delete
        // button.
        saveAndExit();
    }

    @Override
    protected void onThemeChanged() {
        super.onThemeChanged();

        AppTheme theme = getAppTheme();
        findViewById(ViewIds.layout_top).setBackgroundColor(
                theme.parseColor(theme.widgetSettings.body.getBackgroundColor()));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("projectId", projectId);
        outState.putInt("reportId", reportId);
        if (report != null) {
            // Rows are joined unfiltered, unlike collectRecipients, so invalid addresses typed so
            // far are kept across recreation. Validation happens only on save.
            report.setName(nameEdit.getText().toString().trim());
            report.setRecipients(TextUtils.join(ReportingWidget.RECIPIENT_SEPARATOR, recipientsAdapter.getRecipients()));
            outState.putString("report", GsonFactory.getGson().toJson(report));
            outState.putBoolean("isNew", isNew);
        }
    }
}
