package com.zenbefen.android.model.enums;

/**
 * Push priority of the notification widget. The constant names are the JSON values, so they stay
 * lower case.
 */
public enum NotificationPriority {
    low,
    normal,
    high
}
