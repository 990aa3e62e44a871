package com.zenbefen.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenbefen.android.fragment.picker.TimePickerDialog;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.additional.Time;
import com.zenbefen.android.model.protocol.action.widget.UpdateWidgetAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.Timer;

import cc.zenbefen.appexport.modelaiot.R;

/**
 * Sets the start and stop times of a timer widget of an active project. The times are picked in
 * the phone's time zone and kept on the widget in UTC seconds of the day, as the timer widget
 * shows them; Done sends the widget to the server and finishes with RESULT_OK.
 */
public class TimerActivity extends AbstractActivity implements TimePickerDialog.TimeSelectListener {

    private int projectId;
    private Timer timer;

    private Time startTime;
    private Time stopTime;

    private TextView startView;
    private TextView stopView;

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.layout_start) {
                showTimePicker(startTime, "start");
            } else if (id == R.id.layout_stop) {
                showTimePicker(stopTime, "stop");
            } else if (id == R.id.action_done) {
                saveTimes();
            }
        }
    };

    public static Intent createIntent(Context context, int projectId, Timer timer) {
        Intent intent = new Intent(context, TimerActivity.class);
        intent.putExtra("projId", projectId);
        intent.putExtra("id", timer.getId());
        return intent;
    }

    private void showTimePicker(Time time, String tag) {
        // The picker edits the instance it is given, so it gets a copy.
        TimePickerDialog dialog = TimePickerDialog.createDialog(new Time(time), false, tag)
                .setTwentyFourHour(DateFormat.is24HourFormat(this));

        FragmentManager manager = getSupportFragmentManager();
        Fragment prev = manager.findFragmentByTag(tag);
        FragmentTransaction transaction = manager.beginTransaction();
        if (prev != null) {
            transaction.remove(prev);
        }
        dialog.show(transaction, tag);
    }

    @Override
    public void onTimeSelected(Time time, String tag) {
        if ("stop".equals(tag)) {
            stopTime = time;
        } else {
            startTime = time;
        }
        updateViews();
    }

    private void updateViews() {
        boolean is24Hours = DateFormat.is24HourFormat(this);
        startView.setText(startTime.toString(is24Hours, false));
        stopView.setText(stopTime.toString(is24Hours, false));
    }

    private void saveTimes() {
        timer.setStartTime(startTime.toSecondsInUTC());
        timer.setStopTime(stopTime.toSecondsInUTC());
        sendAction(new UpdateWidgetAction(projectId, timer));

        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The start and stop rows of the time input screen serve the timer as well.
        setContentView(R.layout.act_time_input);
        enableBackNavigation();

        projectId = getIntent().getIntExtra("projId", -1);
        int widgetId = getIntent().getIntExtra("id", -1);

        Project project = UserProfile.INSTANCE.getProjectById(projectId);
        Widget found = project == null ? null : project.getWidget(widgetId);
        // The widget may be gone after a sync; there is nothing to set then.
        if (!(found instanceof Timer)) {
            finish();
            return;
        }
        timer = (Timer) found;
        setTitle(TextUtils.isEmpty(timer.getLabel()) ? getString(R.string.widget_timer_title) : timer.getLabel());

        startTime = Time.createTimeFromUTCToDefaultTZ(timer.getStartTime());
        stopTime = Time.createTimeFromUTCToDefaultTZ(timer.getStopTime());

        startView = findViewById(R.id.value_start);
        stopView = findViewById(R.id.value_stop);
        findViewById(R.id.layout_start).setOnClickListener(clickListener);
        findViewById(R.id.layout_stop).setOnClickListener(clickListener);
        findViewById(R.id.layout_timezone).setVisibility(View.GONE);
        findViewById(R.id.layout_days).setVisibility(View.GONE);
        findViewById(R.id.action_done).setOnClickListener(clickListener);

        updateViews();
    }
}
