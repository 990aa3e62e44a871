/*
 * Drives a dashboard slider over one pin. onBind translates the stored value into the view's
 * offset-from-min scale, which runs from 0 to |max - min|, applies optional range mapping, and
 * shows a value label. SliderChangeListener runs the reverse path: it turns view progress back
 * into a widget value, relabels, and sends WriteValueActions. There is one listener per widget
 * object; it is rebound to the current project and slider on each onBind, cleared on releaseViews,
 * and labels through this widget's setPinLabel.
 */
package com.zenbefen.android.widget.dashboard.control;

import android.content.Context;
import android.view.View;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.StringIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.Slider;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.util.PinFormatter;
import com.zenbefen.android.util.PinRangeMapper;
import com.zenbefen.android.widget.dashboard.action.PinTextWidget;
import com.zenbefen.android.widget.dashboard.action.WidgetEventListener;
import com.zenbefen.android.widget.dashboard.views.slider.AbstractSliderView;

import java.text.DecimalFormat;

/**
 * Control Slider widget.
 *
 */
public class SliderWidget extends PinTextWidget {

    /**
     * Used only by onBind for the label; the listener formats with its own instance, so fraction
     * digits set here don't carry over between the two.
     */
    private final DecimalFormat valueFormat = PinFormatter.createDecimalFormat();

    private AbstractSliderView sliderView;
    /**
     * Last colour pushed to the view, kept to skip redundant setColor calls; initViews resets it
     * to 0 so a fresh view gets the colour on its first bind unless that colour is 0.
     */
    private int color = 0;
    private final SliderChangeListener listener = new SliderChangeListener();

    public SliderWidget() {
        this(LayoutIds.control_slider);
    }

    @Override
    public void onBind(View root, Project project, Widget widget) {
        updateTitle(root, widget);

        Slider slider = (Slider) widget;
        listener.bindWidget(project, slider);

        if (color != slider.getColor()) {
            color = slider.getColor();
            sliderView.setColor(color);
        }

        float min = slider.getMin();
        float max = slider.getMax();
        boolean mapping = slider.isRangeMappingOn();

        // The view always runs from 0 to the range width, whichever end is larger; min 10, max 50
        // and min 50, max 10 both give 40.
        float superMax = Math.abs(max - min);
        sliderView.setMax(superMax);

        String strProgress = slider.getValue();
        // Stays 0, and the label shows min, when the value is missing or unparsable.
        float progress = 0;
        boolean progressParsed = false;
        if (strProgress != null) {
            try {
                progress = Float.parseFloat(strProgress);
                progressParsed = true;
            } catch (NumberFormatException e) {
                AppLogger.logError(SliderWidget.class.getSimpleName(), "parse progress", e);
            }

            if (progressParsed) {
                if (mapping) {
                    HardwareModel boardModel = HardwareModelsManager.getInstance().getModelByWidget(project, slider);
                    progress = PinRangeMapper.mapFloatWidget(boardModel, slider, progress);
                }

                // handles inverted ranges (min above max)
                if (Float.compare(min, max) < 0) {
                    // For a normal range, progress becomes the offset from min (value 30 in 10–50
                    // gives 20), and min now holds the value clamped into the range, which is what
                    // the label shows; value 70 gives progress 60 and label 50.
                    float clamped = Math.max(min, Math.min(max, progress));
                    progress -= min;
                    min = clamped;
                } else {
                    // For an inverted range, the offset is measured downward from min (value 30 in
                    // 50–10 gives 20), and min again takes the clamped value for the label.
                    float clamped = Math.max(max, Math.min(min, progress));
                    progress = min - progress;
                    min = clamped;
                }
            }
        }

        sliderView.setProgress(progress);

        // The pin name, or null, is kept as a tag on the slider view.
        Pin pin = HardwareModelsManager.getInstance().getPinByWidget(project, slider);
        if (pin == null) {
            sliderView.setTag(ViewIds.tag_control_pin_name, null);
        } else {
            sliderView.setTag(ViewIds.tag_control_pin_name, pin.getName());
        }

        // Fraction digits are set on the format right before formatting, since each bind may carry
        // a different slider.
        if (slider.isShowValueOn()) {
            int fractionDigits = slider.getMaximumFractionDigits();
            PinFormatter.setFractionDigits(valueFormat, fractionDigits);
            String strValue = PinFormatter.formatPinValue(pin, min, !project.isActive(),
                    valueFormat);
            setPinLabel(strValue);
            showPin();
        } else {
            hidePin();
        }
    }

    @Override
    protected void applyWidgetStyle(Context context, View root, ThemesManager themesManager, AppTheme appTheme, Widget widget) {
        super.applyWidgetStyle(context, root, themesManager, appTheme, widget);

        sliderView.applyTheme(appTheme);

        color = ((Slider) widget).getColor();
        sliderView.setColor(color);
    }

