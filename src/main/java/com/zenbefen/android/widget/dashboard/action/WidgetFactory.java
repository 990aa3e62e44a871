/*
 * Builds the view controller for a dashboard widget from its WidgetType. Registered providers are
 * consulted first, in the order they were added, and the built-in switch is the fallback when none
 * handles the type or the chosen one returns null. While the support check is on, a type whose
 * isSupported() is false is swapped for NOT_SUPPORTED before any lookup, so such a widget still
 * gets a placeholder. Callers register providers with addProvider and may call
 * disableSupportCheck; both must happen before obtainWidget to affect its result.
 */
package com.zenbefen.android.widget.dashboard.action;

import android.content.Context;

import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.widget.dashboard.action.widgets.UnsupportedWidget;
import com.zenbefen.android.widget.dashboard.control.ButtonWidget;
import com.zenbefen.android.widget.dashboard.control.JoystickWidget;
import com.zenbefen.android.widget.dashboard.control.RgbWidget;
import com.zenbefen.android.widget.dashboard.control.SliderWidget;
import com.zenbefen.android.widget.dashboard.control.StepWidget;
import com.zenbefen.android.widget.dashboard.control.StyledButtonWidget;
import com.zenbefen.android.widget.dashboard.control.SwitchWidget;
import com.zenbefen.android.widget.dashboard.control.TimerWidget;
import com.zenbefen.android.widget.dashboard.control.VerticalSliderWidget;
import com.zenbefen.android.widget.dashboard.control.VerticalStepWidget;
import com.zenbefen.android.widget.dashboard.devicewidgets.DeviceSelectorWidget;
import com.zenbefen.android.widget.dashboard.devicewidgets.DeviceTilesWidget;
import com.zenbefen.android.widget.dashboard.controls.Digit4DisplayWidget;
import com.zenbefen.android.widget.dashboard.controls.GaugeWidget;
import com.zenbefen.android.widget.dashboard.controls.LabeledValueWidget;
import com.zenbefen.android.widget.dashboard.controls.LcdWidget;
import com.zenbefen.android.widget.dashboard.controls.LedWidget;
import com.zenbefen.android.widget.dashboard.controls.LevelWidget;
import com.zenbefen.android.widget.dashboard.controls.SuperGraphWidget;
import com.zenbefen.android.widget.dashboard.controls.TerminalWidget;
import com.zenbefen.android.widget.dashboard.controls.VerticalLevelDisplayWidget;
import com.zenbefen.android.widget.dashboard.controls.VideoControlWidget;
import com.zenbefen.android.widget.dashboard.interfaces.MapWidget;
import com.zenbefen.android.widget.dashboard.interfaces.MenuWidget;
import com.zenbefen.android.widget.dashboard.interfaces.NumberInputControl;
import com.zenbefen.android.widget.dashboard.interfaces.SegmentedControlWidget;
import com.zenbefen.android.widget.dashboard.interfaces.TableWidget;
import com.zenbefen.android.widget.dashboard.interfaces.TabsWidget;
import com.zenbefen.android.widget.dashboard.interfaces.TextInputWidget;
import com.zenbefen.android.widget.dashboard.interfaces.TextWidget;
import com.zenbefen.android.widget.dashboard.interfaces.TimeInputWidget;
import com.zenbefen.android.widget.dashboard.notifications.EmailWidgetController;
import com.zenbefen.android.widget.dashboard.notifications.NotificationWidgetController;
import com.zenbefen.android.widget.dashboard.notifications.TwitterWidgetController;
import com.zenbefen.android.widget.dashboard.other.BluetoothSerialWidgetController;
import com.zenbefen.android.widget.dashboard.other.BluetoothWidgetController;
import com.zenbefen.android.widget.dashboard.other.BridgeWidgetController;
import com.zenbefen.android.widget.dashboard.other.EventorWidgetController;
import com.zenbefen.android.widget.dashboard.other.ImageControlWidgetController;
import com.zenbefen.android.widget.dashboard.other.LinkButtonControlWidgetController;
import com.zenbefen.android.widget.dashboard.other.PlayerControlWidgetController;
import com.zenbefen.android.widget.dashboard.other.ReportsControlWidgetController;
import com.zenbefen.android.widget.dashboard.other.RtcWidgetController;
import com.zenbefen.android.widget.dashboard.other.WebhookWidgetController;
import com.zenbefen.android.widget.dashboard.sensors.AccelerometerWidget;
import com.zenbefen.android.widget.dashboard.sensors.BarometerWidget;
import com.zenbefen.android.widget.dashboard.sensors.GpsStreamWidget;
import com.zenbefen.android.widget.dashboard.sensors.GpsTriggerWidget;
import com.zenbefen.android.widget.dashboard.sensors.GravityWidget;
import com.zenbefen.android.widget.dashboard.sensors.HumidityWidget;
import com.zenbefen.android.widget.dashboard.sensors.LightWidget;
import com.zenbefen.android.widget.dashboard.sensors.ProximityWidget;
import com.zenbefen.android.widget.dashboard.sensors.TemperatureWidget;

