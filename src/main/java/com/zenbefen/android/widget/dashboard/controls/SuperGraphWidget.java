/*
 * Binds a SuperGraph model to a chart view and turns taps on it into chart redraws or server
 * requests. initViews finds the chart, legend row, values row, message, title, period picker and
 * buttons, and wires three inner listener objects into them. onBind pushes model state into those
 * views on every bind. setEventListener hands the dispatcher to the listeners, and releaseViews
 * detaches and nulls everything. The listeners hold the view references and the bound SuperGraph.
 * onBind, setEventListener, setEnabledState and releaseViews use fields that only initViews sets,
 * so initViews has to run first.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.CacheManager;
import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.StringIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.GraphPeriod;
import com.zenbefen.android.model.enums.TextAlignment;
import com.zenbefen.android.model.protocol.action.widget.graph.GetSuperGraphDataAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.supergraph.GraphDataStream;
import com.zenbefen.android.model.widget.displays.supergraph.SuperGraph;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.WidgetBaseStyle;
import com.zenbefen.android.themes.styles.widgets.SuperGraphStyle;
import com.zenbefen.android.util.OsUtil;
import com.zenbefen.android.widget.OffsetImageButton;
import com.zenbefen.android.widget.dashboard.WidgetAction;
import com.zenbefen.android.widget.dashboard.action.BaseWidget;
import com.zenbefen.android.widget.dashboard.action.WidgetEventListener;
import com.zenbefen.android.widget.dashboard.views.supergraph.SuperGraphLegendsLayout;
import com.zenbefen.android.widget.dashboard.views.supergraph.GradientValueRange;
import com.zenbefen.android.widget.dashboard.views.supergraph.LegendsLayout;
import com.zenbefen.android.widget.dashboard.views.supergraph.SuperGraphChart;
import com.zenbefen.android.widget.dashboard.views.supergraph.SuperGraphPeriodPickerView;
import com.zenbefen.android.widget.dashboard.views.supergraph.SuperGraphUtils;
import com.zenbefen.android.widget.dashboard.views.supergraph.ValuesLayout;
import com.zenbefen.android.widget.themed.FontSizeDependentTextView;
import com.zenbefen.android.widget.themed.ThemedTextView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;

/**
 * Controller for SuperGraph control.
 */
public class SuperGraphWidget extends BaseWidget {

    /**
     * Builds the fullscreen variant on its own layout. The live visible range goes from 30 to 60
     * and the default x label count from 5 to 10. initViews reads these fields and fullScreen, so
     * they only take effect because they are set before the views are initialised.
     */
    static public SuperGraphWidget createFullscreen() {
        SuperGraphWidget superGraphWidget = new SuperGraphWidget(LayoutIds.control_super_graph_fullscreen) {

            @Override
            protected int getXLabelsCount(SuperGraph superGraph) {
                // The fixed count replaces the SuperGraphUtils count from the model, so the
                // fullscreen chart always asks for 5 x labels however the graph is set up.
                return 5;
            }
        };
        superGraphWidget.fullScreen = true;
        superGraphWidget.visibleRangeLive = 60;
        superGraphWidget.defaultXLabelsCount = 10;
        return superGraphWidget;
    }

    private SuperGraphChart graphChart;
    private ValuesLayout valuesLayout;
    private LegendsLayout legendsLayout;
    private TextView messageView;

    private FontSizeDependentTextView titleView;

    private SuperGraphPeriodPickerView periodPicker;
    private OffsetImageButton fullscreenButton;
    private OffsetImageButton moreButton;

    private PeriodPickerListener periodListener;
    private LegendClickListener legendListener;
    private ActionClickListener actionClickListener;

    /**
     * Passed to the chart on every update and used as the live mode of the period listener. A
     * change after initViews reaches only the onBind path, not the listener.
     */
    private boolean fullScreen = false;
    private int visibleRangeLive = 30;
    private int defaultXLabelsCount = 5;

    public SuperGraphWidget() {
        this(LayoutIds.control_super_graph);
    }

    private SuperGraphWidget(int layoutId) {
        super(layoutId);
    }

