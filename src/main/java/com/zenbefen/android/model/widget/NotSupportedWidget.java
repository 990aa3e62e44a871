/*
 * Stands in for a widget whose type is not supported, keeping raw JSON entries in a string-keyed
 * map filled through addValue. Setting x or y updates the base position and writes the same number
 * into the map, and setIndex stores a pin index there. It matches no device pin and drops incoming
 * values.
 */
package com.zenbefen.android.model.widget;

import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;

public class NotSupportedWidget extends NoPinWidget {

    private HashMap<String, JsonElement> values;

    private int pin;
    private PinType pinType;
    private SplitPin[] pins;
    private transient Pin uiPin;

    public NotSupportedWidget() {
        super();
        this.values = new HashMap<>();
    }

    public void addValue(String key, JsonElement value) {
        values.put(key, value);
    }

    public SplitPin[] getPins() {
        return pins;
    }

    public Pin getUiPin() {
        return uiPin;
    }

    public HashMap<String, JsonElement> getValues() {
        return values;
    }

    @Override
    public boolean isSame(int deviceId, PinType pinType, int pin, boolean usePWM) {
        return false;
    }

    /**
     * Writes the index into the map under "pin"; the pin field is not touched.
     */
    public void setIndex(int index) {
        values.put("pin", new JsonPrimitive(index));
    }

    @Override
    public void setType(WidgetType type) {
        super.setType(type);
    }

    @Override
    public void setX(int x) {
        // The base position is set first, then mirrored into the map under "x" so both agree; setY
        // does the same under "y".
        super.setX(x);
        values.put("x", new JsonPrimitive(x));
    }

    @Override
    public void setY(int y) {
        super.setY(y);
        values.put("y", new JsonPrimitive(y));
    }

    @Override
    public void setValue(int deviceId, PinType pinType, int pin, String value, boolean usePWM) {
    }

}
