/*
 * Models a graph widget that draws several data streams, each tied to its own target id and split
 * pin, with display settings and a current period chosen from a list of selected periods. Live
 * hardware values arrive through updateValue, which filters them by target and pin, clamps them to
 * the stream's y axis range, drops repeated x positions and older timestamps, and appends them to
 * the stream's live list, trimming it once it grows too large. For non-live periods,
 * onSelectorTargetChanged queues a GetSuperGraphDataAction, and the transient paging fields hold
 * the loading state; setPeriod resets the paging counters. changeTheme, onTargetModelChanged and
 * checkAndFix rewrite stream colors, pin ranges, y axis scales and the period in place, and report
 * whether anything changed.
 */
package com.zenbefen.android.model.widget.displays.supergraph;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.additional.Color;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.GraphPeriod;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.TextAlignment;
import com.zenbefen.android.model.enums.WidgetProperty;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.widget.UpdateWidgetAction;
import com.zenbefen.android.model.protocol.action.widget.graph.GetSuperGraphDataAction;
import com.zenbefen.android.model.widget.ColorWidget;
import com.zenbefen.android.model.widget.MultiTargetWidget;
import com.zenbefen.android.model.widget.UpdateValueResultWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.WidgetColorThemer;
import com.zenbefen.android.model.widget.ThemeColorMapper;
import com.zenbefen.android.model.widget.interfaces.DeviceSelector;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.util.NumberParser;

