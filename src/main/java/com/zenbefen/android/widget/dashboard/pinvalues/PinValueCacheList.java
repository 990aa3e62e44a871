package com.zenbefen.android.widget.dashboard.pinvalues;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.boards.HardwareModelsManager;

/**
 * The value caches of a control with several pins, one per pin index (joystick axes, RGB
 * channels). The default range of a pin is the PWM range of the target device's board; without a
 * known board it is the pin's own range.
 */
public class PinValueCacheList {

    private final PinValueCache[] caches;

    public PinValueCacheList(int count) {
        caches = new PinValueCache[count];
        for (int i = 0; i < count; i++) {
            caches[i] = new PinValueCache();
        }
    }

    protected void setMapper(int index, PinValueCache.ValueMapper mapper) {
        caches[index].setMapper(mapper);
    }

    /**
     * Recomputes the values of one pin for the control positions from..to.
     */
    protected void computeValues(Project project, int index, int targetId, SplitPin pin, int from, int to) {
        float defaultMin = pin.getMin();
        float defaultMax = pin.getMax();
        HardwareModel model = HardwareModelsManager.getInstance().getModelByTargetId(project, targetId);
        if (model != null) {
            defaultMin = model.getPwmMin();
            defaultMax = model.getPwmMax();
        }
        caches[index].compute(from, to, defaultMin, defaultMax, pin.getMin(), pin.getMax());
    }

    protected float getValue(int index, int position) {
        return caches[index].getValue(position);
    }

    protected float getMappedValue(int index, int position) {
        return caches[index].getMappedValue(position);
    }
}
