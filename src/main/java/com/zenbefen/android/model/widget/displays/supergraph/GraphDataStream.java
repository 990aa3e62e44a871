/*
 * Describes one data stream of a graph: where its data comes from (target id and split pin), how
 * it is aggregated and drawn, and how its Y axis is labelled and scaled. Saved settings are
 * serialized under their field names, with Gson mapping two of them to functionType and pin.
 * Transient fields hold runtime state: the stored and live value lists, their Y ranges and
 * visibility. Callers fill the lists through getters that return the lists themselves. copy
 * duplicates only the saved settings, isChanged compares them with defaults that can depend on the
 * target device's hardware model, and setFlip keeps flip inside the pin's range through
 * verifyFlip.
 */
package com.zenbefen.android.model.widget.displays.supergraph;

import android.text.TextUtils;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.Tag;
import com.zenbefen.android.model.additional.Color;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.interfaces.DeviceSelector;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Holds graph data stream information
 */
public class GraphDataStream {

    /**
     * title for way to identity graph
     */
    private String title;
    /**
     * graph type
     */
    private GraphType graphType = GraphType.LINE;
    /**
     * color for graph
     */
    private Color color = new Color();
    /**
     * aggregation function for graph
     */
    @SerializedName("functionType")
    private AggregationFunction function;
    /**
     * id of the device the data comes from
     */
    private int targetId = 0;
    /**
     * pin information which will be used for retrieving data from graph
     */
    @SerializedName("pin")
    private SplitPin splitPin = new SplitPin();
    /**
     * math formula
     */
    private String mathFormula;
    /**
     * minimum value should be displayed on screen
     */
    private float yAxisMin = 0f;
    /**
     * maximum value should be displayed in screen
     */
    private float yAxisMax = 100f;
    /**
     * flip value
     */
    private int flip = 127;
    /**
     * indicates whether y axis of stream should be shown
     */
    private boolean showYAxis = true;
    /**
     * indicates type of scale for axis
     */
    private YAxisScale yAxisScale = YAxisScale.AUTO;
    /**
     * indicates whether delta is modifiable
     */
    private boolean userDeltaModifyAllowed;
    /**
     * delta
     */
    private float delta = 0f;
    /**
     * label for max Y
     */
    private String high;
    /**
     * label for min Y
     */
    private String low;
    /**
     * suffix added to each Y axis label
     */
    private String suffix;
    /**
     * whether cubic smoothing is enabled
     */
    private boolean cubicSmoothingEnabled;
    /**
     * whether to draw lines through missing points
     */
    private boolean connectMissingPointsEnabled = true;
    /**
     * Defaults to true; it is copied with the other settings but never checked by isChanged.
     */
    private boolean isPercentMaxMin = true;
    /**
     * number of fraction digits should be show after point.
     */
    private int maximumFractionDigits = 1;
    /**
     * minimum y axis value for current data stream
     */
    private transient float minY;
    /**
     * maximum y axis value for current data stream;
     */
    private transient float maxY;
    /**
     * minimum y axis live value for current data stream
     */
    private transient float minYLive;
    /**
     * maximum y axis live value for current data stream;
     */
    private transient float maxYLive;
    /**
     * values of current data stream
     */
    private final transient ArrayList<Value> values = new ArrayList<>();
    /**
     * values of current live data stream
     */
    private final transient ArrayList<Value> liveValues = new ArrayList<>();
    /**
     * whether the stream is visible
     */
    private transient boolean visible = true;

    /**
     * Leaves every field at its declared default, including an empty Color, a new SplitPin and the
     * LINE graph type.
     */
    public GraphDataStream() {
    }

    /**
     * Takes the saved settings from the given stream; the value lists start empty and the stream
     * starts visible.
     */
    public GraphDataStream(GraphDataStream from) {
        copy(from);
    }

    /**
     * Live data counts as drawable with at least two points, or with a single point on a bar
     * graph, so one live value on a LINE stream gives false.
     */
    private boolean hasLiveValues() {
        return liveValues.size() > 1 || (liveValues.size() == 1 && graphType == GraphType.BAR);
    }

    /**
     * Copies only saved settings; this stream's value lists, Y ranges and visibility are left as
     * they are.
     */
    public void copy(GraphDataStream source) {
        this.title = source.title;
        this.graphType = source.graphType;
        // The colour is written into this stream's own Color object and the pin is rebuilt as a
        // new SplitPin, so the two streams never share either object.
        this.color.set(source.color);
        this.targetId = source.targetId;
        this.function = source.function;
        this.splitPin = new SplitPin(source.splitPin);
        this.mathFormula = source.mathFormula;
        this.yAxisMin = source.yAxisMin;
        this.yAxisMax = source.yAxisMax;
        this.flip = source.flip;
        this.low = source.low;
        this.high = source.high;
        this.suffix = source.suffix;
        this.cubicSmoothingEnabled = source.cubicSmoothingEnabled;
        this.connectMissingPointsEnabled = source.connectMissingPointsEnabled;
        this.isPercentMaxMin = source.isPercentMaxMin;
        this.function = source.function;
        this.showYAxis = source.showYAxis;
        this.yAxisScale = source.yAxisScale;
        this.delta = source.delta;
        this.userDeltaModifyAllowed = source.userDeltaModifyAllowed;
        this.maximumFractionDigits = source.maximumFractionDigits;
    }

