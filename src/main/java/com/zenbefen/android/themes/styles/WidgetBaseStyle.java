/*
 * Holds the common look of a widget's frame: border, background, corner radius, shadow, highlight,
 * resize frame and one color per widget category, plus one nested style object per widget type.
 * Each nested style field is read from the JSON key named in its @SerializedName, so the theme
 * data must use those keys exactly. Getters expose the frame values; only the background and
 * category colors have setters. The copy constructor builds a new instance that shares the same
 * nested style objects.
 */
package com.zenbefen.android.themes.styles;

import com.zenbefen.android.themes.styles.widgets.BluetoothStyle;
import com.zenbefen.android.themes.styles.widgets.BridgeStyle;
import com.zenbefen.android.themes.styles.widgets.ButtonStyle;
import com.zenbefen.android.themes.styles.widgets.DeviceTilesStyle;
import com.zenbefen.android.themes.styles.widgets.GPSStyle;
import com.zenbefen.android.themes.styles.widgets.GaugeStyle;
import com.zenbefen.android.themes.styles.widgets.GraphStyle;
import com.zenbefen.android.themes.styles.widgets.HistoryGraphStyle;
import com.zenbefen.android.themes.styles.widgets.JoystickStyle;
import com.zenbefen.android.themes.styles.widgets.LCDStyle;
import com.zenbefen.android.themes.styles.widgets.LedStyle;
import com.zenbefen.android.themes.styles.widgets.LevelStyle;
import com.zenbefen.android.themes.styles.widgets.MailStyle;
import com.zenbefen.android.themes.styles.widgets.MapStyle;
import com.zenbefen.android.themes.styles.widgets.MenuStyle;
import com.zenbefen.android.themes.styles.widgets.NotificationStyle;
import com.zenbefen.android.themes.styles.widgets.NumberInputStyle;
import com.zenbefen.android.themes.styles.widgets.PlayerStyle;
import com.zenbefen.android.themes.styles.widgets.RGBStyle;
import com.zenbefen.android.themes.styles.widgets.RTCStyle;
import com.zenbefen.android.themes.styles.widgets.ReportingWidgetStyle;
import com.zenbefen.android.themes.styles.widgets.SliderStyle;
import com.zenbefen.android.themes.styles.widgets.StyledButtonStyle;
import com.zenbefen.android.themes.styles.widgets.SuperGraphStyle;
import com.zenbefen.android.themes.styles.widgets.TableStyle;
import com.zenbefen.android.themes.styles.widgets.TabsStyle;
import com.zenbefen.android.themes.styles.widgets.TerminalStyle;
import com.zenbefen.android.themes.styles.widgets.TextInputStyle;
import com.zenbefen.android.themes.styles.widgets.TimeInputStyle;
import com.zenbefen.android.themes.styles.widgets.TimerStyle;
import com.zenbefen.android.themes.styles.widgets.TwitterStyle;
import com.zenbefen.android.themes.styles.widgets.ValueDisplayStyle;
import com.zenbefen.android.themes.styles.widgets.VideoStyle;
import com.zenbefen.android.themes.styles.widgets.WebHookStyle;
import com.google.gson.annotations.SerializedName;

/**
 * Class that represents widget base properties,
 * like background, borders, etc.
 */
public final class WidgetBaseStyle {

    /**
     * These frame values have no setters, so within this class they are assigned only by the copy
     * constructor.
     */
    private int borderStrokeWidth;
    private int borderStrokeColor;
    private int backgroundColor;

    private int cornerRadius;

    /**
     * shadowAlpha and highlightAlpha start at 0 when not assigned, unlike resizeFrameAlpha, which
     * starts at 1.0f.
     */
    private int shadowColor;
    private float shadowAlpha;

    private int highlightedShadowColor;

    private int highlightColor;
    private float highlightAlpha;

    /**
     * Store a text style by its name as a String, not as a TextStyle instance.
     */
    private String nameLabelTextStyle;
    private String pinLabelTextStyle;

    private int resizeFrameColor;
    /**
     * Initialised to 1.0f, so it stays fully opaque unless a value overwrites it.
     */
    private float resizeFrameAlpha = 1.0f;

    /**
     * One color per widget category; together with backgroundColor these are the only frame values
     * that have setters.
     */
    private int controllersColor;
    private int displaysColor;
    private int notificationsColor;
    private int otherColor;
    private int sensorsColor;
    private int interfaceColor;