import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class SuperGraph extends MultiTargetWidget implements ColorWidget, UpdateValueResultWidget {

    public static final int MAX_PERIODS_COUNT = 7;

    /**
     * Listed in enum order. isChanged compares selectedPeriods to this array with Arrays.equals,
     * so the same periods in another order count as a change.
     */
    public static final GraphPeriod[] DEFAULT_PERIODS = new GraphPeriod[] {
            GraphPeriod.LIVE,
            GraphPeriod.ONE_HOUR,
            GraphPeriod.SIX_HOURS,
            GraphPeriod.DAY,
            GraphPeriod.WEEK,
            GraphPeriod.MONTH,
            GraphPeriod.THREE_MONTHS,
    };

    public static final GraphPeriod DEFAULT_PERIOD = GraphPeriod.LIVE;

    /**
     * The list itself is never replaced. copy refills it with GraphDataStream copies, and
     * getDataStreams hands out this same list, so callers add and remove streams on it directly.
     */
    private final ArrayList<GraphDataStream> dataStreams = new ArrayList<>();

    private GraphPeriod[] selectedPeriods = DEFAULT_PERIODS;
    private GraphPeriod period = DEFAULT_PERIOD;

    private TextAlignment textAlignment = TextAlignment.LEFT;
    private FontSize fontSize = FontSize.MEDIUM;

    private Stacking stacking = Stacking.NO_STACKING;

    private boolean showTitle = true;
    private boolean showLegend = true;

    private boolean xAxisValues = false;

    private boolean allowFullScreen = true;

    private boolean overrideYAxis = false;

    public static final int DEFAULT_HEIGHT = 3;

    private String goalText;
    /**
     * Cached parse of goalText. getGoalLimit parses goalText again on every call until setGoalText
     * has set isGoalParsed.
     */
    private transient float goalLimit;
    private transient boolean isGoalParsed;

    private GoalLine goalLine = GoalLine.GOAL;

    private Color color = new Color();
    private boolean isDefaultColor;

    /**
     * Paging state for history loading. setPeriod sets it back to page 0, with no missed pages and
     * the last page not reached.
     */
    private transient int periodPage;
    private transient boolean isLastPageReached = false;

    //for live data
    private transient long liveStartTs = 0L;

    //for period data
    private transient long historyStartTs = 0L;
    /**
     * These history bounds are only stored here. The code that loads history sets and reads them
     * through the getters and setters below.
     */
    private transient long historyEnd = 0L;
    private transient long periodStart = 0L;

    private transient long previousPageEnd = 0L;
    private transient int missedPageCount = 0;

    /**
     * Set to true by onSelectorTargetChanged when it queues a history request.
     */
    private transient boolean onLoading;

    /**
     * Once a live list holds more than 1000 values, its oldest 200 are removed. For example, the
     * 1001st append leaves 801 values.
     */
    private static final int LIVE_VALUES_CACHE_SIZE = 1000;
    private static final int LIVE_VALUES_CACHE_CLEAR_AMOUNT = LIVE_VALUES_CACHE_SIZE / 5;

    /**
     * Registers the widget as ENHANCED_GRAPH, the type whose default min and max values set up
     * every new stream's pin range.
     */
    public SuperGraph() {
        super(WidgetType.ENHANCED_GRAPH);
        enablePinsTransparency();
    }

    /**
     * The widget's own color goes through WidgetColorThemer. Stream colors follow one of two
     * rules: a deep check maps every stream color with ThemeColorMapper, while a shallow check
     * recolors streams only when the theme switches between light and dark. One UpdateWidgetAction
     * is queued if anything changed.
     */
    @Override
    public boolean changeTheme(AppTheme oldTheme, AppTheme newTheme, boolean deepThemeCheck, List<ServerAction> actions, int projectId) {
        boolean isChanged = WidgetColorThemer.applyThemeColor(this, oldTheme, newTheme, deepThemeCheck);

        if (deepThemeCheck) {
            for (GraphDataStream dataStream : dataStreams) {
                int mappedColor = ThemeColorMapper.mapColorForTheme(dataStream.getColor(), oldTheme, newTheme);
                if (mappedColor != dataStream.getColor()) {
                    isChanged = true;
                    dataStream.setColor(mappedColor);
                }
            }
        } else {
            // When both themes are light, or both dark, a shallow check leaves the stream colors
            // untouched.
            boolean isLightOrDarkChanged = oldTheme.isLight() != newTheme.isLight();
            if (isLightOrDarkChanged) {
                int fromColor;
                int toColor;
                //assume that theme is separated by light and dark colors
                if (oldTheme.isLight()) {
                    fromColor = oldTheme.getDarkColor();
                    toColor = newTheme.getLightColor();
                } else {
                    fromColor = oldTheme.getLightColor();
                    toColor = newTheme.getDarkColor();
                }
                // Only streams whose color exactly equals the old theme's dark or light color are
                // changed. Any custom stream color is kept.
                for (GraphDataStream dataStream : dataStreams) {
                    if (dataStream.getColor() == fromColor) {
                        isChanged = true;
                        dataStream.setColor(toColor);
                    }
                }
            }
        }

        if (isChanged) {
            actions.add(new UpdateWidgetAction(projectId, this));
        }

        return isChanged;
    }

    @Override
    public boolean checkAndFixTheme(AppTheme theme) {
        return ThemeColorMapper.checkAndFixThemeDefault(this, theme);
    }

    @Override
    public boolean checkAndFix() {
        // Only the y axis repair sets the return value. Sorting the periods or moving to another
        // period does not, so those changes are not reported to the caller.
        boolean isChanged = false;

        for (GraphDataStream dataStream : dataStreams) {
            if (dataStream.getYAxisScale() == null || dataStream.getYAxisScale() == YAxisScale.UNSET) {
                // An UNSET or null scale is derived from the stream's legacy flag: HEIGHT if
                // percentMaxMin is set, otherwise MINMAX.
                dataStream.setYAxisScale(dataStream.isPercentMaxMin() ? YAxisScale.HEIGHT : YAxisScale.MINMAX);
                isChanged = true;
            }
        }

        if (selectedPeriods != null) {
            // Sorts the array in place, in enum declaration order, so it also reorders the array
            // that was passed to setSelectedPeriods.
            Arrays.sort(selectedPeriods, new Comparator<GraphPeriod>() {
                @Override
                public int compare(GraphPeriod l, GraphPeriod r) {
                    if (l.ordinal() < r.ordinal()) {
                        return -1;
                    }
                    if (l.ordinal() == r.ordinal()) {
                        return 0;
                    }
                    return 1;
                }
            });
        }

        // The hourly variants are replaced by their plain periods. checkAndSetPeriod then falls
        // back to the first selected period if the result is not selected. For example,
        // THREE_DAYS_HOURLY with selected [LIVE, DAY] ends as LIVE.
        if (period != null) {
            switch (period) {
                case THREE_DAYS_HOURLY: {
                    checkAndSetPeriod(GraphPeriod.THREE_DAYS);
                    break;
                }
                case ONE_YEAR_HOURLY: {
                    checkAndSetPeriod(GraphPeriod.ONE_YEAR);
                    break;
                }
                default: {
                    checkAndSetPeriod(period);
                }
            }
        }

        return isChanged;
    }

    /**
     * Without selected periods the period stays as it is. setPeriod runs even for the current
     * period, so paging always restarts.
     */
    public void checkAndSetPeriod(GraphPeriod period) {
        // An empty selectedPeriods array also leaves the period unchanged, and in that case paging
        // is not reset either.
        if (selectedPeriods == null) return;
        boolean isPeriodExist = false;
        for (GraphPeriod graphPeriod : selectedPeriods) {
            if (graphPeriod == period) {
                isPeriodExist = true;
            }
        }

        if (isPeriodExist) {
            setPeriod(period);
        } else if (selectedPeriods.length > 0) {
            // checkAndFix sorts the array first, so this fallback is the earliest selected period
            // in enum order. For example, period WEEK with selected [LIVE, DAY] becomes LIVE.
            setPeriod(selectedPeriods[0]);
        }
    }

    @Override
    public void clear() {
        // Both the history values and the live values of each stream are emptied. The streams and
        // their settings stay in place.
        for (GraphDataStream dataStream : dataStreams) {
            dataStream.getValues().clear();
            dataStream.getLiveValues().clear();
        }
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public boolean setProperty(WidgetProperty widgetProperty, String value) {
        // Rejects every property and does not call the base class. The lint suppression covers
        // that missing super call.
        return false;
    }

    /**
     * Copies the display settings and deep copies the streams. Because it goes through setPeriod,
     * the copy starts paging from page 0.
     */
    @Override
    public void copy(Widget source) {
        super.copy(source);

        if (source instanceof SuperGraph) {
            SuperGraph superGraph = (SuperGraph) source;
            this.setAllowFullScreen(superGraph.isAllowFullScreen());
            this.setShowLegend(superGraph.isShowLegend());
            this.setShowTitle(superGraph.isShowTitle());
            this.setTextAlignment(superGraph.getTextAlignment());
            this.setFontSize(superGraph.getFontSize());
            this.setGoalLine(superGraph.getGoalLine());
            this.setGoalText(superGraph.getGoalText());
            // The source's array is cloned so that sorting in checkAndFix on one widget does not
            // reorder the other's periods.
            this.setSelectedPeriods(ArrayUtils.clone(superGraph.getSelectedPeriods()));
            this.setOverrideYAxis(superGraph.isOverrideYAxis());
            this.setPeriod(superGraph.getPeriod());
            this.setStacking(superGraph.getStacking());
            this.setXAxisValues(superGraph.isXAxisValues());

            dataStreams.clear();
            ArrayList<GraphDataStream> anotherDataStreams = superGraph.getDataStreams();
            dataStreams.ensureCapacity(anotherDataStreams.size());
            for (GraphDataStream dataSource : anotherDataStreams) {
                dataStreams.add(new GraphDataStream(dataSource));
            }
        }
    }

    @Override
    public boolean isActive() {
        // The widget is active as soon as any one stream has a non-empty split pin.
        for (GraphDataStream dataStream : dataStreams) {
            if (SplitPin.isNotEmpty(dataStream.getSplitPin())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies to every stream, whatever its current target. Each pin range is reset to the model's
     * defaults, and flip is set to the truncated midpoint. For example, min 0 and max 255 give
     * flip 127.
     */
    @Override
    public void initTargetModel(int targetId, HardwareModel model) {
        for (GraphDataStream dataStream : dataStreams) {
            SplitPin splitPin = dataStream.getSplitPin();
            dataStream.setTargetId(targetId);
            splitPin.setMin(WidgetType.ENHANCED_GRAPH.getDefaultMinValue(model));
            splitPin.setMax(WidgetType.ENHANCED_GRAPH.getDefaultMaxValue(model));
            dataStream.setFlip((int) ((splitPin.getMax() + splitPin.getMin()) / 2f));
        }
    }

    /**
     * Only streams on targetId are checked. A stream whose pin range exactly equals
     * newTargetModel's default min and max, compared with Float.compare, is set to currentModel's
     * defaults. Any other range is left as it is.
     */
    @Override
    public boolean onTargetModelChanged(int targetId, HardwareModel currentModel, HardwareModel newTargetModel, int appWidgetId, List<ServerAction> actions) {
        WidgetType type = this.getType();

        int defaultNewMin = type.getDefaultMinValue(newTargetModel);
        int defaultNewMax = type.getDefaultMaxValue(newTargetModel);
        int defaultCurrentMin = type.getDefaultMinValue(currentModel);
        int defaultCurrentMax = type.getDefaultMaxValue(currentModel);

        boolean isChanged = false;

        for (GraphDataStream dataStream : dataStreams) {
            if (dataStream.getTargetId() == targetId) {
                SplitPin splitPin = dataStream.getSplitPin();
                //check that was default
                if (Float.compare(splitPin.getMin(), defaultNewMin) == 0
                        && Float.compare(splitPin.getMax(), defaultNewMax) == 0) {
                    isChanged = true;
                    splitPin.setMin(defaultCurrentMin);
                    splitPin.setMax(defaultCurrentMax);
                }
            }
        }

        return isChanged;
    }

    @Override
    public int[] getTargets() {
        // One entry per stream, in list order. Duplicates are kept, and there are no entries when
        // there are no streams.
        int[] ids = new int[dataStreams.size()];
        int i = 0;
        for (GraphDataStream dataStream : dataStreams) {
            ids[i] = dataStream.getTargetId();
            i++;
        }
        return ids;
    }

    @Override
    public void reset(int targetId, HardwareModel targetModel) {
        // Resets the split pin of each stream bound to targetId. Streams bound to other targets
        // are not touched.
        for (GraphDataStream dataStream : dataStreams) {
            if (dataStream.getTargetId() == targetId) {
                dataStream.getSplitPin().reset();
            }
        }
    }

    /**
     * ArrayUtils.add builds a new array on each match. Streams with an empty pin are skipped, and
     * two streams that read the same pin give two equal entries.
     */
    @Override
    public Pin[] getPins(int targetId) {
        Pin[] pins = new Pin[0];

        for (GraphDataStream dataStream : dataStreams) {
            if (dataStream.getTargetId() != targetId) {
                continue;
            }

            SplitPin splitPin = dataStream.getSplitPin();

            if (SplitPin.isNotEmpty(splitPin)) {
                pins = ArrayUtils.add(pins, new Pin(splitPin.getPinIndex(), splitPin.getPinType()));
            }
        }
        return pins;
    }

    @Override
    public void setTargetId(int targetId) {
        // Overwrites the target of every stream, including streams that were pointed at another
        // device.
        super.setTargetId(targetId);
        for (GraphDataStream dataStream : dataStreams) {
            dataStream.setTargetId(targetId);
        }
    }

    /**
     * Values for this widget only arrive through updateValue.
     */
    @Override
    public void setValue(int targetId, PinType pinType, int pinIndex, String strValue, boolean usePWM) {
        //not support
    }

    @Override
    public boolean updateValue(Project project, int targetId, PinType pinType, int pinIndex, String strValue) {
        // The message body carries the y value first and an optional timestamp in milliseconds
        // second. When the timestamp is missing or cannot be parsed, the current time is used.
        String[] bodyParts = HardwareMessage.split(strValue);
        if (bodyParts.length == 0) {
            return false;
        }

        float yValue = NumberParser.parseFloat(bodyParts[0]);

        long timestamp;
        if (bodyParts.length == 1) {
            timestamp = System.currentTimeMillis();
        } else {
            timestamp = NumberParser.parseLongOrDefault(bodyParts[1], System.currentTimeMillis());
        }

        for (GraphDataStream dataStream : dataStreams) {
            if (!dataStream.isLiveSupported()) {
                continue;
            }
            // A stream on another target still accepts the value if its target id is at least
            // DeviceSelector.DEFAULT_ID and the project widget with that id is a DeviceSelector
            // that reports targetId as connected.
            if (dataStream.getTargetId() != targetId) {
                if (dataStream.getTargetId() >= DeviceSelector.DEFAULT_ID) {
                    Widget widget = project.getWidget(dataStream.getTargetId());
                    if (!(widget instanceof DeviceSelector)
                            || !((DeviceSelector) widget).isDeviceConnected(targetId)) {
                        continue;
                    }
                } else {
                    continue;
                }
            }

            SplitPin splitPin = dataStream.getSplitPin();
            if (splitPin.getPinIndex() != pinIndex || splitPin.getPinType() != pinType) {
                continue;
            }

            ArrayList<Value> values = dataStream.getLiveValues();
            // x is the time since liveStartTs, in units of the LIVE granularity scale. For
            // example, with a scale of 1000, a value 2500 ms after the start gets x 2.5.
            float x = (timestamp - liveStartTs) * 1f / GraphPeriod.LIVE.granularity.scale;

            //clamp the value into the stream's y axis range
            float streamYValue = yValue;
            // Clamping applies only to MINMAX streams. For example, with a range of 0 to 100, a
            // value of 130 is stored as 100 and -5 is stored as 0.
            if (dataStream.getYAxisScale() == YAxisScale.MINMAX) {
                if (streamYValue < dataStream.getYAxisMin()) {
                    streamYValue = dataStream.getYAxisMin();
                } else if (streamYValue > dataStream.getYAxisMax()) {
                    streamYValue = dataStream.getYAxisMax();
                }
            }

            Value value = new Value(x, streamYValue, timestamp);
            //check that value is NOT dups already on a point
            if (!values.contains(value)) {
                //check that date is AFTER last one
                if (values.isEmpty() || values.get(values.size() - 1).ts < timestamp) {
                    // A value whose timestamp is equal to or older than the last stored one is
                    // dropped, so the list stays in strictly increasing timestamp order.
                    values.add(value);

                    // The min and max are recomputed over the whole list before trimming, so they
                    // still include the values that the trim below removes.
                    dataStream.setMinYLive(getMinMaxY(values, true));
                    dataStream.setMaxYLive(getMinMaxY(values, false));

                    if (values.size() > LIVE_VALUES_CACHE_SIZE) {
                        values.subList(0, LIVE_VALUES_CACHE_CLEAR_AMOUNT).clear();
                    }
                }
            }
        }

        // Returns whether the graph is showing LIVE, whether or not any stream stored the value.
        return period == GraphPeriod.LIVE;
    }

    /**
     * Linear scan over the list. An empty list returns Float.MAX_VALUE for the min and
     * -Float.MAX_VALUE for the max. updateValue calls it only after an append, so the list is
     * never empty there.
     */
    private static float getMinMaxY(ArrayList<Value> values, boolean isMin) {
        float result;
        if (isMin) {
            result = Float.MAX_VALUE;
        } else {
            result = -Float.MAX_VALUE;
        }
        for (Value value : values) {
            if (isMin) {
                result = Math.min(result, value.y);
            } else {
                result = Math.max(result, value.y);
            }
        }
        return result;
    }

    @Override
    public boolean isChanged(Project project) {
        // Any stream, or any setting that differs from its field default, counts as a change. Only
        // when nothing differs does the base class decide.
        if (!getDataStreams().isEmpty()) {
            return true;
        }

        if (this.getTextAlignment() != TextAlignment.LEFT) {
            return true;
        }

        if (getFontSize() != FontSize.MEDIUM) {
            return true;
        }

        if (getStacking() != Stacking.NO_STACKING) {
            return true;
        }

        if (!isShowTitle() || !isShowLegend()) {
            return true;
        }

        if (!isAllowFullScreen()) {
            return true;
        }

        if (!TextUtils.isEmpty(getGoalText())
                || getGoalLine() != GoalLine.GOAL
                || isXAxisValues()
                || isOverrideYAxis()) {
            return true;
        }

        if (!Arrays.equals(DEFAULT_PERIODS, selectedPeriods)) {
            return true;
        }

        if (period != DEFAULT_PERIOD) {
            return true;
        }

        return super.isChanged(project);
    }

    /**
     * Builds a stream with the theme's default color, the model's default pin range and a midpoint
     * flip. It does not add the stream to dataStreams; the caller must do that.
     */
    public GraphDataStream createDataStream(AppTheme theme, int targetId, HardwareModel model) {
        GraphDataStream dataStream = new GraphDataStream();
        dataStream.setColor(theme.getDefaultColor(WidgetType.ENHANCED_GRAPH));
        dataStream.setTargetId(targetId);
        SplitPin pin = dataStream.getSplitPin();
        pin.setMin(WidgetType.ENHANCED_GRAPH.getDefaultMinValue(model));
        pin.setMax(WidgetType.ENHANCED_GRAPH.getDefaultMaxValue(model));
        dataStream.setFlip((int) ((pin.getMax() + pin.getMin()) / 2f));
        return dataStream;
    }

    @Override
    public int getColor() {
        return color.getInt();
    }

    @Override
    public void setColor(int color) {
        this.color.set(color);
    }

    @Override
    public boolean isDefaultColor() {
        return isDefaultColor;
    }

    @Override
    public void setDefaultColor(boolean defaultColor) {
        this.isDefaultColor = defaultColor;
    }

    /**
     * Gives the widget and every current stream the same default color of the theme.
     */
    public void initTheme(AppTheme theme) {
        int defaultColor = theme.getDefaultColor(this.getType());
        this.setColor(defaultColor);
        for (GraphDataStream dataStream : dataStreams) {
            dataStream.setColor(defaultColor);
        }
    }

    public ArrayList<GraphDataStream> getDataStreams() {
        return dataStreams;
    }

    public TextAlignment getTextAlignment() {
        return textAlignment;
    }

    public void setTextAlignment(TextAlignment textAlignment) {
        this.textAlignment = textAlignment;
    }

    public FontSize getFontSize() {
        return fontSize;
    }

    public void setFontSize(FontSize fontSize) {
        this.fontSize = fontSize;
    }

    public GraphPeriod getPeriod() {
        return period;
    }

    public GraphPeriod[] getSelectedPeriods() {
        return selectedPeriods;
    }

    /**
     * Stores the given array without copying it, so a later checkAndFix sorts the caller's array.
     */
    public void setSelectedPeriods(GraphPeriod[] selectedPeriods) {
        this.selectedPeriods = selectedPeriods;
    }

    public boolean isPeriodSelected(GraphPeriod period) {
        if (selectedPeriods == null) return false;
        for (GraphPeriod graphPeriod : selectedPeriods) {
            if (graphPeriod == period) return true;
        }
        return false;
    }

    /**
     * Resets paging even when the period does not change, so history loading starts again from the
     * first page.
     */
    public void setPeriod(GraphPeriod period) {
        this.period = period;

        periodPage = 0;
        setMissedPageCount(0);
        setLastPageReached(false);
    }

    public void setStacking(Stacking stacking) {
        this.stacking = stacking;
    }

    public Stacking getStacking() {
        return stacking;
    }

    public boolean isShowLegend() {
        return showLegend;
    }

    public void setShowLegend(boolean showLegend) {
        this.showLegend = showLegend;
    }

    public boolean isXAxisValues() {
        return xAxisValues;
    }

    public void setXAxisValues(boolean xAxisValues) {
        this.xAxisValues = xAxisValues;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public boolean isAllowFullScreen() {
        return allowFullScreen;
    }

    public void setAllowFullScreen(boolean allowFullScreen) {
        this.allowFullScreen = allowFullScreen;
    }

    public boolean isOverrideYAxis() {
        return overrideYAxis;
    }

    public void setOverrideYAxis(boolean overrideYAxis) {
        this.overrideYAxis = overrideYAxis;
    }

    /**
     * True when at least one stream reports both that its y axis is shown and that its pin is set
     * up.
     */
    public boolean isYAxisValues() {
        for (GraphDataStream dataStream : dataStreams) {
            if (dataStream.isShowYAxisAndPinSetuped()) {
                return true;
            }
        }
        return false;
    }

    public float getGoalLimit() {
        // A goalText that cannot be parsed gives a goal limit of 0.
        if (!isGoalParsed) {
            goalLimit = NumberParser.parseFloatOrDefault(goalText, 0.0f);
        }
        return goalLimit;
    }

    public GoalLine getGoalLine() {
        return goalLine;
    }

    public void setGoalLine(GoalLine goalLine) {
        this.goalLine = goalLine;
    }

    public String getGoalText() {
        return goalText;
    }

    public void setGoalText(String goalTxt) {
        this.goalText = goalTxt;
        // Parses the text right away and marks the cache as valid, so getGoalLimit returns the
        // stored value without parsing again.
        this.goalLimit = NumberParser.parseFloatOrDefault(goalText, 0.0f);
        isGoalParsed = true;
    }

    public long getHistoryEnd() {
        return historyEnd;
    }

    public void setHistoryEnd(long historyEnd) {
        this.historyEnd = historyEnd;
    }

    public long getHistoryStartTs() {
        return historyStartTs;
    }

    public void setHistoryStartTs(long history) {
        this.historyStartTs = history;
    }

    public long getLiveStartTs() {
        return liveStartTs;
    }

    public void setLiveStartTs(long liveStartTs) {
        this.liveStartTs = liveStartTs;
    }

    public int getMissedPageCount() {
        return missedPageCount;
    }

    public void setMissedPageCount(int missedPageCount) {
        this.missedPageCount = missedPageCount;
    }

    public long getPeriodStart() {
        return periodStart;
    }

    public void setPeriodStart(long periodStart) {
        this.periodStart = periodStart;
    }

    public boolean isOnLoading() {
        return onLoading;
    }

    public void setOnLoading(boolean onLoading) {
        this.onLoading = onLoading;
    }

    public int getPeriodPage() {
        return periodPage;
    }

    public void setPeriodPage(int periodPage) {
        this.periodPage = periodPage;
    }

    public long getPreviousPageEnd() {
        return previousPageEnd;
    }

    public void setPreviousPageEnd(long previousPageEnd) {
        this.previousPageEnd = previousPageEnd;
    }

    public boolean isLastPageReached() {
        return isLastPageReached;
    }

    public void setLastPageReached(boolean lastPageReached) {
        isLastPageReached = lastPageReached;
    }

    @Override
    public void onSelectorTargetChanged(int selectorId, int deviceId, int projectId, List<ServerAction> actions) {
        // A LIVE graph needs no reload, because new device values keep arriving through
        // updateValue. Any other period asks the server for that period's data from the newly
        // selected device.
        if (period != GraphPeriod.LIVE) {
            onLoading = true;
            actions.add(GetSuperGraphDataAction.createGetSuperGraphDataAction(projectId, this, period));
        }
    }

    @Override
    public boolean isSame(int targetId, PinType pinType, int pinIndex, boolean usePWM) {
        // usePWM is not used. Only streams that support live values can match.
        for (GraphDataStream dataStream : dataStreams) {
            if (dataStream.getTargetId() == targetId
                    && dataStream.isLiveSupported()
                    && dataStream.getSplitPin().getPinIndex() == pinIndex
                    && dataStream.getSplitPin().getPinType() == pinType) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks either the live lists or the history lists, depending on isLive. It also returns true
     * when there are no streams at all.
     */
    public boolean isEmpty(boolean isLive) {
        for (GraphDataStream dataStream : dataStreams) {
            if (!dataStream.getValues(isLive).isEmpty()) {
                return false;
            }
        }
        return true;
    }

}
