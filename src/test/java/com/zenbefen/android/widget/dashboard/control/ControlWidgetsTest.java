/*
 * Drives each control widget on a dashboard opened through ControlsDashboard from
 * controls-profile.json, and checks both directions: what the control writes to its virtual pin on
 * the server that ControlsDashboard runs, and how the control moves when a value is relayed to
 * that pin. find and view take a widget id, while the pin methods take a virtual pin number, and
 * the two differ for several controls: widget 16 writes pin 18, and widget 7 writes pins 8 to 10.
 * Writes arrive asynchronously, so each check waits for its value with waitForPinValue or waitFor
 * instead of reading it at once.
 */
package com.zenbefen.android.widget.dashboard.control;

import static com.zenbefen.android.widget.dashboard.controls.DisplaysDashboard.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.zenbefen.android.ViewIds;
import com.zenbefen.android.widget.dashboard.controls.DisplaysDashboard;
import com.zenbefen.android.activity.TimeInputActivity;
import com.zenbefen.android.model.additional.Time;
import com.zenbefen.android.model.widget.controllers.Timer;
import com.zenbefen.android.widget.dashboard.views.button.ButtonStateView;
import com.zenbefen.android.widget.dashboard.views.joystick.JoystickView;
import com.zenbefen.android.widget.dashboard.views.numberinput.NumberInputEditText;
import com.zenbefen.android.widget.dashboard.views.rgb.CircleRGBView;
import com.zenbefen.android.widget.dashboard.views.slider.HandleView;
import com.zenbefen.android.widget.dashboard.views.slider.HorizontalSliderView;
import com.zenbefen.android.widget.dashboard.views.slider.VerticalSliderView;
import com.zenbefen.android.widget.dashboard.views.switchwidget.SwitchWidgetView;
import com.zenbefen.android.widget.themed.FontSizeDependentEditText;
import com.zenbefen.android.widget.themed.SegmentedTextSwitch;
import com.zenbefen.android.widget.wheel.WheelRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import cc.zenbefen.appexport.modelaiot.R;

import java.util.Arrays;
import java.util.List;