    //styles
    @SerializedName("Button")
    public ButtonStyle button;
    /**
     * Each nested widget style stays null unless its key is present in the data the object is
     * built from.
     */
    @SerializedName("StyledButton")
    public StyledButtonStyle styledButton;
    @SerializedName("Slider")
    public SliderStyle slider;
    @SerializedName("Gauge")
    public GaugeStyle gauge;
    @SerializedName("HistoryGraph")
    public HistoryGraphStyle historyGraph;
    @SerializedName("LCD")
    public LCDStyle lcd;
    /**
     * The RGB widget style is read from the key "zeRGBa", not from the field name.
     */
    @SerializedName("zeRGBa")
    public RGBStyle rgb;
    @SerializedName("LED")
    public LedStyle led;
    @SerializedName("RTC")
    public RTCStyle rtc;
    @SerializedName("Terminal")
    public TerminalStyle terminal;
    @SerializedName("Graph")
    public GraphStyle graph;
    @SerializedName("Joystick")
    public JoystickStyle joystick;
    @SerializedName("Timer")
    public TimerStyle timer;
    @SerializedName("ValueDisplay")
    public ValueDisplayStyle valueDisplay;
    @SerializedName("Bridge")
    public BridgeStyle bridge;
    @SerializedName("Notification")
    public NotificationStyle notification;
    @SerializedName("Mail")
    public MailStyle mail;
    @SerializedName("Twitter")
    public TwitterStyle twitter;
    @SerializedName("Tabs")
    public TabsStyle tabs;
    /**
     * The key "BLE" fills the bluetooth field.
     */
    @SerializedName("BLE")
    public BluetoothStyle bluetooth;
    @SerializedName("Table")
    public TableStyle table;
    @SerializedName("Player")
    public PlayerStyle player;
    @SerializedName("TimeInput")
    public TimeInputStyle timeInput;
    @SerializedName("WebHook")
    public WebHookStyle webHook;
    @SerializedName("GPS")
    public GPSStyle gps;
    @SerializedName("Map")
    public MapStyle map;
    @SerializedName("Video")
    public VideoStyle video;
    @SerializedName("Level")
    public LevelStyle level;
    /**
     * The key "EnhancedGraph" fills the superGraph field.
     */
    @SerializedName("EnhancedGraph")
    public SuperGraphStyle superGraph;
    @SerializedName("DeviceTiles")
    public DeviceTilesStyle deviceTiles;
    /**
     * The key is uppercase "MENU", and Gson matches keys case-sensitively, so "Menu" in the data
     * would not fill this field.
     */
    @SerializedName("MENU")
    public MenuStyle menu;
    /**
     * Reuses the ValueDisplayStyle type, so it has the same properties as valueDisplay but is a
     * separate instance read from its own key.
     */
    @SerializedName("LabeledValue")
    public ValueDisplayStyle labeledValue;
    @SerializedName("TextInput")
    public TextInputStyle textInput;
    @SerializedName("NumberInput")
    public NumberInputStyle numberInput;
    @SerializedName("ReportingWidget")
    public ReportingWidgetStyle reportingWidget;

