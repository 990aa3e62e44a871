/*
 * Describes every kind of widget as an enum constant and answers, through one switch per method,
 * the questions the rest of the app asks about a kind: which Widget class to build, the default
 * value range for a given HardwareModel, the help file, string and drawable resource ids, grid
 * sizes, cost, pin direction and code, resize axes, group, incompatible kinds and a set of
 * capability flags. A kind usually starts as a string passed to find, which yields NOT_SUPPORTED
 * for anything it cannot match, and the other methods then work on that constant. Apart from find,
 * each method switches on this and the enum holds no fields, so a result depends only on the
 * constant and, for the value-range methods, on the HardwareModel passed in. A new constant needs
 * a case in each switch, since a missing case quietly takes that method's default.
 */
package com.zenbefen.android.model.enums;

import com.zenbefen.android.DrawableIds;
import com.zenbefen.android.StringIds;
import com.zenbefen.android.model.additional.Size;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.widget.NotSupportedWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.Button;
import com.zenbefen.android.model.widget.controllers.RGB;
import com.zenbefen.android.model.widget.controllers.Slider;
import com.zenbefen.android.model.widget.controllers.Step;
import com.zenbefen.android.model.widget.controllers.StyledButton;
import com.zenbefen.android.model.widget.controllers.Switch;
import com.zenbefen.android.model.widget.controllers.Timer;
import com.zenbefen.android.model.widget.controllers.TwoAxisJoystick;
import com.zenbefen.android.model.widget.controllers.VerticalSlider;
import com.zenbefen.android.model.widget.controllers.VerticalStep;
import com.zenbefen.android.model.widget.displays.Gauge;
import com.zenbefen.android.model.widget.displays.Image;
import com.zenbefen.android.model.widget.displays.LCD;
import com.zenbefen.android.model.widget.displays.LabeledValueDisplay;
import com.zenbefen.android.model.widget.displays.Led;
import com.zenbefen.android.model.widget.displays.LevelDisplay;
import com.zenbefen.android.model.widget.displays.Terminal;
import com.zenbefen.android.model.widget.displays.ValueDisplay;
import com.zenbefen.android.model.widget.displays.VerticalLevelDisplay;
import com.zenbefen.android.model.widget.displays.Video;
import com.zenbefen.android.model.widget.displays.supergraph.SuperGraph;
import com.zenbefen.android.model.widget.interfaces.DeviceSelector;
import com.zenbefen.android.model.widget.interfaces.Menu;
import com.zenbefen.android.model.widget.interfaces.NumberInput;
import com.zenbefen.android.model.widget.interfaces.SegmentedControl;
import com.zenbefen.android.model.widget.interfaces.Table;
import com.zenbefen.android.model.widget.interfaces.Tabs;
import com.zenbefen.android.model.widget.interfaces.Text;
import com.zenbefen.android.model.widget.interfaces.TextInput;
import com.zenbefen.android.model.widget.interfaces.TimeInput;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.map.Map;
import com.zenbefen.android.model.widget.notifications.Mail;
import com.zenbefen.android.model.widget.notifications.Notification;
import com.zenbefen.android.model.widget.notifications.Twitter;
import com.zenbefen.android.model.widget.other.Bluetooth;
import com.zenbefen.android.model.widget.other.BluetoothSerial;
import com.zenbefen.android.model.widget.other.Bridge;
import com.zenbefen.android.model.widget.other.LinkButton;
import com.zenbefen.android.model.widget.other.Player;
import com.zenbefen.android.model.widget.other.RTC;
import com.zenbefen.android.model.widget.other.eventor.Eventor;
import com.zenbefen.android.model.widget.other.reporting.ReportingWidget;
import com.zenbefen.android.model.widget.other.webhook.WebHook;
import com.zenbefen.android.model.widget.sensors.AccelerometerSensor;
import com.zenbefen.android.model.widget.sensors.BarometerSensor;
import com.zenbefen.android.model.widget.sensors.GPSStream;
import com.zenbefen.android.model.widget.sensors.GPSTrigger;
import com.zenbefen.android.model.widget.sensors.GravitySensor;
import com.zenbefen.android.model.widget.sensors.HumiditySensor;
import com.zenbefen.android.model.widget.sensors.LightSensor;
import com.zenbefen.android.model.widget.sensors.ProximitySensor;
import com.zenbefen.android.model.widget.sensors.TemperatureSensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * All widget types known to the application.
 */
public enum WidgetType {
    //controls
    BUTTON,
    /**
     * Constant names matter beyond this file: find matches input against them exactly, and
     * getDocFileName builds most help file names by lowercasing them, so renaming a constant
     * changes both results.
     */
    SLIDER,
    VERTICAL_SLIDER,
    RGB,
    TWO_AXIS_JOYSTICK,
    STEP,
    VERTICAL_STEP,
    STYLED_BUTTON,

    //led
    LED,

    //displays widgets
    DIGIT4_DISPLAY,
    GAUGE,
    LCD,
    LABELED_VALUE_DISPLAY,
    /**
     * Built as SuperGraph and documented in super_chart.md, yet the string find expects for it is
     * still ENHANCED_GRAPH.
     */
    ENHANCED_GRAPH,
    LEVEL_DISPLAY,
    VERTICAL_LEVEL_DISPLAY,
    TERMINAL,

    //notifiers
    TWITTER,
    EMAIL,
    NOTIFICATION,

    //other
    VIDEO,
    EVENTOR,
    RTC,
    /**
     * Declared among the "other" constants, but getWidgetGroup places TIMER in CONTROLLERS; the
     * headings in this list are not read by any method.
     */
    TIMER,
    BRIDGE,
    TABS,
    WEBHOOK,
    IMAGE,
    BLUETOOTH,
    /**
     * BLUETOOTH and BLUETOOTH_SERIAL exclude each other through getNotSupportedWithList and share
     * one drawable, but they have separate titles, widget classes and help files (ble.md versus
     * bluetooth.md).
     */
    BLUETOOTH_SERIAL,

    //sensors
    GPS_TRIGGER,
    GPS_STREAMING,
    LIGHT,
    TEMPERATURE,
    PROXIMITY,
    ACCELEROMETER,
    GRAVITY,
    BAROMETER,
    HUMIDITY,