/**
 * The control widgets on a dashboard reached from the app's start (see ControlsDashboard): each
 * control, used as a user uses it, writes its value to its pin on the stand-in server, and a value
 * the device sends through the server moves the control. The project (controls-profile.json) is
 * active, on one online board, with a virtual pin per control.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h1600dp")
public class ControlWidgetsTest {

    /**
     * Each test gets a new dashboard and server, opened in setUp and closed in tearDown.
     */
    private ControlsDashboard run;

    @Before
    public void setUp() throws Exception {
        run = ControlsDashboard.open("controls-profile.json");
    }

    @After
    public void tearDown() {
        run.close();
    }

    @Test
    public void pushButtonWritesHighWhileHeldAndLowOnRelease() throws Exception {
        ButtonStateView button = run.find(1, ButtonStateView.class);
        float x = button.getWidth() / 2f;
        float y = button.getHeight() / 2f;

        long downTime = SystemClock.uptimeMillis();
        // Both touch events carry the same down time, so they form one gesture.
        touch(button, downTime, MotionEvent.ACTION_DOWN, x, y);
        // The button is held for 300 ms before the check, so the press lasts rather than being a
        // quick tap.
        run.idleFor(300);
        // The push button writes 1 while it is held and 0 once it is released.
        run.waitForPinValue(1, "1");
        assertTrue(button.isSelected());

        touch(button, downTime, MotionEvent.ACTION_UP, x, y);
        run.waitForPinValue(1, "0");
        assertFalse(button.isSelected());

        // A 1 relayed from the device shows the button as pressed without any touch.
        run.relay(1, "1");
        run.waitFor("the relayed 1 to press the button", button::isSelected);
    }

    @Test
    public void switchButtonTogglesBetweenItsOnAndOffValues() throws Exception {
        ButtonStateView button = run.find(2, ButtonStateView.class);
        float x = button.getWidth() / 2f;
        float y = button.getHeight() / 2f;

        // A tap sends a down and an up; this button changes state on each tap.
        run.tap(button, x, y);
        // Its on value is 255 and its off value is 10, both set in the profile, rather than 1 and
        // 0.
        run.waitForPinValue(2, "255");
        assertTrue(button.isSelected());

        run.tap(button, x, y);
        run.waitForPinValue(2, "10");
        assertFalse(button.isSelected());

        run.relay(2, "255");
        run.waitFor("the relayed 255 to switch the button on", button::isSelected);
    }

    @Test
    public void switchWritesItsOnAndOffValues() throws Exception {
        // Widget 16 writes to pin 18.
        SwitchWidgetView toggle = run.find(16, SwitchWidgetView.class);

        toggle.performClick();
        run.waitForPinValue(18, "1");
        assertTrue(toggle.isChecked());
        toggle.performClick();
        run.waitForPinValue(18, "0");

        run.relay(18, "1");
        run.waitFor("the relayed 1 to switch it on", toggle::isChecked);
    }

    @Test
    public void styledButtonShowsAndWritesItsStates() throws Exception {
        // The fully qualified name is needed because this ButtonStateView comes from the
        // styledbutton package, not the one imported for the push and switch buttons.
        com.zenbefen.android.widget.dashboard.views.styledbutton.ButtonStateView button =
                run.find(17, com.zenbefen.android.widget.dashboard.views.styledbutton.ButtonStateView.class);
        // The label shows the text of the current state: Closed when off, and Open after a tap
        // writes 1.
        assertEquals("Closed", button.getText().toString());

        run.tap(button, button.getWidth() / 2f, button.getHeight() / 2f);
        run.waitForPinValue(19, "1");
        assertEquals("Open", button.getText().toString());

        run.relay(19, "0");
        run.waitFor("the relayed 0 to close it", () -> "Closed".equals(button.getText().toString()));
    }

    @Test
    public void sliderWritesTheValueOfTheTappedPosition() throws Exception {
        HorizontalSliderView slider = run.find(3, HorizontalSliderView.class);
        HandleView thumb = DisplaysDashboard.find(slider, HandleView.class);
        // The thumb's left edge can move over the slider's width minus the thumb's width, and tap
        // positions are mapped onto that range.
        int traveled = slider.getWidth() - thumb.getMeasuredWidth();
        float y = slider.getHeight() / 2f;

        // A tap on the last pixel maps to the maximum, 100, and a tap at 0 maps to the minimum, 0.
        run.tap(slider, slider.getWidth() - 1, y);
        run.waitForPinValue(3, "100");

        run.tap(slider, 0, y);
        run.waitForPinValue(3, "0");

        // Tapping at half the travel plus half the thumb's width puts the thumb's centre in the
        // middle of the range, which gives 50.
        run.tap(slider, thumb.getWidth() / 2 + traveled / 2, y);
        run.waitForPinValue(3, "50");

        run.relay(3, "25");
        // For a relayed 25 the thumb's left edge moves to a quarter of the travel; with a travel
        // of 400 px that is x 100.
        run.waitFor("the relayed 25 to move the thumb", () -> (int) thumb.getX() == (int) (25f * traveled / 100f));
    }

    @Test
    public void invertedVerticalSliderWritesTheValueOfTheTappedPosition() throws Exception {
        VerticalSliderView slider = run.find(4, VerticalSliderView.class);
        float x = slider.getWidth() / 2f;

        // Its range runs from 1023 at the bottom down to 0 at the top.
        run.tap(slider, x, 0);
        run.waitForPinValue(4, "0");

        run.tap(slider, x, slider.getHeight() - 1);
        run.waitForPinValue(4, "1023");

        run.relay(4, "512");
        // The slider's value label, ViewIds.pin, must show the relayed 512.
        TextView label = (TextView) run.view(4).findViewById(ViewIds.pin);
        run.waitFor("the relayed 512 on the slider", () -> label.getText().toString().equals("512"));
    }

    @Test
    public void stepStepsUpAndDownWithinItsBounds() throws Exception {
        // Both buttons belong to widget 5, which writes to pin 5.
        View plus = run.view(5).findViewById(ViewIds.button_plus);
        View minus = run.view(5).findViewById(ViewIds.button_minus);

        plus.performClick();
        // The step is 4: the value goes to 6, then to 10, and a third plus stays at 10, the upper
        // bound.
        run.waitForPinValue(5, "6");
        plus.performClick();
        run.waitForPinValue(5, "10");
        plus.performClick();
        // Nothing new should be written here, so the test idles and reads the pin once instead of
        // waiting for a value.
        run.idle();
        assertEquals("10", run.pinValue(5));

        minus.performClick();
        // Going down, 10 becomes 6, then 2, then 0 rather than -2, because 0 is the lower bound.
        run.waitForPinValue(5, "6");
        minus.performClick();
        minus.performClick();
        run.waitForPinValue(5, "0");

        run.relay(5, "3");
        TextView value = (TextView) run.view(5).findViewById(ViewIds.pin);
        run.waitFor("the relayed 3 on the step", () -> value.getText().toString().equals("3"));
        plus.performClick();
        // The step continues from the relayed 3, so plus gives 7.
        run.waitForPinValue(5, "7");
    }

    @Test
    public void joystickWritesBothAxes() throws Exception {
        JoystickView joystick = run.find(6, JoystickView.class);
        float cx = joystick.getWidth() / 2f;
        float cy = joystick.getHeight() / 2f;

        // Dragging from the centre to the right edge moves the X axis to its maximum, 255, while Y
        // stays at the centre value, 128.
        run.drag(joystick, cx, cy, joystick.getWidth() - 1, cy);
        // X is written to pin 6 and Y to pin 7.
        run.waitForPinValue(6, "255");
        run.waitForPinValue(7, "128");

        run.relay(6, "0");
        run.relay(7, "255");
        TextView label = (TextView) run.view(6).findViewById(ViewIds.pin);
        // The label shows both axes, so after the relayed pair it must contain both 255 and 0.
        run.waitFor("the relayed position on the joystick", () -> label.getText().toString().contains("255")
                && label.getText().toString().contains("0"));
    }

    @Test
    public void splitRgbWritesTheColourOnThreePins() throws Exception {
        CircleRGBView wheel = run.find(7, CircleRGBView.class);

        // The rightmost point of the wheel is full red.
        run.tap(wheel, wheel.getWidth() - 1, wheel.getHeight() / 2f);
        // Red, green and blue are written to pins 8, 9 and 10.
        run.waitForPinValue(8, "255");
        run.waitForPinValue(9, "0");
        run.waitForPinValue(10, "0");

        run.relay(8, "0");
        run.relay(10, "255");
        // Relaying 0 to red and 255 to blue, with green still at 0, makes the wheel pure blue.
        run.waitFor("the relayed blue on the wheel", () -> wheel.getColor() == Color.BLUE);
    }

    @Test
    public void mergedRgbWritesTheColourOnOnePin() throws Exception {
        CircleRGBView wheel = run.find(8, CircleRGBView.class);

        // The leftmost point of the wheel is full cyan.
        run.tap(wheel, 0, wheel.getHeight() / 2f);
        // A merged RGB control writes a single value: the three components joined by NUL
        // characters, here 0, 255 and 255 for cyan.
        run.waitForPinValue(11, "0\0" + "255\0" + "255");

        // The same NUL-joined form, relayed back, sets red to 255 and green and blue to 0.
        run.relay(11, "255\0" + "0\0" + "0");
        run.waitFor("the relayed red on the wheel", () -> wheel.getColor() == Color.RED);
    }

    @Test
    public void segmentedSwitchWritesTheChosenSegment() throws Exception {
        SegmentedTextSwitch segments = run.find(9, SegmentedTextSwitch.class);

        // The third segment, index 2, writes 3, because a segment's value is its index plus one.
        segments.getChildAt(2).performClick();
        run.waitForPinValue(12, "3");
        assertEquals(2, segments.getSelectedIndex());

        // A relayed 1 selects index 0.
        run.relay(12, "1");
        run.waitFor("the relayed first segment", () -> segments.getSelectedIndex() == 0);
    }

    @Test
    public void menuWritesTheChosenItem() throws Exception {
        // Clicking the menu widget opens a DialogFragment with the tag menu.
        run.view(10).performClick();
        run.idle();
        FragmentManager fragments = ((FragmentActivity) run.dashboardActivity).getSupportFragmentManager();
        DialogFragment picker = (DialogFragment) fragments.findFragmentByTag("menu");
        assertNotNull("the menu opens its picker", picker);

        WheelRecyclerView wheel = picker.getDialog().findViewById(ViewIds.wheel);
        // Selecting wheel item 2 and then closing the dialog writes 3, because item values are the
        // index plus one; the menu's label then ends with that item's text.
        wheel.setSelection(2);
        run.idle();
        picker.getDialog().findViewById(ViewIds.action_close).performClick();
        run.waitForPinValue(13, "3");

        TextView value = (TextView) run.view(10).findViewById(ViewIds.value);
        assertTrue(value.getText().toString().endsWith("Max"));

        run.relay(13, "2");
        // A relayed 2 brings back the second item's text.
        run.waitFor("the relayed second item", () -> value.getText().toString().endsWith("Eco"));
    }

    @Test
    public void numberInputWritesWhatWasEntered() throws Exception {
        NumberInputEditText input = run.find(12, NumberInputEditText.class);

        // Setting the text alone writes nothing; the editor's Done action commits the entry.
        input.setText("42");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        run.waitForPinValue(14, "42");

        run.view(12).findViewById(ViewIds.button_plus).performClick();
        // The plus button adds 5 to the last value, so 42 becomes 47.
        run.waitForPinValue(14, "47");

        // Above max the entry is clamped to max; an empty entry becomes min.
        input.setText("250");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        run.waitForPinValue(14, "100");
        // The field itself is rewritten to the clamped value, 100.
        assertEquals("100", input.getText().toString());

        input.setText("");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        run.waitForPinValue(14, "0");

        run.relay(14, "55");
        run.waitFor("the relayed 55 in the field", () -> input.getText().toString().equals("55"));

        // The value entered before the relayed one is written again.
        input.setText("0");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The 0 is written even though it matches the last value entered before the relay, so an
        // entry is not dropped as a repeat of an earlier one.
        run.waitForPinValue(14, "0");
    }

    @Test
    public void textInputWritesWhatWasEntered() throws Exception {
        EditText input = run.find(13, FontSizeDependentEditText.class);

        input.setText("Hello");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Done commits the text to pin 15.
        run.waitForPinValue(15, "Hello");

        // An empty entry is written as it is.
        input.setText("");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        run.waitForPinValue(15, "");

        run.relay(15, "World");
        run.waitFor("the relayed text in the field", () -> input.getText().toString().equals("World"));

        // Enter on a hardware keyboard writes once; the next entry shows no second write between.
        input.setText("Hi");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        input.setText("Yo");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        run.waitForPinValue(15, "Yo");
        // This is the server's history of virtual pin 15, marked 'v', for this user, project and
        // device; its last three entries are the relayed World, the Hi sent by the Enter key, and
        // Yo, which shows that the key's down and up events wrote only once.
        List<String> writes = run.server.getPinHistory(ControlsDashboard.EMAIL, ControlsDashboard.PROJECT_ID,
                ControlsDashboard.DEVICE_ID, 'v', 15);
        assertEquals(Arrays.asList("World", "Hi", "Yo"), writes.subList(writes.size() - 3, writes.size()));
    }

    @Test
    public void timeInputWritesTheEnteredTime() throws Exception {
        run.view(14).performClick();
        run.idle();
        // Clicking the time input starts TimeInputActivity for a result instead of editing the
        // time in place.
        ShadowActivity.IntentForResult started = shadowOf(run.dashboardActivity).getNextStartedActivityForResult();
        assertNotNull("the time input opens its editor", started);
        assertEquals(TimeInputActivity.class.getName(), started.intent.getComponent().getClassName());

        // The editor is built from the started intent, so it receives what the dashboard put into
        // that intent.
        ActivityController<TimeInputActivity> editor = Robolectric.buildActivity(TimeInputActivity.class, started.intent).setup();
        // The start row is opened, and onTimeSelected is then called directly with the tag start,
        // in place of the picker's answer.
        editor.get().findViewById(R.id.layout_start).performClick();
        run.idle();
        // The time picker answers with the time the user set.
        editor.get().onTimeSelected(new Time(8, 30, 0), "start");
        editor.get().findViewById(R.id.action_done).performClick();

        // 08:30:00 is 8 * 3600 + 30 * 60 = 30600 seconds, which is the first NUL-separated field
        // of the written value.
        run.waitFor("the entered time on the server", () -> run.pinValue(16) != null && run.pinValue(16).startsWith("30600\0"));
        // The editor finished; its result goes back to the dashboard, as Android hands it over.
        assertTrue(editor.get().isFinishing());
        // The result code and intent that the editor set are handed to the dashboard activity by
        // hand, because the two activities were built separately.
        shadowOf(run.dashboardActivity).receiveResult(started.intent, shadowOf(editor.get()).getResultCode(),
                shadowOf(editor.get()).getResultIntent());
        // The editor is then taken through pause, stop and destroy.
        editor.pause().stop().destroy();

        TextView value = (TextView) run.view(14).findViewById(ViewIds.value);
        // Once the result is handled, the dashboard shows the entered start time as 08:30.
        run.waitFor("the entered time on the dashboard", () -> value.getText().toString().startsWith("08:30"));
    }

    @Test
    public void timerKeepsItsStartAndStopTimes() throws Exception {
        // Widget 15 is a Timer whose model is read directly; it writes to pin 17.
        Timer timer = (Timer) run.widget(15);
        TextView value = (TextView) run.view(15).findViewById(ViewIds.value);
        // The displayed text is kept so it can be compared after the relay.
        String shown = value.getText().toString();

        run.relay(17, "1");
        run.waitFor("the relayed value on the timer", () -> "1".equals(timer.getValue()));

        // A relayed value changes only the timer's current value; the start and stop times and
        // values from the profile stay as they were, and so does the displayed text.
        assertEquals(3600, timer.getStartTime());
        assertEquals(7200, timer.getStopTime());
        assertEquals("1", timer.getStartValue());
        assertEquals("0", timer.getStopValue());
        assertFalse(shown.isEmpty());
        assertEquals(shown, value.getText().toString());
    }
}
