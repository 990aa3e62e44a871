package com.zenbefen.android.model.boards;

import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.boards.json.Board;
import com.zenbefen.android.model.boards.json.PinMappings;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.widget.MultiPinWidget;

import java.util.List;

/**
 * A board as the app knows it: its pins and the value ranges of analog reads and PWM writes.
 * Built from a board definition (see HardwareModelsManager).
 */
public class HardwareModel {

    /**
     * Board types that can be provisioned over WiFi from the app.
     */
    public static final String[] DYNAMIC_PROVISIONING_SUPPORTED_BOARDS = new String[] {
            "Generic Board", "ESP8266", "ESP32 Dev Board", "NodeMCU", "SparkFun ESP8266 Thing"
    };

    private final String name;
    private final List<Pin> pins;

    private final int arMin;
    private final int arMax;
    private final int pwmMin;
    private final int pwmMax;

    /**
     * Analog reads default to 0..1023 and PWM writes to 0..255 when the board does not give them.
     */
    public HardwareModel(Board board) {
        this.name = board.name;
        PinMappings map = board.map;
        this.pins = map.preparePins();
        this.arMin = map.getAnalogMin();
        this.arMax = map.getAnalogMax();
        this.pwmMin = map.pwm == null ? 0 : map.pwm.getMin();
        this.pwmMax = map.pwm == null ? 255 : map.pwm.getMax();
    }

    public int getArMax() {
        return arMax;
    }

    public int getArMin() {
        return arMin;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the board's pin of that index and type, or null when the board has no such pin.
     */
    public Pin getPin(int index, PinType type) {
        for (Pin pin : pins) {
            if (pin.getIndex() == index && pin.getType() == type) {
                return pin;
            }
        }
        return null;
    }

    /**
     * The board pin bound to the widget's pin slot at position.
     */
    public Pin getPin(MultiPinWidget widget, int position) {
        return getPin(widget.getPinIndex(position), widget.getPinType(position));
    }

    public int getPwmMax() {
        return pwmMax;
    }

    public int getPwmMin() {
        return pwmMin;
    }

}