import java.util.ArrayList;

public class WidgetFactory {

    /**
     * Custom creators checked before the built-in switch. List order is priority, so the earliest
     * added provider that handles a type wins. Duplicates are kept, and nothing here removes an
     * entry.
     */
    private ArrayList<WidgetProvider> providers = new ArrayList<>();
    /**
     * Starts true; only disableSupportCheck changes it, and nothing in this class sets it back to
     * true.
     */
    private boolean checkSupport = true;

    /**
     * Maps each listed type to a fresh controller instance, so every call returns a new object.
     * Types without a case here, NOT_SUPPORTED among them, leave the switch and reach the
     * UnsupportedWidget fallback below. A WidgetType added without a case gets that placeholder
     * unless a provider covers it.
     */
    private BaseWidget createWidget(WidgetType widgetType) {
        switch (widgetType) {
            case BUTTON:
                return new ButtonWidget();
            case STYLED_BUTTON:
                return new StyledButtonWidget();
            case GAUGE:
                return new GaugeWidget();
            case LCD:
                return new LcdWidget();
            case LED:
                return new LedWidget();
            case RGB:
                return new RgbWidget();
            case SWITCH:
                return new SwitchWidget();
            case SLIDER:
                return new SliderWidget();
            case VERTICAL_SLIDER:
                return new VerticalSliderWidget();
            case TIMER:
                return new TimerWidget();
            case TWO_AXIS_JOYSTICK:
                return new JoystickWidget();
            case TERMINAL:
                return new TerminalWidget();
            case VIDEO:
                return new VideoControlWidget();
            case DIGIT4_DISPLAY:
                return new Digit4DisplayWidget();
            case LABELED_VALUE_DISPLAY:
                return new LabeledValueWidget();
            case MENU:
                return new MenuWidget();
            case TABS:
                return new TabsWidget();
            case MAP:
                return new MapWidget();
            case DEVICE_TILES:
                return new DeviceTilesWidget();
            case DEVICE_SELECTOR:
                return new DeviceSelectorWidget();
            case LEVEL_DISPLAY:
                return new LevelWidget();
            case VERTICAL_LEVEL_DISPLAY:
                return new VerticalLevelDisplayWidget();
            case STEP:
                return new StepWidget();
            case VERTICAL_STEP:
                return new VerticalStepWidget();
            case ENHANCED_GRAPH:
                return new SuperGraphWidget();
            case SEGMENTED_CONTROL:
                return new SegmentedControlWidget();
            case TIME_INPUT:
                return new TimeInputWidget();
            case TEXT_INPUT:
                return new TextInputWidget();
            case NUMBER_INPUT:
                return new NumberInputControl();

            case EVENTOR:
                return new EventorWidgetController();
            case IMAGE:
                return new ImageControlWidgetController();
            case BLUETOOTH:
                return new BluetoothWidgetController();
            case BLUETOOTH_SERIAL:
                return new BluetoothSerialWidgetController();
            case REPORT:
                return new ReportsControlWidgetController();
            case LINK_BUTTON:
                return new LinkButtonControlWidgetController();
            case PLAYER:
                return new PlayerControlWidgetController();
            case BRIDGE:
                return new BridgeWidgetController();
            case WEBHOOK:
                return new WebhookWidgetController();
            case RTC:
                return new RtcWidgetController();

            case TEXT:
                return new TextWidget();

            case LIGHT:
                return new LightWidget();
            case TEMPERATURE:
                return new TemperatureWidget();
            case PROXIMITY:
                return new ProximityWidget();
            case ACCELEROMETER:
                return new AccelerometerWidget();
            case GRAVITY:
                return new GravityWidget();
            case BAROMETER:
                return new BarometerWidget();
            case HUMIDITY:
                return new HumidityWidget();

            case GPS_STREAMING:
                return new GpsStreamWidget();
            case GPS_TRIGGER:
                return new GpsTriggerWidget();

            case NOTIFICATION:
                return new NotificationWidgetController();
            case EMAIL:
                return new EmailWidgetController();
            case TWITTER:
                return new TwitterWidgetController();

            case TABLE:
                return new TableWidget();
        }

        // Reached for every type without a case, so this method never returns null.
        return new UnsupportedWidget();
    }

