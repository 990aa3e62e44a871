/*
 * Whether a report runs for a custom span or without end.
 */
package com.zenbefen.android.model.widget.other.reporting;

public enum ReportDuration {
    CUSTOM,
    INFINITE
}
