/*
 * Renders a labeled value display as one line of text in a WidgetValueLayout. The text comes from
 * a formatting template whose pin placeholder is replaced by the widget's current value.
 * renderValue picks both text and colour: digital pins become HIGH or LOW, other bound pins are
 * range-formatted with fraction digits taken from the placeholder, and the colour is either a
 * palette gradient end or a position between min and max. When the project is stopped and a pin is
 * found, the text is prefixed with the pin name.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.StringIds;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.Value;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.LabeledValueDisplay;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.body.BodyPalette;
import com.zenbefen.android.themes.styles.WidgetBaseStyle;
import com.zenbefen.android.themes.styles.widgets.ValueDisplayStyle;
import com.zenbefen.android.util.BitmapUtils;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.util.PinFormatter;
import com.zenbefen.android.util.PinPatterns;
import com.zenbefen.android.util.PinRangeMapper;
import com.zenbefen.android.widget.dashboard.action.ValueWidget;
import com.zenbefen.android.widget.dashboard.views.WidgetValueLayout;
import com.zenbefen.android.widget.themed.FontSizeDependentTextView;

import java.text.DecimalFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Displays labeled value.
 */
public class LabeledValueWidget extends ValueWidget {

    /**
     * Compiled once for the class; every use creates its own Matcher.
     */
    private static final Pattern formatPattern = PinPatterns.getPinPattern();

    public LabeledValueWidget() {
        super(WidgetType.LABELED_VALUE_DISPLAY);
    }

    /**
     * Resolves four sentinel colour codes to a palette gradient end. Integer.MAX_VALUE and
     * Integer.MAX_VALUE - 1 pick from the warm gradient and the warm gradient colours;
     * Integer.MIN_VALUE and Integer.MIN_VALUE + 1 pick from the cold ones. backward chooses the
     * first entry, otherwise the last. Any other colour, or a sentinel whose array is null, is
     * returned unchanged, so every colour can be passed through here.
     */
    private int mapSpecialColor(BodyPalette palette, int color, boolean backward) {
        if (color == Integer.MAX_VALUE) {

            int[] gradient = palette.getWarmGradient();
            if (gradient != null) {
                return gradient[backward ? 0 : gradient.length - 1];
            }

        } else if (color == Integer.MIN_VALUE) {

            int[] gradient = palette.getColdGradient();
            if (gradient != null) {
                return gradient[backward ? 0 : gradient.length - 1];
            }

        } else if (color == 2147483646) {

            int[] gradientColors = palette.getWarmGradientColors();
            if (gradientColors != null) {
                return gradientColors[backward ? 0 : gradientColors.length - 1];
            }

        } else if (color == -2147483647) {

            int[] gradientColors = palette.getColdGradientColors();
            if (gradientColors != null) {
                return gradientColors[backward ? 0 : gradientColors.length - 1];
            }

        }
        return color;
    }