    //interface
    MENU,
    DEVICE_SELECTOR,
    TEXT_INPUT,
    NUMBER_INPUT,
    SEGMENTED_CONTROL,

    MAP,
    TABLE,
    TIME_INPUT,
    PLAYER,
    DEVICE_TILES,
    REPORT,

    LINK_BUTTON,
    //text
    TEXT,

    SWITCH,
    /**
     * Stands for any name find cannot match. It is the only constant that reaches the default
     * branch of createWidget, getWidgetClass, getTitleResId and getWidgetGroup, and the only one
     * for which isSupported returns false.
     */
    NOT_SUPPORTED;

    /**
     * Linear scan over values() that compares each constant's toString(), which this enum does not
     * override, so it equals the declared name. Matching is exact and case-sensitive: "SLIDER"
     * gives SLIDER, while "slider" or " SLIDER" gives NOT_SUPPORTED. A null argument also yields
     * NOT_SUPPORTED because String.equals(null) is false, so unlike valueOf this never throws.
     */
    public static WidgetType find(String type) {
        // Preset to NOT_SUPPORTED, so an input with no match returns it without a separate check
        // after the loop.
        WidgetType widgetType = NOT_SUPPORTED;
        for (WidgetType t : WidgetType.values()) {
            if (t.toString().equals(type)) {
                widgetType = t;
                // Names are unique, so stopping at the first match cannot skip a better one.
                break;
            }
        }
        return widgetType;
    }

    /**
     * Builds a new instance with the no-argument constructor on every call. Each case instantiates
     * the same class that getWidgetClass returns for that constant, so the two switches have to
     * change together.
     */
    public Widget createWidget() {
        switch (this) {
            case BUTTON:
                return new Button();
            case SLIDER:
                return new Slider();
            case VERTICAL_SLIDER:
                return new VerticalSlider();
            case TIMER:
                return new Timer();
            case TWO_AXIS_JOYSTICK:
                return new TwoAxisJoystick();
            case RGB:
                return new RGB();
            case SWITCH:
                return new Switch();
            case DIGIT4_DISPLAY:
                return new ValueDisplay();
            case LABELED_VALUE_DISPLAY:
                return new LabeledValueDisplay();
            case LED:
                return new Led();
            case GAUGE:
                return new Gauge();
            case LCD:
                return new LCD();
            case TERMINAL:
                return new Terminal();
            case VIDEO:
                return new Video();
            case TWITTER:
                return new Twitter();
            case NOTIFICATION:
                return new Notification();
            case EMAIL:
                return new Mail();
            case BRIDGE:
                return new Bridge();
            case RTC:
                return new RTC();
            case BLUETOOTH:
                return new Bluetooth();
            case BLUETOOTH_SERIAL:
                return new BluetoothSerial();
            case EVENTOR:
                return new Eventor();
            case PLAYER:
                return new Player();
            case WEBHOOK:
                return new WebHook();
            case IMAGE:
                return new Image();
            case GPS_STREAMING:
                return new GPSStream();
            case GPS_TRIGGER:
                return new GPSTrigger();
            case LIGHT:
                return new LightSensor();
            case PROXIMITY:
                return new ProximitySensor();
            case TEMPERATURE:
                return new TemperatureSensor();
            case BAROMETER:
                return new BarometerSensor();
            case ACCELEROMETER:
                return new AccelerometerSensor();
            case GRAVITY:
                return new GravitySensor();
            case HUMIDITY:
                return new HumiditySensor();
            case TABS:
                return new Tabs();
            case MENU:
                return new Menu();
            case TABLE:
                return new Table();
            case TIME_INPUT:
                return new TimeInput();
            case MAP:
                return new Map();
            case DEVICE_SELECTOR:
                return new DeviceSelector();
            case LEVEL_DISPLAY:
                return new LevelDisplay();
            case VERTICAL_LEVEL_DISPLAY:
                return new VerticalLevelDisplay();
            case STEP:
                return new Step();
            case VERTICAL_STEP:
                return new VerticalStep();
            case ENHANCED_GRAPH:
                return new SuperGraph();
            case DEVICE_TILES:
                return new DeviceTiles();
            case STYLED_BUTTON:
                return new StyledButton();
            case TEXT_INPUT:
                return new TextInput();
            case NUMBER_INPUT:
                return new NumberInput();
            case SEGMENTED_CONTROL:
                return new SegmentedControl();
            case REPORT:
                return new ReportingWidget();
            case LINK_BUTTON:
                return new LinkButton();
            case TEXT:
                return new Text();
            // Only NOT_SUPPORTED reaches here, since every other constant has its own case above.
            default:
                return new NotSupportedWidget();
        }
    }

    /**
     * Upper bound for a new widget's value range. Without a HardwareModel every type gets 255.
     * With one, slider, joystick, RGB, step and tile types take getPwmMax, while the value and
     * level displays and ENHANCED_GRAPH take getArMax. For example, GAUGE with a model whose
     * getArMax returns 1023 yields 1023, while BUTTON yields 255 whatever model is given.
     */
    public int getDefaultMaxValue(HardwareModel hardwareModel) {
        // Checked before the switch, so a null model never reaches the getter calls below.
        if (hardwareModel == null) {
            return 255;
        }

        // Each group below hands back the model's value unchanged, so the range is exactly what
        // the hardware model reports.
        switch (this) {
            case SLIDER:
            case VERTICAL_SLIDER:
            case TWO_AXIS_JOYSTICK:
            case RGB:
                return hardwareModel.getPwmMax();
            case DIGIT4_DISPLAY:
            case GAUGE:
            case LCD:
            case LABELED_VALUE_DISPLAY:
                return hardwareModel.getArMax();
            // Level displays get the same getArMax bound as the displays above; the separate case
            // group gives no different result.
            case LEVEL_DISPLAY:
            case VERTICAL_LEVEL_DISPLAY:
                return hardwareModel.getArMax();
            case STEP:
            case VERTICAL_STEP:
            case DEVICE_TILES:
                return hardwareModel.getPwmMax();
            case ENHANCED_GRAPH:
                return hardwareModel.getArMax();
            // Covers BUTTON, SWITCH, TIMER and every other type not listed, plus NOT_SUPPORTED,
            // and matches the null-model value so both paths agree.
            default:
                return 255;
        }
    }

