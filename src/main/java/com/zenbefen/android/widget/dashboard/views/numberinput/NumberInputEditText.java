package com.zenbefen.android.widget.dashboard.views.numberinput;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.inputmethod.EditorInfo;

import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.widget.interfaces.NumberInput;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.widgets.NumberInputStyle;
import com.zenbefen.android.util.PinFormatter;
import com.zenbefen.android.widget.pin.NumberEditText;

/**
 * Number field of the number input control and of the number meta fields. The text holds the bare
 * number; a suffix (a unit such as "°C") is drawn after it, so editing never touches it. The text
 * size follows the FontSize of the widget, taken from the theme's number input style.
 */
public class NumberInputEditText extends NumberEditText {

    private String suffix;
    private float minValue;
    private float maxValue;
    /**
     * True when the bound widget takes fractions its step or bounds need: a virtual pin with a
     * fractional step, min or max.
     */
    private boolean customFormat;

    private FontSize fontSize;
    /**
     * Set by onThemeChanged, which the parent already calls while it is constructed, so this field
     * has no initializer.
     */
    private NumberInputStyle numberInputStyle;

    public NumberInputEditText(Context context) {
        super(context);
    }

    public NumberInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Single line, committed with the Done action.
     */
    public void initInput() {
        setSingleLine();
        setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    /**
     * Sizes the digit filter and the hint to the current bounds: min -250 and max 100 allow three
     * digits before the point.
     */
    public void updateRange() {
        setDigitsBeforeZero(String.valueOf((int) Math.max(Math.abs(minValue), Math.abs(maxValue))).length());
        updateHint();
    }

    /**
     * Virtual pins take fractions, other pins whole numbers only (see updateFromWidget). A virtual
     * pin with a fractional step or bound is a custom format.
     */
    public void applyFormat(NumberInput numberInput) {
        updateFromWidget(numberInput);
        customFormat = isVirtualMode()
                && (!PinFormatter.isWholeNumber(numberInput.getStep())
                || !PinFormatter.isWholeNumber(numberInput.getMin())
                || !PinFormatter.isWholeNumber(numberInput.getMax()));
    }

    public boolean hasCustomFormat() {
        return customFormat;
    }

    /**
     * Shows the number with the suffix drawn after it; a null or empty suffix shows the number
     * alone.
     */
    public void setValueWithSuffix(float value, String suffix) {
        this.suffix = suffix;
        setValue(value);
        invalidate();
    }

    public FontSize getFontSize() {
        return fontSize;
    }

    public void setFontSize(FontSize fontSize) {
        this.fontSize = fontSize;
        applyFontSize();
    }

    @Override
    public void onThemeChanged(AppTheme appTheme) {
        super.onThemeChanged(appTheme);

        numberInputStyle = appTheme.widget.numberInput;
        applyFontSize();
    }

    /**
     * The typed text is committed first (clamped into the bounds, empty text becoming min), so the
     * editor action listener reads a value within bounds.
     */
    @Override
    public void onEditorAction(int actionCode) {
        applyEditedValue();
        super.onEditorAction(actionCode);
    }

    @Override
    public void setMinValue(float minValue) {
        this.minValue = minValue;
        super.setMinValue(minValue);
    }

    @Override
    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        super.setMaxValue(maxValue);
    }

    @Override
    public String getValueText() {
        return super.getValueText();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Layout layout = getLayout();
        if (TextUtils.isEmpty(suffix) || layout == null || length() == 0) {
            return;
        }

        float x = getCompoundPaddingLeft() + layout.getLineRight(0);
        float y = getExtendedPaddingTop() + layout.getLineBaseline(0);
        getPaint().setColor(getCurrentTextColor());
        canvas.drawText(" " + suffix, x, y, getPaint());
    }

    /**
     * SMALL, MEDIUM and LARGE take the style's sizes in sp; AUTO takes the large one. Nothing
     * changes until both a theme and a font size are known.
     */
    private void applyFontSize() {
        if (numberInputStyle == null || fontSize == null) {
            return;
        }

        int size;
        switch (fontSize) {
            case SMALL:
                size = numberInputStyle.getSmallTextSize();
                break;
            case MEDIUM:
                size = numberInputStyle.getMediumTextSize();
                break;
            default:
                size = numberInputStyle.getLargeTextSize();
                break;
        }
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }
}
