/*
 * A bottom-sheet dialog for picking an hour, a minute and optional seconds, plus an AM/PM wheel
 * when the 12-hour layout is used. Factory methods put the tag, the time and the sunset flag into
 * the arguments, and `onCreateDialog` copies them (or saved state) into fields that
 * `createContentView` reads to build and preselect the wheels. `twentyFourHour` and `secondsOn`
 * are not in the arguments, so they must be set through the setters before the dialog is shown;
 * after that they survive only through saved state. The close action turns the wheel positions
 * back into a 24-hour `Time` and reports it with the tag; the reset action reports a new `Time`.
 */
package com.zenbefen.android.fragment.picker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.appcompat.view.menu.ActionMenuItemView;

import com.zenbefen.android.AppLogger;
import cc.zenbefen.appexport.modelaiot.R;
import com.zenbefen.android.fragment.PickerBottomSheetFragment;
import com.zenbefen.android.model.additional.Time;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeViews;
import com.zenbefen.android.widget.picker.AmPmPicker;
import com.zenbefen.android.widget.picker.TimePicker;
import com.zenbefen.android.widget.themed.ThemedToolbar;
import com.zenbefen.android.widget.wheel.WheelAdapter;
import com.zenbefen.android.widget.wheel.WheelRecyclerView;

public final class TimePickerDialog extends PickerBottomSheetFragment {

    /**
     * Defaults to false, which picks the 12-hour layout; after recreation it comes from saved
     * state with a default of true.
     */
    private boolean twentyFourHour;
    /**
     * When false, the seconds wheel and its separator are removed from the layout, but
     * `saveSelection` still reads the seconds wheel, which keeps its initial value.
     */
    private boolean secondsOn;

    private WheelRecyclerView hourWheel;
    private WheelRecyclerView minuteWheel;
    private WheelRecyclerView secondWheel;

    /**
     * The null checks on this wheel cover layouts that have no period wheel.
     */
    private WheelRecyclerView periodWheel;

    private String tag;
    private Time time;
    /**
     * When true, the hour wheel gets two extra entries; choosing either one hides the minute,
     * second and period wheels.
     */
    private boolean sunset;

    private ThemedToolbar toolbar;

    public interface TimeSelectListener {
        void onTimeSelected(Time time, String tag);
    }

    /**
     * The sunset flag is false here, so the hour wheel shows only plain hours.
     */
    public static TimePickerDialog create12HourDialog(Time time, String tag) {
        TimePickerDialog dialog = TimePickerDialog.createDialog(time, false, tag);
        dialog.setTwentyFourHour(false);

        return dialog;
    }

    /**
     * Does not call `setTwentyFourHour`, so the field default of false gives the 12-hour layout
     * unless the caller sets it afterwards.
     */
    public static TimePickerDialog createDialog(Time time, boolean withSunPicker, String tag) {
        TimePickerDialog dialog = new TimePickerDialog();

        Bundle args = new Bundle(3);
        args.putString("tag", tag);

        args.putParcelable("timerdate", time);
        args.putBoolean("sunset", withSunPicker);

        dialog.setArguments(args);
        return dialog;
    }

    public TimePickerDialog setTwentyFourHour(boolean twentyFourHour) {
        this.twentyFourHour = twentyFourHour;
        return this;
    }

    public TimePickerDialog setSecondsOn(boolean on) {
        this.secondsOn = on;
        return this;
    }