    /**
     * Every path ends by setting both the text and the colour of valueView.
     */
    private void renderValue(Project project, LabeledValueDisplay labeledValueDisplay, TextView valueView) {
        int color = labeledValueDisplay.getColor();

        String value = labeledValueDisplay.getValue();
        String format = labeledValueDisplay.getValueFormatting();

        BodyPalette palette = ThemesManager.getInstance().getProjectTheme(project).getPalette();

        // An empty template falls back to the bare placeholder, so the value alone is shown.
        if (TextUtils.isEmpty(format)) {
            format = "/pin/";
        }

        // With no value yet, the placeholders are stripped and only the remaining label is shown.
        // A template that is just the placeholder leaves "".
        if (TextUtils.isEmpty(value)) {
            Matcher matcher = formatPattern.matcher(format);
            if (matcher.find()) {
                // replaceAll removes every placeholder, and trim drops spaces left at either end;
                // spaces between words stay.
                format = matcher.replaceAll("").trim();
            }

            color = mapSpecialColor(palette, color, false);

            if (project.isActive()) {
                valueView.setText(format);
            } else {
                // when the project is not running, prefix the text with the pin name
                Pin pin = HardwareModelsManager.getInstance().getPinByWidget(project, labeledValueDisplay);
                if (pin == null) {
                    valueView.setText(format);
                } else {
                    // An all-placeholder template leaves an empty string, so the pin name is
                    // followed by the empty-value text instead of nothing.
                    if (TextUtils.isEmpty(format)) {
                        format = valueView.getResources().getString(StringIds.empty);
                    }
                    valueView.setText(String.format(Locale.ENGLISH, "%s: %s", pin.getName(), format));
                }
            }

            valueView.setTextColor(color);

            return;
        }

        Value v = null;
        // Digital values are shown as words. "1" becomes HIGH with the first gradient entry;
        // anything else, including "0" or "2", becomes LOW with the last entry. v stays null, so
        // the words go in literally.
        if (labeledValueDisplay.getPinType() == PinType.DIGITAL) {
            if ("1".equals(value)) {
                value = "HIGH";
                color = mapSpecialColor(palette, color, true);
            } else {
                value = "LOW";
                color = mapSpecialColor(palette, color, false);
            }
        } else {
            // Only a bound pin gets a Value to range-map; otherwise the raw string is inserted as
            // it is.
            if (labeledValueDisplay.isPinNotEmpty()) {
                v = Value.obtain(value, labeledValueDisplay.getPinType());
            } else {
                color = mapSpecialColor(palette, color, false);
            }
        }

        Matcher matcher = formatPattern.matcher(format);
        if (matcher.find()) {
            if (v == null) {
                // v is null here for digital and unbound pins, so the literal text fills every
                // placeholder.
                format = matcher.replaceAll(Matcher.quoteReplacement(value));
            } else {
                // The fraction digits come from the first placeholder, but replaceAll puts the
                // formatted value in place of all of them.
                DecimalFormat decimalFormat = PinFormatter.createFractionFormat(matcher.group());
                HardwareModel hardware = HardwareModelsManager.getInstance().getModelByWidget(project, labeledValueDisplay);
                value = PinRangeMapper.formatWidgetValue(hardware, labeledValueDisplay, v, decimalFormat);

                float minValue = labeledValueDisplay.getMin();
                float maxValue = labeledValueDisplay.getMax();

                // Float.MIN_VALUE marks a parse failure. Text that does not parse falls back to
                // the sentinel colour mapping, while a parsed number picks a colour by its place
                // between min and max.
                float valueFloat = NumberParser.parseFloatOrDefault(value, Float.MIN_VALUE);
                if (valueFloat == Float.MIN_VALUE) {
                    color = mapSpecialColor(palette, color, false);
                } else {
                    color = BitmapUtils.getPaletteColorFloat(minValue, maxValue, valueFloat, color, palette);
                }

                format = matcher.replaceAll(Matcher.quoteReplacement(value));
            }
        } else {
            // A template without a placeholder shows only its literal text, and the value itself
            // is not shown.
            color = mapSpecialColor(palette, color, false);
        }

        // Released after formatting, whichever branch created it.
        if (v != null) {
            v.release();
        }

        // Same rule as in the empty-value branch: pin "V3" with text "12.5" shows "V3: 12.5" while
        // the project is stopped.
        if (project.isActive()) {
            valueView.setText(format);
        } else {
            // when the project is not running, prefix the text with the pin name
            Pin pin = HardwareModelsManager.getInstance().getPinByWidget(project, labeledValueDisplay);
            if (pin == null) {
                valueView.setText(format);
            } else {
                if (TextUtils.isEmpty(format)) {
                    format = valueView.getResources().getString(StringIds.empty);
                }
                valueView.setText(String.format(Locale.ENGLISH, "%s: %s", pin.getName(), format));
            }
        }

        valueView.setTextColor(color);
    }

    @Override
    public void onBind(View root, Project project, Widget widget) {
        // The base binding runs first; renderValue then sets the value text and colour.
        super.onBind(root, project, widget);

        WidgetValueLayout valueLayout = (WidgetValueLayout) root;
        LabeledValueDisplay bigValueDisplay = (LabeledValueDisplay) widget;

        FontSizeDependentTextView valueView = valueLayout.getValueView();
        renderValue(project, bigValueDisplay, valueView);

        // Replaces the start gravity set in initValueView with the widget's own alignment on every
        // bind.
        valueView.setGravity(bigValueDisplay.getTextAlignment().getGravity());

        FontSize size = bigValueDisplay.getFontSize();
        // Set only on a change, which avoids a redundant font update.
        if (size != valueView.getFontSize()) {
            valueView.setFontSize(size);
        }
    }

    @Override
    protected FontSize getFontSize(Widget widget) {
        LabeledValueDisplay bigValueDisplay = (LabeledValueDisplay) widget;
        return bigValueDisplay.getFontSize();
    }

    @Override
    protected void initValueView(FontSizeDependentTextView valueView) {
        // Text that is too long ends in an ellipsis.
        valueView.setEllipsize(TextUtils.TruncateAt.END);
        valueView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    }

    @Override
    protected void applyWidgetStyle(Context context, View root, ThemesManager themesManager, AppTheme appTheme, Widget widget) {
        WidgetBaseStyle widgetBaseStyle = appTheme.widget;
        ValueDisplayStyle valueDisplayStyle = widgetBaseStyle.labeledValue;
        // A theme without a labeled-value style falls back to the generic value-display style.
        if (valueDisplayStyle == null) {
            valueDisplayStyle = widgetBaseStyle.valueDisplay;
        }

        WidgetValueLayout valueLayout = (WidgetValueLayout) root;
        valueLayout.applyTextStyles(appTheme, appTheme.getTextStyle(valueDisplayStyle.getValueTextStyle()));
        // The font size is set here as well, so applying a theme also applies the widget's size.
        valueLayout.getValueView().setFontSize(((LabeledValueDisplay) widget).getFontSize());
    }
}
