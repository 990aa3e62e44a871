/*
 * Lets the user erase reporting data that belongs to one device, for every data stream or for a
 * chosen subset. The device's streams are gathered from the project's reporting widget into
 * reportStreams, and the user's choice is kept as positions into that list in selectedStreams.
 * Both erase paths first show an EraseConfirmDialogFragment whose tag comes back in
 * onEraseConfirmed, which sends the matching EraseReportsDataAction. The list is filled from the
 * cached widget in onCreate and again when the widget request delivers a copy.
 */
package com.zenbefen.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.DimenRes;
import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.PluralIds;
import com.zenbefen.android.StringIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.fragment.EraseConfirmDialogFragment;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.EraseReportsDataAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.other.reporting.Report;
import com.zenbefen.android.model.widget.other.reporting.ReportDataStream;
import com.zenbefen.android.model.widget.other.reporting.ReportSource;
import com.zenbefen.android.model.widget.other.reporting.ReportingWidget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.WidgetSettings;
import com.zenbefen.android.widget.dashboard.views.table.TableSpacingDecoration;
import com.zenbefen.android.widget.erase.EraseSourceAdapter;
import com.zenbefen.android.widget.themed.ThemedButton;

import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;
import java.util.HashSet;

public class EraseDeviceActivity extends AbstractActivity implements EraseConfirmDialogFragment.EraseListener {

    private EraseSourceAdapter streamAdapter;

    private ThemedButton eraseButton;

    private int projectId = -1;
    private int deviceId = -1;

    /**
     * Streams offered for erasing; entries are only ever appended, so positions held in
     * selectedStreams stay valid when the list is loaded a second time.
     */
    private ArrayList<ReportDataStream> reportStreams = new ArrayList<>();
    /**
     * Positions into reportStreams of the checked streams; its size drives the erase button text
     * and opacity.
     */
    private HashSet<Integer> selectedStreams = new HashSet<>();

    public static Intent createIntent(Context context, int projectId, int deviceId) {
        Intent intent = new Intent(context, EraseDeviceActivity.class);
        intent.putExtra("projectId", projectId);
        intent.putExtra("deviceId", deviceId);
        return intent;
    }

    /**
     * Walks every report and source of the widget and takes the data streams of each source whose
     * device ids include this device; a source with no id array is skipped. Each stream is copied
     * and unselected, so checking it never changes the widget's own object, and a copy already in
     * the list by equals is not added again. A stream used by two reports for this device
     * therefore appears once.
     */
    private void loadReportStreams(ReportingWidget widget) {
        for (Report report : widget.getReports()) {
            for (ReportSource reportSource : report.getReportSources()) {
                int[] deviceIds = reportSource.getDeviceIds();
                if (deviceIds != null && ArrayUtils.contains(deviceIds, deviceId)) {
                    for (ReportDataStream stream : reportSource.getDataStreams()) {
                        ReportDataStream dataStream = new ReportDataStream(stream);
                        dataStream.isSelected = false;
                        if (!reportStreams.contains(dataStream)) {
                            reportStreams.add(dataStream);
                        }
                    }
                }
            }
        }

        streamAdapter.setStreams(reportStreams, getString(StringIds.default_report_source_name));

        // Matches the opacity used for the current selection in onSourceChecked.
        eraseButton.setAlpha(selectedStreams.isEmpty() ? .5F : 1.0F);
    }

    @Override
    public void onEraseConfirmed(String tag) {
        if ("confirm_erase_all".equals(tag)) {
            sendAction(EraseReportsDataAction.newEraseDeviceDataAction(projectId, deviceId));
        } else if ("confirm_erase_selection".equals(tag)) {
            ReportDataStream[] streams = new ReportDataStream[selectedStreams.size()];
            int k = 0;
            for (int i : selectedStreams) {
                streams[k] = reportStreams.get(i);
                k++;
            }
            sendAction(EraseReportsDataAction.newEraseDeviceDataAction(projectId, deviceId, streams));
        }
    }

