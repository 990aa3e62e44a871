/*
 * Groups the styles for widget settings: body, input fields, picker, switches, buttons, image and
 * per-widget sections, each read from the JSON key given in its @SerializedName. The copy
 * constructor creates a new holder that shares every nested style object with its source.
 */
package com.zenbefen.android.themes.styles;

import com.zenbefen.android.themes.styles.settings.Body;
import com.zenbefen.android.themes.styles.settings.ButtonStyle;
import com.zenbefen.android.themes.styles.settings.DeviceTilesSettingsStyle;
import com.zenbefen.android.themes.styles.settings.EventorSettingsStyle;
import com.zenbefen.android.themes.styles.settings.ImageSettingsStyle;
import com.zenbefen.android.themes.styles.settings.InputField;
import com.zenbefen.android.themes.styles.settings.InputPinField;
import com.zenbefen.android.themes.styles.settings.JoystickSettingsStyle;
import com.zenbefen.android.themes.styles.settings.LCDSettingsStyle;
import com.zenbefen.android.themes.styles.settings.Picker;
import com.zenbefen.android.themes.styles.settings.RGBSettingsStyle;
import com.zenbefen.android.themes.styles.settings.SmallSwitchStyle;
import com.zenbefen.android.themes.styles.settings.SwitchStyle;
import com.zenbefen.android.themes.styles.settings.TerminalSettingsStyle;
import com.zenbefen.android.themes.styles.settings.TimerSettingsStyle;
import com.zenbefen.android.themes.styles.settings.TwitterSettingsStyle;
import com.google.gson.annotations.SerializedName;

/**
 * Class that represents widget settings style.
 */
@SuppressWarnings("unused")
public class WidgetSettings {

    @SerializedName("Body")
    public Body body;

    @SerializedName("InputField")
    public InputField inputField;
    /**
     * Reuses the InputField type, so range inputs have the same properties as inputField but are
     * read from their own key.
     */
    @SerializedName("InputRangeField")
    public InputField inputRangeField;
    @SerializedName("InputPinField")
    public InputPinField inputPinField;
    @SerializedName("Picker")
    public Picker picker;

    /**
     * The field is named switchButton but is read from the key "Switch"; renaming the field leaves
     * the key unchanged.
     */
    @SerializedName("Switch")
    public SwitchStyle switchButton;
    /**
     * This ButtonStyle is the settings package type, not the widgets ButtonStyle used by
     * WidgetBaseStyle.
     */
    @SerializedName("Button")
    public ButtonStyle button;

    @SerializedName("LCD")
    public LCDSettingsStyle lcd;
    /**
     * Read from the key "zeRGBa", the same key WidgetBaseStyle uses for its RGB widget style.
     */
    @SerializedName("zeRGBa")
    public RGBSettingsStyle rgb;
    @SerializedName("Terminal")
    public TerminalSettingsStyle terminal;
    @SerializedName("Timer")
    public TimerSettingsStyle timer;
    @SerializedName("Twitter")
    public TwitterSettingsStyle twitter;
    @SerializedName("Joystick")
    public JoystickSettingsStyle joystick;
    @SerializedName("Eventor")
    public EventorSettingsStyle eventor;
    @SerializedName("DeviceTiles")
    public DeviceTilesSettingsStyle deviceTiles;


    @SerializedName("SmallSwitch")
    public SmallSwitchStyle smallSwitch;

    @SerializedName("Image")
    public ImageSettingsStyle image;

    /**
     * All nested styles start null; a key missing from the data leaves its field null.
     */
    public WidgetSettings() {
    }

    /**
     * Shallow copy: the new object refers to the same nested style instances as src, so changes
     * made inside any of them through either object are seen by both.
     */
    public WidgetSettings(WidgetSettings src) {
        this.body = src.body;

        this.inputField = src.inputField;
        this.inputRangeField = src.inputRangeField;
        this.inputPinField = src.inputPinField;
        this.picker = src.picker;

        this.switchButton = src.switchButton;
        this.button = src.button;

        this.lcd = src.lcd;
        this.rgb = src.rgb;
        this.terminal = src.terminal;
        this.timer = src.timer;
        this.twitter = src.twitter;
        this.joystick = src.joystick;
        this.eventor = src.eventor;
        this.deviceTiles = src.deviceTiles;

        this.smallSwitch = src.smallSwitch;
        this.image = src.image;
    }
}
