package com.zenbefen.android.model.enums;

/**
 * The groups the widget box lists widget types under (see WidgetType.getWidgetGroup).
 */
public enum WidgetGroup {
    CONTROLLERS,
    DISPLAYS,
    NOTIFICATIONS,
    INTERFACE,
    OTHER,
    SENSORS,
    DEVICE_MANAGEMENT
}
