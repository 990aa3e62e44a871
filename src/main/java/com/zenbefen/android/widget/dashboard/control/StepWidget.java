/*
 * Drives a step control: a minus and a plus button move a numeric pin value by a fixed step
 * between min and max, show it in the pin label and report each change to the server. initViews
 * creates one click listener per button, with direction -1 or +1. onBind gives both listeners the
 * current project and model, setEventListener gives them the callback, and releaseViews clears
 * them again. A click reads the stored value and maps it to the display range when range mapping
 * is on. It then steps, loops or clamps, updates the label, unmaps and stores the value, and sends
 * a write action.
 */
package com.zenbefen.android.widget.dashboard.control;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.DrawableIds;
import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.Step;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.settings.Body;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.util.PinFormatter;
import com.zenbefen.android.util.PinRangeMapper;
import com.zenbefen.android.widget.dashboard.views.step.StepButton;
import com.zenbefen.android.widget.dashboard.action.PinTextWidget;
import com.zenbefen.android.widget.dashboard.action.WidgetEventListener;

import java.text.DecimalFormat;

public class StepWidget extends PinTextWidget {

    /**
     * One instance per button, created in initViews with the shared value view, the shared
     * formatter and a fixed direction of -1 or +1. The model and project arrive later through bind
     * and the callback through setCallback, so a click before bind does nothing.
     */
    private static final class StepClickListener implements View.OnClickListener {
        private final int stepDelta;

        private TextView valueView;
        private Step step;
        private Project project;

        private WidgetEventListener callback;

        private DecimalFormat format;
        /**
         * The stored value keeps up to five decimals while the label uses the coarser "#.##"
         * pattern, so the value re-parsed on the next click loses less than the label shows.
         */
        private final DecimalFormat preciseFormat;

        {
            preciseFormat = PinFormatter.createPatternFormat("#.#####");
        }

        StepClickListener(TextView valueView, DecimalFormat format, int step) {
            this.valueView = valueView;
            this.stepDelta = step;
            this.format = format;
        }

        /**
         * Drops the view, model and formatter so a released layout is not held by the listener;
         * after this, onClick returns at the null-step check.
         */
        void clearReferences() {
            this.step = null;
            this.valueView = null;
            this.format = null;
        }

        void setCallback(WidgetEventListener callback) {
            this.callback = callback;
        }

        void bind(Project project, Step step) {
            this.project = project;
            this.step = step;
        }

        @Override
        public void onClick(View v) {
            Step step = this.step;
            if (step == null) {
                return;
            }

            float max = step.getMax();
            float min = step.getMin();

            String valueToPrint = step.getValue();

            // An empty or null stored value starts from min, so the first plus press from nothing
            // gives min + step, e.g. min 0 and step 1 give 1.
            float value = min;
            if (!TextUtils.isEmpty(valueToPrint)) {
                value = NumberParser.parseFloatOrDefault(valueToPrint, min);
                //map
                if (step.isRangeMappingOn()) {
                    value = PinRangeMapper.mapFloatWidget(
                            HardwareModelsManager.getInstance().getModelByWidget(project, step), step, value);
                }
            }

            // stepDelta is -1 or +1, so a step of 0.5 on the minus button gives -0.5.
            float stepValue = step.getStep() * stepDelta;
            value = value + stepValue;
            //if max < min, switch them
            if (Float.compare(min, max) > 0) {
                float tmp = min;
                min = max;
                max = tmp;
            }
            // With looping, overshooting one end jumps to the other end without carrying the
            // remainder: with 0..10, step 3 and value 9, plus gives 12, which becomes 0; without
            // looping it is clamped to 10.
            if (step.isLoopOn()) {
                if (Float.compare(value, max) > 0) {
                    value = min;
                }
                if (Float.compare(value, min) < 0) {
                    value = max;
                }
            } else {
                if (Float.compare(value, max) > 0) {
                    value = max;
                }
                if (Float.compare(value, min) < 0) {
                    value = min;
                }
            }

            // The label is written directly here with the "#.##" formatter, not through onBind.
            if (valueView != null) {
                valueView.setText(format.format(value));
            }

            // Converts back to pin units before storing, so the model holds the raw value that
            // onBind and the next click map again.
            if (step.isRangeMappingOn()) {
                value = PinRangeMapper.unmapFloatWidget(
                        HardwareModelsManager.getInstance().getModelByWidget(project, step), step, value);
            }
            step.setValue(preciseFormat.format(value));
            if (callback != null && step.isPinNotEmpty()) {
                // In send-step mode the pin gets only the signed increment as a string, e.g. step
                // 2 on minus sends "-2.0", not the new absolute value stored above. Nothing is
                // sent without a pin or a callback, though the model and label are still updated.
                if (step.isSendStep()) {
                    callback.onServerAction(
                            WriteValueAction.obtain(step, stepValue + "", project.getId())
                    );
                } else {
                    callback.onServerAction(
                            WriteValueAction.obtain(step, project.getId()));
                }
            }
        }
    }

    private final DecimalFormat formatter = PinFormatter.createPatternFormat("#.##");
    private StepButton minusButton;
    private StepButton plusButton;
    private View divider;

    public StepWidget() {
        this(WidgetType.STEP);
    }

