/*
 * Base for widgets that address several target devices at once: subclasses list their targets,
 * give the pins for each target and handle per-target model init, model change and reset. A single
 * transient targetId is kept as well, starting at -1 and set from outside. hasTarget scans
 * getTargets linearly.
 */
package com.zenbefen.android.model.widget;

import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.enums.WidgetType;

import java.util.List;

public abstract class MultiTargetWidget extends Widget {

    private transient int targetId = -1;

    public MultiTargetWidget(WidgetType type) {
        super(type);
    }

    public int getTargetId() {
        return targetId;
    }

    public boolean hasTarget(int targetId) {
        for (int target : getTargets()) {
            if (target == targetId) {
                return true;
            }
        }

        return false;
    }

    public abstract Pin[] getPins(int targetId);

    public abstract int[] getTargets();

    public abstract void initTargetModel(int targetId, HardwareModel model);

    /**
     * Does nothing by default; subclasses can react to a selector switching devices and add server
     * actions to the list.
     */
    public void onSelectorTargetChanged(int selectorId, int deviceId, int projectId, List<ServerAction> actions) {
    }

    public abstract boolean onTargetModelChanged(int targetId, HardwareModel oldModel, HardwareModel newModel, int actionId, List<ServerAction> pendingActions);

    public abstract void reset(int targetId, HardwareModel model);

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }
}
