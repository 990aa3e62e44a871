/*
 * Binds a numeric input widget's model to an edit field with minus and plus step buttons, and
 * writes each change back to the model and, when a pin is set, to the server as a write action.
 * initViews finds the views and attaches one NumberInputListener to the field's editor-action and
 * value-change hooks and to both buttons. onBind then loads range, format, value, color and font
 * size, and ties that listener to the widget and project id; setEventListener passes the event
 * listener down to it. initViews must run first, since every later method reads the stored views,
 * and releaseViews detaches the listener and drops them.
 */
package com.zenbefen.android.widget.dashboard.interfaces;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.RangedOnePinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.NumberInput;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.widget.dashboard.action.BaseWidget;
import com.zenbefen.android.widget.dashboard.action.WidgetEventListener;
import com.zenbefen.android.widget.dashboard.views.numberinput.NumberInputEditText;
import com.zenbefen.android.widget.dashboard.views.step.StepButton;
import com.zenbefen.android.widget.pin.NumberEditText;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberInputControl extends BaseWidget {

    /**
     * The field's value-change listener is also the way later methods reach the shared
     * NumberInputListener, through getOnValueChangedListener.
     */
    private NumberInputEditText editText;

    private StepButton minusButton;
    private StepButton plusButton;

    public NumberInputControl() {
        super(LayoutIds.control_number_input);
    }

    @Override
    public void onBind(View rootView, Project project, Widget widget) {
        updateTitle(rootView, widget);

        NumberInput numberInput = (NumberInput) widget;

        // Min and max are applied on every bind, not only in initViews, so a reused view takes the
        // range of the widget now bound; updateRange follows both setters.
        editText.setMinValue(numberInput.getMin());
        editText.setMaxValue(numberInput.getMax());
        editText.updateRange();
        editText.applyFormat(numberInput);

        if (editText.hasCustomFormat()) {
            editText.setDigitsAfterZero(-1);
        }

        // An empty stored value shows min; otherwise the text is parsed with min passed as the
        // default. This happens before the listener is bound below, so the listener's lastValue
        // captures the text just shown.
        if (TextUtils.isEmpty(numberInput.getValue())) {
            editText.setValueWithSuffix(numberInput.getMin(), numberInput.getSuffix());
        } else {
            editText.setValueWithSuffix(NumberParser.parseFloatOrDefault(numberInput.getValue(), (numberInput.getMin())), numberInput.getSuffix());
        }
        ((NumberInputListener) editText.getOnValueChangedListener()).bindWidget(project.getId(), numberInput);

        // One model color tints both buttons with SRC_ATOP, so the drawable shapes keep their
        // alpha and take the widget color.
        int color = numberInput.getColor();
        plusButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        minusButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        FontSize fontSize = numberInput.getFontSize();
        // The font size is only pushed when it differs from the field's current size;
        // applyWidgetStyle sets it unconditionally after a theme change.
        if (fontSize != editText.getFontSize()) {
            editText.setFontSize(fontSize);
        }
    }

    @Override
    protected void applyWidgetStyle(@NonNull Context context, @NonNull View rootView, @NonNull ThemesManager themesManager, @NonNull AppTheme theme, @NonNull Widget widget) {
        // The theme is applied first, then the widget's font size, so the widget's size takes
        // effect after the theme's.
        editText.onThemeChanged(theme);

        NumberInput numberInput = (NumberInput) widget;
        editText.setFontSize(numberInput.getFontSize());
    }

    @Override
    protected void initViews(Context context, View rootView, Project project, Widget widget) {
        this.editText = (NumberInputEditText) rootView.findViewById(ViewIds.input);
        this.plusButton = rootView.findViewById(ViewIds.button_plus);
        this.minusButton = rootView.findViewById(ViewIds.button_minus);

        // A single instance serves four hooks, so value changes, editor actions and button taps
        // all share its lastValue, widget and project id.
        NumberInputListener numberInputListener = new NumberInputListener(editText);
        editText.setOnEditorActionListener(numberInputListener);
        editText.setOnValueChangedListener(numberInputListener);
        plusButton.setOnClickListener(numberInputListener);
        minusButton.setOnClickListener(numberInputListener);

        // The NumberInput is used through its RangedOnePinWidget type to read the range before any
        // bind happens.
        RangedOnePinWidget range = (NumberInput) widget;
        editText.setMinValue(range.getMin());
        editText.setMaxValue(range.getMax());
        editText.setForcedMinMax(true);

        // initInput runs last, after min, max and forced min/max are in place.
        editText.initInput();
    }

    @Override
    protected void releaseViews(View rootView) {
        // The listener's widget is cleared first, so any callback arriving later, including a tap
        // on a button whose click listener is still set, returns without touching the model.
        NumberEditText.OnValueChangedListener listener = editText.getOnValueChangedListener();
        if (listener instanceof NumberInputListener) {
            ((NumberInputListener) listener).clearWidget();
        }
        editText.setOnValueChangedListener(null);
        editText.setOnEditorActionListener(null);
        editText = null;
        plusButton = null;
        minusButton = null;
    }

    @Override
    public void setEventListener(View rootView, WidgetEventListener listener) {
        super.setEventListener(rootView, listener);
        // The event listener reaches the shared NumberInputListener only if initViews installed it
        // as the value-change listener.
        NumberEditText.OnValueChangedListener changedListener = editText.getOnValueChangedListener();
        if (changedListener instanceof NumberInputListener) {
            ((NumberInputListener) changedListener).setActionListener(listener);
        }
    }

    /**
     * Turns field edits, editor actions and step-button taps into model updates and server writes;
     * it holds no widget until bindWidget and none again after clearWidget.
     */
    private static class NumberInputListener implements NumberEditText.OnValueChangedListener, View.OnClickListener, TextView.OnEditorActionListener {

        private NumberInput widget;
        private NumberInputEditText editText;
        private WidgetEventListener actionListener;

        /**
         * Text last written to the model, used to skip repeats; bindWidget seeds it from the
         * field.
         */
        private String lastValue;
        private int projectId;

        NumberInputListener(NumberInputEditText editText) {
            this.editText = editText;
        }

        /**
         * Exits when unbound or when the text equals lastValue, so a field showing "5" that
         * reports "5" again updates and writes nothing.
         */
        @Override
        public void onValueChanged(NumberEditText editText, float value) {
            if (widget == null) {
                return;
            }
            String valueString = editText.getValueAsString();
            if (TextUtils.equals(valueString, lastValue)) {
                return;
            }
            lastValue = valueString;
            widget.setValue(valueString);
            // The model is updated regardless; the write goes out only when the pin is set and an
            // event listener has been provided.
            if (widget.isPinNotEmpty() && actionListener != null) {
                actionListener.onServerAction(WriteValueAction.obtain(widget, projectId));
            }
        }

        public void clearWidget() {
            widget = null;
        }

        public void setActionListener(WidgetEventListener listener) {
            this.actionListener = listener;
        }

        public void bindWidget(int projectId, NumberInput numberInput) {
            this.projectId = projectId;
            this.widget = numberInput;
            // Seeding lastValue from the field makes the first change callback for the
            // already-shown value a no-op.
            this.lastValue = editText != null ? editText.getValueAsString() : null;
        }

        @Override
        public void onClick(View v) {
            // With no widget bound, range is null and the tap does nothing.
            RangedOnePinWidget range = (RangedOnePinWidget) widget;
            if (range != null && editText != null) {
                float min = range.getMin();
                float max = widget.getMax();
                float step = widget.getStep();

                //BigDecimal arithmetic is used if step, min or max is fractional
                boolean preciseCalculation = Float.compare(step, ((int) step)) != 0 ||
                        Float.compare(min, ((int) min)) != 0 ||
                        Float.compare(max, ((int) max)) != 0;

                // Integer settings use plain float math on the field value. With min 0, max 10,
                // step 1 and value 10, plus gives 11; with loop on that exceeds max and wraps to
                // 0, with loop off it is clamped to 10.
                if (!preciseCalculation) {
                    float value = editText.getValue();
                    if (v.getId() == ViewIds.button_plus) {
                        value += widget.getStep();
                        if (widget.isLoopOn()) {
                            if (Float.compare(value, widget.getMax()) > 0) {
                                value = widget.getMin();
                            }
                        } else {
                            value = Math.min(widget.getMax(), value);
                        }
                    } else {
                        // Minus mirrors plus: below min wraps to max when looping, otherwise is
                        // clamped up to min.
                        value -= widget.getStep();
                        if (widget.isLoopOn()) {
                            if (Float.compare(value, widget.getMin()) < 0) {
                                value = widget.getMax();
                            }
                        } else {
                            value = Math.max(widget.getMin(), value);
                        }
                    }
                    // lastValue and the model take the field's text after setValue, so what is
                    // stored matches what the field displays.
                    editText.setValue(value);
                    lastValue = editText.getValueAsString();
                    widget.setValue(lastValue);
                } else {
                    // For fractional settings, the field text is used at scale 5 so repeated steps
                    // do not drift. For example, 0.3 + 0.1 gives 0.4, not 0.40000001. Empty or
                    // unparsable text starts from min.
                    String textVal = editText.getValueText();
                    BigDecimal big;
                    if (TextUtils.isEmpty(textVal)) {
                        big = new BigDecimal(min).setScale(5, RoundingMode.HALF_EVEN);
                    } else {
                        try {
                            big = new BigDecimal(textVal).setScale(5, RoundingMode.HALF_EVEN);
                        } catch (NumberFormatException e) {
                            big = new BigDecimal(min).setScale(5, RoundingMode.HALF_EVEN);
                        }
                    }

                    // new BigDecimal(float) keeps the float's exact binary value, so a step of 0.1
                    // becomes 0.100000001490116… and rounds to 0.10000 at scale 5.
                    BigDecimal stepBig = new BigDecimal(step).setScale(5, RoundingMode.HALF_EVEN);
                    if (v.getId() == ViewIds.button_plus) {
                        big = big.add(stepBig);
                        if (widget.isLoopOn()) {
                            // The loop test compares as floats; going past max restarts at exactly
                            // min at scale 5.
                            if (Float.compare(big.floatValue(), max) > 0) {
                                big = new BigDecimal(min).setScale(5, RoundingMode.HALF_EVEN);
                            }
                        } else {
                            big = big.min(new BigDecimal(max).setScale(5, RoundingMode.HALF_EVEN));
                        }
                    } else {
                        big = big.add(stepBig.negate());
                        if (widget.isLoopOn()) {
                            if (Float.compare(big.floatValue(), min) < 0) {
                                big = new BigDecimal(max).setScale(5, RoundingMode.HALF_EVEN);
                            }
                        } else {
                            big = big.max(new BigDecimal(min).setScale(5, RoundingMode.HALF_EVEN));
                        }
                    }
                    // Trailing zeros are stripped and plain notation forced, so 0.40000 becomes
                    // "0.4" and 10.00000 becomes "10" rather than "1E+1".
                    lastValue = big.setScale(5, RoundingMode.HALF_EVEN).stripTrailingZeros().toPlainString();
                    editText.setValue(lastValue);
                    widget.setValue(lastValue);
                }

                // Both paths end here, writing only when an event listener is present and the pin
                // is set.
                if (actionListener != null && widget.isPinNotEmpty()) {
                    actionListener.onServerAction(WriteValueAction.obtain(widget, projectId));
                }
            }
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (widget == null || !(v instanceof NumberEditText)) {
                return false;
            }

            // Done, Send and Unspecified commit the field through onValueChanged, so committing an
            // unchanged value is suppressed there; returning true consumes the action.
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_SEND
                    || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                NumberEditText numberEditText = (NumberEditText) v;
                onValueChanged(numberEditText, numberEditText.getValue());

                //hide keyboard
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The system service may be absent, in which case the keyboard is simply left as
                // is.
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }

                return true;
            }

            // Other IME actions are not consumed and keep their default handling.
            return false;
        }
    }

}
