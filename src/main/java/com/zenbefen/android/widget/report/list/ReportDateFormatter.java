/*
 * Formats report times for the list rows as a relative day word or an English medium date, each
 * paired with a short English time. The two subtitle methods fill the row's format string with
 * that text, and formatLastRunText also adds the result label. All three pick the day word through
 * daysFromToday, measured against the supplied zone.
 */
package com.zenbefen.android.widget.report.list;

import android.content.Context;

import com.zenbefen.android.model.widget.other.reporting.ReportResult;
import com.zenbefen.android.StringIds;

import java.text.DateFormat;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;

public final class ReportDateFormatter {

    /**
     * Fixed to English, so dates and times do not follow the device locale; the holders pass these
     * instances in as the dateFormat and timeFormat arguments.
     */
    final static DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH);
    final static DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.ENGLISH);

    static String formatLastRunText(Context context, int format, DateTime dateTime,
                                    ReportResult result,
                                    DateFormat dateFormat, DateFormat timeFormat,
                                    DateTimeZone dateTimeZone) {
        // days counts from the given date to today, so 1 means yesterday and -1 means tomorrow;
        // any other distance, past or future, prints the full date.
        int days = daysFromToday(dateTime, dateTimeZone);

        String text = "";
        switch (days) {
            case -1: {
                String date = context.getString(StringIds.tomorrow);
                text = context.getString(StringIds.format_report_date, date, timeFormat.format(dateTime.toDate()));
                break;
            }
            case 0: {
                String date = context.getString(StringIds.today);
                text = context.getString(StringIds.format_report_date, date, timeFormat.format(dateTime.toDate()));
                break;
            }
            case 1: {
                String date = context.getString(StringIds.yesterday);
                text = context.getString(StringIds.format_report_date, date, timeFormat.format(dateTime.toDate()));
                break;
            }
            default:
                text = context.getString(StringIds.format_report_date, dateFormat.format(dateTime.toDate()), timeFormat.format(dateTime.toDate()));
                break;
        }
        // The format string receives the day-and-time text first and the result label second.
        return context.getString(format, text, result.getLabel());
    }

    static String formatDateSubtitle(Context context, int format, DateTime dateTime,
                                     DateFormat dateFormat, DateFormat timeFormat,
                                     DateTimeZone dateTimeZone) {
        int days = daysFromToday(dateTime, dateTimeZone);

        String text = "";
        switch (days) {
            case -1: {
                String date = context.getString(StringIds.tomorrow);
                text = context.getString(StringIds.format_report_date, date, timeFormat.format(dateTime.toDate()));
                break;
            }
            case 0: {
                String date = context.getString(StringIds.today);
                text = context.getString(StringIds.format_report_date, date, timeFormat.format(dateTime.toDate()));
                break;
            }
            case 1: {
                String date = context.getString(StringIds.yesterday);
                text = context.getString(StringIds.format_report_date, date, timeFormat.format(dateTime.toDate()));
                break;
            }
            default:
                text = context.getString(StringIds.format_report_date, dateFormat.format(dateTime.toDate()), timeFormat.format(dateTime.toDate()));
                break;
        }
        return context.getString(format, text);
    }

    /**
     * Gives the day word alone, or the date without a time when the day is not yesterday, today or
     * tomorrow.
     */
    public static String formatRelativeDay(Context context, DateTime dateTime, DateFormat dateFormat,
                                           DateTimeZone dateTimeZone) {
        int days = daysFromToday(dateTime, dateTimeZone);

        String text = "";
        switch (days) {
            case -1: {
                text = context.getString(StringIds.tomorrow);
                break;
            }
            case 0: {
                text = context.getString(StringIds.today);
                break;
            }
            case 1: {
                text = context.getString(StringIds.yesterday);
                break;
            }
            default:
                text = dateFormat.format(dateTime.toDate());
                break;
        }
        return text;
    }

    /**
     * Both values are cut to the start of their day before counting, so only calendar days matter:
     * 23:50 yesterday and 00:10 today give 1. The given date is cut in its own zone and today in
     * dateTimeZone, so a date held in another zone can land on a different calendar day.
     */
    private static int daysFromToday(DateTime date, DateTimeZone dateTimeZone) {
        DateTime today = DateTime.now(dateTimeZone);
        Days days = Days.daysBetween(date.withTimeAtStartOfDay(), today.withTimeAtStartOfDay());
        return days.getDays();
    }

}