    /**
     * Reuses the listeners created in initViews, so initViews must have run first. Binding this
     * project and model to both listeners lets the clicks act on this widget's data.
     */
    @Override
    public void onBind(View widgetLayout, Project project, Widget widget) {
        updateTitle(widgetLayout, widget);

        Step stepWidget = (Step) widget;

        int color = stepWidget.getColor();

        // Arrow mode selects the minus and plus drawables; otherwise getArrowResId supplies the
        // images. SRC_IN tinting keeps the icon's shape and replaces its colors with the model
        // color.
        if (stepWidget.isArrowsOn()) {
            minusButton.setImageResource(DrawableIds.minus_step);
        } else {
            minusButton.setImageResource(getArrowResId(true));
        }
        minusButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        StepClickListener minusStepListener = (StepClickListener) minusButton.getOnClickListener();
        minusStepListener.bind(project, stepWidget);

        if (stepWidget.isArrowsOn()) {
            plusButton.setImageResource(DrawableIds.plus_step);
        } else {
            plusButton.setImageResource(getArrowResId(false));
        }
        plusButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        StepClickListener plusStepListener = (StepClickListener) plusButton.getOnClickListener();
        plusStepListener.bind(project, stepWidget);

        // The shown value goes through the same parse-and-map path as a click; a null value shows
        // min formatted but not mapped.
        if (stepWidget.isShowValueOn()) {
            String valueToPrint = stepWidget.getValue();
            float min = stepWidget.getMin();
            if (valueToPrint != null) {
                float value = NumberParser.parseFloatOrDefault(valueToPrint, min);
                //map
                if (stepWidget.isRangeMappingOn()) {
                    value = PinRangeMapper.mapFloatWidget(
                            HardwareModelsManager.getInstance().getModelByWidget(project, stepWidget), stepWidget, value);
                }
                valueToPrint = formatter.format(value);
            } else {
                valueToPrint = formatter.format(min);
            }

            setPinLabel(valueToPrint);
            showPin();
        } else {
            hidePin();
        }
    }

    /**
     * With arrows off, minus gets the left arrow and plus gets arrow_step; being protected, this
     * choice can be overridden.
     */
    protected int getArrowResId(boolean isMinus) {
        return isMinus ? DrawableIds.ic_arrow_left : DrawableIds.arrow_step;
    }

    @Override
    protected void applyWidgetStyle(Context context, View widgetLayout, ThemesManager themesManager, AppTheme appTheme, Widget widget) {
        super.applyWidgetStyle(context, widgetLayout, themesManager, appTheme, widget);

        // The divider takes the theme body's separator color combined with its separator alpha.
        Body bodyStyle = appTheme.widgetSettings.body;
        int color = appTheme.parseColor(bodyStyle.getSeparatorColor(), bodyStyle.getSeparatorAlpha());
        this.divider.setBackgroundColor(color);
    }

    @Override
    protected void initViews(Context context, View widgetLayout, Project project, Widget widget) {
        super.initViews(context, widgetLayout, project, widget);
        TextView valueView = getPinView();

        // Listeners are created once per inflated layout, and both share the pin text view and the
        // "#.##" formatter of this widget.
        divider = widgetLayout.findViewById(ViewIds.divider);

        minusButton = widgetLayout.findViewById(ViewIds.button_minus);
        minusButton.setOnClickListener(new StepClickListener(valueView, formatter, -1));
        plusButton = widgetLayout.findViewById(ViewIds.button_plus);
        plusButton.setOnClickListener(new StepClickListener(valueView, formatter, 1));
    }

    @Override
    protected void releaseViews(View widgetLayout) {
        super.releaseViews(widgetLayout);
        // Each listener's references are cleared before it is detached. The view fields are then
        // nulled, so onBind and setEventListener cannot run again until initViews does.
        if (minusButton.getOnClickListener() != null) {
            StepClickListener stepClickListener = (StepClickListener) minusButton.getOnClickListener();
            stepClickListener.clearReferences();
            minusButton.setOnClickListener(null);
        }
        if (plusButton.getOnClickListener() != null) {
            StepClickListener stepClickListener = (StepClickListener) plusButton.getOnClickListener();
            stepClickListener.clearReferences();
            plusButton.setOnClickListener(null);
        }
        this.minusButton = null;
        this.plusButton = null;
        divider = null;
    }

    /**
     * Hands the event listener to both step listeners; without it a click still updates the model
     * and label but sends nothing.
     */
    @Override
    public void setEventListener(View widgetLayout, WidgetEventListener eventListener) {
        super.setEventListener(widgetLayout, eventListener);
        if (minusButton.getOnClickListener() != null) {
            StepClickListener stepClickListener = (StepClickListener) minusButton.getOnClickListener();
            stepClickListener.setCallback(eventListener);
        }
        if (plusButton.getOnClickListener() != null) {
            StepClickListener stepClickListener = (StepClickListener) plusButton.getOnClickListener();
            stepClickListener.setCallback(eventListener);
        }
    }

    /**
     * WidgetType.STEP selects the horizontal layout and any other type the vertical one, while the
     * title resource always comes from the given type.
     */
    StepWidget(WidgetType widgetType) {
        super(widgetType == WidgetType.STEP
                        ? LayoutIds.control_step
                        : LayoutIds.control_vertical_step,
                widgetType.getTitleResId());
    }

}