    /**
     * Lower bound paired with getDefaultMaxValue. The case groups are identical, with getPwmMin
     * and getArMin in place of getPwmMax and getArMax and 0 in place of 255, so a type's range
     * always comes from one getter pair. If the two switches drift apart, a type could take its
     * minimum and maximum from different pairs.
     */
    public int getDefaultMinValue(HardwareModel hardwareModel) {
        // A null model gives 0 here and 255 in getDefaultMaxValue, so without hardware the default
        // range is 0 to 255.
        if (hardwareModel == null) {
            return 0;
        }

        switch (this) {
            case SLIDER:
            case VERTICAL_SLIDER:
            case TWO_AXIS_JOYSTICK:
            case RGB:
                return hardwareModel.getPwmMin();
            case DIGIT4_DISPLAY:
            case GAUGE:
            case LCD:
            case LABELED_VALUE_DISPLAY:
                return hardwareModel.getArMin();
            case LEVEL_DISPLAY:
            case VERTICAL_LEVEL_DISPLAY:
                return hardwareModel.getArMin();
            case STEP:
            case VERTICAL_STEP:
            case DEVICE_TILES:
                return hardwareModel.getPwmMin();
            case ENHANCED_GRAPH:
                return hardwareModel.getArMin();
            default:
                return 0;
        }
    }

    /**
     * Name of the markdown help page for a type. Most types use their lowercased constant name;
     * for example, LABELED_VALUE_DISPLAY gives labeled_value_display.md and NOT_SUPPORTED gives
     * not_supported.md. The cases here override that where the page name differs or where two
     * types share one page.
     */
    public String getDocFileName() {
        switch (this) {
            case SLIDER:
            case VERTICAL_SLIDER:
                // Both slider orientations share one help page.
                return "slider.md";
            case TWO_AXIS_JOYSTICK:
                return "joystick.md";
            case DIGIT4_DISPLAY:
                return "value_display.md";
            case LEVEL_DISPLAY:
            case VERTICAL_LEVEL_DISPLAY:
                return "level_display.md";
            case STEP:
            case VERTICAL_STEP:
                return "step.md";
            case ENHANCED_GRAPH:
                return "super_chart.md";
            case BLUETOOTH:
                return "ble.md";
            case BLUETOOTH_SERIAL:
                return "bluetooth.md";
            case PLAYER:
                return "music_player.md";
            default:
                return toString().toLowerCase(Locale.ROOT) + ".md";
        }
    }

    /**
     * String resource for the title shown when a widget's title is empty. Only the step, level,
     * value and labeled displays, the GPS, sensor and device-selector types have a dedicated
     * string. Every other type reuses getTitleResId, so BUTTON returns the same id from both
     * methods.
     */
    public int getEmptyTitleResId() {
        switch (this) {
            case STEP:
            case VERTICAL_STEP:
                // The vertical variants share the empty-title string of their horizontal
                // counterparts.
                return StringIds.title_empty_step;
            case LEVEL_DISPLAY:
            case VERTICAL_LEVEL_DISPLAY:
                return StringIds.title_empty_level_display;
            case DIGIT4_DISPLAY:
                return StringIds.title_empty_display;
            case LABELED_VALUE_DISPLAY:
                return StringIds.title_empty_labeled_display;
            case GPS_TRIGGER:
            case GPS_STREAMING:
                return StringIds.title_empty_gps;
            case LIGHT:
                return StringIds.title_empty_light_sensor;
            case PROXIMITY:
                return StringIds.title_empty_proximity_sensor;
            case TEMPERATURE:
                return StringIds.title_empty_temp_sensor;
            case BAROMETER:
                return StringIds.title_empty_barometer_sensor;
            case ACCELEROMETER:
                return StringIds.title_empty_accelerometer_sensor;
            case GRAVITY:
                return StringIds.title_empty_gravity_sensor;
            case HUMIDITY:
                return StringIds.title_empty_humidity_sensor;
            case DEVICE_SELECTOR:
                return StringIds.title_empty_device_selector;
            default:
                // Delegates rather than repeating the title table, so a new type needs an entry in
                // getTitleResId and only needs one here if it wants a distinct empty-title string.
                return getTitleResId();
        }
    }

    /**
     * Fixed integer cost per type, read straight from the switch with no scaling. Values run from
     * 0 to 1900: DEVICE_SELECTOR is the highest, DEVICE_TILES follows at 1700, then ENHANCED_GRAPH
     * at 900. REPORT, TABS, TWITTER and both Bluetooth types cost nothing.
     */
    public int getEnergyCost() {
        switch (this) {
            case TWO_AXIS_JOYSTICK:
            case RGB:
            case NOTIFICATION:
            case LCD:
            case PLAYER:
            case MENU:
                return 400;
            case ENHANCED_GRAPH:
                return 900;
            case IMAGE:
            case MAP:
                return 600;
            case STYLED_BUTTON:
            case TEMPERATURE:
            case HUMIDITY:
            case PROXIMITY:
            case GRAVITY:
            case BAROMETER:
            case LIGHT:
            case GAUGE:
                return 300;
            case LED:
            case RTC:
            case BRIDGE:
            case EMAIL:
                return 100;
            case LABELED_VALUE_DISPLAY:
            case ACCELEROMETER:
            case TEXT_INPUT:
            case NUMBER_INPUT:
            case SEGMENTED_CONTROL:
                // A second group that also returns 400, kept apart from the first; changing this
                // group's value leaves the other group at 400.
                return 400;
            case WEBHOOK:
            case EVENTOR:
            case VIDEO:
            case LINK_BUTTON:
            case STEP:
            case VERTICAL_STEP:
            case GPS_STREAMING:
            case GPS_TRIGGER:
                return 500;
            case TABLE:
                return 800;
            case DEVICE_TILES:
                return 1700;
            case DEVICE_SELECTOR:
                // DEVICE_SELECTOR and DEVICE_TILES are the only types priced above 900.
                return 1900;

            case REPORT:
            case TABS:
            case BLUETOOTH_SERIAL:
            case BLUETOOTH:
            case TWITTER:
                // These five types cost 0.
                return 0;
            default:
                // Reached by BUTTON, SLIDER, VERTICAL_SLIDER, DIGIT4_DISPLAY, both level displays,
                // TERMINAL, TIMER, TIME_INPUT, TEXT, SWITCH and NOT_SUPPORTED, which all cost 200.
                return 200;
        }
    }

