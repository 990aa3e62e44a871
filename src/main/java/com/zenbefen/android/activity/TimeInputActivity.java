/*
 * Edits a time input widget's schedule on a working copy and writes it back only on Done. onCreate
 * looks the widget up, copies its time zone, start and stop times and days into fields, and hides
 * the rows the widget does not allow. The time and time zone pickers report back through
 * onTimeSelected and onTimeZoneSelected, which replace a field and redraw the labels. The day
 * checkboxes edit the days array directly. saveValue turns the times into seconds in the chosen
 * zone, stores everything on the widget and sends a WriteValueAction, so backing out leaves the
 * widget unchanged.
 */
package com.zenbefen.android.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenbefen.android.StringIds;
import com.zenbefen.android.fragment.picker.TimePickerDialog;
import com.zenbefen.android.fragment.picker.TimeZonePickerDialog;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.additional.Time;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.TimeInput;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.util.PinFormatter;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import java.util.Arrays;

import cc.zenbefen.appexport.modelaiot.R;

/**
 * Edits the value of a time input widget: its start time, and the stop time, time zone and days
 * of the week when the widget allows them. The dashboard opens it with the "projId" and "id"
 * extras. Done writes "start\0stop\0timezone\0days" to the widget's pin, in the form the widget
 * reads back from hardware, and finishes with RESULT_OK.
 */
