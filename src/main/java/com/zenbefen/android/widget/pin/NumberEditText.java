/*
 * Numeric text field that holds a float value, switches between a whole-number physical mode and a
 * decimal virtual mode, and reports committed values to an OnValueChangedListener. Typing passes
 * through DigitsFilter, which rejects text that does not fit a pattern built from digit limits
 * before and after the point. A value is committed on Enter, on focus loss through
 * updateCursorVisibility, or, when the device reports a hardware keyboard, 700 ms after the last
 * edit through the text watcher and handler. applyEditedValue compares the parsed text with
 * lastValue, clamps it to minValue..maxValue when bounds are forced, and notifies. Writes made by
 * code detach the watcher so they schedule no commit, and setValueText refreshes lastValue so a
 * later commit of the same text stays silent.
 */
package com.zenbefen.android.widget.pin;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.widget.OnePinWidget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.settings.InputField;
import com.zenbefen.android.StyleableAttrs;
import com.zenbefen.android.util.PinFormatter;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.widget.KeyboardAwareEditText;
import com.zenbefen.android.widget.ThemeListener;
import com.zenbefen.android.widget.themed.drawable.EditTextBackgroundDrawable;

import org.apache.commons.lang3.ArrayUtils;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The current app theme is applied at construction, and again on each onThemeChanged call whose
 * theme name differs from the last one applied.
 */
public class NumberEditText extends KeyboardAwareEditText implements ThemeListener {

    /**
     * Created lazily by getEditFinished and then reused, so postDelayed and removeCallbacks always
     * refer to the same Runnable instance.
     */
    private Runnable editFinishedTask;
    /**
     * Debounces commits: each change first cancels the pending task and afterwards posts a new
     * one, so applyEditedValue runs only once the text has been idle for 700 ms. Both halves do
     * nothing unless delayedEditFinish is set.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (delayedEditFinish && editFinishedTask != null) {
                handler.removeCallbacks(editFinishedTask);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //ignore
        }

        @Override
        public void afterTextChanged(Editable s) {
            scheduleEditFinish(s);
        }
    };

    private DigitsFilter digitsFilter;
    /**
     * Read from the layout attribute; decides whether the input type in either mode carries the
     * signed flag.
     */
    private boolean signed = true;

    /**
     * Used in physical mode and, in setValue(float), for whole numbers; currentFormat points to it
     * in physical mode and to a fresh two-decimal format in virtual mode.
     */
    private DecimalFormat defaultFormat = PinFormatter.createWholeFormat();
    private DecimalFormat currentFormat;

    /**
     * Type 1 makes unparsable text read as maxValue and shifts fractions up by half before
     * formatting; any other type uses minValue and shifts down by half.
     */
    private int type = 0;
    private EditTextBackgroundDrawable backgroundDrawable;

    private boolean virtualMode = false;
    private boolean locked = false;
    private boolean delayedEditFinish;
    protected Handler handler;
    private float minValue = 0;
    private float maxValue = 255;

    /**
     * Value last written or reported; applyEditedValue skips notifying when the parsed text equals
     * it. Starts at Float.MIN_VALUE, the smallest positive float, not at 0.
     */
    private float lastValue = Float.MIN_VALUE;
    /**
     * When true, commits and bound changes clamp the text into minValue..maxValue; when false the
     * bounds only act as parse defaults and, for minValue, as the hint.
     */
    private boolean forcedMinMax = false;

    private String themeName;
    private OnValueChangedListener valueChangedListener;

    public NumberEditText(Context context) {
        super(context);
        init();
    }

    public NumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        // type and signed are read before init because init calls setPhysicalMode, which needs
        // signed to pick the input type. The one-argument constructor keeps type 0 and signed
        // true.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, StyleableAttrs.NumberEditText, 0, 0);
        try {
            type = ta.getInteger(StyleableAttrs.NumberEditText_type, 0);
            signed = ta.getBoolean(StyleableAttrs.NumberEditText_signed, true);
        } finally {
            ta.recycle();
        }

