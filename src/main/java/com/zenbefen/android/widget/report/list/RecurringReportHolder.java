/*
 * Shows a recurring (daily, weekly or monthly) report row with an on/off switch and a dates text.
 * bind builds a subtitle from the schedule and a run time shown in the report's own time zone, and
 * it sets the switch without firing the adapter's listener. It then writes either a completed
 * block for an expired daily report or next-run and last-run lines. The switch listener is kept
 * from the constructor so bind can detach it and attach it again around setChecked.
 */
package com.zenbefen.android.widget.report.list;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.ViewIds;
import com.zenbefen.android.model.widget.other.reporting.Report;
import com.zenbefen.android.model.widget.other.reporting.ReportResult;
import com.zenbefen.android.model.widget.other.reporting.ReportType;
import com.zenbefen.android.model.widget.other.reporting.types.DailyReportType;
import com.zenbefen.android.model.widget.other.reporting.types.WeeklyReportType;
import com.zenbefen.android.StringIds;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.widget.block.SwitchTitleSubtitleBlock;
import com.zenbefen.android.widget.themed.ThemedTextView;
import com.zenbefen.android.widget.themed.switcher.SmallSwitchButton;
import com.zenbefen.android.widget.touch.SwipeAllowed;

import org.apache.commons.lang3.ArrayUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeZone;

class RecurringReportHolder extends RecyclerView.ViewHolder implements SwipeAllowed {

    /**
     * Parallel to dayNameIds: the index of a Joda day-of-week constant here selects its name
     * string there, so both arrays must keep the same order and length.
     */
    private static final int[] dayNumbers = {
            DateTimeConstants.MONDAY, DateTimeConstants.TUESDAY, DateTimeConstants.WEDNESDAY,
            DateTimeConstants.THURSDAY, DateTimeConstants.FRIDAY,
            DateTimeConstants.SATURDAY, DateTimeConstants.SUNDAY
    };

    private static final int[] dayNameIds = {
            StringIds.monday, StringIds.tuesday, StringIds.wednesday,
            StringIds.thusday, StringIds.friday,
            StringIds.saturday, StringIds.sunday
    };

    private final SwitchTitleSubtitleBlock block;
    private final SmallSwitchButton.OnCheckedChangeListener listener;

    private final TextView datesView;

    RecurringReportHolder(View item, SmallSwitchButton.OnCheckedChangeListener listener) {
        super(item);

        this.listener = listener;

        block = item.findViewById(ViewIds.block);
        AppTheme appTheme = ThemesManager.getInstance().getCurrentAppTheme();
        block.onThemeChanged(appTheme);

        datesView = item.findViewById(ViewIds.dates);

        ThemedTextView.applyStyle(datesView, appTheme, appTheme.getTextStyle(appTheme.devices.getDescriptionTextStyle()));
    }

