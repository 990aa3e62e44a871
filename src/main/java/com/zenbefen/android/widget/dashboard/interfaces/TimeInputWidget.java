/*
 * Shows a TimeInput model as one time or a start-stop range, with an optional line naming the
 * selected days. onBind formats each time and chooses the days text by matching common day sets.
 * It picks the value text size from theme sizes cached by applyWidgetStyle, depending on which
 * lines show. The text color is cached and set only when the model's color changes.
 */
package com.zenbefen.android.widget.dashboard.interfaces;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.core.widget.TextViewCompat;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.StringIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.additional.Time;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.TimeInput;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.widgets.TimeInputStyle;
import com.zenbefen.android.widget.dashboard.action.PinNameWidget;
import com.zenbefen.android.widget.themed.ThemedTextView;

import org.apache.commons.lang3.ArrayUtils;

public class TimeInputWidget extends PinNameWidget {

	/**
	 * Indexed by day - 1, so day 1 maps to Monday and 7 to Sunday; the weekend check in onBind
	 * relies on 6 and 7 being the last two entries.
	 */
	private static final int[] dayNameResIds = new int[] {
			StringIds.monday, StringIds.tuesday, StringIds.wednesday, StringIds.thusday,
			StringIds.friday, StringIds.saturday, StringIds.sunday
	};

	private ThemedTextView valueView;
	private ThemedTextView daysView;

	private int smallTextSize;
	private int mediumTextSize;
	private int largeTextSize;

	private int textColor = Color.TRANSPARENT;

	public TimeInputWidget() {
		super(LayoutIds.control_time_input, WidgetType.TIME_INPUT.getEmptyTitleResId());
	}

	private static String formatTime(Resources resources, TimeInput input, int value) {
		// -2 stands for sunset, -3 for sunrise
		if (value == -2) {
			return resources.getString(StringIds.sunset);
		} else if (value == -3) {
			return resources.getString(StringIds.sunrise);
		} else {
			// Any other value goes to Time with the model's time zone name and is printed with the
			// model's 24-hour and seconds settings.
			return Time.createTimeFromTZ(value, input.getTzName()).toString(input.is24HourFormat(),
					input.isSecondsAllowed()
			);
		}
	}

	@Override
	public void onBind(View view, Project project, Widget widget) {
		setTitle(widget.getLabel());
		updatePinName(project, widget);

		TimeInput input = (TimeInput) widget;
		Resources resources = daysView.getResources();

		String value;

		if (input.isStartStopAllowed()) {
			String startTime = formatTime(resources, input, input.getStartAt());
			String endTime = formatTime(resources, input, input.getStopAt());
			// Example: a start of "07:00" and a stop of "19:30" give "07:00 - 19:30"; either side
			// may also be the sunrise or sunset string.
			value = String.format("%s - %s", startTime, endTime);

			valueView.setText(value);
		} else {
			value = formatTime(resources, input, input.getStartAt());

			valueView.setText(value);
		}

		int[] days = input.getDays();
		int places = days.length;
		// Without a days line the value gets more room: medium size for a range, large for a
		// single time.
		if (!input.isDayOfWeekAllowed() || places == 0) {
			daysView.setVisibility(View.GONE);

			if (input.isStartStopAllowed()) {
				valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mediumTextSize);
			} else {
				valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, largeTextSize);
			}
		} else {
			// Matches count entries: 7 entries show the all-days text, 2 entries holding 6 and 7
			// show weekends, and 5 entries holding neither 6 nor 7, such as 1 to 5, show weekdays.
			if (places == 7) {
				daysView.setText(StringIds.time_all);
			} else if (places == 2 && ArrayUtils.contains(days, 6) && ArrayUtils.contains(days, 7)) {
				daysView.setText(StringIds.time_weekends);
			} else if (places == 5 && !ArrayUtils.contains(days, 6) && !ArrayUtils.contains(days, 7)) {
				daysView.setText(StringIds.time_weekdays);
			} else {

				// Any other set is listed by name in array order, e.g. [1, 3] gives the Monday and
				// Wednesday strings joined by ", ".
				StringBuilder builder = new StringBuilder();
				for (int day : days) {
					if (day < 1 || day > 7) {
						AppLogger.logError("TimeInputViewAdapter", "zero index in days", new IllegalArgumentException());
						// Returning here leaves the days text, visibility, value size and text
						// color as the previous bind left them.
						return;
					}
					if (builder.length() > 0) {
						builder.append(", ");
					}
					builder.append(resources.getString(dayNameResIds[day - 1]));
				}

				daysView.setText(builder);
			}

			daysView.setVisibility(View.VISIBLE);
			// With the days line showing, the value uses the small size.
			valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, smallTextSize);
		}

		int newTextColor = input.getColor();
		if (textColor != newTextColor) {
			textColor = newTextColor;
			valueView.setTextColor(textColor);
		}
	}

	@Override
	protected void applyWidgetStyle(Context context, View view, ThemesManager themesManager, AppTheme appTheme, Widget widget) {
		super.applyWidgetStyle(context, view, themesManager, appTheme, widget);

		TimeInputStyle timeInputStyle = appTheme.widget.timeInput;

		TextStyle textStyle = appTheme.getTextStyle(timeInputStyle.getTimeTextStyle());
		valueView.applyTextStyle(appTheme, textStyle);

		int minSize = 12;
		// Autosize lets the value shrink in 1 sp steps from the style's size down to 12 sp.
		TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(valueView, minSize, textStyle.getSize(), 1, TypedValue.COMPLEX_UNIT_SP);

		daysView.applyTextStyleByName(appTheme, timeInputStyle.getWeekTextStyle());

		// Read by onBind when it sizes the value view; they stay 0 until this runs.
		smallTextSize = appTheme.getSmallTextSize();
		mediumTextSize = appTheme.getMediumTextSize();
		largeTextSize = appTheme.getLargeTextSize();

		TimeInput timeInput = (TimeInput) widget;

		textColor = timeInput.getColor();
		valueView.setTextColor(textColor);
	}

	@Override
	protected void initViews(Context context, View widget, Project project, Widget settingsWidget) {
		super.initViews(context, widget, project, settingsWidget);

		// The color cache is reset for the new view, so the first bind compares the model color
		// against TRANSPARENT.
		textColor = Color.TRANSPARENT;

		valueView = widget.findViewById(ViewIds.value);
		// The value stays on one line, and autosize from applyWidgetStyle scales it within that
		// line.
		valueView.setSingleLine();

		daysView = widget.findViewById(ViewIds.days);
	}

	@Override
	protected void releaseViews(View widget) {
		super.releaseViews(widget);

		valueView = null;
		daysView = null;
	}
}