        init();
    }

    /**
     * Compares the parsed value with its nearest integer: 3.0 gives false, 3.25 gives true.
     */
    private boolean hasFraction() {
        float value = getValue();
        if (Float.compare(Math.round(value), value) != 0) {
            return true;
        }
        return false;
    }

    /**
     * In physical mode, replaces a fractional value with currentFormat applied to the value
     * shifted half a unit. For example 3.25 with type 0 is formatted from 2.75, and with type 1
     * from 3.75. Whole values and virtual mode leave the text alone.
     */
    private void roundValue() {
        if (!virtualMode) {
            if (hasFraction()) {
                float value = getValue();
                String roundValue;
                if (type == 1) {
                    roundValue = currentFormat.format(value + 0.5f);
                } else {
                    roundValue = currentFormat.format(value - 0.5f);
                }

                // The watcher is detached so this rewrite posts no delayed commit; the listener is
                // notified directly instead.
                removeTextChangedListener(textWatcher);
                setValueText(roundValue);
                addTextChangedListener(textWatcher);
                if (valueChangedListener != null) {
                    valueChangedListener.onValueChanged(this, getValue());
                }
                if (isFocused() && !TextUtils.isEmpty(roundValue)) {
                    setSelection(roundValue.length());
                }
            }
        }
    }

    /**
     * Each call builds a new two-decimal format narrowed to the filter's current fraction limit,
     * so setDigitsAfterZero in virtual mode changes only this instance.
     */
    private void enableVirtualMode() {
        virtualMode = true;
        currentFormat = PinFormatter.createTwoDecimalFormat();
        int digitsAfterZero = digitsFilter.getDigitsAfterZero();
        currentFormat.setMaximumFractionDigits(digitsAfterZero);

        if (signed) {
            setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else {
            setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
    }

    /**
     * Reverts to the shared whole-number format and removes the decimal flag from the input type.
     */
    private void disableVirtualMode() {
        virtualMode = false;
        currentFormat = defaultFormat;

        if (signed) {
            setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        } else {
            setInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }

    /**
     * Losing focus commits the typed text through applyEditedValue.
     */
    @Override
    protected void updateCursorVisibility(boolean focused) {
        super.updateCursorVisibility(focused);

        if (!focused) {
            applyEditedValue();
        }
    }

    @Override
    public void onThemeChanged(AppTheme appTheme) {
        if (TextUtils.equals(themeName, appTheme.getName())) {
            return;
        }

        themeName = appTheme.getName();

        //themable
        int paddingStart = getPaddingStart();
        int paddingEnd = getPaddingEnd();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        InputField inputField = appTheme.widgetSettings.inputRangeField;
        backgroundDrawable.applyTheme(getContext(), appTheme, inputField);

        setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom);

        this.setIncludeFontPadding(false);

        TextStyle textStyle = appTheme.getTextStyle(inputField.getTextStyle());
        int textColor = appTheme.parseColor(textStyle);
        // Hint text uses the same color as the text, with the theme's hint alpha.
        int hintTextColor = appTheme.parseColor(textStyle.getColor(), inputField.getHintAlpha());
        int textSize = textStyle.getSize();
        Typeface typeface = ThemesManager.getInstance().loadTypeface(getContext(), textStyle.getFont(appTheme));
        // Subpixel rendering is enabled only when a custom typeface loads; otherwise the current
        // typeface and paint flags stay.
        if (typeface != null) {
            this.setTypeface(typeface);
            this.setPaintFlags(this.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }

        setTextColor(textColor);
        setHintTextColor(hintTextColor);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    public Runnable getEditFinished() {
        if (editFinishedTask == null) {
            editFinishedTask = new Runnable() {
                @Override
                public void run() {
                    applyEditedValue();
                }
            };
        }

        return editFinishedTask;
    }

    public OnValueChangedListener getOnValueChangedListener() {
        return valueChangedListener;
    }

    public String getThemeName() {
        return themeName;
    }

    /**
     * maxValue for type 1, otherwise minValue, is passed to NumberParser.parseFloatOrDefault as
     * the default.
     */
    public float getValue() {
        return NumberParser.parseFloatOrDefault(getValueText(),
                type == 1 ? maxValue : minValue);
    }

    public String getValueAsString() {
        return getValueText();
    }

    protected String getValueText() {
        return getText().toString();
    }

    /**
     * Posts the shared commit task only when a hardware keyboard was detected in init.
     */
    public void scheduleEditFinish(Editable s) {
        if (delayedEditFinish) {
            handler.postDelayed(getEditFinished(), 700);
        }
    }

    /**
     * Overridable factory, called once from init.
     */
    protected DigitsFilter createDigitsFilter(int digitsBeforeZero, int digitsAfterZero) {
        return new DigitsFilter(digitsBeforeZero, digitsAfterZero);
    }

    /**
     * With applyValue true, a fractional value is rounded into whole-number text and reported.
     */
    public void setPhysicalMode(boolean applyValue) {
        disableVirtualMode();

        if (applyValue) {
            roundValue();
        }
    }

    /**
     * roundValue returns at once here, because enableVirtualMode has already set virtualMode.
     */
    public void setVirtualMode(boolean applyValue) {
        enableVirtualMode();
        if (applyValue) {
            roundValue();
        }
    }

    /**
     * Order matters: handler and delayedEditFinish must exist before the watcher is attached,
     * setPhysicalMode sets currentFormat before anything is formatted, and backgroundDrawable must
     * exist before onThemeChanged themes it.
     */
    protected void init() {
        Configuration configuration = getResources().getConfiguration();
        // Delayed commits are enabled only when the configuration reports a keyboard type other
        // than none or undefined.
        delayedEditFinish = (configuration.keyboard != Configuration.KEYBOARD_NOKEYS)
                && (configuration.keyboard != Configuration.KEYBOARD_UNDEFINED);
        handler = new Handler();
        setGravity(Gravity.CENTER);

        backgroundDrawable = new EditTextBackgroundDrawable();

        setBackground(backgroundDrawable);

        // Starts at 4 integer and 2 fraction digits; the filter is appended after any filters
        // already on the view.
        digitsFilter = createDigitsFilter(4, 2);
        InputFilter[] inputFilters = ArrayUtils.add(getFilters(), digitsFilter);
        setFilters(inputFilters);

        setPhysicalMode(false);

        addTextChangedListener(textWatcher);

        // Enter or numpad Enter commits and hides the soft keyboard, consuming the event; every
        // other key returns false and keeps default handling.
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                    //save settings here
                    applyEditedValue();

                    //hide soft keyboard
                    InputMethodManager inputManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputManager != null) {
                        inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    return true;
                }

                return false;
            }
        });

        onThemeChanged(ThemesManager.getInstance().getCurrentAppTheme());
    }

    /**
     * Sets the mode from the split pin without rounding the text and clears the lock set by
     * lockVirtualMode; an empty pin selects physical mode.
     */
    public void updateFromSplitPin(SplitPin pin) {
        if (SplitPin.isNotEmpty(pin)) {
            if (pin.getPinType() == PinType.VIRTUAL) {
                enableVirtualMode();
            } else {
                disableVirtualMode();
            }
        } else {
            disableVirtualMode();
        }
        locked = false;
    }

    /**
     * Forces virtual mode and makes updateFromPin and updateFromWidget return early until
     * updateFromSplitPin clears the lock.
     */
    public void lockVirtualMode() {
        enableVirtualMode();
        locked = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a pending delayed commit so it cannot run after the view is detached.
        if (editFinishedTask != null) {
            handler.removeCallbacks(editFinishedTask);
        }
    }

    public boolean isVirtualMode() {
        return virtualMode;
    }

    /**
     * Empty text is replaced by minValue when bounds are forced, or by 0 otherwise, and is always
     * reported. Non-empty text is reported only when it differs from lastValue, and with forced
     * bounds is clamped first: with bounds 0..255, typed 300 becomes the text 255 and the listener
     * receives 255.
     */
    public void applyEditedValue() {
        if (TextUtils.isEmpty(getValueText())) {
            float value = forcedMinMax ? minValue : 0;
            removeTextChangedListener(textWatcher);
            String displayedValue = currentFormat.format(value);
            setValueText(displayedValue);
            setSelection(displayedValue.length());
            addTextChangedListener(textWatcher);
            lastValue = value;
            if (valueChangedListener != null) {
                valueChangedListener.onValueChanged(this, value);
            }
        } else {
            float value = getValue();
            // Unchanged since the last write or commit, so nothing is rewritten or reported.
            if (Float.compare(lastValue, value) == 0) {
                return;
            }
            if (forcedMinMax) {
                if (Float.compare(value, minValue) < 0) {
                    value = minValue;
                    removeTextChangedListener(textWatcher);
                    String newText = currentFormat.format(value);
                    setValueText(newText);
                    setSelection(newText.length());
                    addTextChangedListener(textWatcher);
                } else if (Float.compare(value, maxValue) > 0) {
                    value = maxValue;
                    removeTextChangedListener(textWatcher);
                    String newText = currentFormat.format(value);
                    setValueText(newText);
                    setSelection(newText.length());
                    addTextChangedListener(textWatcher);
                }
            }
            lastValue = value;
            if (valueChangedListener != null) {
                valueChangedListener.onValueChanged(this, value);
            }
        }
    }

    /**
     * The hint shows minValue in the current mode's format.
     */
    public void updateHint() {
        setHint(currentFormat.format(minValue));
    }

    /**
     * -1 stands for 5 fraction digits. The format is changed only in virtual mode, where
     * currentFormat is its own instance; in physical mode it is the shared defaultFormat.
     */
    public void setDigitsAfterZero(int digitsAfterZero) {
        if (digitsAfterZero == -1) {
            digitsFilter.setDigitsAfterZero(5);
            if (virtualMode) {
                currentFormat.setMaximumFractionDigits(5);
            }
        } else {
            digitsFilter.setDigitsAfterZero(digitsAfterZero);
            if (virtualMode) {
                currentFormat.setMaximumFractionDigits(digitsAfterZero);
            }
        }
    }

    public void setDigitsBeforeZero(int digitsBeforeZero) {
        digitsFilter.setDigitsBeforeZero(digitsBeforeZero);
    }

    /**
     * Enabling clamps the current text at once but sends no notification; disabling leaves the
     * text as it is.
     */
    public void setForcedMinMax(boolean forcedMinMax) {
        this.forcedMinMax = forcedMinMax;

        float value = getValue();
        if (forcedMinMax) {
            if (Float.compare(value, minValue) < 0) {
                value = minValue;
                removeTextChangedListener(textWatcher);
                String newText = currentFormat.format(value);
                setValueText(newText);
                setSelection(newText.length());
                addTextChangedListener(textWatcher);
            } else if (Float.compare(value, maxValue) > 0) {
                value = maxValue;
                removeTextChangedListener(textWatcher);
                String newText = currentFormat.format(value);
                setValueText(newText);
                setSelection(newText.length());
                addTextChangedListener(textWatcher);
            }
        }
    }

    /**
     * With forced bounds, clamps the text down to the new maximum without notifying the listener.
     */
    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;

        if (forcedMinMax) {
            float value = getValue();
            if (Float.compare(value, maxValue) > 0) {
                value = maxValue;
                removeTextChangedListener(textWatcher);
                String newText = currentFormat.format(value);
                setValueText(newText);
                setSelection(newText.length());
                addTextChangedListener(textWatcher);
            }
        }
    }

    /**
     * With forced bounds, clamps the text up to the new minimum without notifying the listener.
     */
    public void setMinValue(float minValue) {
        this.minValue = minValue;

        if (forcedMinMax) {
            float value = getValue();
            if (Float.compare(value, minValue) < 0) {
                value = minValue;
                removeTextChangedListener(textWatcher);
                String newText = currentFormat.format(value);
                setValueText(newText);
                setSelection(newText.length());
                addTextChangedListener(textWatcher);
            }
        }
    }

    public void setOnValueChangedListener(OnValueChangedListener valueChangedListener) {
        this.valueChangedListener = valueChangedListener;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Whole numbers such as 3.0 are formatted by defaultFormat, fractional ones such as 2.75 by
     * currentFormat.
     */
    public void setValue(float number) {
        String text;
        if (Float.compare(Math.round(number), number) == 0) {
            text = defaultFormat.format(number);
        } else {
            text = currentFormat.format(number);
        }

        setValue(text);
        lastValue = getValue();
    }

    /**
     * Writes the text without scheduling a delayed commit and records it as lastValue, so an
     * immediate applyEditedValue on it does not notify.
     */
    public void setValue(String text) {
        removeTextChangedListener(textWatcher);
        setValueText(text);
        addTextChangedListener(textWatcher);
        if (!TextUtils.isEmpty(text)) {
            setSelection(text.length());
        }

        lastValue = getValue();
    }

    /**
     * Does not detach the watcher itself; every caller in this class detaches it first.
     */
    public void setValueText(CharSequence toCheck) {
        setText(toCheck);
        lastValue = getValue();
    }

    /**
     * Switches mode only when the pin's type differs from the current mode; an empty pin counts as
     * physical, and switching to physical rounds the text. Ignored while locked.
     */
    public void updateFromPin(Pin pin) {
        if (locked) {
            return;
        }

        if (Pin.isNotEmptyPin(pin)) {
            if (pin.getType() == PinType.VIRTUAL) {
                if (!virtualMode) {
                    setVirtualMode(true);
                }
            } else {
                if (virtualMode) {
                    setPhysicalMode(true);
                }
            }
        } else {
            if (virtualMode) {
                setPhysicalMode(true);
            }
        }
    }

    /**
     * Same rules as updateFromPin, with the pin state read from the widget.
     */
    public void updateFromWidget(OnePinWidget baseWidget) {
        if (locked) {
            return;
        }

        if (baseWidget.isPinNotEmpty()) {
            if (baseWidget.getPinType() == PinType.VIRTUAL) {
                if (!virtualMode) {
                    setVirtualMode(true);
                }
            } else {
                if (virtualMode) {
                    setPhysicalMode(true);
                }
            }
        } else {
            if (virtualMode) {
                setPhysicalMode(true);
            }
        }
    }

    public interface OnValueChangedListener {
        void onValueChanged(NumberEditText editText, float newValue);
    }

    /**
     * Accepts an edit only if the text it would produce matches the pattern; each digit-limit
     * setter recompiles the pattern.
     */
    public static class DigitsFilter implements InputFilter {

        protected Pattern pattern;
        private int digitsBeforeZero;
        private int digitsAfterZero;

        protected DigitsFilter(int digitsBeforeZero, int digitsAfterZero) {
            this.digitsBeforeZero = digitsBeforeZero;
            this.digitsAfterZero = digitsAfterZero;
            compilePattern();
        }

        protected int getDigitsAfterZero() {
            return digitsAfterZero;
        }

        void compilePattern() {
            // Matches either an optional minus, up to digitsBeforeZero digits and an optional
            // point with up to digitsAfterZero digits, or a lone point or nothing. With 4 and 2,
            // 1234.56 and -12 match; 12345 and 1.234 do not.
            pattern = Pattern.compile("-?[0-9]{0," + digitsBeforeZero + "}+((\\.[0-9]{0," + digitsAfterZero + "})?)|(\\.)?");
        }

        protected void setDigitsAfterZero(int digitsAfterZero) {
            this.digitsAfterZero = digitsAfterZero;
            compilePattern();
        }

        protected void setDigitsBeforeZero(int digitsBeforeZero) {
            this.digitsBeforeZero = digitsBeforeZero;
            compilePattern();
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String sourceText = source.subSequence(start, end).toString();

            // Edits into an empty field are accepted without checking the pattern.
            if (dest.length() == 0) {
                return null;
            }

            // The text as it would be after the edit: kept prefix, inserted characters, kept
            // suffix.
            String result = dest.subSequence(0, dstart).toString()
                    + sourceText + dest.subSequence(dend, dest.length()).toString();

            Matcher matcher = pattern.matcher(result);
            if (matcher.matches()) {
                return null;
            } else {
                // A rejected deletion, where source is empty, returns the removed slice of dest so
                // the text stays as it was; a rejected insertion returns an empty string so
                // nothing is added.
                if (TextUtils.isEmpty(source)) {
                    return dest.subSequence(dstart, dend);
                }
            }

            return "";
        }
    }
}
