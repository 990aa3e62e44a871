/*
 * Adds a target device id, serialized as "deviceId", to a widget. It also declares hooks that
 * subclasses implement to react when the target's hardware model is set or changes.
 */
package com.zenbefen.android.model.widget;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.enums.WidgetType;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public abstract class TargetWidget extends Widget {

    /**
     * Both constructors start it at 0. Widget.prepareForExport sets it to -1 on children of a
     * ParentWidget.
     */
    @SerializedName("deviceId")
    private int targetId;

    public TargetWidget() {
        this.targetId = 0;
    }

    public TargetWidget(WidgetType type) {
        super(type);
        this.targetId = 0;
    }

    @Override
    public void copy(Widget widget) {
        super.copy(widget);
        if (widget instanceof TargetWidget) {
            TargetWidget tw = (TargetWidget) widget;
            this.targetId = tw.targetId;
        }
    }

    public int getTargetId() {
        return targetId;
    }

    public abstract void initTargetModel(HardwareModel model);

    public abstract boolean onTargetModelChanged(HardwareModel oldModel, HardwareModel newModel);

    /**
     * Ignores its arguments and only calls clear(), which does nothing in Widget unless a subclass
     * overrides it.
     */
    public void onSelectorTargetChanged(int deviceId, int projectId, List<ServerAction> outActions) {
        clear();
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }
}
