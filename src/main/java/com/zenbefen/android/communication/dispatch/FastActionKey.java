/*
 * Value key naming one pin by project id, device id, pin index and pin type, so WriteThrottler can
 * match queued writes and write times per pin in its hash maps. A read action and a write action
 * on the same pin give equal keys, because both constructors copy the same four values.
 */
package com.zenbefen.android.communication.dispatch;

import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.protocol.action.widget.ReadValueAction;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;

public class FastActionKey {

    private int projectId;
    private int deviceId;
    private int pinIndex;
    private PinType pinType;

    /**
     * Package-private, unlike the read-action constructor, so only classes in this package can key
     * write actions.
     */
    FastActionKey(WriteValueAction writeAction) {
        this(writeAction.getProjectId(), writeAction.getDeviceId(), writeAction.getPinIndex(), writeAction.getPinType());
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        // The exact class must match, so an instance of a subclass never equals a FastActionKey.
        if (other == null || FastActionKey.class != other.getClass()) {
            return false;
        }

        FastActionKey otherKey = (FastActionKey) other;
        if (projectId != otherKey.projectId) {
            return false;
        }
        if (deviceId != otherKey.deviceId) {
            return false;
        }
        if (pinIndex != otherKey.pinIndex) {
            return false;
        }
        // A null pinType equals only another null pinType.
        return pinType == otherKey.pinType;
    }

    @Override
    public int hashCode() {
        // The usual multiply-by-31 combination. For example, project 1, device 2 and pin 3 give
        // (1*31 + 2)*31 + 3 = 1026 before the pin type is added, and overflow simply wraps.
        int result = (projectId * 31 + deviceId) * 31 + pinIndex;
        result = result * 31 + (pinType != null ? pinType.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "FastActionKey{" +
                "projectId=" + projectId +
                ", deviceId=" + deviceId +
                ", pinIndex=" + pinIndex +
                ", pinType=" + pinType +
                '}';
    }

    public FastActionKey(ReadValueAction widgetAction) {
        this(widgetAction.getProjectId(), widgetAction.getDeviceId(), widgetAction.getPinIndex(), widgetAction.getPinType());
    }

    private FastActionKey(int projectId, int deviceId, int pinIndex, PinType pinType) {
        this.projectId = projectId;
        this.deviceId = deviceId;
        this.pinIndex = pinIndex;
        this.pinType = pinType;
    }

}
