/*
 * Stores a scheduled time as UTC seconds together with a time zone name, a list of days and an id,
 * and caches a local Time built from them. setTime and setTimeZoneName recompute the UTC seconds
 * so the stored value and the local time agree. The Parcel form carries days, time, zone and id in
 * that order but not the cached local time, which getLocalTime rebuilds on first use.
 */
package com.zenbefen.android.model.widget.other.eventor;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.additional.Time;

import java.util.ArrayList;
import java.util.TimeZone;

public class TriggerTime implements Parcelable {

    /**
     * Transient, so Java serialization skips it, and it is not parceled either; getLocalTime
     * recreates it from time and tzName.
     */
    private transient Time localTime;

    /**
     * Stays -1 until setTime is called.
     */
    private int time = -1;
    private final ArrayList<Integer> days;
    private String tzName;

    private int id;

    public TriggerTime(int id) {
        this.id = id;
        // A new trigger uses the device's current default zone.
        this.tzName = TimeZone.getDefault().getID();
        // All seven days, numbered 1 to 7, are selected by default.
        days = new ArrayList<>(7);
        days.add(1);
        days.add(2);
        days.add(3);
        days.add(4);
        days.add(5);
        days.add(6);
        days.add(7);
    }

    private TriggerTime(Parcel in) {
        days = new ArrayList<>();
        in.readList(days, Integer.class.getClassLoader());
        time = in.readInt();
        tzName = in.readString();
        id = in.readInt();
    }

    public ArrayList<Integer> getDays() {
        return days;
    }

    public Time getLocalTime() {
        // Built once and cached; later changes to tzName through setTimeZoneName do not replace
        // it.
        if (localTime == null) {
            localTime = Time.createTimeFromUTCtoTZ(time, tzName);
        }
        return localTime;
    }

    public int getId() {
        return id;
    }

    public int getTime() {
        return time;
    }

    public String getTimeZoneName() {
        return tzName;
    }

    /**
     * Keeps the given local time as the cache and stores its UTC equivalent under the current
     * zone.
     */
    public void setTime(Time localTime) {
        this.localTime = localTime;
        this.time = localTime.toSecondsInUTC(tzName);
    }

    public void setTimeZoneName(String tzName) {
        // The local time is read before the zone changes, so it is converted using the old zone;
        // re-encoding it under the new zone keeps the clock time fixed and shifts the stored UTC
        // seconds instead.
        Time localTime = getLocalTime();
        this.tzName = tzName;
        this.time = localTime.toSecondsInUTC(tzName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(days);
        dest.writeInt(time);
        dest.writeString(tzName);
        dest.writeInt(id);
    }

    public static final Creator<TriggerTime> CREATOR = new Creator<TriggerTime>() {
        @Override
        public TriggerTime createFromParcel(Parcel in) {
            return new TriggerTime(in);
        }

        @Override
        public TriggerTime[] newArray(int size) {
            return new TriggerTime[size];
        }
    };

}