    /**
     * Drawable resource id for the type's icon, taken from DrawableIds. BLUETOOTH and
     * BLUETOOTH_SERIAL share one drawable, and IMAGE is mapped explicitly to the webhook drawable.
     */
    public int getIconResId() {
        switch (this) {
            case BUTTON:
                return DrawableIds.ic_widget_button;
            case SLIDER:
                return DrawableIds.ic_widget_slider_h;
            case VERTICAL_SLIDER:
                return DrawableIds.ic_widget_slider_v;
            case TIMER:
                return DrawableIds.ic_widget_timer;
            case TWO_AXIS_JOYSTICK:
                return DrawableIds.ic_widget_joystick;
            case RGB:
                return DrawableIds.ic_widget_zergba;
            case DIGIT4_DISPLAY:
                return DrawableIds.ic_widget_value_display;
            case ENHANCED_GRAPH:
                return DrawableIds.ic_widget_graph;
            case LABELED_VALUE_DISPLAY:
                return DrawableIds.ic_widget_labeled_display;
            case LED:
                return DrawableIds.ic_widget_led;
            case GAUGE:
                return DrawableIds.ic_widget_gauge;
            case LCD:
                return DrawableIds.ic_widget_lcd;
            case TERMINAL:
                return DrawableIds.ic_widget_terminal;
            case VIDEO:
                return DrawableIds.ic_widget_video;
            case TWITTER:
                return DrawableIds.ic_widget_twitter;
            case NOTIFICATION:
                return DrawableIds.ic_widget_push_notifications;
            case EMAIL:
                return DrawableIds.ic_widget_email;
            case BRIDGE:
                return DrawableIds.ic_widget_bridge;
            case RTC:
                return DrawableIds.ic_widget_rtc;
            case BLUETOOTH:
                return DrawableIds.ic_widget_bluetooth;
            case BLUETOOTH_SERIAL:
                return DrawableIds.ic_widget_bluetooth;
            case EVENTOR:
                return DrawableIds.ic_widget_eventor;
            case PLAYER:
                return DrawableIds.ic_widget_player;
            case WEBHOOK:
                return DrawableIds.ic_widget_webhook;
            case IMAGE:
                return DrawableIds.ic_widget_webhook;
            case GPS_STREAMING:
                return DrawableIds.ic_widget_gps;
            case GPS_TRIGGER:
                return DrawableIds.ic_widget_gps_trigger;
            case LIGHT:
                return DrawableIds.ic_widget_light_sensor;
            case PROXIMITY:
                return DrawableIds.ic_widget_proximity_sensor;
            case TEMPERATURE:
                return DrawableIds.ic_widget_temperature_sensor;
            case BAROMETER:
                return DrawableIds.ic_widget_barometer_sensor;
            case ACCELEROMETER:
                return DrawableIds.ic_widget_accelerometer_sensor;
            case GRAVITY:
                return DrawableIds.ic_widget_gravity_sensor;
            case HUMIDITY:
                return DrawableIds.ic_widget_humidity_sensor;
            case TABS:
                return DrawableIds.ic_widget_tabs;
            case MENU:
                return DrawableIds.ic_widget_menu;
            case TABLE:
                return DrawableIds.ic_widget_table;
            case TIME_INPUT:
                return DrawableIds.ic_widget_timeinput;
            case MAP:
                return DrawableIds.ic_widget_map;
            case DEVICE_SELECTOR:
                return DrawableIds.ic_widget_device_selector;
            case LEVEL_DISPLAY:
                return DrawableIds.ic_widget_level_h;
            case VERTICAL_LEVEL_DISPLAY:
                return DrawableIds.ic_widget_level_v;
            case STEP:
                return DrawableIds.ic_widget_step_h;
            case VERTICAL_STEP:
                return DrawableIds.ic_widget_step_v;
            case DEVICE_TILES:
                return DrawableIds.ic_widget_devicetiles;
            case STYLED_BUTTON:
                return DrawableIds.ic_widget_styled_button;
            case TEXT_INPUT:
                return DrawableIds.ic_widget_text_input;
            case NUMBER_INPUT:
                return DrawableIds.ic_widget_numeric_input;
            case SEGMENTED_CONTROL:
                return DrawableIds.ic_widget_segmented_control;
            case REPORT:
                return DrawableIds.ic_widget_report;

            default:
                // SWITCH, LINK_BUTTON, TEXT and NOT_SUPPORTED have no case above and land here, so
                // they also show the webhook drawable.
                return DrawableIds.ic_widget_webhook;
        }
    }

    /**
     * Largest size a widget of this type may take, returned as a new Size on each call. Most types
     * share Size(8, 9); LED is capped at Size(4, 4), TABS at Size(8, 1), and TIMER plus three
     * sensors at Size(4, 1). For every constant the results of getMinSize, getSize and getMaxSize
     * are ordered component by component, min <= default <= max, and edits should keep that
     * ordering.
     */
    public Size getMaxSize() {
        switch (this) {
            case LED:
                // LED starts at Size(1, 1) and may grow to Size(4, 4), which getResizeSupport
                // allows by returning BOTH for it.
                return new Size(4, 4);
            case TIMER:
            case TEMPERATURE:
            case BAROMETER:
            case HUMIDITY:
                return new Size(4, 1);
            case SWITCH:
                return new Size(8, 4);
            case TABS:
                // TABS has the same default and maximum, Size(8, 1), and getResizeSupport gives it
                // NONE.
                return new Size(8, 1);
            default:
                // Applies to NOT_SUPPORTED as well as to every type not listed.
                return new Size(8, 9);
        }
    }

