/*
 * Renders a display widget's pin value as coloured text in the widget's value view. onBind first
 * brings the view's font size in line with the widget, then calls updateValueView. updateValueView
 * turns the raw value string into display text: digital pins become HIGH or LOW, whole and
 * fractional numbers are mapped through the hardware model's range for the widget, and anything
 * else is shown unchanged. The text colour comes from the project theme palette or from where the
 * mapped number falls between the widget's min and max. When the project is not active and the pin
 * resolves, the text is prefixed with the pin name.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.StringIds;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.Value;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.ValueDisplay;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.util.BitmapUtils;
import com.zenbefen.android.util.PinFormatter;
import com.zenbefen.android.util.PinRangeMapper;
import com.zenbefen.android.widget.dashboard.action.ValueWidget;
import com.zenbefen.android.widget.dashboard.views.WidgetValueLayout;
import com.zenbefen.android.widget.themed.FontSizeDependentTextView;

import java.text.DecimalFormat;
import java.util.Locale;

public class Digit4DisplayWidget extends ValueWidget {

    /**
     * Built once per widget instance and reused on every bind, so mapped floats show at most two
     * decimal places, e.g. 3.14159 becomes "3.14" and 7.0 becomes "7".
     */
    private final DecimalFormat formatter;

    public Digit4DisplayWidget() {
        super(WidgetType.DIGIT4_DISPLAY);
        formatter = PinFormatter.createPatternFormat("#.##");
    }

    @Override
    protected FontSize getFontSize(Widget widget) {
        return ((ValueDisplay) widget).getFontSize();
    }

    @Override
    protected void initValueView(FontSizeDependentTextView valueView) {
        // Padding is removed and long text is cut at the end with an ellipsis.
        valueView.setPaddingRelative(0, 0, 0, 0);
        valueView.setEllipsize(TextUtils.TruncateAt.END);
        valueView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    }

    private void updateValueView(Project project, ValueDisplay widget, TextView textView) {
        int widgetColor = widget.getColor();

        String value = widget.getValue();
        // Every branch below replaces this 0, so the value passed to setTextColor always comes
        // from the palette or the range colour.
        int textColor = 0;

        // With no value, a negative pin index or no pin type, the raw value is shown as is,
        // possibly empty, in the palette colour with the flag set to true.
        if (TextUtils.isEmpty(value) || widget.getPinIndex() < 0 || widget.getPinType() == null) {
            textColor = BitmapUtils.getPaletteColor(ThemesManager.getInstance().getProjectTheme(project).getPalette(), widgetColor, true);
        } else {
            if (widget.getPinType() == PinType.DIGITAL) {
                // Only the exact string "1" counts as HIGH; "0", "1.0" or any other text shows
                // LOW.
                if ("1".equals(value)) {
                    textColor = BitmapUtils.getPaletteColor(ThemesManager.getInstance().getProjectTheme(project).getPalette(), widgetColor, false);
                    value = "HIGH";
                } else {
                    textColor = BitmapUtils.getPaletteColor(ThemesManager.getInstance().getProjectTheme(project).getPalette(), widgetColor, true);
                    value = "LOW";
                }
            } else {
                Value pinValue = Value.obtain(widget.getValue(), widget.getPinType());
                if (pinValue.isLong()) {
                    // The long is mapped through the hardware model resolved for this widget, and
                    // the same mapped number picks the colour between min and max, e.g. a mapped
                    // 50 on a 0 to 100 range.
                    long mapValue = PinRangeMapper.mapLongWidget(HardwareModelsManager.getInstance().getModelByWidget(project, widget), widget, pinValue.getLong());
                    value = String.valueOf(mapValue);
                    textColor = BitmapUtils.getRangeColor(widget.getMin(), widget.getMax(), mapValue,
                            widgetColor, ThemesManager.getInstance().getProjectTheme(project).getPalette());
                } else if (pinValue.isFloat()) {
                    float mapValue = PinRangeMapper.mapFloatWidget(HardwareModelsManager.getInstance().getModelByWidget(project, widget), widget, pinValue.getFloat());
                    textColor = BitmapUtils.getRangeColor(widget.getMin(), widget.getMax(), mapValue,
                            widgetColor, ThemesManager.getInstance().getProjectTheme(project).getPalette());
                    value = formatter.format(mapValue);
                } else {
                    value = pinValue.toString();
                    textColor = BitmapUtils.getPaletteColor(ThemesManager.getInstance().getProjectTheme(project).getPalette(), widgetColor, true);
                }
                // Released only after its long, float or text form has been read; pinValue is not
                // used after this line.
                pinValue.release();
            }
        }

        // In edit mode the text reads "pin name: value", e.g. "V1: 42"; an empty value is replaced
        // by the StringIds.empty resource string, and an unresolved pin falls back to the bare
        // value.
        if (project.isActive()) {
            textView.setText(value);
        } else {
            Pin pin = HardwareModelsManager.getInstance().getPinByWidget(project, widget);
            if (pin == null) {
                textView.setText(value);
            } else {
                if (TextUtils.isEmpty(value)) {
                    value = textView.getResources().getString(StringIds.empty);
                }
                String editMode = String.format(Locale.ENGLISH, "%s: %s", pin.getName(), value);
                textView.setText(editMode);
            }
        }

        textView.setTextColor(textColor);
    }

    @Override
    public void onBind(View rootView, Project project, Widget widget) {
        super.onBind(rootView, project, widget);

        WidgetValueLayout layout = (WidgetValueLayout) rootView;
        ValueDisplay valueDisplay = (ValueDisplay) widget;
        FontSizeDependentTextView valueView = layout.getValueView();
        FontSize fontSize = valueDisplay.getFontSize();
        // setFontSize is called only when the size differs from the one the view already has.
        if (fontSize != valueView.getFontSize()) {
            valueView.setFontSize(fontSize);
        }

        updateValueView(project, valueDisplay, valueView);
    }

}
