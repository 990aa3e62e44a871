/*
 * Shows a one-time report row. The constructor wires the send icon to the adapter's click listener
 * and themes the block and the dates text once. bind then fills the title, a subtitle with the
 * report's time range, the icon's enabled state and a last-run line. The dates view is shown only
 * while the report has a last-run time, so a recycled holder hides it again for a report that has
 * none.
 */
package com.zenbefen.android.widget.report.list;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.DrawableIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.model.widget.other.reporting.Report;
import com.zenbefen.android.model.widget.other.reporting.ReportResult;
import com.zenbefen.android.model.widget.other.reporting.ReportType;
import com.zenbefen.android.model.widget.other.reporting.types.OneTimeReportType;
import com.zenbefen.android.StringIds;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.widget.block.TitleSubtitleRightIconBlock;
import com.zenbefen.android.widget.themed.ThemedTextView;
import com.zenbefen.android.widget.touch.SwipeAllowed;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

class OneTimeReportHolder extends RecyclerView.ViewHolder implements SwipeAllowed {

    private final TitleSubtitleRightIconBlock block;
    private final TextView datesView;

    OneTimeReportHolder(View item, View.OnClickListener listener) {
        super(item);

        block = item.findViewById(ViewIds.block);
        block.setRightIcon(DrawableIds.icn_sendreport);
        block.setOnRightIconClickListener(listener);

        datesView = item.findViewById(ViewIds.dates);

        AppTheme appTheme = ThemesManager.getInstance().getCurrentAppTheme();
        block.onThemeChanged(appTheme);
        block.setRightIconColor(appTheme.getPrimaryColor());

        ThemedTextView.applyStyle(datesView, appTheme, appTheme.getTextStyle(appTheme.devices.getDescriptionTextStyle()));
    }

    /**
     * Runs again each time the holder is reused, so every view it touches is set on every path,
     * including the icon state and the dates view visibility.
     */
    void bind(Report report) {
        block.setTitle(report.getName());

        // A report whose type is not OneTimeReportType falls back to a one-day range for the
        // subtitle.
        long range = OneTimeReportType.RANGE_DAY;
        ReportType reportType = report.getReportType();
        if (reportType instanceof OneTimeReportType) {
            range = ((OneTimeReportType) reportType).rangeMillis;
        }
        Resources resources = block.getResources();
        block.setSubtitle(resources.getString(StringIds.format_report_subtitle_onetime,
                OneTimeReportType.getRangeText(block.getContext(), range).toLowerCase()));

        // While a report is generating, the send icon is disabled; the adapter sets the generating
        // flag on click and rebinds the row, which leads back here.
        if (report.isGenerating()) {
            block.disableRightIcon();
        } else {
            block.enableRightIcon();
        }

        DateTimeZone dateTimeZone = DateTimeZone.getDefault();
        Context context = datesView.getContext();

        if (report.getLastReportAt() > 0) {
            StringBuilder builder = new StringBuilder();

            // The stored time is read as a UTC instant and shown in the device zone; when a last
            // run result is present, formatLastRunText adds its label.
            DateTime dateTime = new DateTime(report.getLastReportAt(), DateTimeZone.UTC).toDateTime(dateTimeZone);
            ReportResult result = report.getLastRunResult();
            if (result == null) {
                String dtSubtitle = ReportDateFormatter.formatDateSubtitle(context, StringIds.format_report_subtitle_last,
                        dateTime, ReportDateFormatter.dateFormat, ReportDateFormatter.timeFormat, dateTimeZone);
                builder.append(dtSubtitle);
            } else {
                String dtSubtitle = ReportDateFormatter.formatLastRunText(context, StringIds.format_report_subtitle_last_result,
                        dateTime, result,
                        ReportDateFormatter.dateFormat, ReportDateFormatter.timeFormat, dateTimeZone);
                builder.append(dtSubtitle);
            }

            if (datesView.getVisibility() == View.GONE) {
                datesView.setVisibility(View.VISIBLE);
            }
            datesView.setText(builder.toString());
        } else {
            if (datesView.getVisibility() == View.VISIBLE) {
                datesView.setVisibility(View.GONE);
            }
        }
    }

}
