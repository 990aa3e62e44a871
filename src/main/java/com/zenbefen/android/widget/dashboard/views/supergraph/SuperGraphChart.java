/*
 * Draws a super graph's streams as a chart view and turns touches into listener calls. updateData
 * refreshes the shared GradientValueRange (streamHelper), builds one GradientLineDataSet per
 * stream that reads its limits by index, and derives the X window and padded Y range. onDraw maps
 * that value window onto the padded content rectangle through viewPortHandler and transformer,
 * then draws grid, time labels, every data set through the renderer and the highlight bar. Touch
 * handling converts finger X into value X using the content rectangle the last onDraw set. reset
 * blanks the data and blocks labels and touches until the next updateData.
 */
package com.zenbefen.android.widget.dashboard.views.supergraph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.additional.Color;
import com.zenbefen.android.model.enums.GraphPeriod;
import com.zenbefen.android.model.widget.displays.supergraph.GraphDataStream;
import com.zenbefen.android.model.widget.displays.supergraph.GraphType;
import com.zenbefen.android.model.widget.displays.supergraph.SuperGraph;
import com.zenbefen.android.model.widget.displays.supergraph.Value;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.body.BodyPalette;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.util.OsUtil;
import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.AxisDependency;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The chart of a super graph: one line data set per stream, over the period in view (the last
 * seconds of live values, or one page of history), with time labels under it.
 *
 * Touching the chart highlights the values under the finger and reports them to the graph event
 * listener; a swipe to the right asks for the next (older) page of history, and a pull down asks
 * the refresh listener to reload.
 */
public class SuperGraphChart extends View implements LineDataProvider {

    /**
     * Told what the user touches and asks for on the chart.
     */
    public interface OnGraphEventListener {

        /**
         * The value of a stream under the finger; the highlight's data set index is the stream's.
         */
        void onValueSelected(Entry entry, Highlight highlight);

        /**
         * The finger left the chart.
         */
        void onNothingSelected();

        /**
         * Stream streamIndex has no value at the touched X slot (counted from the left edge).
         */
        void onPositionChanged(int streamIndex, int position);

        /**
         * A touch started, so the values under the finger are about to be shown.
         */
        void showValues();

        /**
         * The user swiped to older history than the chart holds.
         */
        void loadNextPage();
    }

    /**
     * Called on a pull down, only while refresh is enabled, with this chart as its argument.
     */
    public interface OnRefreshListener {
        void onRefresh(SuperGraphChart superGraphChart);
    }

    /**
     * Fill alpha given to every data set: 0x40 is 64 of 255, about a quarter opacity.
     */
    private static final int DEFAULT_FILL_ALPHA = 0x40;

    /**
     * Holds the pixel content rectangle that onDraw sets on each draw; the transformer below, the
     * renderer and highlight all read it, so pixel and value positions agree.
     */
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Transformer transformer = new Transformer(viewPortHandler);
    private final ChartAnimator animator = new ChartAnimator();
    /**
     * Shared with each data set and the renderer, which look up a stream's limits and formatting
     * by data set index; updateData refreshes it before building the data sets.
     */
    private final GradientValueRange streamHelper = new GradientValueRange();
    private final GradientFillLineRenderer renderer;

    /**
     * Data set i is stream i; lineData wraps this list and is rebuilt after every rebuild or
     * reset.
     */
    private final ArrayList<GradientLineDataSet> dataSets = new ArrayList<>();
    private LineData lineData = new LineData(dataSets);

    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BodyPalette palette;

    private OnGraphEventListener graphEventListener;
    private OnRefreshListener refreshListener;
    private ValuesLayout highlightBarView;

    /**
     * Width of the live X window in X units; the default is 30.
     */
    private int visibleRangeLive = 30;
    private int defaultXLabelsCount = 5;
    /**
     * 0 means drawXLabels falls back to defaultXLabelsCount.
     */
    private int xLabelsCount = 0;
    private boolean fullScreen = false;
    private boolean touchEnabled = true;
    private boolean refreshEnabled = true;
    /**
     * Starts true, so no labels are drawn and touches are refused until the first updateData.
     */
    private boolean reset = true;