    /**
     * Leaves numbers at 0, strings and nested styles null, and resizeFrameAlpha at 1.0f.
     */
    public WidgetBaseStyle() {
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getBorderStrokeColor() {
        return borderStrokeColor;
    }

    public int getBorderStrokeWidth() {
        return borderStrokeWidth;
    }

    public int getControllersColor() {
        return controllersColor;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public int getDisplaysColor() {
        return displaysColor;
    }

    public float getHighlightAlpha() {
        return highlightAlpha;
    }

    public int getHighlightColor() {
        return highlightColor;
    }

    public int getHighlightedShadowColor() {
        return highlightedShadowColor;
    }

    public int getInterfaceColor() {
        return interfaceColor;
    }

    public String getNameLabelTextStyle() {
        return nameLabelTextStyle;
    }

    public int getNotificationsColor() {
        return notificationsColor;
    }

    public int getOtherColor() {
        return otherColor;
    }

    public String getPinLabelTextStyle() {
        return pinLabelTextStyle;
    }

    public float getResizeFrameAlpha() {
        return resizeFrameAlpha;
    }

    public int getResizeFrameColor() {
        return resizeFrameColor;
    }

    public int getSensorsColor() {
        return sensorsColor;
    }

    public float getShadowAlpha() {
        return shadowAlpha;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    /**
     * Package-private, unlike the category color setters, so only classes in this package can
     * change the background color.
     */
    void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setControllersColor(int controllersColor) {
        this.controllersColor = controllersColor;
    }

    public void setDisplaysColor(int displaysColor) {
        this.displaysColor = displaysColor;
    }

    public void setInterfaceColor(int interfaceColor) {
        this.interfaceColor = interfaceColor;
    }

    public void setNotificationsColor(int notificationsColor) {
        this.notificationsColor = notificationsColor;
    }

    public void setOtherColor(int otherColor) {
        this.otherColor = otherColor;
    }

    public void setSensorsColor(int sensorsColor) {
        this.sensorsColor = sensorsColor;
    }

    /**
     * Prints the frame fields from borderStrokeWidth through pinLabelTextStyle plus only the
     * button, slider, gauge and historyGraph styles. highlightedShadowColor, the resize frame
     * values, the category colors and the other widget styles are not included.
     */
    @Override
    public String toString() {
        return "WidgetBaseStyle{" +
                "borderStrokeWidth=" + borderStrokeWidth +
                ", borderStrokeColor=" + borderStrokeColor +
                ", backgroundColor=" + backgroundColor +
                ", cornerRadius=" + cornerRadius +
                ", shadowColor=" + shadowColor +
                ", shadowAlpha=" + shadowAlpha +
                ", highlightColor=" + highlightColor +
                ", highlightAlpha=" + highlightAlpha +
                ", nameLabelTextStyle='" + nameLabelTextStyle + '\'' +
                ", pinLabelTextStyle='" + pinLabelTextStyle + '\'' +
                ", button=" + button +
                ", slider=" + slider +
                ", gauge=" + gauge +
                ", historyGraph=" + historyGraph +
                '}';
    }

    /**
     * Shallow copy: nested style objects are the same instances as in src, so changing a property
     * of src.button also changes this copy's button. Replacing a field with a new object affects
     * only the instance whose field was replaced.
     */
    public WidgetBaseStyle(WidgetBaseStyle src) {
        this.button = src.button;
        this.styledButton = src.styledButton;
        this.slider = src.slider;
        this.gauge = src.gauge;
        this.historyGraph = src.historyGraph;
        this.lcd = src.lcd;
        this.rgb = src.rgb;
        this.led = src.led;
        this.rtc = src.rtc;
        this.terminal = src.terminal;
        this.graph = src.graph;
        this.joystick = src.joystick;
        this.timer = src.timer;
        this.valueDisplay = src.valueDisplay;
        this.bridge = src.bridge;
        this.notification = src.notification;
        this.mail = src.mail;
        this.twitter = src.twitter;
        this.tabs = src.tabs;
        this.bluetooth = src.bluetooth;
        this.table = src.table;
        this.player = src.player;
        this.timeInput = src.timeInput;
        this.webHook = src.webHook;
        this.gps = src.gps;
        this.map = src.map;
        this.video = src.video;
        this.level = src.level;
        this.superGraph = src.superGraph;
        this.deviceTiles = src.deviceTiles;
        this.menu = src.menu;
        this.labeledValue = src.labeledValue;
        this.textInput = src.textInput;
        this.numberInput = src.numberInput;
        this.reportingWidget = src.reportingWidget;

        // Every frame field is copied, including resizeFrameAlpha, which would otherwise keep its
        // 1.0f initial value.
        this.borderStrokeWidth = src.borderStrokeWidth;
        this.borderStrokeColor = src.borderStrokeColor;
        this.backgroundColor = src.backgroundColor;
        this.cornerRadius = src.cornerRadius;
        this.shadowColor = src.shadowColor;
        this.shadowAlpha = src.shadowAlpha;
        this.highlightedShadowColor = src.highlightedShadowColor;
        this.highlightColor = src.highlightColor;
        this.highlightAlpha = src.highlightAlpha;
        this.nameLabelTextStyle = src.nameLabelTextStyle;
        this.pinLabelTextStyle = src.pinLabelTextStyle;
        this.resizeFrameColor = src.resizeFrameColor;
        this.resizeFrameAlpha = src.resizeFrameAlpha;
        this.controllersColor = src.controllersColor;
        this.displaysColor = src.displaysColor;
        this.notificationsColor = src.notificationsColor;
        this.otherColor = src.otherColor;
        this.sensorsColor = src.sensorsColor;
        this.interfaceColor = src.interfaceColor;
    }
}