    /**
     * Smallest size a type can be shrunk to. Types without a case reuse getSize, so their minimum
     * equals their default and they cannot shrink below their starting size; BUTTON, for example,
     * is Size(2, 2) at both ends. Listed types can shrink: VIDEO starts at Size(8, 4) and may go
     * down to Size(4, 3).
     */
    public Size getMinSize() {
        switch (this) {
            case TWO_AXIS_JOYSTICK: {
                return new Size(4, 3);
            }
            case VERTICAL_LEVEL_DISPLAY: {
                return new Size(1, 2);
            }
            case SWITCH:
            case LABELED_VALUE_DISPLAY:
            case STYLED_BUTTON:
            case LINK_BUTTON: {
                return new Size(2, 1);
            }
            case TERMINAL:
                return new Size(4, 2);

            case MAP:
            case TABLE:
                return new Size(3, 3);
            case VIDEO:
                return new Size(4, 3);
            case IMAGE:
                return new Size(2, 1);
            case TEXT: {
                return new Size(2, 1);
            }
            default:
                // Delegates to the default size rather than copying it, so changing a type's
                // getSize also moves its minimum unless the type has a case here.
                return getSize();
        }
    }

    /**
     * Types that must not be combined with this one. Only DEVICE_TILES and the two Bluetooth types
     * have entries, and DEVICE_TILES lists itself, which rules out a second instance. The relation
     * is not mirrored for every pair: DEVICE_TILES lists EVENTOR, but EVENTOR returns an empty
     * list, so checking only EVENTOR's list finds no conflict with DEVICE_TILES.
     */
    public List<WidgetType> getNotSupportedWithList() {
        switch (this) {
            case DEVICE_TILES:
                // Excludes every sensor, every notifier, both Bluetooth types, BRIDGE, RTC,
                // EVENTOR, REPORT, DEVICE_SELECTOR and another DEVICE_TILES.
                return Arrays.asList(DEVICE_SELECTOR, DEVICE_TILES, EVENTOR, REPORT, TWITTER, NOTIFICATION, EMAIL, BRIDGE, RTC, BLUETOOTH, BLUETOOTH_SERIAL, GPS_TRIGGER, GPS_STREAMING, LIGHT, TEMPERATURE, PROXIMITY, ACCELEROMETER, GRAVITY, BAROMETER, HUMIDITY);
            case BLUETOOTH:
                // BLUETOOTH and BLUETOOTH_SERIAL list each other, so that pair is excluded in both
                // directions.
                return Arrays.asList(BLUETOOTH_SERIAL, BRIDGE, RTC, DEVICE_TILES, REPORT);
            case BLUETOOTH_SERIAL:
                return Arrays.asList(BLUETOOTH, BRIDGE, RTC, DEVICE_TILES, REPORT);
            default:
                // The Arrays.asList results above are fixed-size and throw
                // UnsupportedOperationException on add or remove, while this default is a new,
                // growable ArrayList on each call, so a caller that modifies the result sees
                // different behaviour depending on the type.
                return new ArrayList<>();
        }
    }

    /**
     * Direction of the pin a type uses. IN goes to the value, level and graph displays, LED, LCD,
     * TERMINAL, IMAGE, TABLE, MAP and DEVICE_TILES. OUT goes to every other type, including
     * NOT_SUPPORTED and types such as TWITTER.
     */
    public PinMode getPinMode() {
        switch (this) {
            case IMAGE:
            case TABLE:
            case MAP:
            case DEVICE_TILES:
            case LED:
            case LCD:
            case TERMINAL:
            case LABELED_VALUE_DISPLAY:
            case DIGIT4_DISPLAY:
            case GAUGE:
            case ENHANCED_GRAPH:
            case LEVEL_DISPLAY:
            case VERTICAL_LEVEL_DISPLAY:
                return PinMode.IN;
            default:
                return PinMode.OUT;
        }
    }

    /**
     * Integer code per type with four possible values: 3 for the sliders, joystick, RGB and steps;
     * 2 for the gauge, LCD, image, three sensors and both level displays; 1 for a wider set of
     * inputs, displays and services; 0 for everything else, including BUTTON, SWITCH and TIMER.
     */
    public int getPinSupport() {
        switch (this) {
            case SLIDER:
            case VERTICAL_SLIDER:
            case TWO_AXIS_JOYSTICK:
            case RGB:
            case STEP:
            case VERTICAL_STEP:
                return 3;
            case TIME_INPUT:
            case LED:
            case TERMINAL:
            case VIDEO:
            case RTC:
            case EVENTOR:
            case PLAYER:
            case WEBHOOK:
            case GPS_STREAMING:
            case ACCELEROMETER:
            case GRAVITY:
            case MENU:
            case TABLE:
            case MAP:
            case DEVICE_TILES:
            case TEXT_INPUT:
            case NUMBER_INPUT:
            case SEGMENTED_CONTROL:
                return 1;
            case GAUGE:
            case LCD:
            case IMAGE:
            case LIGHT:
            case TEMPERATURE:
            case BAROMETER:
            case LEVEL_DISPLAY:
            case VERTICAL_LEVEL_DISPLAY:
                return 2;
            default: {
                return 0;
            }
        }
    }

    /**
     * Axes along which a placed widget can be resized. The same result appears in several separate
     * case groups, so a type's answer depends only on which group lists it. Types not listed get
     * NONE, among them STEP, VERTICAL_STEP, TABS, the notifiers and most sensors.
     */
    public ResizeSupport getResizeSupport() {
        switch (this) {
            case TERMINAL:
            case VIDEO:
            case IMAGE:
            case TABLE:
                // The first BOTH group; further BOTH groups follow below.
                return ResizeSupport.BOTH;

            case BUTTON:
            case SLIDER:
            case TIMER:
            case DIGIT4_DISPLAY:
            case LABELED_VALUE_DISPLAY:
            case LIGHT:
            case BAROMETER:
            case HUMIDITY:
                return ResizeSupport.HORIZONTAL;

            case TWO_AXIS_JOYSTICK:
            case RGB:
            case SWITCH:
            case LED:
            case GAUGE:
                return ResizeSupport.BOTH;

            case MENU:
            case DEVICE_SELECTOR:
            case TEXT_INPUT:
            case REPORT:
                return ResizeSupport.HORIZONTAL;
            case MAP:
            case LEVEL_DISPLAY:
            case VERTICAL_LEVEL_DISPLAY:
                return ResizeSupport.BOTH;
            // These three resize along the vertical axis only, while SLIDER above is horizontal
            // only.
            case VERTICAL_SLIDER:
            case ENHANCED_GRAPH:
            case DEVICE_TILES:
                return ResizeSupport.VERTICAL;
            case STYLED_BUTTON:
            case NUMBER_INPUT:
            case LINK_BUTTON:
            case TEXT:
                return ResizeSupport.BOTH;
            default:
                return ResizeSupport.NONE;
        }
    }

