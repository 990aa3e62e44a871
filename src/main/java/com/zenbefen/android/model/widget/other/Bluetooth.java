/*
 * Models a target widget whose only state of its own is a name. Its pin hooks do nothing: isSame
 * always returns false, setValue ignores its input, and hardware model changes neither set
 * anything up nor report a change. clear and prepareForExport both reset the name, and the name is
 * what isChanged tests.
 */
package com.zenbefen.android.model.widget.other;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.TargetWidget;
import com.zenbefen.android.model.widget.Widget;

public final class Bluetooth extends TargetWidget {

    private String name;

    public Bluetooth() {
        super(WidgetType.BLUETOOTH);
    }

    @Override
    public void clear() {
        // Resets only the name and, unlike prepareForExport, does not call the superclass.
        this.name = null;
    }

    @Override
    public void copy(Widget widget) {
        super.copy(widget);

        if (widget instanceof Bluetooth) {
            Bluetooth you = (Bluetooth) widget;
            this.name = you.name;
        }
    }

    public String getName() {
        return name;
    }

    @Override
    public void initTargetModel(HardwareModel model) {
    }

    @Override
    public boolean isChanged(Project project) {
        // Any non-null name, even an empty string, counts as a change.
        if (name != null) {
            return true;
        }
        return super.isChanged(project);
    }

    @Override
    public boolean isSame(int deviceId, PinType type, int pin, boolean usePWM) {
        // Always false, so this widget never matches any device, pin type or pin.
        return false;
    }

    @Override
    public boolean onTargetModelChanged(HardwareModel oldModel, HardwareModel newModel) {
        // Reports no change for any pair of hardware models.
        return false;
    }

    @Override
    public void prepareForExport() {
        super.prepareForExport();
        this.name = null;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setValue(int deviceId, PinType type, int pin, String value, boolean usePWM) {
    }
}
