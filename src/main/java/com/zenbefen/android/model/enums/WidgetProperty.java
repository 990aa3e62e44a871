package com.zenbefen.android.model.enums;

/**
 * Widget properties that a device may change with a set-property command. toString() gives the
 * property name as it travels in the command body, e.g. ON_BACK_COLOR is "onBackColor".
 */
public enum WidgetProperty {
    LABEL("label"),
    COLOR("color"),
    ON_LABEL("onLabel"),
    OFF_LABEL("offLabel"),
    ON_COLOR("onColor"),
    OFF_COLOR("offColor"),
    ON_BACK_COLOR("onBackColor"),
    OFF_BACK_COLOR("offBackColor"),
    MIN("min"),
    MAX("max"),
    STEP("step"),
    FRACTION("fraction"),
    SUFFIX("suffix"),
    LABELS("labels"),
    VALUE_FORMATTING("valueFormatting"),
    URL("url"),
    URLS("urls"),
    OPACITY("opacity"),
    SCALE("scale"),
    ROTATION("rotation"),
    METHOD("method"),
    IS_ON_PLAY("isOnPlay");

    private final String label;

    WidgetProperty(String label) {
        this.label = label;
    }

    /**
     * Matches the wire name exactly (case-sensitive). Unknown or null names give null.
     */
    public static WidgetProperty getProperty(String label) {
        for (WidgetProperty property : values()) {
            if (property.label.equals(label)) {
                return property;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return label;
    }
}