public class TimeInputActivity extends AbstractActivity
        implements TimePickerDialog.TimeSelectListener, TimeZonePickerDialog.TimeZoneSelectListener {

    /**
     * Days are 1-based with 1 as Monday and 7 as Sunday, as in the widget.
     */
    private static final int[] DAY_NAMES = new int[]{
            StringIds.monday, StringIds.tuesday, StringIds.wednesday, StringIds.thusday,
            StringIds.friday, StringIds.saturday, StringIds.sunday
    };

    /**
     * Kept for the WriteValueAction sent by saveValue.
     */
    private int projectId;
    private TimeInput widget;

    private Time startTime;
    private Time stopTime;
    private String tzName;
    /**
     * Working copy of the chosen days, kept ascending and free of duplicates by the checkbox
     * listener.
     */
    private int[] days;

    private TextView startView;
    private TextView stopView;
    private TextView timeZoneView;

    /**
     * One listener serves every row and tells them apart by view id; the stop and time zone rows
     * get it only when the widget allows them.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.layout_start) {
                // The tag comes back in onTimeSelected and decides which field the chosen time
                // replaces.
                showTimePicker(startTime, "start");
            } else if (id == R.id.layout_stop) {
                showTimePicker(stopTime, "stop");
            } else if (id == R.id.layout_timezone) {
                showDialog(TimeZonePickerDialog.newInstance(tzName), "timezone");
            } else if (id == R.id.action_done) {
                saveValue();
            }
        }
    };

    private void showTimePicker(Time time, String tag) {
        // The picker edits the instance it is given, so it gets a copy; the choice comes back
        // through onTimeSelected.
        TimePickerDialog dialog = TimePickerDialog.createDialog(new Time(time), widget.isSunsetSunriseAllowed(), tag)
                .setTwentyFourHour(widget.is24HourFormat())
                .setSecondsOn(widget.isSecondsAllowed());
        showDialog(dialog, tag);
    }

    private void showDialog(androidx.fragment.app.DialogFragment dialog, String tag) {
        FragmentManager manager = getSupportFragmentManager();
        // A dialog left with the same tag is removed in the same transaction, so a second tap does
        // not stack two pickers.
        Fragment prev = manager.findFragmentByTag(tag);
        FragmentTransaction transaction = manager.beginTransaction();
        if (prev != null) {
            transaction.remove(prev);
        }
        dialog.show(transaction, tag);
    }

    @Override
    public void onTimeSelected(Time time, String tag) {
        // Any tag other than "stop" replaces the start time.
        if ("stop".equals(tag)) {
            stopTime = time;
        } else {
            startTime = time;
        }
        updateViews();
    }

    @Override
    public void onTimeZoneSelected(String timeZone) {
        tzName = timeZone;
        updateViews();
    }

    private void updateViews() {
        boolean is24Hours = widget.is24HourFormat();
        boolean withSeconds = widget.isSecondsAllowed();
        startView.setText(startTime.toString(is24Hours, withSeconds));
        stopView.setText(stopTime.toString(is24Hours, withSeconds));
        timeZoneView.setText(PinFormatter.getZoneGmtLabel(tzName));
    }

    /**
     * Sends the value to the pin and keeps it on the widget, so the dashboard shows it at once.
     */
    private void saveValue() {
        // Start and stop are converted with the zone as it stands at Done, so changing the zone
        // after picking times changes the seconds sent. Days {1, 3, 5} are joined with
        // TimeInput.DAYS_DELIMITER.
        String value = HardwareMessage.create(
                startTime.toSecondsInTZasString(tzName),
                stopTime.toSecondsInTZasString(tzName),
                tzName,
                StringUtils.join(ArrayUtils.toObject(days), TimeInput.DAYS_DELIMITER));

        // The widget gets the same conversions as the message, so its fields match the value just
        // sent.
        widget.setStartAt(startTime.toSecondsInTZ(tzName));
        widget.setStopAt(stopTime.toSecondsInTZ(tzName));
        widget.setTzName(tzName);
        widget.setDays(days);
        widget.setValue(value);

        sendAction(new WriteValueAction(widget, value, projectId));

        setResult(RESULT_OK);
        finish();
    }

    private void addDayViews(LinearLayout daysLayout) {
        for (int i = 0; i < DAY_NAMES.length; i++) {
            // Index i maps to day i + 1: index 0 gives Monday (1) and index 6 gives Sunday (7).
            final int day = i + 1;
            CheckBox dayView = new CheckBox(this);
            dayView.setText(DAY_NAMES[i]);
            dayView.setChecked(ArrayUtils.contains(days, day));
            dayView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (!ArrayUtils.contains(days, day)) {
                            // ArrayUtils.add returns a new array with the day at the end, and
                            // sorting restores the order: {1, 5} plus 3 gives {1, 5, 3}, then {1,
                            // 3, 5}.
                            days = ArrayUtils.add(days, day);
                            Arrays.sort(days);
                        }
                    } else {
                        // removeElement returns a new array without the first match, or the same
                        // contents if the day is absent.
                        days = ArrayUtils.removeElement(days, day);
                    }
                }
            });
            // Zero width with weight 1 splits the row evenly among the seven boxes.
            daysLayout.addView(dayView, new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    @Override
    protected void onThemeChanged() {
        super.onThemeChanged();

        AppTheme appTheme = ThemesManager.getInstance().getCurrentAppTheme();
        // The top area takes the body background colour from the current theme's widget settings.
        findViewById(R.id.layout_top).setBackgroundColor(
                appTheme.parseColor(appTheme.widgetSettings.body.getBackgroundColor()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_time_input);
        enableBackNavigation();

        // These are the keys the dashboard uses for the project and widget ids.
        projectId = getIntent().getIntExtra("projId", -1);
        int widgetId = getIntent().getIntExtra("id", -1);

        Project project = UserProfile.INSTANCE.getProjectById(projectId);
        Widget found = project == null ? null : project.getWidget(widgetId);
        // The widget may be gone after a sync; there is nothing to edit then.
        if (!(found instanceof TimeInput)) {
            finish();
            return;
        }
        widget = (TimeInput) found;
        setTitle(TextUtils.isEmpty(widget.getLabel()) ? getString(R.string.widget_time_input_title) : widget.getLabel());

        tzName = widget.getTzName();
        startTime = Time.createTimeFromTZ(widget.getStartAt(), tzName);
        stopTime = Time.createTimeFromTZ(widget.getStopAt(), tzName);
        // A clone, so checkbox edits leave the widget's own array untouched until saveValue.
        days = widget.getDays().clone();

        startView = findViewById(R.id.value_start);
        stopView = findViewById(R.id.value_stop);
        timeZoneView = findViewById(R.id.value_timezone);

        findViewById(R.id.layout_start).setOnClickListener(clickListener);
        View stopLayout = findViewById(R.id.layout_stop);
        // When start/stop is not allowed the row is hidden, but stopTime is still loaded from the
        // widget and saved again on Done.
        if (widget.isStartStopAllowed()) {
            stopLayout.setOnClickListener(clickListener);
        } else {
            stopLayout.setVisibility(View.GONE);
        }
        View timeZoneLayout = findViewById(R.id.layout_timezone);
        if (widget.isTimezoneAllowed()) {
            timeZoneLayout.setOnClickListener(clickListener);
        } else {
            timeZoneLayout.setVisibility(View.GONE);
        }
        LinearLayout daysLayout = findViewById(R.id.layout_days);
        if (widget.isDayOfWeekAllowed()) {
            addDayViews(daysLayout);
        } else {
            daysLayout.setVisibility(View.GONE);
        }
        findViewById(R.id.action_done).setOnClickListener(clickListener);

        // Draws the labels once all fields are set, before any picker can change them.
        updateViews();
    }
}