    /**
     * Default size for a newly placed widget, returned as a new Size on each call. Many non-visual
     * types share Size(2, 1). IMAGE has no case and, like NOT_SUPPORTED, gets the Size(2, 2)
     * default, which getMinSize lets it shrink to Size(2, 1).
     */
    public Size getSize() {
        switch (this) {
            case BUTTON:
                return new Size(2, 2);
            case SLIDER:
                return new Size(4, 1);
            case VERTICAL_SLIDER:
                return new Size(1, 3);
            case TIMER:
                return new Size(3, 1);
            case TWO_AXIS_JOYSTICK:
                return new Size(5, 4);
            case RGB:
                return new Size(4, 3);
            case SWITCH:
                return new Size(3, 2);
            case DIGIT4_DISPLAY:
                return new Size(2, 1);
            case LABELED_VALUE_DISPLAY:
                return new Size(4, 1);
            case LED:
                return new Size(1, 1);
            case GAUGE:
                return new Size(4, 3);
            case LCD:
                return new Size(8, 2);
            case TERMINAL:
                return new Size(8, 3);

            case VIDEO:
                return new Size(8, 4);
            case TWITTER:
                return new Size(2, 1);
            case NOTIFICATION:
                return new Size(2, 1);
            case EMAIL:
                return new Size(2, 1);

            case BRIDGE:
                return new Size(2, 1);
            case RTC:
                return new Size(2, 1);
            case BLUETOOTH:
                return new Size(2, 1);
            case BLUETOOTH_SERIAL:
                return new Size(2, 1);
            case EVENTOR:
                return new Size(2, 1);
            case WEBHOOK:
                return new Size(2, 1);

            case LIGHT:
                return new Size(2, 1);
            case PROXIMITY:
                return new Size(2, 1);
            case TEMPERATURE:
                return new Size(2, 1);
            case BAROMETER:
                return new Size(2, 1);
            case ACCELEROMETER:
                return new Size(2, 1);
            case GRAVITY:
                return new Size(2, 1);
            case HUMIDITY:
                return new Size(2, 1);
            case GPS_STREAMING:
                return new Size(2, 1);
            case GPS_TRIGGER:
                return new Size(2, 1);
            case TABS:
                return new Size(8, 1);
            case MENU:
                return new Size(4, 1);
            case TABLE:
                return new Size(8, 5);
            case TIME_INPUT:
                return new Size(4, 1);
            case MAP:
                return new Size(8, 5);
            case DEVICE_SELECTOR:
                return new Size(4, 1);
            case LEVEL_DISPLAY:
                return new Size(3, 1);
            case VERTICAL_LEVEL_DISPLAY:
                return new Size(1, 3);
            case STEP:
                return new Size(4, 1);
            case VERTICAL_STEP:
                return new Size(2, 2);
            case ENHANCED_GRAPH:
                return new Size(8, 3);
            case DEVICE_TILES:
                return new Size(8, 6);

            case PLAYER:
                return new Size(8, 2);
            case STYLED_BUTTON:
                return new Size(4, 1);
            case TEXT_INPUT:
                return new Size(4, 1);
            case NUMBER_INPUT:
                return new Size(4, 1);
            case SEGMENTED_CONTROL:
                return new Size(8, 1);
            case REPORT:
                return new Size(4, 1);
            case LINK_BUTTON:
                return new Size(4, 1);
            case TEXT:
                return new Size(4, 2);
            default:
                return new Size(2, 2);
        }
    }

    /**
     * String resource id for the type's display title. Every real type has its own case, so only
     * NOT_SUPPORTED falls through to app_name. getEmptyTitleResId reuses this table for types that
     * lack a dedicated empty-title string.
     */
    public int getTitleResId() {
        switch (this) {
            case BUTTON:
                return StringIds.widget_button_title;
            case SLIDER:
                return StringIds.widget_slider_title;
            case VERTICAL_SLIDER:
                return StringIds.widget_vertical_slider_title;
            case TIMER:
                return StringIds.widget_timer_title;
            case TWO_AXIS_JOYSTICK:
                return StringIds.widget_twoaxisjoystick_title;
            case RGB:
                return StringIds.widget_rgb_title;
            case SWITCH:
                return StringIds.widget_switch_title;
            case LABELED_VALUE_DISPLAY:
                return StringIds.widget_labeled_display_title;
            case DIGIT4_DISPLAY:
                return StringIds.widget_display_title;
            case ENHANCED_GRAPH:
                return StringIds.widget_supergraph_title;
            case LED:
                return StringIds.widget_led_title;
            case GAUGE:
                return StringIds.widget_gauge_title;
            case LCD:
                return StringIds.widget_lcd_title;
            case TERMINAL:
                return StringIds.widget_terminal_title;

            case TWITTER:
                return StringIds.widget_twitter_title;
            case NOTIFICATION:
                return StringIds.widget_notification_title;
            case EMAIL:
                return StringIds.widget_mail_title;

            case VIDEO:
                return StringIds.widget_video_title;
            case BRIDGE:
                return StringIds.widget_bridge_title;
            case RTC:
                return StringIds.widget_rtc_title;
            case BLUETOOTH:
                return StringIds.widget_bluetooth_title;
            case BLUETOOTH_SERIAL:
                return StringIds.widget_bluetooth_serial_title;
            case EVENTOR:
                return StringIds.widget_eventor_title;
            case WEBHOOK:
                return StringIds.widget_webhook_title;
            case PLAYER:
                return StringIds.widget_player_title;
            case IMAGE:
                return StringIds.widget_image_title;

            case LIGHT:
                return StringIds.widget_light_sensor_title;
            case PROXIMITY:
                return StringIds.widget_proximity_sensor_title;
            case TEMPERATURE:
                return StringIds.widget_temp_sensor_title;
            case BAROMETER:
                return StringIds.widget_barometer_sensor_title;
            case ACCELEROMETER:
                return StringIds.widget_accelerometer_sensor_title;
            case GRAVITY:
                return StringIds.widget_gravity_sensor_title;
            case HUMIDITY:
                return StringIds.widget_humidity_sensor_title;
            case GPS_STREAMING:
                return StringIds.widget_gps_stream_title;
            case GPS_TRIGGER:
                return StringIds.widget_gps_trigger_title;
            case MENU:
                return StringIds.widget_menu_title;
            case TABLE:
                return StringIds.widget_table_title;
            case TIME_INPUT:
                return StringIds.widget_time_input_title;
            case MAP:
                return StringIds.widget_map_title;
            case DEVICE_SELECTOR:
                return StringIds.widget_device_selector_title;
            case LEVEL_DISPLAY:
                return StringIds.widget_level_display_title;
            case VERTICAL_LEVEL_DISPLAY:
                return StringIds.widget_vertical_level_display_title;
            case STEP:
                return StringIds.widget_step_title;
            case VERTICAL_STEP:
                return StringIds.widget_vertical_step_title;

            case DEVICE_TILES:
                return StringIds.widget_device_tiles_title;
            case TABS:
                return StringIds.widget_tabs_title;
            case STYLED_BUTTON:
                return StringIds.widget_styled_button_title;
            case TEXT_INPUT:
                return StringIds.widget_text_input_title;
            case NUMBER_INPUT:
                return StringIds.widget_number_input_title;
            case SEGMENTED_CONTROL:
                return StringIds.widget_segmented_control_title;
            case REPORT:
                return StringIds.widget_reports_title;
            case LINK_BUTTON:
                return StringIds.widget_link_button_title;
            case TEXT:
                return StringIds.widget_text_title;
            default:
                return StringIds.app_name;
        }
    }

