/*
 * Layouts for a report's exported data: Excel tabs or CSV files.
 */
package com.zenbefen.android.model.widget.other.reporting;

public enum ReportOutput {
    EXCEL_TAB_PER_DEVICE,
    CSV_FILE_PER_DEVICE_PER_PIN,
    CSV_FILE_PER_DEVICE,
    MERGED_CSV
}
