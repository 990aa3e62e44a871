/*
 * Drives the time input screen for two widgets of project 1 in the seeded profile. WATERING_ID has
 * start, stop, time zone and days, and LIGHTS_ID has only a start time in 12-hour form. Each test
 * opens the screen with the intent from open, taps a row to open its picker and finds the dialog
 * by fragment tag. It turns wheels through select and closes the picker so the value returns to
 * the screen. Done finishes the screen with RESULT_OK and writes the value to the widget's pin,
 * which the tests poll on the server. A widget id missing from the project makes the screen finish
 * at launch.
 */
package com.zenbefen.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import cc.zenbefen.appexport.AppHost;
import cc.zenbefen.appexport.modelaiot.R;

import com.zenbefen.android.fragment.picker.TimePickerDialog;
import com.zenbefen.android.fragment.picker.TimeZonePickerDialog;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.widget.interfaces.TimeInput;
import com.zenbefen.android.util.PinFormatter;
import com.zenbefen.android.widget.wheel.WheelAdapter;
import com.zenbefen.android.widget.wheel.WheelRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The time input screen of the dashboard and its pickers, for the time inputs of the seeded
 * project (settings-user.json): the 24-hour and 12-hour time pickers and the time-zone picker
 * return what is chosen on their wheels, and Done writes the value to the widget's pin on the
 * stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TimeInputActivityTest {

    /**
     * The widget ids choose which input open shows; the pin numbers are where the written values
     * are read back on the server.
     */
    private static final int PROJECT_ID = 1;
    private static final int WATERING_ID = 4;
    private static final int WATERING_PIN = 4;
    private static final int LIGHTS_ID = 5;
    private static final int LIGHTS_PIN = 5;

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start(new InputStreamReader(
                TimeInputActivityTest.class.getResourceAsStream("settings-user.json"), StandardCharsets.UTF_8));
        host.logIn(AppHost.DEMO_EMAIL, AppHost.DEMO_PASSWORD);
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void twentyFourHourPickerTimeZonePickerAndDaysAreWrittenToThePin() {
        TimeInputActivity screen = open(WATERING_ID);
        assertEquals("Watering", screen.getTitle().toString());
        assertEquals("07:00", text(screen, R.id.value_start));
        assertEquals("07:30", text(screen, R.id.value_stop));
        // The zone is shown as its GMT label, so the expected text is built with PinFormatter
        // rather than written out.
        assertEquals(PinFormatter.getZoneGmtLabel("Europe/Berlin"), text(screen, R.id.value_timezone));
        CheckBox[] days = days(screen);
        // Seeded days: the first and third boxes are checked and the second is not.
        assertTrue(days[0].isChecked() && !days[1].isChecked() && days[2].isChecked());

        // Start: the 24-hour picker, with no AM/PM wheel.
        screen.findViewById(R.id.layout_start).performClick();
        // dialog idles first, so the fragment the click adds can be found under the tag start.
        Dialog picker = dialog(screen, "start");
        // The 24-hour picker has no period wheel, so findViewById returns null.
        assertNull(picker.findViewById(R.id.wheel_period));
        // indexOfItem compares items, so the hour and minute are passed as Integers boxed from
        // these ints.
        select(picker, R.id.wheel_hour, 8);
        select(picker, R.id.wheel_minute, 15);
        picker.findViewById(R.id.action_close).performClick();
        host.idle();
        assertEquals("08:15", text(screen, R.id.value_start));

        // Time zone: the zone picked on the wheel comes back.
        screen.findViewById(R.id.layout_timezone).performClick();
        Dialog zones = dialog(screen, "timezone");
        String tokyo = PinFormatter.getZoneGmtLabel("Asia/Tokyo");
        // The zone wheel's items are GMT labels, so the label, not the zone id, is looked up on
        // it.
        select(zones, R.id.wheel, tokyo);
        zones.findViewById(R.id.action_close).performClick();
        host.idle();
        assertEquals(tokyo, text(screen, R.id.value_timezone));

        // Checks the fifth box, which leaves boxes 0, 2 and 4 checked.
        days[4].performClick();
        screen.findViewById(R.id.action_done).performClick();
        host.idle();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The four fields are joined by NUL: start and stop in seconds since midnight, the zone
        // id, and the checked days counted from 1. For 08:15 that is 8*3600+15*60 = 29700, the
        // untouched 07:30 gives 27000, and boxes 0, 2 and 4 give 1,3,5.
        String value = "29700\0" + "27000\0" + "Asia/Tokyo\0" + "1,3,5";
        // The write reaches the server later, so it is polled for on pin 'v' WATERING_PIN of
        // device 0.
        host.waitFor("the pin write", () -> value.equals(
                host.server.getPinValue(AppHost.DEMO_EMAIL, PROJECT_ID, 0, 'v', WATERING_PIN)));
        TimeInput widget = (TimeInput) UserProfile.INSTANCE.getProjectById(PROJECT_ID).getWidget(WATERING_ID);
        assertEquals("Asia/Tokyo", widget.getTzName());
        assertEquals(29700, widget.getStartAt());
    }

    @Test
    public void twelveHourPickerReturnsTheChosenHalfOfTheDay() {
        TimeInputActivity screen = open(LIGHTS_ID);
        assertEquals("06:00PM", text(screen, R.id.value_start));
        // This input has no stop time, time zone or days.
        assertEquals(View.GONE, screen.findViewById(R.id.layout_stop).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_timezone).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_days).getVisibility());

        screen.findViewById(R.id.layout_start).performClick();
        Dialog picker = dialog(screen, "start");
        WheelRecyclerView period = picker.findViewById(R.id.wheel_period);
        assertNotNull(period);
        // 06 PM is shown as hour 6 with the PM half.
        assertEquals(6, ((WheelAdapter<?>) ((WheelRecyclerView) picker.findViewById(R.id.wheel_hour)).getAdapter())
                .getItem(((WheelRecyclerView) picker.findViewById(R.id.wheel_hour)).getSelection()));
        // Period position 1 is PM and position 0 is AM, which the setSelection(0) below relies on.
        assertEquals(1, period.getSelection());

        select(picker, R.id.wheel_hour, 12);
        // The period wheel is set by position, not through select.
        period.setSelection(0);
        picker.findViewById(R.id.action_close).performClick();
        host.idle();
        // 12 AM is midnight.
        assertEquals("12:00AM", text(screen, R.id.value_start));

        screen.findViewById(R.id.action_done).performClick();
        // Midnight is start 0; the stop and days fields are empty as this input has neither, and
        // the zone stays the seeded Europe/Berlin.
        String value = "0\0\0Europe/Berlin\0";
        host.waitFor("the pin write", () -> value.equals(
                host.server.getPinValue(AppHost.DEMO_EMAIL, PROJECT_ID, 0, 'v', LIGHTS_PIN)));
    }

    @Test
    public void resetOnTheTimePickerClearsTheTime() {
        TimeInputActivity screen = open(LIGHTS_ID);
        screen.findViewById(R.id.layout_start).performClick();
        Dialog picker = dialog(screen, "start");
        picker.findViewById(R.id.action_reset).performClick();
        host.idle();

        // A cleared time is shown as dashes rather than a clock value.
        assertEquals("--:--", text(screen, R.id.value_start));
    }

    @Test
    public void aWidgetThatIsGoneClosesTheScreen() {
        Intent intent = new Intent(host.app, TimeInputActivity.class);
        intent.putExtra("projId", PROJECT_ID);
        // No widget in project 1 has id 99, so the screen finishes as soon as it is launched.
        intent.putExtra("id", 99);
        TimeInputActivity screen = host.launch(TimeInputActivity.class, intent);
        assertTrue(screen.isFinishing());
    }

    //---------------------------------------------------------------------------------------------

    /**
     * As the dashboard opens it for a tapped time input.
     */
    private TimeInputActivity open(int widgetId) {
        Intent intent = new Intent(host.app, TimeInputActivity.class);
        intent.putExtra("projId", PROJECT_ID);
        intent.putExtra("id", widgetId);
        return host.launch(TimeInputActivity.class, intent);
    }

    private Dialog dialog(TimeInputActivity screen, String tag) {
        // Idles before the lookup so the fragment the click adds is present, fails with the tag in
        // its message if not, and accepts either picker class.
        host.idle();
        DialogFragment fragment = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("no " + tag + " picker", fragment);
        assertTrue(fragment instanceof TimePickerDialog || fragment instanceof TimeZonePickerDialog);
        return fragment.getDialog();
    }

    /**
     * Turns a wheel to the item, as the user's scroll does.
     */
    @SuppressWarnings("unchecked")
    private static <T> void select(Dialog dialog, int wheelId, T item) {
        WheelRecyclerView wheel = dialog.findViewById(wheelId);
        // indexOfItem gives a negative position for an item not on the wheel, which the assertion
        // reports before setSelection could receive it.
        int position = ((WheelAdapter<T>) wheel.getAdapter()).indexOfItem(item);
        assertTrue(item + " is on the wheel", position >= 0);
        wheel.setSelection(position);
    }

    private static String text(Activity screen, int viewId) {
        // The id must name a TextView or a subclass; any other view fails here with a
        // ClassCastException.
        return ((TextView) screen.findViewById(viewId)).getText().toString();
    }

    private static CheckBox[] days(Activity screen) {
        LinearLayout layout = screen.findViewById(R.id.layout_days);
        // Every child of layout_days is cast to CheckBox, so the layout must hold only check
        // boxes, seven of them as checked below.
        CheckBox[] days = new CheckBox[layout.getChildCount()];
        for (int i = 0; i < days.length; i++) {
            days[i] = (CheckBox) layout.getChildAt(i);
        }
        assertEquals(7, days.length);
        return days;
    }
}
