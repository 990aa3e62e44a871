/*
 * Holds the settings of a one-pin button widget: push mode, a low/high value pair (serialized as
 * "min" and "max"), on/off labels and font size. clear() resets the widget value to low, and
 * copy() pulls these settings from another Button. isChanged() checks each setting against its
 * field default before asking the superclass. setProperty() applies updates given as text, and
 * isButtonHigh() compares the current value with high.
 */
package com.zenbefen.android.model.widget.controllers;

import android.text.TextUtils;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.WidgetProperty;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorOnePinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.util.NumberParser;
import com.google.gson.annotations.SerializedName;

/**
 * Parameters of 'Button' widget.
 */
public final class Button extends ColorOnePinWidget {

    public static final int DEFAULT_WIDTH = 2;

    private boolean pushMode = true;
    @SerializedName("min")
    private float low = 0;
    @SerializedName("max")
    private float high = 1;
    private String onLabel;
    private String offLabel;
    private FontSize fontSize = FontSize.MEDIUM;

    public Button() {
        super(WidgetType.BUTTON);
    }

    /**
     * The superclass reset runs first, then the value is overwritten with low as text; with the
     * default low of 0 the value becomes "0.0".
     */
    public void clear() {
        super.clear();
        //default for button
        setValue(String.valueOf(low));
    }

    /**
     * Button fields are copied only when the source is a Button; from any other widget type just
     * the superclass state is copied and this button's own settings stay as they were.
     */
    public void copy(Widget w) {
        super.copy(w);
        if (w instanceof Button) {
            Button b = (Button) w;
            this.pushMode = b.pushMode;
            this.onLabel = b.onLabel;
            this.offLabel = b.offLabel;
            this.low = b.low;
            this.high = b.high;
            this.fontSize = b.fontSize;
        }
    }

    public FontSize getFontSize() {
        return fontSize;
    }

    public float getHigh() {
        return high;
    }

    public float getLow() {
        return low;
    }

    public String getOffLabel() {
        return offLabel;
    }

    public String getOnLabel() {
        return onLabel;
    }

    @Override
    public boolean isChanged(Project project) {
        // True when push mode is off, the font is not MEDIUM, either label is non-empty, or the
        // range differs from 0..1; otherwise the superclass decides.
        return !pushMode || fontSize != FontSize.MEDIUM
                || !(TextUtils.isEmpty(onLabel) && TextUtils.isEmpty(offLabel) && Float.compare(high, 1) == 0
                && Float.compare(low, 0) == 0) || super.isChanged(project);
    }

    public boolean isPushMode() {
        return pushMode;
    }

    public void setFontSize(FontSize fontSize) {
        this.fontSize = fontSize;
    }

    public void setHigh(float high) {
        this.high = high;
    }

    public void setLow(float low) {
        this.low = low;
    }

    public void setOffLabel(String offLabel) {
        this.offLabel = offLabel;
    }

    public void setOnLabel(String onLabel) {
        this.onLabel = onLabel;
    }

    @Override
    public boolean setProperty(WidgetProperty property, String value) {
        // MIN and MAX pass 0 and 1, the field defaults, as fallbacks to the parser; labels are
        // stored as given. These four properties always return true, and every other property is
        // delegated to the superclass.
        switch (property) {
            case MIN:
                this.low = NumberParser.parseFloatOrDefault(value, 0);
                return true;
            case MAX:
                this.high = NumberParser.parseFloatOrDefault(value, 1);
                return true;
            case ON_LABEL:
                this.onLabel = value;
                return true;
            case OFF_LABEL:
                this.offLabel = value;
                return true;
            default:
                return super.setProperty(property, value);
        }
    }

    public void setPushMode(boolean pushMode) {
        this.pushMode = pushMode;
    }

    /**
     * The value is parsed with low as the fallback and truncated to int before comparing with
     * high. For example, value "1.7" with high 1 gives 1 and counts as high, while a non-integer
     * high such as 1.5 never matches.
     */
    public static boolean isButtonHigh(Button button) {
        float state = NumberParser.parseFloatOrDefault(button.getValue(), button.getLow());
        return Float.compare((int) state, button.getHigh()) == 0;
    }

}