    /**
     * Reacts only to touch, and only when sunset is on. Positions 0 and 1 hide the other wheels,
     * and later positions show them again. `INVISIBLE` keeps their space, so the layout does not
     * shift. Programmatic selections are ignored, so `createContentView` sets the starting
     * visibility itself.
     */
    private final WheelRecyclerView.OnSelectionChangedListener wheelListener = (position, viaTouch) -> {
        if (!sunset) {
            return;
        }
        if (viaTouch) {
            if (position < 2) {
                minuteWheel.setVisibility(View.INVISIBLE);
                if (secondsOn) {
                    secondWheel.setVisibility(View.INVISIBLE);
                }
                if (periodWheel != null) {
                    periodWheel.setVisibility(View.INVISIBLE);
                }
            } else {
                minuteWheel.setVisibility(View.VISIBLE);
                if (secondsOn) {
                    secondWheel.setVisibility(View.VISIBLE);
                }
                if (periodWheel != null) {
                    periodWheel.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle;
        if (savedInstanceState == null) {
            bundle = getArguments();
        } else {
            bundle = savedInstanceState;

            // Missing keys default to true, unlike the false field defaults on a fresh instance.
            twentyFourHour = savedInstanceState.getBoolean("24Hour", true);
            secondsOn = savedInstanceState.getBoolean("secOn", true);
        }

        if (bundle != null) {
            tag = bundle.getString("tag");
            time = bundle.getParcelable("timerdate");
            sunset = bundle.getBoolean("sunset", false);
        }

        // Whichever bundle was chosen above is passed on to the superclass.
        return super.onCreateDialog(bundle);
    }

    @Override
    protected void styleView(View view, AppTheme theme) {
        super.styleView(view, theme);

        // `toolbar` is assigned in `createContentView`, so this call needs the content view built
        // first.
        toolbar.onThemeChanged(theme);

        ActionMenuItemView closeActionView = view.findViewById(R.id.action_close);
        ThemeViews.themeHeaderText(closeActionView, theme);
        ActionMenuItemView resetActionView = view.findViewById(R.id.action_reset);
        ThemeViews.themeHeaderText(resetActionView, theme);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        Context context = inflater.getContext();

        @LayoutRes int layoutId = twentyFourHour ? R.layout.dlg_time_select_24h : R.layout.dlg_time_select_12h;
        View contentView = inflater.inflate(layoutId, null);
        hourWheel = contentView.findViewById(R.id.wheel_hour);
        hourWheel.setOnSelectionChanged(wheelListener);

        minuteWheel = contentView.findViewById(R.id.wheel_minute);
        secondWheel = contentView.findViewById(R.id.wheel_sec);
        periodWheel = contentView.findViewById(R.id.wheel_period);

        // A null time becomes midnight. A "never" time gets hour 0 so that the wheels can show a
        // real value.
        if (time == null) {
            time = new Time();
            time.setHour(0);
            time.setMin(0);
            time.setSec(0);
        } else if (time.isNever()) {
            time.setHour(0);
        }

        // This mode value is passed to `TimePicker`: 2 for 24-hour, 3 for 12-hour, each raised by
        // 2 with sunset entries. The minute and second wheels below use 1 and 0.
        int items = twentyFourHour ? 2 : 3;
        if (sunset) {
            items += 2;
        }
        WheelAdapter<Integer> hourPicker = new TimePicker(context, items);

        hourWheel.setAdapter(hourPicker);

        boolean amSelection = true;
        // Converts a 24-hour value for the 12-hour wheel. For example, 0 becomes 12 AM, 12 stays
        // 12 PM, and 15 becomes 3 PM. Negative hours skip the conversion and are looked up as they
        // are.
        int hour = time.isNever() ? 0 : time.getHour();
        if (hour >= 0 && !twentyFourHour) {
            amSelection = hour < 12;
            if (hour == 0) {
                //12 AM
                hour = 12;
                amSelection = true;
            } else if (hour >= 12) {
                //PM
                if (hour > 12) {
                    hour -= 12;
                }
            }
        }

        int hourPosition = hourPicker.indexOfItemOrZero(hour);
        hourWheel.setSelection(hourPosition);

        WheelAdapter<Integer> minutePicker = new TimePicker(context, 1);
        minuteWheel.setAdapter(minutePicker);
        int minutePosition = minutePicker.indexOfItemOrZero(time.getMin());
        minuteWheel.setSelection(minutePosition);

        WheelAdapter<Integer> secPicker = new TimePicker(context, 0);
        secondWheel.setAdapter(secPicker);
        int secPosition = secPicker.indexOfItemOrZero(time.getSec());
        secondWheel.setSelection(secPosition);

        if (periodWheel != null) {
            WheelAdapter<Boolean> periodAdapter = new AmPmPicker();
            periodWheel.setAdapter(periodAdapter);
            // Position 0 is AM and 1 is PM, matching how `saveSelection` reads this wheel.
            periodWheel.setSelection(amSelection ? 0 : 1);
        }

        if (!secondsOn) {
            secondWheel.setVisibility(View.GONE);
            contentView.findViewById(R.id.separator_sec).setVisibility(View.GONE);
        }

        // Applies at start the same hiding that the wheel listener applies on touch, when the
        // stored time is a sunset or sunrise value.
        if (sunset && (time.isSunset() || time.isSunrise())) {
            minuteWheel.setVisibility(View.INVISIBLE);
            if (secondsOn) {
                secondWheel.setVisibility(View.INVISIBLE);
            }
            if (periodWheel != null) {
                periodWheel.setVisibility(View.INVISIBLE);
            }
        }

        toolbar = contentView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_time_picker);
        toolbar.inflateMenu(R.menu.time_dialog);

        ActionMenuItemView closeActionView = contentView.findViewById(R.id.action_close);
        // Saves and reports the selection before dismissing. `dismissAllowingStateLoss` avoids the
        // exception that `dismiss` throws after the state has been saved.
        closeActionView.setOnClickListener(
                v -> {
                    saveSelection();
                    dismissAllowingStateLoss();
                });

        ActionMenuItemView resetActionView = contentView.findViewById(R.id.action_reset);
        resetActionView.setOnClickListener(
                v -> {
                    notifyReset();
                    dismissAllowingStateLoss();
                });

        return contentView;
    }

    /**
     * Rebuilds a 24-hour time in the `time` field from the wheels. With a 12-hour wheel, 3 plus PM
     * gives 15, 12 plus PM stays 12, and 12 plus AM gives 0. A negative hour forces minutes and
     * seconds to 0 and skips the period.
     */
    private void saveSelection() {
        int position = hourWheel.getSelection();
        //noinspection ConstantConditions
        int hour = ((TimePicker) hourWheel.getAdapter()).getItem(position);
        time.setHour(hour);
        if (hour < 0) {
            time.setMin(0);
            time.setSec(0);
        } else {
            position = minuteWheel.getSelection();
            //noinspection ConstantConditions
            int minutes = ((TimePicker) minuteWheel.getAdapter()).getItem(position);
            time.setMin(minutes);

            position = secondWheel.getSelection();
            //noinspection ConstantConditions
            int seconds = ((TimePicker) secondWheel.getAdapter()).getItem(position);
            time.setSec(seconds);

            if (periodWheel != null) {
                position = periodWheel.getSelection();
                if (position == 1) {
                    //PM
                    if (hour != 12) {
                        time.setHour(hour + 12);
                    }
                } else {
                    //AM
                    if (hour == 12) {
                        time.setHour(0);
                    }
                }
            }
        }
        // Logs the wheel hour next to the stored hour so the 12-hour conversion can be checked.
        AppLogger.logDebug("HOUR={} SET={}", hour, time.getHour());

        // The activity and the parent fragment are checked separately, so both are notified when
        // both implement the listener.
        if (getActivity() instanceof TimeSelectListener) {
            ((TimeSelectListener) getActivity()).onTimeSelected(time, tag);
        }
        if (getParentFragment() instanceof TimeSelectListener) {
            ((TimeSelectListener) getParentFragment()).onTimeSelected(time, tag);
        }
    }

    /**
     * Each listener gets its own fresh `Time`, and the wheels are not read.
     */
    private void notifyReset() {
        if (getActivity() instanceof TimeSelectListener) {
            ((TimeSelectListener) getActivity()).onTimeSelected(new Time(), tag);
        }
        if (getParentFragment() instanceof TimeSelectListener) {
            ((TimeSelectListener) getParentFragment()).onTimeSelected(new Time(), tag);
        }
    }

    /**
     * Writes the same keys that `onCreateDialog` reads back, including the two flags that the
     * arguments lack.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("timerdate", time);
        outState.putString("tag", tag);
        outState.putBoolean("sunset", sunset);
        outState.putBoolean("24Hour", twentyFourHour);
        outState.putBoolean("secOn", secondsOn);
    }
}