    private GraphPeriod period = GraphPeriod.LIVE;
    /**
     * Time of X 0, in ms: the live start for live values, the history start otherwise.
     */
    private long startTs;
    /**
     * Visible X window in value units, from updateData; the 0..1 defaults give the transformer a
     * non-empty range before the first update.
     */
    private float xMin = 0;
    private float xMax = 1;
    /**
     * Padded Y range from updateData, also 0..1 until then.
     */
    private float yMin = 0;
    private float yMax = 1;

    /**
     * X of the highlight bar in value space, NaN while nothing is touched.
     */
    private float highlightX = Float.NaN;
    /**
     * Finger position at ACTION_DOWN, compared at ACTION_UP to detect a swipe or pull.
     */
    private float downX;
    private float downY;
    /**
     * Pixels of travel a swipe or pull needs: 48dp.
     */
    private final int swipeDistance;
    /**
     * Widest pixel gap (24dp) between finger and a value for the value to be selected; highlight
     * converts it to value units.
     */
    private final int touchTolerance;

    public SuperGraphChart(Context context) {
        this(context, null);
    }

    public SuperGraphChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Built here because it needs this view as its data provider plus the shared animator,
        // view port and stream ranges.
        renderer = new GradientFillLineRenderer(this, animator, viewPortHandler, streamHelper);

        labelPaint.setTextSize(OsUtil.spToPx(10, context));
        labelPaint.setColor(android.graphics.Color.GRAY);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(1f);
        // Grey at alpha 0x33 (51 of 255, about a fifth), until setAppTheme derives it from the
        // label colour.
        gridPaint.setColor(0x33808080);
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setStrokeWidth(OsUtil.dpToPx(1, context));
        highlightPaint.setColor(android.graphics.Color.GRAY);

