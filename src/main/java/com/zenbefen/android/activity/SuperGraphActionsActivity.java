/*
 * Settings screen for one enhanced graph widget: the user can edit the delta of up to four data
 * streams and ask to clear history or export data. The project and widget ids come from the intent
 * or saved state. The SuperGraph is taken from UserProfile and changed in place, so each delta
 * edit sends the whole widget in an UpdateWidgetAction. Clear and export build their server
 * actions first, park them in pendingActions and show a confirm dialog; a positive answer sends
 * them in order, and either answer drops them. Once set up, the activity returns RESULT_OK with
 * the widget id.
 */
package com.zenbefen.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.StringIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.fragment.ConfirmDialogFragment;
import com.zenbefen.android.fragment.TitledConfirmDialogFragment;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.UpdateWidgetAction;
import com.zenbefen.android.model.protocol.action.widget.graph.ClearSuperGraphDataAction;
import com.zenbefen.android.model.protocol.action.widget.graph.ExportGraphDataAction;
import com.zenbefen.android.model.protocol.action.widget.graph.GetSuperGraphDataAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.supergraph.GraphDataStream;
import com.zenbefen.android.model.widget.displays.supergraph.SuperGraph;
import com.zenbefen.android.model.widget.displays.supergraph.YAxisScale;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.widget.pin.NumberEditText;
import com.zenbefen.android.widget.themed.ThemedButton;
import com.zenbefen.android.widget.themed.text.PromptTextView;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public final class SuperGraphActionsActivity extends AbstractActivity implements ConfirmDialogFragment.PositiveListener, ConfirmDialogFragment.NegativeListener {

    /**
     * Both ids default to 0 when the bundle lacks them, since getInt is called without a default.
     */
    private int projectId;
    private int widgetId;

    private SuperGraph superGraph;

    private TextView deltaTitle1;
    private NumberEditText deltaEdit1;

    private TextView deltaTitle2;
    private NumberEditText deltaEdit2;

    private TextView deltaTitle3;
    private NumberEditText deltaEdit3;

    private TextView deltaTitle4;
    private NumberEditText deltaEdit4;

    /**
     * Set by showConfirmDialog and used once: sent on a positive click, dropped on a negative one.
     * Null means nothing is waiting.
     */
    private List<ServerAction> pendingActions;

    /**
     * Uses the same "project_id" and "widget_id" keys that onCreate and onSaveInstanceState use.
     */
    public static Intent createIntent(Context context, Project project, Widget widget) {
        Intent intent = new Intent(context, SuperGraphActionsActivity.class);
        intent.putExtra("project_id", project.getId());
        intent.putExtra("widget_id", widget.getId());

        return intent;
    }

    /**
     * Indexes 0 to 2 pick the first three fields; 3 and any higher index all map to the fourth.
     */
    private NumberEditText getDeltaEdit(int inx) {
        switch (inx) {
            case 0:
                return deltaEdit1;
            case 1:
                return deltaEdit2;
            case 2:
                return deltaEdit3;
            default:
                return deltaEdit4;
        }
    }

    private TextView getDeltaTitle(int inx) {
        switch (inx) {
            case 0:
                return deltaTitle1;
            case 1:
                return deltaTitle2;
            case 2:
                return deltaTitle3;
            default:
                return deltaTitle4;
        }
    }

    /**
     * The action list is stored before the dialog shows, so the dialog callbacks can send or drop
     * it later.
     */
    public void showConfirmDialog(List<ServerAction> actionList, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment prev = fragmentManager.findFragmentByTag("confirm_action");
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (prev != null) {
            ft.remove(prev);
        }

        pendingActions = actionList;

        if ("clear".equals(tag)) {
            ConfirmDialogFragment
                    .createWithMessage(tag, getString(StringIds.alert_confirm_clear_history))
                    .show(ft, tag);
        } else if ("export".equals(tag)) {
            TitledConfirmDialogFragment
                    .createWithTitle(tag, getString(StringIds.alert_export_title), getString(StringIds.alert_export_message))
                    .show(ft, tag);
        }
    }

    /**
     * Sends the actions in list order: for a clear, the clear action goes first and the data fetch
     * second. The tag is not checked.
     */
    @Override
    public void onPositiveClick(String tag) {
        if (pendingActions != null) {
            for (ServerAction action : pendingActions) {
                sendAction(action);
            }

            pendingActions = null;
        }
    }

    @Override
    public void onNegativeClick(String tag) {
        pendingActions = null;
    }

    /**
     * Paints the scroll container with the widget body background colour from the current theme.
     */
    @Override
    protected void onThemeChanged() {
        super.onThemeChanged();

        AppTheme theme = getAppTheme();
        ScrollView scrollView = findViewById(ViewIds.layout_top);
        scrollView.setBackgroundColor(theme.parseColor(theme.widgetSettings.body.getBackgroundColor()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.act_super_graph_actions);
        enableBackNavigation();

        // Saved state takes precedence over the intent, so recreation keeps the same widget.
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        if (bundle != null) {
            projectId = bundle.getInt("project_id");
            widgetId = bundle.getInt("widget_id");
        }

        Project project = UserProfile.INSTANCE.getProjectById(projectId);
        if (project != null) {
            superGraph = (SuperGraph) project.getWidget(widgetId);
            if (superGraph != null) {
                // An empty label falls back to the default title for an enhanced graph.
                setTitle(TextUtils.isEmpty(superGraph.getLabel())
                        ? getString(WidgetType.ENHANCED_GRAPH.getEmptyTitleResId())
                        : superGraph.getLabel());
            }
        }

        // Without the project or the graph nothing can be edited, so the screen closes before any
        // view setup.
        if (superGraph == null || project == null) {
            finish();
            return;
        }

        if (project.isKeepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        deltaTitle1 = findViewById(ViewIds.title_delta_1);
        deltaEdit1 = findViewById(ViewIds.edit_delta_1);

        deltaTitle2 = findViewById(ViewIds.title_delta_2);
        deltaEdit2 = findViewById(ViewIds.edit_delta_2);

        deltaTitle3 = findViewById(ViewIds.title_delta_3);
        deltaEdit3 = findViewById(ViewIds.edit_delta_3);

        deltaTitle4 = findViewById(ViewIds.title_delta_4);
        deltaEdit4 = findViewById(ViewIds.edit_delta_4);

        PromptTextView promptDeltasDesc = findViewById(ViewIds.prompt_deltas_desc);

        // inx counts every stream and is stored as the field's tag, while deltaPosition counts
        // only matching streams and picks the field. If streams 0 and 2 match, field one is tagged
        // 0 and field two is tagged 2; an untitled stream 2 is labelled "3".
        int inx = 0;
        int deltaPosition = 0;
        boolean visible = false;
        for (GraphDataStream graphDataStream : superGraph.getDataStreams()) {
            // Only DELTA-scaled streams that allow user edits and have a non-empty split pin get a
            // field.
            if (graphDataStream.getYAxisScale() == YAxisScale.DELTA
                    && graphDataStream.isUserDeltaModifyAllowed()
                    && SplitPin.isNotEmpty(graphDataStream.getSplitPin())) {
                TextView title = getDeltaTitle(deltaPosition);
                String name = TextUtils.isEmpty(graphDataStream.getTitle())
                        ? String.valueOf(inx + 1) : graphDataStream.getTitle();
                title.setText(getString(StringIds.format_edit_delta, name));
                title.setVisibility(View.VISIBLE);

                NumberEditText editText = getDeltaEdit(deltaPosition);
                editText.setValue(graphDataStream.getDelta());
                editText.setVisibility(View.VISIBLE);
                // The listener uses this tag to find the stream in getDataStreams.
                editText.setTag(Integer.valueOf(inx));
                editText.updateFromSplitPin(graphDataStream.getSplitPin());
                editText.setOnValueChangedListener(deltaChangeListener);

                visible = true;
                deltaPosition++;
            }
            inx++;
        }

        // The deltas header, separator and description appear only when at least one field was
        // filled.
        if (visible) {
            View deltasSeparator = findViewById(ViewIds.separator_deltas);
            View deltasLabel = findViewById(ViewIds.label_deltas);
            deltasSeparator.setVisibility(View.VISIBLE);
            deltasLabel.setVisibility(View.VISIBLE);
            promptDeltasDesc.setVisibility(View.VISIBLE);
        }

        ThemedButton clearHistory = findViewById(ViewIds.action_clear_history);
        clearHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (superGraph == null) {
                    return;
                }

                LinkedList<ServerAction> serverActionList = new LinkedList<ServerAction>();

                // A target id of -1 selects the constructor without a target. After the clear, the
                // graph's data for its current period is fetched again.
                if (superGraph.getTargetId() == -1) {
                    serverActionList.add(new ClearSuperGraphDataAction(projectId, widgetId));
                } else {
                    serverActionList.add(new ClearSuperGraphDataAction(projectId, superGraph.getTargetId(), widgetId));
                }

                serverActionList.add(GetSuperGraphDataAction.createGetSuperGraphDataAction(projectId, superGraph, superGraph.getPeriod()));

                showConfirmDialog(serverActionList, "clear");
            }
        });

        ThemedButton exportData = findViewById(ViewIds.action_export_data);
        exportData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (superGraph == null) {
                    return;
                }

                // Chooses the export constructor on the same rule as clearing: the target-id form
                // only when the id is not -1.
                ServerAction action = (superGraph.getTargetId() != -1)
                        ? new ExportGraphDataAction(projectId, superGraph.getTargetId(), widgetId)
                        : new ExportGraphDataAction(projectId, widgetId);

                showConfirmDialog(Collections.singletonList(action), "export");
            }
        });

        // Set here once, so any exit after setup returns RESULT_OK with the widget id.
        Intent data = new Intent();
        data.putExtra("widget_id", widgetId);
        setResult(RESULT_OK, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Nulls the graph reference; the click and value listeners return early when it is null.
        superGraph = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("project_id", projectId);
        outState.putInt("widget_id", widgetId);
    }

    /**
     * The tag is checked for null and for range against the current stream list before use. The
     * new delta is written into the model stream, and then the whole widget is sent, one action
     * per change.
     */
    private final NumberEditText.OnValueChangedListener deltaChangeListener = new NumberEditText.OnValueChangedListener() {
        @Override
        public void onValueChanged(NumberEditText numberEditText, float v) {
            Integer inx = (Integer) numberEditText.getTag();
            if (inx == null) {
                return;
            }

            if (superGraph == null) {
                return;
            }

            List<GraphDataStream> graphDataStreams = superGraph.getDataStreams();
            if (inx < 0 || inx >= graphDataStreams.size()) {
                return;
            }

            GraphDataStream graphDataStream = graphDataStreams.get(inx);
            graphDataStream.setDelta(v);
            sendAction(new UpdateWidgetAction(projectId, superGraph));
        }
    };

}
