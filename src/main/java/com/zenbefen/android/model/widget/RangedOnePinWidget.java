/*
 * Keeps a min–max range (initially 0–255) and a range-mapping flag for a single-pin widget, on top
 * of OnePinWidget. initTargetModel resets the range to the widget type's defaults for a hardware
 * model. onTargetModelChanged moves the range to the new model's defaults only while it still
 * equals the old model's defaults, so a range the user set survives a model switch. isChanged
 * reports a change when mapping is on or the range differs from the current model's defaults.
 * setProperty parses MIN and MAX text, passing the current value to NumberParser as the fallback.
 */
package com.zenbefen.android.model.widget;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.enums.WidgetProperty;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.util.NumberParser;

public abstract class RangedOnePinWidget extends OnePinWidget {

    private float min = 0;
    private float max = 255;
    private boolean rangeMappingOn;

    RangedOnePinWidget(WidgetType type) {
        super(type);
    }

    @Override
    public void copy(Widget widget) {
        // Base fields are copied first. The range and flag are copied only when the source is also
        // a RangedOnePinWidget; otherwise they keep their values.
        super.copy(widget);
        if (widget instanceof RangedOnePinWidget) {
            RangedOnePinWidget source = (RangedOnePinWidget) widget;
            this.min = source.min;
            this.max = source.max;
            this.rangeMappingOn = source.rangeMappingOn;
        }
    }

    public float getMax() {
        return max;
    }

    public float getMin() {
        return min;
    }

    @Override
    public void initTargetModel(HardwareModel model) {
        WidgetType type = getType();
        this.min = type.getDefaultMinValue(model);
        this.max = type.getDefaultMaxValue(model);
    }

    @Override
    public boolean isChanged(Project project) {
        // Mapping being on counts as a change regardless of the range or the label.
        if (rangeMappingOn) return true;

        // When no model is found, the range check is skipped and only the base class decides.
        HardwareModel model = HardwareModelsManager.getInstance().getModelByWidget(project, this);
        if (model != null) {
            WidgetType type = getType();
            int min = type.getDefaultMinValue(model);
            int max = type.getDefaultMaxValue(model);
            // Example: defaults of 0 and 255 with max set to 1023 differ, so the widget counts as
            // changed.
            if (Float.compare(this.min, min) != 0 || Float.compare(this.max, max) != 0) {
                return true;
            }
        }

        return super.isChanged(project);
    }

    public boolean isRangeMappingOn() {
        return rangeMappingOn;
    }

    @Override
    public boolean onTargetModelChanged(HardwareModel oldModel, HardwareModel newModel) {
        boolean isChanged = super.onTargetModelChanged(oldModel, newModel);
        WidgetType type = getType();
        int newMin = type.getDefaultMinValue(newModel);
        int newMax = type.getDefaultMaxValue(newModel);
        // Example: old model defaults 0–255, new model 0–1023. A range still at 0–255 moves to
        // 0–1023, while a user range of 10–200 matches neither default and is kept.
        if (Float.compare(this.min, newMin) != 0 || Float.compare(this.max, newMax) != 0) {
            int oldMin = type.getDefaultMinValue(oldModel);
            int oldMax = type.getDefaultMaxValue(oldModel);
            if (Float.compare(this.min, oldMin) == 0 && Float.compare(this.max, oldMax) == 0) {
                this.min = newMin;
                this.max = newMax;
                isChanged = true;
            }
        }
        return isChanged;
    }

    public void setMax(float max) {
        this.max = max;
    }

    public void setMin(float min) {
        this.min = min;
    }

    @Override
    public boolean setProperty(WidgetProperty property, String value) {
        // Base properties such as LABEL and COLOR are handled first, and their result takes
        // precedence.
        if (super.setProperty(property, value)) return true;

        if (property == WidgetProperty.MIN) {
            this.min = NumberParser.parseFloatOrDefault(value, this.min);
            return true;
        }
        if (property == WidgetProperty.MAX) {
            this.max = NumberParser.parseFloatOrDefault(value, this.max);
            return true;
        }

        return false;
    }

    public void setRangeMappingOn(boolean isOn) {
        this.rangeMappingOn = isOn;
    }
}
