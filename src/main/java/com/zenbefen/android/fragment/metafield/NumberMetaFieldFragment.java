/*
 * Base for numeric meta field screens with an input box and optional plus and minus step buttons.
 * bindMetaField sets the bounds, digit count and padding, then records the starting value so that
 * typing or stepping sets modified only when the value differs from it. Subclasses decide how the
 * value is displayed through bindValue. getMetaField writes the current input back into the model.
 */
package com.zenbefen.android.fragment.metafield;

import android.util.TypedValue;
import android.view.View;

import com.zenbefen.android.DimenRes;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.model.device.metafields.AbstractNumberMetaField;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.util.OsUtil;
import com.zenbefen.android.widget.dashboard.views.numberinput.NumberInputEditText;
import com.zenbefen.android.widget.dashboard.views.step.StepButton;
import com.zenbefen.android.widget.pin.NumberEditText;

/**
 * Number meta field fragment.
 */
abstract class NumberMetaFieldFragment<T extends AbstractNumberMetaField> extends IconMetaFieldFragment<T> {

    private NumberInputEditText valueEdit;
    private StepButton plusButton;
    private StepButton minusButton;

    /**
     * The value captured at bind time. Float.MIN_VALUE is the smallest positive float and is only
     * an initial placeholder.
     */
    private float lastValue = Float.MIN_VALUE;

    /**
     * The result is clamped to the model's range. With value 9.5, step 1 and max 10, plus gives
     * min(10, 10.5) = 10; with value 0.5, step 1 and min 0, minus gives 0. Stepping back to the
     * starting value clears modified again.
     */
    private final View.OnClickListener stepClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (metaField == null) {
                return;
            }

            float value = valueEdit.getValue();

            final float newValue;
            if (view.getId() == ViewIds.button_plus) {
                newValue = Math.min(metaField.getMax(), value + metaField.getStep());
            } else {
                newValue = Math.max(metaField.getMin(), value - metaField.getStep());
            }

            metaField.setValue(newValue);
            bindValue(valueEdit, metaField);

            modified = Float.compare(lastValue, newValue) != 0;
        }
    };

    /**
     * Counts the integer digits of the larger absolute bound. For min -250 and max 99.9, max(250,
     * 99.9) = 250, so the result is 3; the cast drops any fraction.
     */
    private int getMaxDigits(T model) {
        return String.valueOf((int) Math.max(Math.abs(model.getMin()), Math.abs(model.getMax()))).length();
    }

    @Override
    protected void applyTheme(View root) {
        super.applyTheme(root);

        AppTheme appTheme = ThemesManager.getInstance().getCurrentAppTheme();
        int primaryColor = appTheme.getPrimaryColor();

        plusButton.setColorFilter(primaryColor);
        minusButton.setColorFilter(primaryColor);

        valueEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
    }

    @Override
    protected void bindViews(View root) {
        super.bindViews(root);

        valueEdit = root.findViewById(ViewIds.edit);
        // Makes the input enforce the min and max set in bindMetaField.
        valueEdit.setForcedMinMax(true);

        plusButton = root.findViewById(ViewIds.button_plus);
        plusButton.setOnClickListener(stepClickListener);

        minusButton = root.findViewById(ViewIds.button_minus);
        minusButton.setOnClickListener(stepClickListener);
    }

    /**
     * Subclasses format the model's value into the edit, for example as an integer or a decimal.
     */
    protected abstract void bindValue(NumberInputEditText valueEdit, T model);

    /**
     * The typed value replaces the model's value even if it was never changed.
     */
    @Override
    public T getMetaField() {
        if (metaField != null) {
            metaField.setValue(valueEdit.getValue());
        }
        return metaField;
    }

    @Override
    protected void bindMetaField(T model) {
        super.bindMetaField(model);

        valueEdit.setMinValue(model.getMin());
        valueEdit.setMaxValue(model.getMax());
        valueEdit.setDigitsBeforeZero(getMaxDigits(model));

        // A zero step hides both buttons and uses an 8dp inset instead of reserving room for the
        // buttons.
        if (Float.compare(model.getStep(), 0F) == 0) {
            plusButton.setVisibility(View.GONE);
            minusButton.setVisibility(View.GONE);

            int padding = OsUtil.dpToPxInt(8, getContext());
            valueEdit.setPaddingRelative(padding, 0, padding, 0);
        } else {
            plusButton.setVisibility(View.VISIBLE);
            minusButton.setVisibility(View.VISIBLE);

            int padding = getResources().getDimensionPixelSize(DimenRes.number_edit_button_size);
            valueEdit.setPaddingRelative(padding, 0, padding, 0);
        }

        // Captured before the listener is attached, so displaying the initial value cannot mark
        // the field modified.
        lastValue = model.getValue();
        bindValue(valueEdit, model);

        valueEdit.setOnValueChangedListener(new NumberEditText.OnValueChangedListener() {
            @Override
            public void onValueChanged(NumberEditText editText, float number) {
                modified = Float.compare(lastValue, number) != 0;
            }
        });
    }

}