        swipeDistance = OsUtil.dpToPxInt(48, context);
        touchTolerance = OsUtil.dpToPxInt(24, context);
    }

    //---------------------------------------------------------------------------------------------
    // LineDataProvider

    @Override
    public LineData getLineData() {
        return lineData;
    }

    @Override
    public Transformer getTransformer(AxisDependency axis) {
        // One transformer serves whatever axis is asked for, as the chart has a single Y scale.
        return transformer;
    }

    @Override
    public float getLowestVisibleX() {
        // The whole X window is visible, so its bounds are the visible bounds.
        return xMin;
    }

    @Override
    public float getHighestVisibleX() {
        return xMax;
    }

    @Override
    public float getYChartMin() {
        // The padded minimum, not the lowest value.
        return yMin;
    }

    //---------------------------------------------------------------------------------------------

    public OnGraphEventListener getOnChartValueSelectedListener() {
        return graphEventListener;
    }

    public void setOnChartValueSelectedListener(OnGraphEventListener listener) {
        this.graphEventListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setRefreshEnabled(boolean refreshEnabled) {
        this.refreshEnabled = refreshEnabled;
    }

    /**
     * Turning touch off drops any highlight; the bar disappears on the next draw.
     */
    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
        if (!touchEnabled) {
            highlightX = Float.NaN;
        }
    }

    /**
     * The bar that shows each stream's latest live value while nothing is touched.
     */
    public void setHighlightBarView(ValuesLayout highlightBarView) {
        // updateData writes each stream's last live value into it, only in LIVE.
        this.highlightBarView = highlightBarView;
    }

    /**
     * How many seconds of live values are in view.
     */
    public void setVisibleRangeLive(int visibleRangeLive) {
        this.visibleRangeLive = visibleRangeLive;
    }

    /**
     * The X label count for periods that fix none.
     */
    public void setDefaultXLabelsCount(int defaultXLabelsCount) {
        this.defaultXLabelsCount = defaultXLabelsCount;
    }

    /**
     * The labels count given to the last updateData.
     */
    public int getXLabelsCount() {
        return xLabelsCount;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public GradientValueRange getStreamHelper() {
        return streamHelper;
    }

    public void setAppTheme(AppTheme appTheme) {
        // Without a legend text style the paints keep the constructor's defaults.
        TextStyle textStyle = appTheme.getTextStyle(appTheme.widget.superGraph.getLegendTextStyle());
        if (textStyle != null) {
            int color = appTheme.parseColor(textStyle.getColor(), textStyle.getAlpha());
            labelPaint.setColor(color);
            labelPaint.setTextSize(OsUtil.spToPx(TextStyle.getScaledSize(getContext(), textStyle), getContext()));
            labelPaint.setTypeface(ThemesManager.getInstance().loadTypeface(getContext(), textStyle.getFont(appTheme)));
            // Keeps the label colour's RGB but forces alpha 0x33, e.g. 0xFF112233 becomes
            // 0x33112233.
            gridPaint.setColor((color & 0x00ffffff) | 0x33000000);
            highlightPaint.setColor(color);
        }
        // updateData needs the palette to resolve gradient colours; before a theme is set,
        // gradient streams are given their stream colour as a solid colour.
        palette = new BodyPalette(appTheme);
        invalidate();
    }

    /**
     * Shows or hides a stream at once, before the model is rebuilt.
     */
    public void setStreamVisible(int index, boolean visible) {
        // Out-of-range indexes are ignored, e.g. before the first updateData when the list is
        // empty.
        if (index >= 0 && index < dataSets.size()) {
            dataSets.get(index).setVisible(visible);
            invalidate();
        }
    }

    /**
     * Rebuilds the data sets from the graph's streams for its period: the live values in LIVE,
     * else the history page that the graph's period start points at.
     */
    public void updateData(SuperGraph superGraph, int xLabelsCount, boolean fullScreen) {
        this.xLabelsCount = xLabelsCount;
        this.fullScreen = fullScreen;
        this.period = superGraph.getPeriod();
        boolean isLive = period == GraphPeriod.LIVE;

        List<GraphDataStream> streams = superGraph.getDataStreams();
        // Must run before the loop, which reads each stream's limits and formatting from
        // streamHelper by index i.
        streamHelper.update(streams, isLive);

        // Hidden streams still get a data set, so index i stays aligned with streamHelper fields
        // and highlight indexes.
        dataSets.clear();
        // lastX is the furthest X of shown streams; low and high grow to cover their value ranges,
        // and hasRange marks whether any stream has contributed yet.
        float lastX = 0;
        boolean hasRange = false;
        float low = 0;
        float high = 0;
        for (int i = 0; i < streams.size(); i++) {
            GraphDataStream stream = streams.get(i);
            ArrayList<Value> values = stream.getValues(isLive);
            ArrayList<Entry> entries = new ArrayList<>(values.size());
            for (Value value : values) {
                entries.add(new Entry(value.x, value.y));
            }

            int color = stream.getColor();
            int[] gradientColors = null;
            // A gradient stream's line, fill and values-row colour is its last (red-end) gradient
            // colour.
            if (Color.isGradient(color) && palette != null) {
                gradientColors = Color.getGradient(color, palette);
                color = gradientColors[gradientColors.length - 1];
            }

            // gradientEnabled is always passed as true; the last flag comes from the stream's
            // connect-missing-points setting.
            GradientLineDataSet dataSet = new GradientLineDataSet(entries, streamHelper, i, gradientColors,
                    true, stream.isConnectMissingPointsEnabled());
            dataSet.setColor(color);
            dataSet.setFillColor(color);
            dataSet.setFillAlpha(DEFAULT_FILL_ALPHA);
            dataSet.setDrawFilled(true);
            dataSet.setLineWidth(OsUtil.dpToPx(2, getContext()));
            // BAR streams are drawn as stepped lines, all others as straight segments.
            dataSet.setMode(stream.getGraphType() == GraphType.BAR ? LineDataSet.Mode.STEPPED : LineDataSet.Mode.LINEAR);
            // A stream is drawn only when visible and its split pin is not empty.
            boolean shown = stream.isVisible() && SplitPin.isNotEmpty(stream.getSplitPin());
            dataSet.setVisible(shown);
            dataSets.add(dataSet);

            // Only shown streams with entries widen the windows; the last entry's X is taken as
            // the stream's end.
            if (shown && !entries.isEmpty()) {
                lastX = Math.max(lastX, entries.get(entries.size() - 1).getX());
                float streamLow = streamHelper.getGreenLimitValue(i);
                float streamHigh = streamHelper.getRedLimitValue(i);
                low = hasRange ? Math.min(low, streamLow) : streamLow;
                high = hasRange ? Math.max(high, streamHigh) : streamHigh;
                hasRange = true;
            }

            // Hidden streams also update the values row here, with the colour chosen above.
            if (isLive && highlightBarView != null && !values.isEmpty()) {
                Value last = values.get(values.size() - 1);
                highlightBarView.setValue(i, streamHelper.formatValue(i, last.y), color);
            }
        }
        lineData = new LineData(dataSets);

        // Live window ends at the latest X but spans at least visibleRangeLive: with 30, lastX 12
        // gives 0..30 and lastX 75 gives 45..75.
        if (isLive) {
            startTs = superGraph.getLiveStartTs();
            xMax = Math.max(lastX, visibleRangeLive);
            xMin = xMax - visibleRangeLive;
        } else {
            // History window starts at the graph's period start and spans period.count X units.
            startTs = superGraph.getHistoryStartTs();
            xMin = superGraph.getPeriodStart();
            xMax = xMin + period.count;
        }

        // Some room above and below the values; a flat line sits in the middle.
        if (high - low > 0) {
            // 10% of the span on each side: low 10 and high 30 give margin 2 and a range of 8..32.
            float margin = (high - low) * 0.1f;
            yMin = low - margin;
            yMax = high + margin;
        } else {
            // A flat or empty range gets one unit each side: 5..5 becomes 4..6, and no shown
            // values give -1..1.
            yMin = low - 1;
            yMax = high + 1;
        }

        // Re-enables labels and touch handling.
        reset = false;
        invalidate();
    }

    /**
     * True when no shown stream has a value to draw.
     */
    public boolean isEmpty() {
        // Hidden streams do not count, even with entries.
        for (GradientLineDataSet dataSet : dataSets) {
            if (dataSet.isVisible() && dataSet.getEntryCount() > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Drops the data and the highlight, until the next updateData.
     */
    public void reset() {
        dataSets.clear();
        // A fresh LineData so the renderer sees the emptied list.
        lineData = new LineData(dataSets);
        streamHelper.clear();
        highlightX = Float.NaN;
        reset = true;
        invalidate();
    }

    public boolean isReset() {
        return reset;
    }

    //---------------------------------------------------------------------------------------------
    // drawing

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Half a label height is kept above the top grid line and one and a half below the bottom
        // one for the time labels.
        float labelHeight = labelPaint.getFontSpacing();
        float left = getPaddingLeft();
        float top = getPaddingTop() + labelHeight / 2;
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom() - labelHeight * 1.5f;
        // A view too small for any content draws nothing.
        if (right <= left || bottom <= top) {
            return;
        }
        // Set on every draw, before anything maps values, since the size and the ranges may have
        // changed.
        viewPortHandler.setContentRect(left, top, right, bottom);
        transformer.setValueRange(xMin, xMax, yMin, yMax);

        // three horizontal grid lines
        for (int i = 0; i <= 2; i++) {
            // i = 0, 1, 2 gives the top, middle and bottom of the content area.
            float y = top + (bottom - top) * i / 2f;
            canvas.drawLine(left, y, right, y, gridPaint);
        }

        // Baseline a third of a label height above the bottom padding.
        drawXLabels(canvas, left, right, getHeight() - getPaddingBottom() - labelHeight / 3);

        // Every index is passed, hidden data sets included.
        for (int i = 0; i < dataSets.size(); i++) {
            renderer.drawDataSet(canvas, i);
        }

        if (!Float.isNaN(highlightX)) {
            // Only the X is needed; the bar spans the content height.
            float[] point = {highlightX, 0};
            transformer.pointValuesToPixel(point);
            canvas.drawLine(point[0], top, point[0], bottom, highlightPaint);
        }
    }

    private void drawXLabels(Canvas canvas, float left, float right, float baseline) {
        // At least two labels are needed, since positions divide by count - 1.
        int count = xLabelsCount > 0 ? xLabelsCount : defaultXLabelsCount;
        if (count < 2 || reset) {
            return;
        }
        boolean is24Hour = android.text.format.DateFormat.is24HourFormat(getContext());
        // The pattern comes from the period, in 12- or 24-hour form as the system is set.
        SimpleDateFormat format = new SimpleDateFormat(period.getShortTimeFormat(is24Hour), Locale.getDefault());
        long scale = period.granularity.scale;
        for (int i = 0; i < count; i++) {
            // Labels are spaced evenly across the window: count 5 over 0..30 gives x = 0, 7.5, 15,
            // 22.5, 30; x times the granularity scale, added to startTs, gives the label's time in
            // ms.
            float x = xMin + (xMax - xMin) * i / (count - 1);
            String label = format.format(new Date(startTs + (long) (x * scale)));
            float width = labelPaint.measureText(label);
            // Centred under its slot, then clamped inside the content, so the first and last
            // labels align with the edges.
            float px = left + (right - left) * i / (count - 1) - width / 2;
            px = Math.max(left, Math.min(px, right - width));
            canvas.drawText(label, px, baseline, labelPaint);
        }
    }

    //---------------------------------------------------------------------------------------------
    // touch

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the gesture to other views.
        if (!touchEnabled || reset) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                downY = event.getY();
                ViewParent parent = getParent();
                if (parent != null) {
                    // Keeps a scrolling parent from taking over the drag while values are shown.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                if (graphEventListener != null) {
                    graphEventListener.showValues();
                }
                // The values under the finger show at once, before any move.
                highlight(event.getX());
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                highlight(event.getX());
                return true;
            }
            case MotionEvent.ACTION_UP: {
                // The highlight is cleared first, then the gesture is read: a pull down needs dy
                // beyond swipeDistance and over twice |dx|; a right swipe needs the same for dx,
                // and only off LIVE.
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                clearHighlight();
                if (refreshEnabled && dy > swipeDistance && dy > Math.abs(dx) * 2) {
                    if (refreshListener != null) {
                        refreshListener.onRefresh(this);
                    }
                } else if (period != GraphPeriod.LIVE && dx > swipeDistance && dx > Math.abs(dy) * 2) {
                    if (graphEventListener != null) {
                        graphEventListener.loadNextPage();
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL: {
                // A cancelled gesture clears the highlight but triggers no refresh or page load.
                clearHighlight();
                return true;
            }
        }
        // Other actions, e.g. extra pointers, are not handled.
        return false;
    }

    private void clearHighlight() {
        // The redraw erases the bar, and the listener hears that nothing is selected.
        highlightX = Float.NaN;
        invalidate();
        if (graphEventListener != null) {
            graphEventListener.onNothingSelected();
        }
    }

    /**
     * Reports, for each shown stream, its value nearest to the touched X, or that it has none
     * there.
     */
    private void highlight(float touchX) {
        // Uses the content rectangle of the last onDraw; with zero width, e.g. before the first
        // draw, nothing is highlighted.
        float left = viewPortHandler.contentLeft();
        float width = viewPortHandler.contentRight() - left;
        if (width <= 0) {
            return;
        }
        // Linear pixel-to-value map, clamped to the window: left 0, width 300 and window 0..30
        // turn touch 150 into 15.
        float valueX = xMin + (touchX - left) / width * (xMax - xMin);
        valueX = Math.max(xMin, Math.min(valueX, xMax));
        highlightX = valueX;
        invalidate();

        if (graphEventListener == null) {
            return;
        }
        // Pixel tolerance in value units: 72 px over width 300 and a span of 30 gives 7.2.
        float tolerance = touchTolerance / width * (xMax - xMin);
        // Whole X slots from the left edge of the window: valueX 15.9 with xMin 0 gives 15.
        int position = (int) Math.floor(valueX - xMin);
        for (int i = 0; i < dataSets.size(); i++) {
            ILineDataSet dataSet = dataSets.get(i);
            if (!dataSet.isVisible()) {
                continue;
            }
            Entry nearest = findNearest(dataSet, valueX);
            // Within tolerance the nearest value is selected; otherwise, also for a stream without
            // entries, its missing value at this slot is reported.
            if (nearest != null && Math.abs(nearest.getX() - valueX) <= tolerance) {
                // The data set index i is the stream index, as the listener contract says.
                graphEventListener.onValueSelected(nearest, new Highlight(nearest.getX(), i));
            } else {
                graphEventListener.onPositionChanged(i, position);
            }
        }
    }

    /**
     * Scans every entry; on equal distance the earlier entry wins, and an empty set gives null.
     */
    private static Entry findNearest(ILineDataSet dataSet, float x) {
        Entry nearest = null;
        for (int j = 0, count = dataSet.getEntryCount(); j < count; j++) {
            Entry entry = dataSet.getEntryForIndex(j);
            if (nearest == null || Math.abs(entry.getX() - x) < Math.abs(nearest.getX() - x)) {
                nearest = entry;
            }
        }
        return nearest;
    }
}