    void bind(Report report) {
        block.setTitle(report.getName());

        // Only a daily report carries its own run time; other types format the current time as the
        // subtitle time.
        long time = System.currentTimeMillis();
        ReportType reportType = report.getReportType();
        if (reportType instanceof DailyReportType) {
            time = ((DailyReportType) reportType).atTime;
        }

        Resources resources = block.getResources();
        String title = "";
        switch (reportType.getType()) {
            case MONTHLY: {
                title = resources.getString(StringIds.monthly);
                break;
            }
            case WEEKLY: {
                if (reportType instanceof WeeklyReportType) {
                    int dayOfWeek = ((WeeklyReportType) reportType).dayOfTheWeek;
                    // indexOf returns -1 for a day value outside Monday to Sunday, such as 0,
                    // which falls back to the plain weekly label instead of indexing out of range.
                    int index = ArrayUtils.indexOf(dayNumbers, dayOfWeek);
                    if (index >= 0) {
                        title = resources.getString(StringIds.format_weekly, resources.getString(dayNameIds[index]));
                    } else {
                        title = resources.getString(StringIds.weekly);
                    }
                } else {
                    title = resources.getString(StringIds.weekly);
                }
                break;
            }
            // Any type other than monthly and weekly gets the daily label.
            default: {
                title = resources.getString(StringIds.daily);
                break;
            }
        }

        DateTimeZone dateTimeZone = DateTimeZone.getDefault();
        DateTimeZone reportTimeZone;
        try {
            reportTimeZone = DateTimeZone.forID(report.getTzName());
        } catch (IllegalArgumentException e) {
            // unknown zone id, fall back to the device zone
            reportTimeZone = dateTimeZone;
        }

        Context context = block.getContext();
        // The time value is read as a UTC instant and formatted in the report's zone rather than
        // the device zone.
        String timeString = ReportDateFormatter.timeFormat.format(new DateTime(time, DateTimeZone.UTC).toDateTime(reportTimeZone).toDate());
        block.setSubtitle(resources.getString(StringIds.format_report_subtitle_recurring, title, timeString));

        //performing switch set
        block.setOnCheckedChangeListener(null);
        // The listener was cleared just above, so setting the bound state does not fire the
        // adapter's switch listener; that listener would mark the report changed and notify the
        // ReportActionListener of a change the user never made.
        block.setChecked(report.isActive());
        block.setOnCheckedChangeListener(listener);

        ReportResult lastRunResult = report.getLastRunResult();

        SpannableStringBuilder builder = new SpannableStringBuilder();
        // An expired daily report shows a completed label with its start and end times and no
        // switch; expired reports of other types take the else branch.
        if (lastRunResult == ReportResult.EXPIRED && reportType instanceof DailyReportType) {
            //append expired message
            builder.append(context.getString(StringIds.completed));
            int start = builder.length();

            DailyReportType dailyReportType = (DailyReportType) reportType;
            // startTs and endTs are placed in the report's zone, while formatDateSubtitle decides
            // today, yesterday or tomorrow against the device zone.
            DateTime dateTime = new DateTime(dailyReportType.startTs, reportTimeZone);
            String dtSubtitle = ReportDateFormatter.formatDateSubtitle(context, StringIds.format_report_subtitle_start,
                    dateTime, ReportDateFormatter.dateFormat, ReportDateFormatter.timeFormat, dateTimeZone);
            builder.append('\n').append(dtSubtitle);

            dateTime = new DateTime(dailyReportType.endTs, reportTimeZone);
            dtSubtitle = ReportDateFormatter.formatDateSubtitle(context, StringIds.format_report_subtitle_stop,
                    dateTime, ReportDateFormatter.dateFormat, ReportDateFormatter.timeFormat, dateTimeZone);
            builder.append('\n').append(dtSubtitle);

            int color = ThemesManager.getInstance().getCurrentAppTheme().getPrimaryColor();
            // Only the completed label, from 0 to start, gets the theme's primary color; the start
            // and stop lines keep the text style.
            builder.setSpan(new ForegroundColorSpan(color), 0, start, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            block.hideSwitch();
        } else {
            // When a next run time is set, an expired result is shown by its label in place of a
            // date; the next-run line comes first, and the last-run line follows after a newline
            // only if something was already written.
            if (report.getNextReportAt() > 0) {
                if (lastRunResult == ReportResult.EXPIRED) {
                    builder.append(context.getString(StringIds.format_report_subtitle_next, lastRunResult.getLabel()));
                } else {
                    DateTime dateTime = new DateTime(report.getNextReportAt(), DateTimeZone.UTC).toDateTime(dateTimeZone);
                    String dtSubtitle = ReportDateFormatter.formatDateSubtitle(context, StringIds.format_report_subtitle_next,
                            dateTime, ReportDateFormatter.dateFormat, ReportDateFormatter.timeFormat, dateTimeZone);
                    builder.append(dtSubtitle);
                }
            }

            if (report.getLastReportAt() > 0) {
                if (builder.length() > 0) {
                    builder.append('\n');
                }
                DateTime dateTime = new DateTime(report.getLastReportAt(), DateTimeZone.UTC).toDateTime(dateTimeZone);
                // A result other than expired is appended to the last-run date; no result, or an
                // expired one, shows the date alone.
                if (lastRunResult != null && lastRunResult != ReportResult.EXPIRED) {
                    String dtSubtitle = ReportDateFormatter.formatLastRunText(context, StringIds.format_report_subtitle_last_result,
                            dateTime, lastRunResult,
                            ReportDateFormatter.dateFormat, ReportDateFormatter.timeFormat, dateTimeZone);
                    builder.append(dtSubtitle);
                } else {
                    String dtSubtitle = ReportDateFormatter.formatDateSubtitle(context, StringIds.format_report_subtitle_last,
                            dateTime, ReportDateFormatter.dateFormat, ReportDateFormatter.timeFormat, dateTimeZone);
                    builder.append(dtSubtitle);
                }
            }
            // showSwitch here undoes a hideSwitch from an earlier bind of the same recycled
            // holder.
            block.showSwitch();
        }

        datesView.setText(builder);
    }

}