    @Override
    protected void initViews(Context context, View root, Project project, Widget widget) {
        super.initViews(context, root, project, widget);

        color = 0;
        sliderView = root.findViewById(ViewIds.seek);
        sliderView.setOnSliderChangedListener(listener);
    }

    @Override
    protected void releaseViews(View root) {
        super.releaseViews(root);

        // The listener is cleared before being detached, so any callback already under way returns
        // early.
        listener.clearReferences();

        sliderView.setOnSliderChangedListener(null);
        sliderView = null;
    }

    @Override
    public void setEventListener(View root, WidgetEventListener eventListener) {
        super.setEventListener(root, eventListener);

        if (sliderView.getOnSliderChangedListener() instanceof SliderChangeListener) {
            ((SliderChangeListener) sliderView.getOnSliderChangedListener()).setActionConsumer(eventListener);
        }
    }

    @Override
    public void setEnabledState(View root, Project project, Widget widget, boolean isDemoMode) {
        super.setEnabledState(root, project, widget, isDemoMode);
    }

    /**
     * Lets other layouts reuse this binding; the no-argument constructor passes the standard
     * slider layout.
     */
    SliderWidget(int layoutId) {
        super(layoutId, StringIds.widget_slider_title);
    }

    private final class SliderChangeListener implements AbstractSliderView.OnSliderChangedListener {

        private Project project;
        private Slider slider;
        /**
         * Starts at a value that a real progress is unlikely to match, so the first change isn't
         * dropped as a duplicate.
         */
        private float lastValue = Integer.MAX_VALUE;
        private WidgetEventListener actionConsumer;
        private DecimalFormat valueFormat = PinFormatter.createDecimalFormat();

        @Override
        public void onProgressChanged(AbstractSliderView sliderView, float progress) {
            if (project == null || slider == null) {
                return;
            }

            // Drag events repeating the last progress are ignored; release events skip this check,
            // so a release always applies and may send.
            if (Float.compare(progress, lastValue) == 0) {
                return;
            }

            lastValue = progress;
            applyProgress(progress);

            if (!slider.isSendOnReleaseOn()) {
                sendValue(false);
            }
        }

        @Override
        public void onProgressReleased(AbstractSliderView sliderView, float progress) {
            if (project == null || slider == null) {
                return;
            }

            lastValue = progress;
            applyProgress(progress);

            if (slider.isSendOnReleaseOn()) {
                sendValue(true);
            }
        }

        void clearReferences() {
            project = null;
            slider = null;
        }

        /**
         * No action is sent when the slider has no pin; with no consumer set, the action is
         * obtained but not delivered.
         */
        void sendValue(boolean immediate) {
            if (slider.isPinNotEmpty()) {
                WriteValueAction action = WriteValueAction.obtain(slider, project.getId());
                action.setImmediate(immediate);
                if (actionConsumer != null) {
                    actionConsumer.onServerAction(action);
                }
            }
        }

        void setActionConsumer(WidgetEventListener actionConsumer) {
            this.actionConsumer = actionConsumer;
        }

        void bindWidget(Project project, Slider slider) {
            this.project = project;
            this.slider = slider;
        }

        /**
         * The pin name is passed along with a flag that is true when the project is not active, as
         * onBind does for its label.
         */
        void showValueText(String valueText) {
            String pinName = null;
            Pin pin = HardwareModelsManager.getInstance().getPinByWidget(project, slider);
            if (pin != null) {
                pinName = pin.getName();
            }

            valueText = PinFormatter.withOptionalName(pinName, valueText, !project.isActive());

            setPinLabel(valueText);
        }

        /**
         * Reverses onBind's offset: min 10, max 50 with progress 20 gives 30, and min 50, max 10
         * with progress 20 also gives 30. The label shows this value as computed, while the stored
         * value goes through unmapFloatWidget when range mapping is on, the reverse of onBind's
         * mapFloatWidget step.
         */
        void applyProgress(float progress) {
            float min = slider.getMin();
            float max = slider.getMax();
            boolean mappingOn = slider.isRangeMappingOn();

            float newValue = min + (min < max ? progress : -progress);
            //setting label
            int fractionDigits = slider.getMaximumFractionDigits();
            PinFormatter.setFractionDigits(valueFormat, fractionDigits);
            String newValueText = valueFormat.format(newValue);

            float storedValue = newValue;
            if (mappingOn) {
                HardwareModel boardModel = HardwareModelsManager.getInstance().getModelByWidget(project, slider);
                storedValue = PinRangeMapper.unmapFloatWidget(boardModel, slider, newValue);
            }

            slider.setValue(valueFormat.format(storedValue));
            showValueText(newValueText);
        }
    }
}