    public int getColor() {
        return color.getInt();
    }

    public float getDelta() {
        return delta;
    }

    public int getFlip() {
        return flip;
    }

    public AggregationFunction getFunction() {
        return function;
    }

    public GraphType getGraphType() {
        return graphType;
    }

    public String getHigh() {
        return high;
    }

    /**
     * Returns the internal list itself, so adding or clearing points through it changes this
     * stream's live data.
     */
    public ArrayList<Value> getLiveValues() {
        return liveValues;
    }

    public String getLow() {
        return low;
    }

    public String getMathFormula() {
        return mathFormula;
    }

    public float getMaxY() {
        return maxY;
    }

    public float getMaxYLive() {
        return maxYLive;
    }

    public int getMaximumFractionDigits() {
        return maximumFractionDigits;
    }

    public float getMinY() {
        return minY;
    }

    public float getMinYLive() {
        return minYLive;
    }

    public SplitPin getSplitPin() {
        return splitPin;
    }

    public String getSuffix() {
        return suffix;
    }

    public int getTargetId() {
        return targetId;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public ArrayList<Value> getValues() {
        return values;
    }

    public float getYAxisMax() {
        return yAxisMax;
    }

    public float getYAxisMin() {
        return yAxisMin;
    }

    public YAxisScale getYAxisScale() {
        return yAxisScale;
    }

    /**
     * Picks live or stored data; both follow the same rule of two points, or one for a bar graph.
     */
    public boolean hasValues(boolean isLiveValues) {
        return isLiveValues ? hasLiveValues() : hasValues();
    }

    /**
     * Returns true as soon as any saved setting differs from a fresh stream's default. It checks
     * the simple fields first and the pin range, which depends on the device, last.
     */
    public boolean isChanged(Project project) {
        if (!TextUtils.isEmpty(getTitle())) {
            return true;
        }
        if (getGraphType() != GraphType.LINE) {
            return true;
        }
        // The defaults are a Y range of 0 to 100 with one fraction digit; changing any of the
        // three counts as a change.
        if (!(getYAxisMin() == 0.0f && getYAxisMax() == 100.0f && maximumFractionDigits == 1)) {
            return true;
        }
        if (!isConnectMissingPointsEnabled()) {
            return true;
        }
        if (isCubicSmoothingEnabled()) {
            return true;
        }
        if (getTargetId() != 0) {
            return true;
        }
        if (getYAxisScale() != YAxisScale.AUTO) {
            return true;
        }
        if (Float.compare(this.delta, 0) != 0) {
            return true;
        }
        SplitPin splitPin = getSplitPin();
        // When SplitPin.isNotEmpty reports a set-up pin, the stream counts as changed; otherwise
        // its min and max are still compared with the defaults below.
        if (SplitPin.isNotEmpty(splitPin)) {
            return true;
        }

        final float min = splitPin.getMin();
        final float max = splitPin.getMax();

        // The hardware model stays null when the project has no device with targetId, and the
        // enhanced graph defaults are then looked up with null.
        HardwareModel hardwareModel = null;
        if (project.containsDevice(targetId)) {
            Device device = project.getDevice(targetId);
            hardwareModel = HardwareModelsManager.getInstance().find(device.getBoardType());
        }

        // The stream is unchanged only if the pin range matches the enhanced graph defaults for
        // that hardware model, flip sits exactly at the float midpoint, and the suffix, formula
        // and both labels are empty. For example, min 0 and max 254 need a flip of 127.
        return !(Float.compare(min, WidgetType.ENHANCED_GRAPH.getDefaultMinValue(hardwareModel)) == 0
                && Float.compare(max, WidgetType.ENHANCED_GRAPH.getDefaultMaxValue(hardwareModel)) == 0
                && Float.compare(getFlip(), (min + max) / 2f) == 0
                && TextUtils.isEmpty(getSuffix())
                && TextUtils.isEmpty(getMathFormula())
                && TextUtils.isEmpty(getHigh())
                && TextUtils.isEmpty(getLow()));
    }

    public boolean isConnectMissingPointsEnabled() {
        return connectMissingPointsEnabled;
    }

    public boolean isCubicSmoothingEnabled() {
        return cubicSmoothingEnabled;
    }


    public boolean isLiveSupported() {
        // Live data is supported for target ids below Tag.DEFAULT_TAG_ID or at least
        // DeviceSelector.DEFAULT_ID; ids between the two are not.
        return targetId < Tag.DEFAULT_TAG_ID || targetId >= DeviceSelector.DEFAULT_ID;
    }

    public boolean isPercentMaxMin() {
        return isPercentMaxMin;
    }

    public boolean isShowYAxis() {
        return showYAxis;
    }

    public boolean isShowYAxisAndPinSetuped() {
        // True only when the Y axis is shown and SplitPin.isNotEmpty accepts the pin.
        return showYAxis && SplitPin.isNotEmpty(splitPin);
    }

    public boolean isUserDeltaModifyAllowed() {
        return userDeltaModifyAllowed;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setColor(int color) {
        this.color.set(color);
    }

    public void setConnectMissingPointsEnabled(boolean connectMissingPointsEnabled) {
        this.connectMissingPointsEnabled = connectMissingPointsEnabled;
    }

    public void setCubicSmoothingEnabled(boolean cubicSmoothingEnabled) {
        this.cubicSmoothingEnabled = cubicSmoothingEnabled;
    }

    public void setDelta(float delta) {
        this.delta = delta;
    }

    public void setFlip(int flip) {
        this.flip = flip;
        // Each new flip is checked against the pin's current range and may be replaced by the
        // midpoint.
        verifyFlip();
    }

    public void setFunction(AggregationFunction function) {
        this.function = function;
    }

    public void setGraphType(GraphType graphType) {
        this.graphType = graphType;
    }

    public void setHigh(String high) {
        this.high = high;
    }

    public void setLow(String low) {
        this.low = low;
    }

    public void setMathFormula(String mathFormula) {
        this.mathFormula = mathFormula;
    }

    public void setMaxY(float maxY) {
        this.maxY = maxY;
    }

    public void setMaxYLive(float maxYLive) {
        this.maxYLive = maxYLive;
    }

    public void setMaximumFractionDigits(int maximumFractionDigits) {
        this.maximumFractionDigits = maximumFractionDigits;
    }

    public void setMinY(float minY) {
        this.minY = minY;
    }

    public void setMinYLive(float minYLive) {
        this.minYLive = minYLive;
    }

    public void setShowYAxis(boolean showYAxis) {
        this.showYAxis = showYAxis;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserDeltaModifyAllowed(boolean userDeltaModifyAllowed) {
        this.userDeltaModifyAllowed = userDeltaModifyAllowed;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setYAxisMax(float yAxisMax) {
        this.yAxisMax = yAxisMax;
        // Logs the new bound at debug level and then passes the factory's logger to
        // AppLogger.attachLogger on every call.
        AppLogger.getFactory().getLogger().debug("setYAxisMax: yAxisMax={}", yAxisMax);
        AppLogger.attachLogger(AppLogger.getFactory().getLogger());
    }

    public void setYAxisMin(float yAxisMin) {
        this.yAxisMin = yAxisMin;
        // Same logging step as setYAxisMax, for the lower bound.
        AppLogger.getFactory().getLogger().debug("setYAxisMin: yAxisMin={}", yAxisMin);
        AppLogger.attachLogger(AppLogger.getFactory().getLogger());
    }

    public void setYAxisScale(YAxisScale yAxisScale) {
        this.yAxisScale = yAxisScale;
    }

    /**
     * Resets flip to the midpoint of the pin's range when it lies outside it. The sum is cast to
     * int before halving, so the midpoint rounds toward zero: min 0 and max 255 give 255 / 2 =
     * 127.
     */
    public void verifyFlip() {
        float min = splitPin.getMin();
        float max = splitPin.getMax();

        // For an inverted range, with min above max, flip is kept only when max < flip <= min. For
        // example, min 10, max 0 and flip 0 reset flip to 5.
        if (Float.compare(min, max) > 0) {
            if (Float.compare(this.flip, max) <= 0) {
                this.flip = (int) (min + max) / 2;
            } else if (Float.compare(this.flip, min) > 0) {
                this.flip = (int) (min + max) / 2;
            }
        } else {
            // For a normal range, flip is kept only when min <= flip < max. For example, min 0,
            // max 255 and flip 300 reset flip to 127, and flip 255 is reset too.
            if (Float.compare(this.flip, min) < 0) {
                this.flip = (int) (min + max) / 2;
            } else if (Float.compare(this.flip, max) >= 0) {
                this.flip = (int) (min + max) / 2;
            }
        }
    }

    /**
     * Same point-count rule as hasLiveValues, applied to the stored history values.
     */
    private boolean hasValues() {
        return values.size() > 1 || (values.size() == 1 && graphType == GraphType.BAR);
    }

    /**
     * Returns the internal list for live or stored data, not a copy.
     */
    public ArrayList<Value> getValues(boolean isLive) {
        return isLive ? liveValues : values;
    }
}