    /**
     * Runs on each bind. It points the listeners at this model and project, sets the visibility of
     * the buttons, title and legend from the model flags, feeds the streams to both legend rows,
     * redraws the chart, then picks the message text.
     */
    @Override
    public void onBind(View view, Project project, Widget widget) {
        SuperGraph superGraph = (SuperGraph) widget;
        GraphPeriod graphPeriod = superGraph.getPeriod();

        ArrayList<GraphDataStream> streams = superGraph.getDataStreams();

        // Rebinding here means later period picks, refreshes and page loads act on this model and
        // project id, not on whichever one was bound before.
        periodListener.bind(superGraph, project.getId());
        actionClickListener.setWidget(superGraph);
        ((ChartValueListener) graphChart.getOnChartValueSelectedListener()).bind(superGraph, project.getId());

        //set fullscreen button visibility
        if (superGraph.isAllowFullScreen()) {
            // setVisibility is only called when the state actually differs, so repeated binds of
            // an unchanged model leave the views untouched.
            if (fullscreenButton.getVisibility() != View.VISIBLE) {
                fullscreenButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (fullscreenButton.getVisibility() == View.VISIBLE) {
                fullscreenButton.setVisibility(View.GONE);
            }
        }

        // update graph appearance
        TextAlignment textAlignment = superGraph.getTextAlignment();
        if (superGraph.isShowTitle()) {
            if (titleView.getVisibility() != View.VISIBLE) {
                titleView.setVisibility(View.VISIBLE);
            }

            //update title styles
            titleView.setFontSize(superGraph.getFontSize());
            titleView.setGravity(textAlignment.getGravity());
            titleView.setTextColor(superGraph.getColor());
            titleView.setText(superGraph.getLabel());
        } else if (titleView.getVisibility() != View.GONE) {
            titleView.setVisibility(View.GONE);
        }

        //set label align
        if (superGraph.isShowLegend()) {
            if (legendsLayout.getVisibility() != View.VISIBLE) {
                legendsLayout.setVisibility(View.VISIBLE);
            }
            legendsLayout.setLegendsAlignment(textAlignment);
        } else if (legendsLayout.getVisibility() != View.GONE) {
            legendsLayout.setVisibility(View.GONE);
        }

        // Both legend rows are told whether the project is active and whether the period is LIVE,
        // so they can render the streams for that mode.
        boolean isLive = graphPeriod == GraphPeriod.LIVE;
        boolean projectActive = project.isActive();
        legendsLayout.setStreams(streams, projectActive, isLive);
        valuesLayout.setStreams(streams, projectActive, isLive);
        valuesLayout.setLegendsAlignment(textAlignment);
        ((LegendClickListener) valuesLayout.getOnLegendClickListener()).setWidget(superGraph);

        periodPicker.setPeriods(graphPeriod, superGraph.getSelectedPeriods());

        // isEmpty below is read after this call, so it reflects the data just set from this model.
        graphChart.updateData(superGraph, getXLabelsCount(superGraph), fullScreen);

        // The message shows only for an active project and widget with an empty chart on a
        // non-LIVE period. It reads loading while a request is pending, else no-enough-data. Every
        // other case hides it with INVISIBLE, which keeps its layout space.
        if (project.isActive() && superGraph.isActive()) {
            if (graphChart.isEmpty()) {
                if (graphPeriod != GraphPeriod.LIVE) {
                    if (superGraph.isOnLoading()) {
                        messageView.setText(StringIds.inform_loading);
                        if (messageView.getVisibility() != View.VISIBLE) {
                            messageView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        messageView.setText(StringIds.prompt_no_enough_data);
                        if (messageView.getVisibility() != View.VISIBLE) {
                            messageView.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (messageView.getVisibility() != View.INVISIBLE) {
                        messageView.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                if (messageView.getVisibility() != View.INVISIBLE) {
                    messageView.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            if (messageView.getVisibility() != View.INVISIBLE) {
                messageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The default label count comes from the model through SuperGraphUtils. The fullscreen variant
     * overrides this.
     */
    protected int getXLabelsCount(SuperGraph superGraph) {
        return SuperGraphUtils.getLabelsCount(superGraph);
    }

    @Override
    protected void applyWidgetStyle(Context ctx, View view, ThemesManager themesManager,
                                    AppTheme appTheme, Widget widget) {
        // With no superGraph style in the theme the method returns before any theming, so the
        // rows, picker, chart, texts and buttons keep their current look.
        WidgetBaseStyle baseStyle = appTheme.widget;
        SuperGraphStyle style = baseStyle.superGraph;

        if (style == null) {
            return;
        }

        int borderWidth = OsUtil.dpToPxInt(baseStyle.getBorderStrokeWidth(), ctx);
        // Only the start and end padding become the border width in pixels. Top and bottom padding
        // stay as they were.
        view.setPaddingRelative(borderWidth, view.getPaddingTop(), borderWidth, view.getPaddingBottom());

        legendsLayout.setTheme(appTheme);
        valuesLayout.setTheme(appTheme);
        periodPicker.setTheme(appTheme);
        graphChart.setAppTheme(appTheme);

        TextStyle messageStyle = appTheme.getTextStyle(style.getMessageTextStyle());
        ThemedTextView.applyStyle(messageView, appTheme, messageStyle);

        TextStyle titleStyle = appTheme.getTextStyle(style.getTitleTextStyle());
        ThemedTextView.applyStyle(titleView, appTheme, titleStyle);

        // One parsed colour tints both buttons. SRC_ATOP paints the colour over the icon's opaque
        // pixels, so the icon keeps its shape.
        int intColor = appTheme.parseColor(style.getButtonIconColor());
        fullscreenButton.setColorFilter(intColor, PorterDuff.Mode.SRC_ATOP);
        moreButton.setColorFilter(intColor, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    protected void initViews(final Context ctx, final View view, Project project, Widget widget) {
        // The chart gets its live range and label default here, before any updateData call from
        // onBind.
        graphChart = view.findViewById(ViewIds.graph);
        graphChart.setVisibleRangeLive(visibleRangeLive);
        graphChart.setDefaultXLabelsCount(defaultXLabelsCount);

        valuesLayout = view.findViewById(ViewIds.values);
        legendsLayout = (LegendsLayout) view.findViewById(ViewIds.legend);

        messageView = view.findViewById(ViewIds.graph_message);

        // A single listener serves both rows, and onLegendClick tells them apart by reference. The
        // chart and both layouts must already be found, since the constructor stores them.
        legendListener = new LegendClickListener(graphChart, valuesLayout, legendsLayout);
        legendsLayout.setOnLegendClickListener(legendListener);
        valuesLayout.setOnLegendClickListener(legendListener);
        // The values row starts fully transparent. showValues and onNothingSelected later
        // cross-fade it against the legend row and title.
        valuesLayout.setAlpha(0f);

        titleView = view.findViewById(ViewIds.label);

        // titleView is passed as the label view, so it has to be looked up before this line.
        ChartValueListener chartValueListener = new ChartValueListener(graphChart.getStreamHelper(),
                valuesLayout, legendsLayout, titleView, messageView);
        graphChart.setOnChartValueSelectedListener(chartValueListener);
        graphChart.setHighlightBarView(valuesLayout);

        periodPicker = view.findViewById(ViewIds.period_picker);

        periodListener = new PeriodPickerListener(graphChart, messageView, legendsLayout, valuesLayout);
        periodListener.setLiveMode(fullScreen);
        periodPicker.setOnGraphPeriodSelectedListener(periodListener);
        // The same object handles period picks and pull-to-refresh, so both share the bound model,
        // project id and dispatcher.
        graphChart.setOnRefreshListener(periodListener);

        // Both buttons share one listener. The clicked view's id tells them apart in the
        // dispatched event.
        actionClickListener = new ActionClickListener();
        fullscreenButton = view.findViewById(ViewIds.action_fullscreen);
        fullscreenButton.setOnClickListener(actionClickListener);

        moreButton = view.findViewById(ViewIds.action_more);
        moreButton.setOnClickListener(actionClickListener);
    }

    @Override
    protected void releaseViews(View view) {
        // Refresh is turned off and its listener removed before the chart is reset, so a refresh
        // cannot dispatch during teardown. The model references are dropped before the fields are
        // nulled.
        graphChart.setRefreshEnabled(false);
        ((ChartValueListener) graphChart.getOnChartValueSelectedListener()).clear();
        graphChart.setOnRefreshListener(null);
        graphChart.reset();
        periodListener.clear();
        legendListener.setWidget(null);
        actionClickListener.setWidget(null);

        legendsLayout.clearLegends();
        valuesLayout.clearLegends();

        // After this the fields are null, and any call other than initViews would fail until the
        // views are initialised again.
        graphChart = null;
        valuesLayout = null;
        legendsLayout = null;
        messageView = null;

        legendListener = null;

        titleView = null;

        periodPicker = null;
        periodListener = null;

        actionClickListener = null;
        fullscreenButton = null;
        moreButton = null;
    }

    @Override
    public void setEventListener(View view, WidgetEventListener eventListener) {
        super.setEventListener(view, eventListener);
        // The dispatcher reaches all three listeners that send events. Until this runs, their
        // dispatcher checks make them send nothing.
        periodListener.setDispatcher(eventListener);

        actionClickListener.setDispatcher(eventListener);
        ((ChartValueListener) graphChart.getOnChartValueSelectedListener()).setDispatcher(eventListener);
    }

    @Override
    public void setEnabledState(View view, Project project, Widget widget, boolean enabled) {
        super.setEnabledState(view, project, widget, enabled);

        // Enabling resets the chart unless it is already reset. Disabling leaves the drawn state
        // alone but blocks touch and refresh.
        if (enabled) {
            if (!graphChart.isReset()) {
                graphChart.reset();
            }
        }
        graphChart.setTouchEnabled(enabled);
        graphChart.setRefreshEnabled(enabled);
    }

    /**
     * Keeps the legend row, the values row, the chart and the model's stream visibility in step
     * when either row's legend is tapped.
     */
    private static final class LegendClickListener implements SuperGraphLegendsLayout.OnLegendClickListener {

        private SuperGraph widget;

        private SuperGraphChart graphChart;
        private ValuesLayout valuesLayout;
        private LegendsLayout legendsLayout;

        LegendClickListener(SuperGraphChart graphChart, ValuesLayout valuesLayout,
                            LegendsLayout legendsLayout) {
            this.graphChart = graphChart;
            this.valuesLayout = valuesLayout;
            this.legendsLayout = legendsLayout;
        }

        void setWidget(SuperGraph widget) {
            this.widget = widget;
        }

        @Override
        public void onLegendClick(SuperGraphLegendsLayout legendsLayout, int index, boolean isActive) {
            // The reference check finds which row was tapped, so only the other row is updated.
            // The tapped row is assumed to have updated itself.
            if (legendsLayout == valuesLayout) {
                this.legendsLayout.setStreamVisible(index, isActive);
            } else if (legendsLayout == this.legendsLayout) {
                valuesLayout.setStreamVisible(index, isActive);
            }
            graphChart.setStreamVisible(index, isActive);

            // The widget is null before the first bind and after releaseViews. Then only the views
            // change and the model keeps its old visibility. index must be a valid position in the
            // stream list.
            if (widget != null) {
                ArrayList<GraphDataStream> dataStreams = widget.getDataStreams();
                GraphDataStream stream = dataStreams.get(index);
                stream.setVisible(isActive);
                // The chart redraws with its own current label count and fullscreen flag, so a
                // legend tap does not change its layout.
                graphChart.updateData(widget, graphChart.getXLabelsCount(), graphChart.isFullScreen());
            }
        }
    }

    /**
     * Reacts to chart selection events. It fills the values row, cross-fades the values row
     * against the legend row and title, and requests further pages of history.
     */
    private static final class ChartValueListener implements SuperGraphChart.OnGraphEventListener {

        private GradientValueRange chartHelper;
        private ValuesLayout valuesLayout;
        private LegendsLayout legendsLayout;
        private TextView messageView;
        private TextView labelView;

        private SuperGraph widget;
        private int projectId;
        private WidgetEventListener dispatcher;

        private AnimatorSet animator;

        ChartValueListener(GradientValueRange chartHelper, ValuesLayout valuesLayout,
                           LegendsLayout legendsLayout, TextView labelView, TextView messageView) {
            this.chartHelper = chartHelper;
            this.valuesLayout = valuesLayout;
            this.legendsLayout = legendsLayout;
            this.labelView = labelView;
            this.messageView = messageView;
        }

        void setDispatcher(WidgetEventListener dispatcher) {
            this.dispatcher = dispatcher;
        }

        void bind(SuperGraph widget, int projectId) {
            this.widget = widget;
            this.projectId = projectId;
        }

        @Override
        public void onValueSelected(Entry entry, Highlight highlight) {
            // A negative index means the highlight matches no stream, so nothing is shown.
            int streamIndex = chartHelper.getStreamIndex(highlight);
            if (streamIndex >= 0) {
                float y = entry.getY();
                String dateText = chartHelper.formatValue(streamIndex, y);

                float value = entry.getY();
                String label = chartHelper.formatLabel(streamIndex, value);
                valuesLayout.showValue(streamIndex, dateText, label);
            }
        }

        @Override
        public void onNothingSelected() {
            // The running fade is cancelled first, so two animators never drive the same alpha
            // properties at once.
            if (animator != null) {
                animator.cancel();
            }
            animator = new AnimatorSet();
            animator.playTogether(
                    ObjectAnimator.ofFloat(valuesLayout, "alpha", 0f),
                    ObjectAnimator.ofFloat(legendsLayout, "alpha", 1f),
                    ObjectAnimator.ofFloat(labelView, "alpha", 1f)
            );
            // The duration is the platform's short animation time, read from the view's resources.
            animator.setDuration(valuesLayout.getResources().getInteger(android.R.integer.config_shortAnimTime));
            animator.start();
        }

        @Override
        public void onPositionChanged(int streamIndex, int position) {
            // The looked-up index is shown with a "--" placeholder value and that entry's label.
            int valueIndex = chartHelper.findStreamIndex(streamIndex, position);
            if (valueIndex >= 0) {
                valuesLayout.showValue(valueIndex, "--", chartHelper.getLabel(valueIndex));
            }
        }

        @Override
        public void showValues() {
            if (animator != null) {
                animator.cancel();
            }
            animator = new AnimatorSet();
            animator.playTogether(
                    ObjectAnimator.ofFloat(valuesLayout, "alpha", 1f),
                    ObjectAnimator.ofFloat(legendsLayout, "alpha", 0f),
                    ObjectAnimator.ofFloat(labelView, "alpha", 0f)
            );
            animator.setDuration(valuesLayout.getResources().getInteger(android.R.integer.config_shortAnimTime));
            animator.start();
        }

        /**
         * Fetches one more page of history. It does nothing without a bound model, while a load is
         * pending, or once the last page is reached.
         */
        @Override
        public void loadNextPage() {
            if (widget == null) {
                return;
            }

            if (widget.isOnLoading() || widget.isLastPageReached()) {
                return;
            }

            // The page counter moves forward, for example from 2 to 3, and the loading flag is
            // set. Calls made before the response arrives then stop at the guard above.
            widget.setPeriodPage(widget.getPeriodPage() + 1);
            widget.setOnLoading(true);

            // The loading message appears even when no dispatcher is set, in which case no request
            // is sent.
            messageView.setText(StringIds.inform_loading);
            if (messageView.getVisibility() != View.VISIBLE) {
                messageView.setVisibility(View.VISIBLE);
            }

            if (dispatcher != null) {
                GetSuperGraphDataAction graphDataAction =
                        GetSuperGraphDataAction.createGetSuperGraphDataAction(projectId, widget,
                                widget.getPeriod(), widget.getPeriodPage());
                dispatcher.onServerAction(graphDataAction);
            }
        }

        public void clear() {
            this.widget = null;
        }
    }

    /**
     * Handles period picks and pull-to-refresh. It updates the model and the period cache, redraws
     * LIVE locally and requests server data for every other period.
     */
    private final static class PeriodPickerListener
            implements SuperGraphPeriodPickerView.OnGraphPeriodSelectedListener,
            SuperGraphChart.OnRefreshListener {

        private SuperGraph widget;
        private int projectId;

        private SuperGraphChart graphChart;
        private TextView messageView;

        private WidgetEventListener dispatcher;
        private LegendsLayout legendsLayout;
        private ValuesLayout valuesLayout;

        private boolean liveMode = false;

        PeriodPickerListener(SuperGraphChart graphChart, TextView messageView,
                             LegendsLayout legendsLayout, ValuesLayout valuesLayout) {
            this.legendsLayout = legendsLayout;
            this.valuesLayout = valuesLayout;
            this.graphChart = graphChart;
            this.messageView = messageView;
        }

        @Override
        public void onRefresh(SuperGraphChart superGraphChart) {
            // A refresh asks for page 0 of the current period. LIVE periods are skipped, so a
            // refresh sends nothing for them.
            if (dispatcher != null && widget != null) {
                GraphPeriod graphPeriod = widget.getPeriod();
                if (graphPeriod != GraphPeriod.LIVE) {
                    if (dispatcher != null) {
                        GetSuperGraphDataAction graphDataAction =
                                GetSuperGraphDataAction.createGetSuperGraphDataAction(projectId,
                                        widget, widget.getPeriod(), 0);
                        dispatcher.onServerAction(graphDataAction);
                    }
                }
            }
        }

        @Override
        public void onGraphPeriodSelected(SuperGraphPeriodPickerView periodPickerView,
                                          GraphPeriod period) {
            if (widget == null) {
                return;
            }
            // Picking the period that is already set does nothing: no cache write and no request.
            if (widget.getPeriod() == period) {
                return;
            }

            widget.setPeriod(period);

            // The choice is stored per project and widget id in CacheManager as well as in the
            // model.
            CacheManager.getInstance().setSuperGraphPeriod(projectId, widget.getId(), period);

            // i counts every stream, not just the matching ones, so it stays equal to the stream's
            // position in both rows and the chart.
            int i = 0;
            for (GraphDataStream graphDataStream : widget.getDataStreams()) {
                // Streams without live support that are not yet marked live get marked in both
                // rows. The chart then shows them according to the stream's own visible flag.
                if (!graphDataStream.isLiveSupported()) {
                    if (!valuesLayout.isStreamLive(i)) {
                        valuesLayout.setStreamLive(i, true);
                        legendsLayout.setStreamLive(i, true);

                        graphChart.setStreamVisible(i, graphDataStream.isVisible());
                    }
                }
                i++;
            }

            // For an inactive widget the period is still stored, but no redraw or request happens.
            if (!widget.isActive()) {
                return;
            }

            // LIVE data is redrawn locally without a request, and the message is hidden. Other
            // periods show the loading message, set the loading flag, and build a request for the
            // new period that is sent only if a dispatcher exists.
            if (period == GraphPeriod.LIVE) {
                graphChart.updateData(widget, SuperGraphUtils.getLabelsCount(widget), liveMode);
                if (messageView.getVisibility() != View.INVISIBLE) {
                    messageView.setVisibility(View.INVISIBLE);
                }
            } else {
                messageView.setText(StringIds.inform_loading);
                if (messageView.getVisibility() != View.VISIBLE) {
                    messageView.setVisibility(View.VISIBLE);
                }

                widget.setOnLoading(true);

                GetSuperGraphDataAction graphDataAction = GetSuperGraphDataAction.createGetSuperGraphDataAction(projectId, widget, period);
                if (dispatcher != null) {
                    dispatcher.onServerAction(graphDataAction);
                }
            }
        }

        public void clear() {
            widget = null;
        }

        public void setDispatcher(WidgetEventListener dispatcher) {
            this.dispatcher = dispatcher;
        }

        void setLiveMode(boolean live) {
            this.liveMode = live;
        }

        void bind(SuperGraph widget, int projectId) {
            this.widget = widget;
            this.projectId = projectId;
        }
    }

    /**
     * Forwards clicks on the fullscreen and more buttons as widget events. Nothing is sent until
     * both a widget and a dispatcher are set.
     */
    private static final class ActionClickListener
            implements View.OnClickListener {

        private WidgetEventListener dispatcher;
        private SuperGraph widget;

        public void setDispatcher(WidgetEventListener dispatcher) {
            this.dispatcher = dispatcher;
        }

        public void setWidget(SuperGraph widget) {
            this.widget = widget;
        }

        @Override
        public void onClick(View view) {
            if (this.widget != null && dispatcher != null) {
                dispatcher.onWidgetEvent(widget.getId(), new WidgetAction(view.getId()));
            }
        }
    }
}
