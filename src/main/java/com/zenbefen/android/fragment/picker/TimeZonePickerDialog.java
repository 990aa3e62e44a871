/*
 * A wheel picker listing every time zone the JVM knows, shown by its GMT display label.
 * `createAdapter` builds the sorted labels and fills a map from each label back to a zone ID.
 * `getInitialSelection` finds the label of the stored ID. `onItemSelected` maps the chosen label
 * to an ID and reports it to the activity and/or parent fragment. The stored ID comes from the
 * arguments or from saved state in `onCreateDialog`.
 */
package com.zenbefen.android.fragment.picker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import cc.zenbefen.appexport.modelaiot.R;
import com.zenbefen.android.fragment.WheelBottomSheetFragment;
import com.zenbefen.android.util.PinFormatter;
import com.zenbefen.android.widget.picker.StringPicker;
import com.zenbefen.android.widget.wheel.WheelAdapter;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.TimeZone;

public final class TimeZonePickerDialog extends WheelBottomSheetFragment<String> {

    /**
     * Labels are not unique, so zones with the same label overwrite each other here, and only one
     * ID remains per label.
     */
    private HashMap<String, String> zoneIdByDisplayName = new HashMap<>();
    private String timeZoneId;

    public interface TimeZoneSelectListener {
        void onTimeZoneSelected(String timeZone);
    }

    public static TimeZonePickerDialog newInstance(String selectedTimeZoneId) {
        TimeZonePickerDialog fragment = new TimeZonePickerDialog();
        Bundle bundle = new Bundle(1);
        bundle.putString("tz", selectedTimeZoneId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected WheelAdapter<String> createAdapter(Context context) {
        String[] timeZones = TimeZone.getAvailableIDs();

        Calendar calendar = GregorianCalendar.getInstance();

        LinkedList<String> zones = new LinkedList<>();
        // Walking the array backwards means that, for a shared label, the last `put` comes from
        // the lowest index. The earliest ID in `getAvailableIDs` order therefore wins the map
        // entry.
        for (int i = timeZones.length - 1; i >= 0; i--) {
            TimeZone timezone = TimeZone.getTimeZone(timeZones[i]);

            String zone = PinFormatter.formatGmtLabel(calendar, timezone);

            // Asia/Hanoi is stored as Asia/Ho_Chi_Minh
            if ("Asia/Hanoi".equals(timeZones[i])) {
                TimeZonePickerDialog.this.zoneIdByDisplayName.put(zone, "Asia/Ho_Chi_Minh");
            } else {
                TimeZonePickerDialog.this.zoneIdByDisplayName.put(zone, timeZones[i]);
            }

            // Every label is added, duplicates included, so the wheel can show the same label more
            // than once.
            zones.add(zone);
        }

        // Natural `String` order, which is case-sensitive and character by character.
        Collections.sort(zones, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
        });

        StringPicker stringPicker = new StringPicker();
        stringPicker.replaceItems(zones);
        return stringPicker;
    }

    @Override
    protected int getInitialSelection(WheelAdapter<String> adapter) {
        // Matches by label, not by ID, so the preselected row is the first one carrying the stored
        // zone's label.
        return adapter.indexOfItemOrZero(PinFormatter.getZoneGmtLabel(timeZoneId));
    }

    @Override
    protected String getTitle() {
        return getString(R.string.prompt_timezone);
    }

    @Override
    protected void onItemSelected(String pickedValue, int position) {
        // Each wheel label was put into the map, so this yields the ID that finally claimed that
        // label.
        String timeZoneId = zoneIdByDisplayName.get(pickedValue);

        if (getActivity() instanceof TimeZoneSelectListener) {
            ((TimeZoneSelectListener) getActivity()).onTimeZoneSelected(timeZoneId);
        }
        if (getParentFragment() instanceof TimeZoneSelectListener) {
            ((TimeZoneSelectListener) getParentFragment()).onTimeZoneSelected(timeZoneId);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle;
        // Saved state takes precedence over the arguments once the dialog is recreated.
        if (savedInstanceState == null) {
            bundle = getArguments();
        } else {
            bundle = savedInstanceState;
        }

        if (bundle != null) {
            timeZoneId = bundle.getString("tz");
        }

        return super.onCreateDialog(bundle);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("tz", timeZoneId);
    }

}
