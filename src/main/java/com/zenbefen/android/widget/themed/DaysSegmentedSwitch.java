/*
 * Row of seven square day buttons for picking one weekday or, in multi-day mode, several, with day
 * numbers paired to labels so that 1 goes with monday and 7 with sunday. The button order starts
 * on Sunday when the default locale's calendar does, and dayValuesByIndex maps each button
 * position to its day number. Clicks update selectedDays and pass that live array to the listener;
 * setSelected and setOneDaySelection change it from code. Theme changes are passed down to each
 * DaySelectorButton, which shows selection through state-based backgrounds and text colours.
 */
package com.zenbefen.android.widget.themed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.StateSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.zenbefen.android.DimenRes;
import com.zenbefen.android.StringIds;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.settings.ButtonStyle;
import com.zenbefen.android.util.OsUtil;
import com.zenbefen.android.widget.ThemeListener;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.JustifyContent;

import org.apache.commons.lang3.ArrayUtils;

import java.util.Arrays;
import java.util.Calendar;

public class DaysSegmentedSwitch extends FlexboxLayout implements ThemeListener {
    /**
     * Index i of the values array goes with index i of the labels array.
     */
    private static final int[] dayValuesMondayFirst = new int[] { 1, 2, 3, 4, 5, 6, 7 };
    private static final int[] dayLabelsMondayFirst = new int[] {
            StringIds.monday,
            StringIds.tuesday,
            StringIds.wednesday,
            StringIds.thusday,
            StringIds.friday,
            StringIds.saturday,
            StringIds.sunday
    };

    /**
     * The same seven numbers rotated so 7 comes first; each number stays tied to its day, only the
     * button order changes.
     */
    private static final int[] dayValuesSundayFirst = new int[] { 7, 1, 2, 3, 4, 5, 6 };
    private static final int[] dayLabelsSundayFirst = new int[] {
            StringIds.sunday,
            StringIds.monday,
            StringIds.tuesday,
            StringIds.wednesday,
            StringIds.thusday,
            StringIds.friday,
            StringIds.saturday
    };

    public static interface OnDaysSelectionChangedListener {
        void onDaysChanged(int[] selectedDays);
    }

    /**
     * Starts as a single 0, which matches no button; the multi-day path removes that 0 before
     * adding a day. The listener and getSelection receive this very array, and a single-day click
     * overwrites its first element in place, so a caller that keeps it sees it change.
     */
    private int [] selectedDays = new int[1];
    private String themeName;

    private boolean singleDayMode = true;
    private boolean sundayFirst = false;
    /**
     * Filled by init in display order; index i here matches key i in dayValuesByIndex.
     */
    private DaySelectorButton[] dayButtons = new DaySelectorButton[dayValuesMondayFirst.length];
    private SparseIntArray dayValuesByIndex = new SparseIntArray();
    private OnDaysSelectionChangedListener daysListener;

