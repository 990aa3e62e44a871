/*
 * Holds thirty named int constants whose values run consecutively, without gaps, in the same order
 * as their alphabetically sorted names. The class has no methods, so it acts only as a table of
 * fixed handles. As static final ints the values are copied into each class that reads them, so
 * renumbering requires rebuilding every user.
 */
package com.zenbefen.android;

public final class PluralIds {
    /**
     * First value; each later constant is exactly one higher than the one above it.
     */
    public static final int datastreams = 2131755008;
    public static final int devices = 2131755009;
    public static final int hour = 2131755010;
    /**
     * This group of related names sits together only because of the alphabetical ordering, not
     * because of any separate numbering range.
     */
    public static final int joda_time_android_abbrev_in_num_days = 2131755011;
    public static final int joda_time_android_abbrev_in_num_hours = 2131755012;
    public static final int joda_time_android_abbrev_in_num_minutes = 2131755013;
    public static final int joda_time_android_abbrev_in_num_seconds = 2131755014;
    public static final int joda_time_android_abbrev_num_days_ago = 2131755015;
    public static final int joda_time_android_abbrev_num_hours_ago = 2131755016;
    public static final int joda_time_android_abbrev_num_minutes_ago = 2131755017;
    public static final int joda_time_android_abbrev_num_seconds_ago = 2131755018;
    public static final int joda_time_android_duration_hours = 2131755019;
    public static final int joda_time_android_duration_minutes = 2131755020;
    public static final int joda_time_android_duration_seconds = 2131755021;
    public static final int joda_time_android_in_num_days = 2131755022;
    public static final int joda_time_android_in_num_hours = 2131755023;
    public static final int joda_time_android_in_num_minutes = 2131755024;
    public static final int joda_time_android_in_num_seconds = 2131755025;
    public static final int joda_time_android_num_days_ago = 2131755026;
    public static final int joda_time_android_num_hours_ago = 2131755027;
    public static final int joda_time_android_num_minutes_ago = 2131755028;
    public static final int joda_time_android_num_seconds_ago = 2131755029;
    public static final int locations = 2131755030;
    public static final int minute = 2131755031;
    public static final int mtrl_badge_content_description = 2131755032;
    public static final int projects = 2131755033;
    public static final int tags = 2131755034;
    public static final int tokens_copy = 2131755035;
    public static final int tokens_email = 2131755036;
    public static final int widgets = 2131755037;
}