    /**
     * Class object for the type, matching createWidget case for case: for example, DIGIT4_DISPLAY
     * maps to ValueDisplay, ENHANCED_GRAPH to SuperGraph, EMAIL to Mail and REPORT to
     * ReportingWidget. Both switches name the same class for each constant, so a change to one has
     * to be repeated in the other.
     */
    public Class<? extends Widget> getWidgetClass() {
        switch (this) {
            case BUTTON:
                return Button.class;
            case SLIDER:
                return Slider.class;
            case VERTICAL_SLIDER:
                return VerticalSlider.class;
            case TIMER:
                return Timer.class;
            case TWO_AXIS_JOYSTICK:
                return TwoAxisJoystick.class;
            case RGB:
                return RGB.class;
            case SWITCH:
                return Switch.class;
            case LABELED_VALUE_DISPLAY:
                return LabeledValueDisplay.class;
            case DIGIT4_DISPLAY:
                return ValueDisplay.class;
            case LED:
                return Led.class;
            case GAUGE:
                return Gauge.class;
            case LCD:
                return LCD.class;
            case TERMINAL:
                return Terminal.class;
            case TWITTER:
                return Twitter.class;
            case NOTIFICATION:
                return Notification.class;
            case EMAIL:
                return Mail.class;

            case VIDEO:
                return Video.class;
            case BRIDGE:
                return Bridge.class;
            case RTC:
                return RTC.class;
            case BLUETOOTH:
                return Bluetooth.class;
            case BLUETOOTH_SERIAL:
                return BluetoothSerial.class;
            case EVENTOR:
                return Eventor.class;
            case WEBHOOK:
                return WebHook.class;
            case PLAYER:
                return Player.class;

            case LIGHT:
                return LightSensor.class;
            case PROXIMITY:
                return ProximitySensor.class;
            case TEMPERATURE:
                return TemperatureSensor.class;
            case BAROMETER:
                return BarometerSensor.class;
            case ACCELEROMETER:
                return AccelerometerSensor.class;
            case GRAVITY:
                return GravitySensor.class;
            case HUMIDITY:
                return HumiditySensor.class;
            case GPS_STREAMING:
                return GPSStream.class;
            case GPS_TRIGGER:
                return GPSTrigger.class;

            case DEVICE_TILES:
                return DeviceTiles.class;
            case MENU:
                return Menu.class;
            case TABLE:
                return Table.class;
            case TABS:
                return Tabs.class;
            case TIME_INPUT:
                return TimeInput.class;
            case MAP:
                return Map.class;
            case DEVICE_SELECTOR:
                return DeviceSelector.class;
            case LEVEL_DISPLAY:
                return LevelDisplay.class;
            case VERTICAL_LEVEL_DISPLAY:
                return VerticalLevelDisplay.class;
            case STEP:
                return Step.class;
            case VERTICAL_STEP:
                return VerticalStep.class;
            case ENHANCED_GRAPH:
                return SuperGraph.class;
            case STYLED_BUTTON:
                return StyledButton.class;
            case TEXT_INPUT:
                return TextInput.class;
            case NUMBER_INPUT:
                return NumberInput.class;
            case SEGMENTED_CONTROL:
                return SegmentedControl.class;
            case REPORT:
                return ReportingWidget.class;
            case LINK_BUTTON:
                return LinkButton.class;
            case IMAGE:
                return Image.class;
            case TEXT:
                return Text.class;
            default:
                return NotSupportedWidget.class;
        }
    }


