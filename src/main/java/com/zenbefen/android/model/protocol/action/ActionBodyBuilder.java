/*
 * Builds the body string for a pin read, write or update on a project, and optionally on a device
 * of that project, by pooling builder instances. Callers fill fields from raw values, pins or
 * widgets, and then call build. build formats the body through HardwareMessage, clears the builder
 * and queues it for the next obtain. So a builder must not be touched after build, and build must
 * be the last call.
 */
package com.zenbefen.android.model.protocol.action;

import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.widget.MultiPinWidget;
import com.zenbefen.android.model.widget.OnePinWidget;

import java.util.AbstractQueue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Builder class to construct server action body.
 * Uses pool of instances.
 */
public final class ActionBodyBuilder {

    /**
     * Builders only enter this pool from build, after they have been cleared.
     */
    private static final AbstractQueue<ActionBodyBuilder> queue = new ConcurrentLinkedQueue<>();

    public static final int NO_PROJECT = -1;
    public static final int NO_DEVICE = -1;


    /**
     * The sentinels -1, 0 and null mark unset fields, and build tests each of them.
     */
    private int projectId = NO_PROJECT;
    private int deviceId = NO_DEVICE;
    private char pinType = 0;
    private char mode = 0;
    private int pinIndex = -1;
    private String value;

    //-------------------------------------------------------------------------------

    private ActionBodyBuilder mode(char mode) {
        this.mode = mode;
        return this;
    }

    /**
     * A queued builder was cleared in build, so callers always start from default fields.
     */
    public static ActionBodyBuilder obtain() {
        ActionBodyBuilder builder = queue.poll();
        return builder == null ? new ActionBodyBuilder() : builder;
    }

    public String build() {
        String body = "";

        // All four fields are required, and a missing one yields an empty string. For example,
        // projectId 5, pinIndex 3 and write() with no pin type give "".
        if (projectId != NO_PROJECT && pinIndex >= 0 && pinType != 0 && mode != 0) {
            // With no device set, the target is the project id alone; otherwise a project/device
            // pair is used.
            if (NO_DEVICE == deviceId) {
                // A null value drops the value argument, which is the usual shape for read().
                if (value != null) {
                    body = HardwareMessage.create(projectId, HardwareMessage.createPinMark(pinType, mode), pinIndex, value);
                } else {
                    body = HardwareMessage.create(projectId, HardwareMessage.createPinMark(pinType, mode), pinIndex);
                }
            } else {
                if (value != null) {
                    body = HardwareMessage.create(HardwareMessage.createTargetPair(projectId, deviceId), HardwareMessage.createPinMark(pinType, mode), pinIndex, value);
                } else {
                    body = HardwareMessage.create(HardwareMessage.createTargetPair(projectId, deviceId), HardwareMessage.createPinMark(pinType, mode), pinIndex);
                }
            }
        }

        // Runs even when the body is empty, so every build returns the builder to the pool.
        clear();
        queue.offer(this);

        return body;
    }

    public ActionBodyBuilder clear() {
        this.projectId = NO_PROJECT;
        this.deviceId = NO_DEVICE;
        this.pinType = 0;
        this.mode = 0;
        this.pinIndex = -1;
        this.value = null;
        return this;
    }

    public ActionBodyBuilder deviceId(int deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public ActionBodyBuilder pin(SplitPin pin) {
        // A null pin, or a pin with no type, leaves the current fields unchanged.
        if (pin != null && pin.getPinType() != null) {
            this.pinType = pin.getPinType().code;
            this.pinIndex = pin.getPinIndex();
        }
        return this;
    }

    public ActionBodyBuilder pinIndex(int pinIndex) {
        this.pinIndex = pinIndex;
        return this;
    }

    public ActionBodyBuilder pinType(PinType pinType) {
        // A null pinType throws NullPointerException when its code is read.
        this.pinType = pinType.code;
        return this;
    }

    public ActionBodyBuilder projectId(int projectId) {
        this.projectId = projectId;
        return this;
    }

    public ActionBodyBuilder read() {
        return mode(HardwareMessage.READ);
    }

    public ActionBodyBuilder update() {
        return mode(HardwareMessage.UPDATE);
    }

    public ActionBodyBuilder value(String value) {
        this.value = value;
        return this;
    }

    public ActionBodyBuilder widget(OnePinWidget pinWidget) {
        if (pinWidget != null && pinWidget.getPinType() != null) {
            this.pinType = pinWidget.getPinType().code;
            this.pinIndex = pinWidget.getPinIndex();
            // Also targets the widget's device, so build uses the project/device pair.
            this.deviceId = pinWidget.getTargetId();
        }
        return this;
    }

    public ActionBodyBuilder write() {
        return mode(HardwareMessage.WRITE);
    }

    //====================================================================

    public ActionBodyBuilder pinType(char pinType) {
        this.pinType = pinType;
        return this;
    }

    public ActionBodyBuilder value(int value) {
        // Stored as a decimal string; 42 becomes "42".
        return value(String.valueOf(value));
    }

    public ActionBodyBuilder pin(Pin pin) {
        if (pin != null) {
            this.pinType = pin.getType().code;
            this.pinIndex = pin.getIndex();
        }
        return this;
    }

    public ActionBodyBuilder widget(MultiPinWidget pinWidget, int index) {
        // The index selects one of the widget's pins. This also overwrites any value set earlier.
        if (pinWidget != null) {
            this.pinType = pinWidget.getPinType(index).code;
            this.pinIndex = pinWidget.getPinIndex(index);
            this.value = pinWidget.getValue(index);
            this.deviceId = pinWidget.getTargetId();
        }
        return this;
    }

}