    /**
     * Returns the first matching provider's result as is, which may itself be null. Null is also
     * returned when no provider handles the type, and obtainWidget treats both cases the same way
     * by falling back to createWidget.
     */
    private BaseWidget createFromProvider(Context context, WidgetType widgetType) {
        for (WidgetProvider provider : providers) {
            if (provider.handles(widgetType)) {
                return provider.create(context, widgetType);
            }
        }
        return null;
    }

    /**
     * True as soon as one provider handles the type. With an empty list the loop does not run and
     * the result stays false.
     */
    private boolean hasProvider(WidgetType widgetType) {
        boolean result = false;
        for (WidgetProvider provider : providers) {
            result = provider.handles(widgetType);
            if (result) {
                break;
            }
        }
        return result;
    }

    /**
     * Appends to the end, so a provider added later only gets the types that no earlier provider
     * claims.
     */
    public void addProvider(WidgetProvider provider) {
        providers.add(provider);
    }

    /**
     * Example: with the check on and a type whose isSupported() is false, a provider that handles
     * NOT_SUPPORTED supplies the placeholder. With no such provider, createWidget(NOT_SUPPORTED)
     * yields UnsupportedWidget. With the check off, the same type goes through the normal provider
     * lookup and switch instead.
     */
    public BaseWidget obtainWidget(Context context, WidgetType widgetType) {
        BaseWidget baseWidget = null;
        // Unsupported types are shown with the "not supported" widget while the check is enabled
        if (checkSupport && !widgetType.isSupported()) {
            // The requested type is dropped here, so providers are asked only about NOT_SUPPORTED,
            // never about the unsupported type itself.
            if (hasProvider(WidgetType.NOT_SUPPORTED)) {
                baseWidget = createFromProvider(context, WidgetType.NOT_SUPPORTED);
            }
            // Returns early so the normal lookup below never sees the unsupported type.
            return baseWidget != null ? baseWidget : createWidget(WidgetType.NOT_SUPPORTED);
        }
        if (hasProvider(widgetType)) {
            baseWidget = createFromProvider(context, widgetType);
        }
        // A provider that handles the type but returns null still ends in the built-in widget for
        // that type.
        return baseWidget != null ? baseWidget : createWidget(widgetType);
    }

    /**
     * One-way switch: after this call obtainWidget builds every type as requested, even those
     * reporting isSupported() false.
     */
    public void disableSupportCheck() {
        this.checkSupport = false;
    }

    /**
     * A provider should answer true from handles only for types its create can build. obtainWidget
     * calls create right after a positive handles check, with the same type.
     */
    public static interface WidgetProvider {
        public boolean handles(WidgetType widgetType);

        public BaseWidget create(Context context, WidgetType widgetType);
    }

}
