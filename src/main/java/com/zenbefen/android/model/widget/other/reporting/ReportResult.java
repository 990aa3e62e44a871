/*
 * Outcome of a report's last run, with a display label for each constant.
 */
package com.zenbefen.android.model.widget.other.reporting;

public enum ReportResult {
    NO_DATA,
    ERROR,
    OK,
    EXPIRED;

    public String getLabel() {
        switch (this) {
            case OK: {
                return "Ok";
            }
            case ERROR: {
                return "Error";
            }
            case EXPIRED: {
                return "Expired";
            }
            case NO_DATA: {
                return "No data";
            }
            // No constant reaches this branch; it repeats the NO_DATA label.
            default: {
                return "No data";
            }
        }
    }
}