    @Override
    protected void onThemeChanged() {
        super.onThemeChanged();

        AppTheme appTheme = getAppTheme();

        WidgetSettings widgetSettings = appTheme.widgetSettings;

        int backColor = appTheme.parseColor(widgetSettings.body.getBackgroundColor());

        View topLayout = findViewById(ViewIds.layout_top);
        topLayout.setBackgroundColor(backColor);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.act_erase_device);

        enableBackNavigation();

        setTitle(StringIds.title_erase_data);

        RecyclerView recyclerView = findViewById(ViewIds.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new TableSpacingDecoration(getResources().getDimensionPixelSize(DimenRes.block_padding), false));
        recyclerView.setAdapter(streamAdapter = new EraseSourceAdapter(new EraseSourceAdapter.OnEraseSourceListener() {
            @Override
            public void onSourceChecked(int position, boolean isChecked) {
                ReportDataStream stream = reportStreams.get(position);
                stream.isSelected = isChecked;
                if (isChecked) {
                    selectedStreams.add(position);
                } else {
                    selectedStreams.remove(position);
                }
                int selected = selectedStreams.size();
                if (selected == 0) {
                    eraseButton.setAlpha(.5f);
                    eraseButton.setText(StringIds.title_erase_data);
                } else {
                    eraseButton.setAlpha(1.0f);
                    Resources resources = getResources();
                    eraseButton.setText(resources.getString(StringIds.format_be_erased,
                            resources.getQuantityString(PluralIds.devices, selected, selected)));
                }
            }

            @Override
            public void onEraseAll() {
                EraseConfirmDialogFragment.createWithMessageAndTag(
                        EraseConfirmDialogFragment.getEraseDatastreamMessage(getBaseContext(), reportStreams.size()),
                        "confirm_erase_all").show(getSupportFragmentManager(), "erase_confirm");
            }
        }));

        eraseButton = findViewById(ViewIds.button_erase);
        eraseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both dialogs share the erase_confirm fragment tag; the confirm_erase_selection
                // tag passed to this one routes its answer to the selection branch of
                // onEraseConfirmed.
                EraseConfirmDialogFragment.createWithMessageAndTag(
                        EraseConfirmDialogFragment.getEraseDatastreamMessage(getBaseContext(), selectedStreams.size()),
                        "confirm_erase_selection").show(getSupportFragmentManager(), "erase_confirm");
            }
        });

        // Ids come from the intent on a fresh launch and from the saved bundle on recreation; a
        // missing key gives -1.
        if (savedInstanceState == null) {
            savedInstanceState = getIntent().getExtras();
        }

        if (savedInstanceState != null) {
            projectId = savedInstanceState.getInt("projectId", -1);
            deviceId = savedInstanceState.getInt("deviceId", -1);
        }

        // The screen closes when the project is gone or no longer contains the device, and again
        // below when the project has no reporting widget.
        Project project = UserProfile.INSTANCE.getProjectById(projectId);
        if (project == null || !project.containsDevice(deviceId)) {
            finish();
            return;
        }

        Device device = project.getDevice(deviceId);
        String nameStr = device.getName();
        if (TextUtils.isEmpty(nameStr)) {
            nameStr = getString(StringIds.default_device_name);
        }
        // The generic erase title set earlier is replaced by the device name, or by the default
        // device name when it is empty.
        setTitle(nameStr);

        ReportingWidget reportingWidget = (ReportingWidget) project.getWidgetByType(WidgetType.REPORT);
        if (reportingWidget == null) {
            finish();
            return;
        }

        // The requested widget arrives later and its streams are merged into the existing list by
        // loadReportStreams rather than replacing it.
        addWidgetRequest(new WidgetRequest(projectId, reportingWidget.getId(), WidgetType.REPORT) {
            @Override
            public void onWidgetReceived(int projectId, Widget widget) {
                ReportingWidget reportingWidget = (ReportingWidget) widget;

                loadReportStreams(reportingWidget);
            }
        });

        if (project.isKeepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Shows streams from the cached widget right away; the adapter and erase button that
        // loadReportStreams uses were created above, so this call must stay after them.
        loadReportStreams(reportingWidget);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops the collected stream copies once the screen is destroyed.
        reportStreams.clear();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("projectId", projectId);
        outState.putInt("deviceId", deviceId);
    }
}
