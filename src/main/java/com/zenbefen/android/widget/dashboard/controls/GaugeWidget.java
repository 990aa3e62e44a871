/*
 * Binds a Gauge model to a GaugeView. onBind copies the size, range, font size and an animation
 * duration into the view, then turns the stored pin value into a progress position and a text
 * label through applyValue, and finally colours the arc and the text from the palette at the
 * resulting progress. The view reference is set in initViews and cleared in releaseViews, so
 * onBind and applyValue only work between those two calls. The value formatting may contain a pin
 * placeholder; when it does, the formatted number is spliced into the format text and its span is
 * handed to the view.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.StringIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.Value;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.Gauge;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.util.BitmapUtils;
import com.zenbefen.android.util.PinFormatter;
import com.zenbefen.android.util.PinPatterns;
import com.zenbefen.android.util.PinRangeMapper;
import com.zenbefen.android.widget.dashboard.action.PinNameWidget;
import com.zenbefen.android.widget.dashboard.views.gauge.GaugeView;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GaugeWidget extends PinNameWidget {

    /**
     * Only the compiled pattern is shared across instances; each use creates its own Matcher.
     */
    public static final Pattern valuePattern = PinPatterns.getPinPattern();
    /**
     * Two-decimal format used when there is no formatting string, when the formatting has no
     * placeholder, and for long values.
     */
    private static final DecimalFormat decimalFormat = PinFormatter.createTwoDecimalFormat();
    private GaugeView gaugeView;

    public GaugeWidget() {
        super(LayoutIds.control_gauge, WidgetType.GAUGE.getEmptyTitleResId());
    }

    /**
     * Picks the progress and the label by asking whether a formatting string exists and whether
     * the value is a float, a long or neither. Progress always comes from the hardware range
     * mapping, so the branches differ only in the text. A value that is neither float nor long
     * rests the gauge at its minimum with the empty-field prompt.
     */
    private static void applyValue(GaugeView gaugeView, Project project, Gauge gauge, Value value) {
        String format = gauge.getValueFormatting();
        HardwareModel hardware = HardwareModelsManager.getInstance().getModelByWidget(project, gauge);

        // Passed with every progress update, so the view knows whether the project is running.
        boolean active = project.isActive();

        if (TextUtils.isEmpty(format)) {
            if (value.isFloat()) {
                float progress = PinRangeMapper.mapFloatWidget(hardware, gauge, value.getFloat());
                gaugeView.setProgress(progress, active);
                String finalValue = PinRangeMapper.formatWidgetValue(hardware, gauge, value, decimalFormat);
                gaugeView.setProgressText(finalValue);
            } else if (value.isLong()) {
                float progress = PinRangeMapper.mapLongWidget(hardware, gauge, value.getLong());
                gaugeView.setProgress(progress, active);
                String finalValue = PinRangeMapper.formatWidgetValue(hardware, gauge, value, decimalFormat);
                gaugeView.setProgressText(finalValue);
            } else {
                gaugeView.setProgress(gauge.getMin(), active);
                String finalValue = gaugeView.getResources().getString(StringIds.prompt_field_empty);
                gaugeView.setProgressText(finalValue);
            }
        } else {
            if (value.isFloat()) {
                float progress = PinRangeMapper.mapFloatWidget(hardware, gauge, value.getFloat());
                gaugeView.setProgress(progress, active);

                Matcher matcher = valuePattern.matcher(format);
                if (matcher.find()) {
                    // This local format, built from the matched placeholder text, shadows the
                    // shared two-decimal one, so the placeholder decides the fraction digits of
                    // float values.
                    DecimalFormat decimalFormat = PinFormatter.createFractionFormat(matcher.group());
                    String finalValue = PinRangeMapper.formatWidgetValue(hardware, gauge, value, decimalFormat);

                    // The value replaces the placeholder at its own start offset. For example,
                    // format "T=/pin/" with value "21.50" gives "T=21.50" and the span 2..7.
                    int index = matcher.start();
                    // quoteReplacement keeps a '$' or '\' in the value from being read as a group
                    // reference by replaceFirst.
                    gaugeView.setFormattedText(matcher.replaceFirst(Matcher.quoteReplacement(finalValue)),
                            finalValue, index, finalValue.length() + index);
                } else {
                    // A formatting string without a placeholder is ignored here, and only the
                    // plain value is shown.
                    String finalValue = PinRangeMapper.formatWidgetValue(hardware, gauge, value, decimalFormat);
                    gaugeView.setProgressText(finalValue);
                }
            } else if (value.isLong()) {
                float progress = PinRangeMapper.mapLongWidget(hardware, gauge, value.getLong());
                gaugeView.setProgress(progress, active);

                Matcher matcher = valuePattern.matcher(format);
                if (matcher.find()) {
                    // Long values use the shared two-decimal format even when a placeholder is
                    // present.
                    String finalValue = PinRangeMapper.formatWidgetValue(hardware, gauge, value, decimalFormat);

                    int index = matcher.start();
                    gaugeView.setFormattedText(matcher.replaceFirst(Matcher.quoteReplacement(finalValue)),
                            finalValue, index, finalValue.length() + index);
                } else {
                    String finalValue = PinRangeMapper.formatWidgetValue(hardware, gauge, value, decimalFormat);
                    gaugeView.setProgressText(finalValue);
                }
            } else {
                gaugeView.setProgress(gauge.getMin(), active);
                String finalValue = gaugeView.getResources().getString(StringIds.prompt_field_empty);
                gaugeView.setProgressText(finalValue);
            }
        }
    }

    @Override
    public void onBind(View root, Project project, Widget widget) {
        setTitle(widget.getLabel());
        updatePinName(project, widget);

        Gauge gauge = (Gauge) widget;

        gaugeView.setDesignSize(gauge.getWidth(), gauge.getHeight());
        gaugeView.setMin(gauge.getMin());
        gaugeView.setMax(gauge.getMax());

        FontSize fontSize = gauge.getFontSize();
        if (gaugeView.getFontSize() != fontSize) {
            gaugeView.setFontSize(fontSize);
        }

        int duration;
        // A frequency of 0 falls back to the platform's medium animation time.
        if (gauge.getFrequency() == 0) {
            duration = root.getResources().getInteger(android.R.integer.config_mediumAnimTime);
        } else {
            // The animation takes four fifths of the update interval, capped at the platform's
            // long animation time. Frequency 1000 gives 800 before the cap, and integer division
            // turns frequency 1 into 0.
            duration = gauge.getFrequency() * 4 / 5;
            duration = Math.min(duration, root.getResources().getInteger(android.R.integer.config_longAnimTime));
        }

        // The setter is called only on a change, so rebinding with the same settings leaves the
        // view's animation setting alone.
        if (gaugeView.getMaxAnimationDuration() != duration) {
            gaugeView.setMaxAnimationDuration(duration);
        }

        // Needs both a bound pin and a stored value; otherwise the gauge rests at its minimum
        // without animation and shows the empty-field prompt.
        if (!gauge.isPinEmpty() && gauge.getValue() != null) {
            Value value = Value.obtain(gauge.getValue(), gauge.getPinType());

            applyValue(gaugeView, project, gauge, value);

            // Released right after applyValue, which uses the Value only during the call.
            value.release();
        } else {
            gaugeView.setProgress(gauge.getMin(), false);
            String finalValue = gaugeView.getResources().getString(StringIds.prompt_field_empty);
            gaugeView.setProgressText(finalValue);
        }

        // Min, max and progress are read back from the view after the value was applied, so the
        // colour follows the new progress. The int casts drop fractions of min and max, so 0.5
        // becomes 0.
        int color = BitmapUtils.getPaletteColor((int) gaugeView.getMin(), (int) gaugeView.getMax(), gaugeView.getProgress(),
                gauge.getColor(), ThemesManager.getInstance().getProjectTheme(project).getPalette());

        gaugeView.setProgressColor(color);
        gaugeView.setValueTextColor(color);
    }

    @Override
    protected void applyWidgetStyle(Context context,
                                    View root,
                                    ThemesManager themesManager,
                                    AppTheme appTheme,
                                    Widget widget) {
        super.applyWidgetStyle(context, root, themesManager, appTheme, widget);

        GaugeView gaugeView = root.findViewById(ViewIds.gauge);
        gaugeView.onThemeChanged(appTheme);
    }

    @Override
    protected void initViews(Context context, View root, Project project, Widget widget) {
        super.initViews(context, root, project, widget);
        // onBind dereferences this field, so this must run before any bind.
        gaugeView = root.findViewById(ViewIds.gauge);
    }

    @Override
    protected void releaseViews(View root) {
        super.releaseViews(root);
        gaugeView = null;
    }
}