    /**
     * Category used to group types. TIMER and SWITCH count as CONTROLLERS, VIDEO and IMAGE as
     * DISPLAYS, and LINK_BUTTON, PLAYER and REPORT as OTHER, regardless of where the constants are
     * declared.
     */
    public WidgetGroup getWidgetGroup() {
        switch (this) {
            case BUTTON:
            case SLIDER:
            case VERTICAL_SLIDER:
            case TIMER:
            case TWO_AXIS_JOYSTICK:
            case RGB:
            case SWITCH:
            case STEP:
            case VERTICAL_STEP:
            case STYLED_BUTTON:
                return WidgetGroup.CONTROLLERS;
            case LABELED_VALUE_DISPLAY:
            case DIGIT4_DISPLAY:
            case GAUGE:
            case LCD:
            case LED:
            case TERMINAL:
            case ENHANCED_GRAPH:
            case LEVEL_DISPLAY:
            case VERTICAL_LEVEL_DISPLAY:
            case VIDEO:
            case IMAGE:
                return WidgetGroup.DISPLAYS;
            case TWITTER:
            case EMAIL:
            case NOTIFICATION:
                return WidgetGroup.NOTIFICATIONS;

            case WEBHOOK:
            case BRIDGE:
            case EVENTOR:
            case RTC:
            case BLUETOOTH:
            case BLUETOOTH_SERIAL:
            case PLAYER:
            case REPORT:
            case LINK_BUTTON:
                return WidgetGroup.OTHER;

            case LIGHT:
            case PROXIMITY:
            case TEMPERATURE:
            case BAROMETER:
            case ACCELEROMETER:
            case GRAVITY:
            case HUMIDITY:
            case GPS_STREAMING:
            case GPS_TRIGGER:
                return WidgetGroup.SENSORS;

            case DEVICE_SELECTOR:
            case DEVICE_TILES:
                return WidgetGroup.DEVICE_MANAGEMENT;

            case TABS:
            case MENU:
            case TABLE:
            case TIME_INPUT:
            case MAP:
            case TEXT_INPUT:
            case NUMBER_INPUT:
            case SEGMENTED_CONTROL:
            case TEXT:
                return WidgetGroup.INTERFACE;

            // Every real type appears in one of the groups above, so only NOT_SUPPORTED reaches
            // this branch, which files it under INTERFACE as well.
            default:
                return WidgetGroup.INTERFACE;
        }
    }

    /**
     * True only for BUTTON, STYLED_BUTTON and TIMER; every other type, NOT_SUPPORTED included,
     * returns false.
     */
    public boolean isAnalogAsDigitalSupported() {
        switch (this) {
            case BUTTON:
            case STYLED_BUTTON:
            case TIMER:
                return true;
            default:
                return false;
        }
    }

    /**
     * True for BUTTON, STYLED_BUTTON and the range-style controls (both sliders, the joystick, RGB
     * and both steps). TIMER, which isAnalogAsDigitalSupported accepts, is not in this list.
     */
    public boolean isDigitalPWMAsAnalogSupported() {
        switch (this) {
            case BUTTON:
            case SLIDER:
            case VERTICAL_SLIDER:
            case TWO_AXIS_JOYSTICK:
            case RGB:
            case STYLED_BUTTON:
            case STEP:
            case VERTICAL_STEP:
                return true;
            default:
                return false;
        }
    }

    /**
     * Five display types return true; every other type, including VERTICAL_LEVEL_DISPLAY and
     * ENHANCED_GRAPH, returns false.
     */
    public boolean isGradientSupported() {
        switch (this) {
            case LED:
            case GAUGE:
            case DIGIT4_DISPLAY:
            case LABELED_VALUE_DISPLAY:
            case LEVEL_DISPLAY:
                return true;
            default:
                return false;
        }
    }

    /**
     * Opposite sense to the other flags: true by default and false only for the two GPS types,
     * EVENTOR, WEBHOOK and DEVICE_TILES, so NOT_SUPPORTED returns true.
     */
    public boolean isSelectorSelectionSupported() {
        switch (this) {
            case GPS_TRIGGER:
            case GPS_STREAMING:
            case EVENTOR:
            case WEBHOOK:
            case DEVICE_TILES:
                return false;
            default:
                return true;
        }
    }

    /**
     * True for the three notifiers, BRIDGE, RTC, EVENTOR, both Bluetooth types, every sensor
     * except GPS_TRIGGER, and TABS, MAP, DEVICE_TILES and REPORT; all others return false.
     */
    public boolean isSingleSupported() {
        switch (this) {
            case TWITTER:
            case NOTIFICATION:
            case EMAIL:
            case BRIDGE:
            case RTC:
            case BLUETOOTH:
            case BLUETOOTH_SERIAL:
            case EVENTOR:

            // The fall-through continues past the blank line, so the sensors below return true
            // together with the group above.
            case LIGHT:
            case PROXIMITY:
            case TEMPERATURE:
            case BAROMETER:
            case ACCELEROMETER:
            case GRAVITY:
            case HUMIDITY:
            case TABS:
            case GPS_STREAMING:
            case MAP:
            case DEVICE_TILES:
            case REPORT:
                return true;
            default:
                return false;
        }
    }

    /**
     * False only for NOT_SUPPORTED, so find(s).isSupported() tells whether s named a known type;
     * an unknown string, a lower-case name or null all give false.
     */
    public boolean isSupported() {
        switch (this) {
            case NOT_SUPPORTED:
                return false;
            default:
                return true;
        }
    }

    /**
     * True for every CONTROLLERS type from getWidgetGroup except SWITCH, and for ENHANCED_GRAPH,
     * MENU, TIME_INPUT, MAP and SEGMENTED_CONTROL.
     */
    public boolean isTagSelectionSupported() {
        switch (this) {
            case BUTTON:
            case SLIDER:
            case VERTICAL_SLIDER:
            case TIMER:
            case TWO_AXIS_JOYSTICK:
            case RGB:
            case STEP:
            case VERTICAL_STEP:
            case ENHANCED_GRAPH:
            case STYLED_BUTTON:
            case MENU:
            case TIME_INPUT:
            case MAP:
            case SEGMENTED_CONTROL:
                return true;
            default:
                return false;
        }
    }

    /**
     * Thirteen types return true; the rest, including BUTTON, SLIDER and every sensor, return
     * false.
     */
    public boolean isTitleOptional() {
        switch (this) {
            case VERTICAL_SLIDER:
            case SWITCH:
            case DIGIT4_DISPLAY:
            case LABELED_VALUE_DISPLAY:
            case IMAGE:
            case VERTICAL_LEVEL_DISPLAY:
            case LINK_BUTTON:
            case TEXT:
            case DEVICE_SELECTOR:
            case MENU:
            case STYLED_BUTTON:
            case TEXT_INPUT:
            case NUMBER_INPUT:
                return true;
            default:
                return false;
        }
    }
}
