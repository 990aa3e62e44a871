/*
 * Holds one scheduled report's settings: the device data streams it reads, its schedule and time
 * zone, the output layout and timestamp format, and the outcome of the last run. Instances are
 * updated in place through refresh from another Report with the same id. containsDevice checks
 * whether any source covers a given device.
 */
package com.zenbefen.android.model.widget.other.reporting;

import com.zenbefen.android.model.enums.GraphGranularityType;

import java.util.ArrayList;

import org.apache.commons.lang3.ArrayUtils;

public class Report {

    /**
     * Public limit on recipients; recipients itself is kept as one plain string, and this class
     * does not parse it.
     */
    public static final int MAX_RECIPIENTS = 5;

    private int id;
    private boolean isActive;

    private String name;
    private ReportType reportType;

    private String tzName;
    private String recipients;

    private ArrayList<ReportSource> reportSources = new ArrayList<>();
    private GraphGranularityType granularityType = GraphGranularityType.MINUTE;

    private ReportOutput reportOutput = ReportOutput.CSV_FILE_PER_DEVICE_PER_PIN;
    private long nextReportAt = 0;
    private long lastReportAt = 0;
    /**
     * Marked transient, so Java serialization and Gson skip it by default; refresh still copies it
     * between live instances.
     */
    private transient boolean generating = false;
    private ReportResult lastRunResult;
    private Format format = Format.ISO_SIMPLE;

    /**
     * Leaves id at 0 and isActive false, while the int constructor marks the report active.
     */
    public Report() {
    }

    public Report(int id) {
        this.id = id;
        this.isActive = true;
    }

    /**
     * ArrayUtils.contains returns false for a null array, so a source without device ids does not
     * match.
     */
    public boolean containsDevice(int deviceId) {
        for (ReportSource reportSource : this.reportSources) {
            if (ArrayUtils.contains(reportSource.getDeviceIds(), deviceId)) {
                return true;
            }
        }
        return false;
    }

    public Format getFormat() {
        return format;
    }

    public GraphGranularityType getGranularityType() {
        return granularityType;
    }

    public int getId() {
        return id;
    }

    public long getLastReportAt() {
        return lastReportAt;
    }

    public ReportResult getLastRunResult() {
        return lastRunResult;
    }

    public String getName() {
        return name;
    }

    public long getNextReportAt() {
        return nextReportAt;
    }

    public String getRecipients() {
        return recipients;
    }

    public ReportOutput getReportOutput() {
        return reportOutput;
    }

    public ArrayList<ReportSource> getReportSources() {
        return reportSources;
    }

    public ReportType getReportType() {
        return reportType;
    }

    public String getTzName() {
        return tzName;
    }

    public boolean isActive() {
        return isActive;
    }

    public boolean isGenerating() {
        return generating;
    }

    /**
     * Ignores a report with a different id and never changes id. The sources list is taken by
     * reference, not copied, so later changes to the other report's list show here too.
     */
    public void refresh(Report report) {
        if (this.id != report.id) {
            return;
        }

        this.name = report.name;
        this.reportSources = report.reportSources;
        this.reportType = report.reportType;

        this.recipients = report.recipients;
        this.granularityType = report.granularityType;
        this.isActive = report.isActive;
        this.tzName = report.tzName;

        this.reportOutput = report.reportOutput;
        this.nextReportAt = report.nextReportAt;
        this.lastReportAt = report.lastReportAt;
        this.lastRunResult = report.lastRunResult;
        this.format = report.format;

        this.generating = report.generating;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public void setFormat(Format format) {
        this.format = format;
    }

    public void setGenerating(boolean generating) {
        this.generating = generating;
    }

    public void setGranularityType(GraphGranularityType granularityType) {
        this.granularityType = granularityType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRecipients(String recipients) {
        this.recipients = recipients;
    }

    public void setReportOutput(ReportOutput reportOutput) {
        this.reportOutput = reportOutput;
    }

    public void setReportType(ReportType reportType) {
        this.reportType = reportType;
    }

    public void setTzName(String tzName) {
        this.tzName = tzName;
    }

}