    private final OnClickListener dayClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (singleDayMode) {
                for (int i = 0; i < 7; i++) {
                    // Only the clicked button ends up selected; clicking the selected one again
                    // keeps it selected and still notifies the listener.
                    boolean select = dayButtons[i] == v;
                    dayButtons[i].setSelected(select);
                    if (select) {
                        int value = sundayFirst ? dayValuesSundayFirst[i] : dayValuesMondayFirst[i];
                        // selection may have been emptied in multi-day mode
                        if (selectedDays.length == 0) {
                            selectedDays = new int[1];
                        }
                        // Writes into the existing array, so {3} becomes {5} after a Friday click
                        // instead of a new array being made.
                        selectedDays[0] = value;
                    }
                }
                if (daysListener != null) {
                    daysListener.onDaysChanged(selectedDays);
                }
            } else {
                DaySelectorButton selectButton = (DaySelectorButton) v;
                final int index = selectButton.getIndex();
                // Buttons never given an index keep -1 and are ignored.
                if (index < 0) {
                    return;
                }
                int value = sundayFirst ? dayValuesSundayFirst[index] : dayValuesMondayFirst[index];
                // Example in multi-day mode: from {0}, clicking Wednesday gives {3}, then Monday
                // gives {1, 3}, then Monday again gives {3}; removing the last day leaves an empty
                // array.
                if (ArrayUtils.contains(selectedDays, value)) //remove day
                {
                    selectedDays = ArrayUtils.removeElement(selectedDays, value);
                    v.setSelected(false);
                } else { //select day and sort
                    // removeElement drops only the first 0, the initial placeholder; sorting keeps
                    // the array ascending, so element 0 is the lowest day, which
                    // setOneDaySelection keeps.
                    selectedDays = ArrayUtils.add(ArrayUtils.removeElement(selectedDays, 0), value);
                    Arrays.sort(selectedDays);
                    v.setSelected(true);
                }
                if (daysListener != null) {
                    daysListener.onDaysChanged(selectedDays);
                }
            }
        }
    };

    public DaysSegmentedSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DaysSegmentedSwitch(Context context) {
        super(context);
        init(context);
    }

    protected void init(Context context) {
        setFlexDirection(FlexDirection.ROW);
        setFlexWrap(FlexWrap.NOWRAP);

        setJustifyContent(JustifyContent.SPACE_AROUND);
        setAlignItems(AlignItems.CENTER);

        // Order follows the default locale's first day of week at construction; a later locale
        // change does not reorder the buttons.
        sundayFirst = Calendar.getInstance().getFirstDayOfWeek() == Calendar.SUNDAY;

        AppTheme appTheme = ThemesManager.getInstance().getCurrentAppTheme();

        // Used for both sides, so every button is square.
        int height = getResources().getDimensionPixelSize(DimenRes.segmented_button_height);

        for (int i = 0; i < 7; i++) {
            int dayValue = sundayFirst ? dayValuesSundayFirst[i] : dayValuesMondayFirst[i];
            dayValuesByIndex.put(i, dayValue);

            DaySelectorButton dayButton = new DaySelectorButton(context);
            // Buttons are styled here before the switch's own onThemeChanged below; when the theme
            // has not changed in between, that second pass finds the same name on each button and
            // leaves it alone.
            dayButton.onThemeChanged(appTheme);
            dayButton.setText(sundayFirst ? dayLabelsSundayFirst[i] : dayLabelsMondayFirst[i]);
            dayButton.setOnClickListener(dayClickListener);

            // The index lets the multi-day click path look up this button's day number.
            dayButton.setIndex(i);

            LayoutParams layoutParams = new LayoutParams(height, height);
            addView(dayButton, layoutParams);

            dayButtons[i] = dayButton;
        }

        onThemeChanged(ThemesManager.getInstance().getCurrentAppTheme());
    }

    @Override
    public void onThemeChanged(AppTheme appTheme) {
        // Same-name themes are skipped; a new name restyles all seven buttons.
        if (TextUtils.equals(themeName, appTheme.getName())) {
            return;
        }
        themeName = appTheme.getName();

        for (int i = 0; i < 7; i++) {
            dayButtons[i].onThemeChanged(appTheme);
        }
    }

    public int[] getSelection() {
        return selectedDays;
    }

    public void setOnDaysSelectionChangedListener(OnDaysSelectionChangedListener daysListener) {
        this.daysListener = daysListener;
    }

    public void setOneDaySelection(boolean daySingleMode) {
        // An unchanged mode returns early and keeps the selection as it is.
        if (singleDayMode == daySingleMode) {
            return;
        }

        singleDayMode = daySingleMode;

        if (singleDayMode) {
            // Switching to single-day mode keeps only element 0, the lowest day when the array
            // came from clicks; switching to multi-day mode keeps everything.
            if (selectedDays.length > 1) {
                setSelected(selectedDays[0]);
            }
        }
    }

    /**
     * Stores the given array itself, not a copy, and selects each button whose day number is in
     * it. Numbers outside 1 to 7 select nothing, an empty call clears every button, and no
     * listener is notified.
     */
    public void setSelected(int ... days) {
        selectedDays = days;

        for (int i = 0; i < 7; i++) {
            int existingDay = dayValuesByIndex.get(i);
            if (ArrayUtils.contains(days, existingDay)) {
                dayButtons[i].setSelected(true);
            } else {
                dayButtons[i].setSelected(false);
            }
        }
    }

    public String getThemeName() {
        return null;
    }

    /**
     * Day button whose look follows its selected state: a filled background and the selected text
     * colour when selected, a stroked background and the normal text colour otherwise.
     */
    static final class DaySelectorButton extends AppCompatButton implements ThemeListener {
        private String themeName;
        /**
         * -1 until setIndex; the switch's click handler ignores buttons still at -1.
         */
        private int index = -1;
        private float cornerRadius;
        private GradientDrawable normalBackground;
        private GradientDrawable selectedBackground;

        public DaySelectorButton(Context context) {
            super(context);
            setupBackground();
        }

        private void setupBackground() {
            setPaddingRelative(0, 0, 0, 0);
            StateListDrawable stateDrawable = new StateListDrawable();
            selectedBackground = new GradientDrawable();
            selectedBackground.setShape(GradientDrawable.RECTANGLE);
            normalBackground = new GradientDrawable();
            normalBackground.setShape(GradientDrawable.RECTANGLE);
            // Selected must be added before the wildcard, which matches every state and would
            // otherwise always win.
            stateDrawable.addState(new int[] {android.R.attr.state_selected}, selectedBackground);
            stateDrawable.addState(StateSet.WILD_CARD, normalBackground);

            setBackground(stateDrawable);
        }

        @Override
        public void onThemeChanged(AppTheme appTheme) {
            // Skips restyling for a theme name already applied; two null names also count as
            // equal.
            if (TextUtils.equals(themeName, appTheme.getName())) {
                return;
            }
            this.themeName = appTheme.getName();

            ButtonStyle.SelectableButtonStyleDetails button = appTheme.widgetSettings.button.selectableButton;

            TextStyle normalTextStyle = appTheme.getTextStyle(button.getNormalTextStyle());
            TextStyle selectedTextStyle = appTheme.getTextStyle(button.getSelectedTextStyle());

            // A stored colour of -1 means no unselected fill, leaving a transparent background
            // with only the stroke.
            int backgroundUnselectedColor = button.getUnselectedBackgroundColor() == -1 ? Color.TRANSPARENT
                    : appTheme.parseColor(button.getUnselectedBackgroundColor(), button.getUnselectedBackgroundAlpha());
            int strokeColor = appTheme.parseColor(button.getStrokeColor(), button.getStrokeAlpha());
            int strokeWidth = OsUtil.dpToPxInt(button.getStrokeWidth(), getContext());

            cornerRadius = OsUtil.dpToPx(button.getCornerRadius(), getContext());

            int backgroundColor = appTheme.parseColor(button.getBackgroundColor());

            // The selected background gets fill and radius but no stroke.
            selectedBackground.setShape(GradientDrawable.RECTANGLE);
            selectedBackground.setColor(backgroundColor);
            selectedBackground.setCornerRadius(cornerRadius);

            normalBackground.setShape(GradientDrawable.RECTANGLE);
            normalBackground.setStroke(strokeWidth, strokeColor);
            normalBackground.setColor(backgroundUnselectedColor);
            normalBackground.setCornerRadius(cornerRadius);

            ThemedTextView.applyStyle(this, appTheme, normalTextStyle);

            int selectedTextColor = appTheme.parseColor(selectedTextStyle);
            int normalTextColor = appTheme.parseColor(normalTextStyle);

            // A state list so the text switches between the selected and normal style colours
            // together with the background.
            setTextColor(new ColorStateList(new int[][] {
                    new int[] {android.R.attr.state_selected},
                    StateSet.WILD_CARD},
                    new int[] {selectedTextColor, normalTextColor}));
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }
}
