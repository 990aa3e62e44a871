/*
 * Shows one dashboard super graph full screen, using the project and widget that the "project_id"
 * and "widget_id" extras point to in UserProfile. onCreate builds the full-screen view, wires its
 * events to the server and to closing the screen, and passes the dashboard text size down into the
 * view. onServerResponse redraws the view when a graph-data or sync response names this graph's
 * id. onDestroy unbinds the view. Each step first checks that onCreate found the widget.
 */
package com.zenbefen.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.zenbefen.android.ViewIds;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.response.GetSuperGraphDataResponse;
import com.zenbefen.android.model.protocol.response.SyncValueResponse;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.supergraph.SuperGraph;
import com.zenbefen.android.widget.dashboard.TextSizingGridLayout;
import com.zenbefen.android.widget.dashboard.WidgetAction;
import com.zenbefen.android.widget.dashboard.action.WidgetEventListener;
import com.zenbefen.android.widget.dashboard.controls.SuperGraphWidget;

/**
 * Shows one super graph widget over the whole screen, with the text size the dashboard used for
 * it. The graph asks the server for its data as on the dashboard and redraws when the data or a
 * live value arrives; its full-screen button closes the screen.
 */
public class SuperGraphFullscreenActivity extends AbstractActivity {

    private int projectId;
    private SuperGraph superGraph;
    private SuperGraphWidget graphWidget;
    private View graphView;

    /**
     * Passes ids rather than objects; onCreate reads the same three keys and looks the project and
     * widget up again.
     */
    public static Intent createIntent(Context context, Project project, Widget widget, float textSizeMax) {
        Intent intent = new Intent(context, SuperGraphFullscreenActivity.class);
        intent.putExtra("project_id", project.getId());
        intent.putExtra("widget_id", widget.getId());
        intent.putExtra("text_size_max", textSizeMax);
        return intent;
    }

    /**
     * Gives the dashboard's text size to the first text view that sizes itself by it, one level
     * down, as the dashboard grid does.
     */
    private static void applyTextSizeMax(ViewGroup group, float textSizeMax, boolean drillDown) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextSizingGridLayout.TextSizeMaxAware) {
                ((TextSizingGridLayout.TextSizeMaxAware) child).setTextSizeMax(textSizeMax);
                return;
            } else if (drillDown && child instanceof ViewGroup) {
                // The nested call passes false, so the search goes at most one level below the
                // graph view; its return ends only that nested call, and the outer loop goes on to
                // later children.
                applyTextSizeMax((ViewGroup) child, textSizeMax, false);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing extras give -1, which goes through the same lookups and the instanceof check
        // below.
        projectId = getIntent().getIntExtra("project_id", -1);
        int widgetId = getIntent().getIntExtra("widget_id", -1);
        Project project = UserProfile.INSTANCE.getProjectById(projectId);
        Widget widget = project == null ? null : project.getWidget(widgetId);
        // The graph may be gone after a sync; there is nothing to show then.
        if (!(widget instanceof SuperGraph)) {
            finish();
            return;
        }
        superGraph = (SuperGraph) widget;

        graphWidget = SuperGraphWidget.createFullscreen();
        graphView = graphWidget.createView(this, project, superGraph);
        // Controls are enabled only while the project is active, as reported by
        // project.isActive().
        graphWidget.setEnabledState(graphView, project, superGraph, project.isActive());
        graphWidget.setEventListener(graphView, new WidgetEventListener() {
            @Override
            public void onServerAction(ServerAction serverAction) {
                sendAction(serverAction);
            }

            @Override
            public void onWidgetEvent(int type, Object data) {
                // Only the full-screen action closes the screen; any other widget event is ignored
                // here.
                if (data instanceof WidgetAction && ((WidgetAction) data).getActionId() == ViewIds.action_fullscreen) {
                    finish();
                }
            }
        });
        if (graphView instanceof ViewGroup) {
            // A missing extra gives 0f, which is still passed to the sizing view.
            applyTextSizeMax((ViewGroup) graphView, getIntent().getFloatExtra("text_size_max", 0f), true);
        }
        setContentView(graphView);
    }

    @Override
    public void onServerResponse(ServerResponse response) {
        super.onServerResponse(response);
        // superGraph stays null when onCreate finished early, so there is no view to refresh.
        if (superGraph == null) {
            return;
        }

        // Other response types keep -1 here.
        int widgetId = -1;
        if (response instanceof GetSuperGraphDataResponse) {
            widgetId = ((GetSuperGraphDataResponse) response).getWidgetId();
        } else if (response instanceof SyncValueResponse) {
            widgetId = ((SyncValueResponse) response).getWidgetId();
        }

        if (widgetId == superGraph.getId()) {
            // The project is fetched anew for each response; if it is gone, the view is left as it
            // was.
            Project project = UserProfile.INSTANCE.getProjectById(projectId);
            if (project != null) {
                graphWidget.onBind(graphView, project, superGraph);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // graphWidget is null when onCreate finished early, and then there is no view to unbind.
        if (graphWidget != null) {
            graphWidget.unbindView(graphView);
        }
    }
}
