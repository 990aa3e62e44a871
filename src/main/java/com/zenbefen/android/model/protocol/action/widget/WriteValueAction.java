package com.zenbefen.android.model.protocol.action.widget;

import android.os.Parcel;

import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ActionBodyBuilder;
import com.zenbefen.android.model.protocol.action.DeviceServerAction;
import com.zenbefen.android.model.widget.MultiPinWidget;
import com.zenbefen.android.model.widget.OnePinWidget;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;

import java.util.AbstractQueue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Pooled write of a widget value to one pin of a device, sent under command 20. The body is the
 * target, the pin mark with mode 'w', the pin index and the value, joined by NUL. Instances come
 * from obtain() and go back to the pool on release(), so a released instance may be handed out
 * again and must not be kept.
 */
public final class WriteValueAction extends DeviceServerAction {

    public static final Creator<WriteValueAction> CREATOR = new Creator<WriteValueAction>() {
        @Override
        public WriteValueAction createFromParcel(Parcel in) {
            return new WriteValueAction(in);
        }

        @Override
        public WriteValueAction[] newArray(int size) {
            return new WriteValueAction[size];
        }
    };

    private static final AbstractQueue<WriteValueAction> queue = new ConcurrentLinkedQueue<>();

    private int widgetId;
    private int pinIndex;
    private PinType pinType;
    private String value;
    /**
     * An immediate write skips the throttling window of its widget.
     */
    private boolean immediate;

    public WriteValueAction(OnePinWidget widget, String value, int projectId) {
        super(Action.HARDWARE, projectId, widget.getTargetId());
        set(widget, value, projectId);
    }

    private WriteValueAction(int projectId, int deviceId) {
        super(Action.HARDWARE, projectId, deviceId);
    }

    private WriteValueAction(Parcel in) {
        super(in);
        this.widgetId = in.readInt();
        this.pinIndex = in.readInt();
        int ordinal = in.readInt();
        // -1 stands for a null pin type, mirroring writeToParcel.
        this.pinType = ordinal == -1 ? null : PinType.values()[ordinal];
        this.value = in.readString();
        this.immediate = in.readInt() == 1;
    }

    private static WriteValueAction poll(int projectId, int deviceId) {
        WriteValueAction action = queue.poll();
        if (action == null) {
            action = new WriteValueAction(projectId, deviceId);
        } else {
            action.setProjectId(projectId);
            action.setDeviceId(deviceId);
        }
        action.immediate = false;
        return action;
    }

    private void set(OnePinWidget widget, String value, int projectId) {
        this.widgetId = widget.getId();
        this.pinIndex = widget.getPinIndex();
        this.pinType = widget.getPinType();
        this.value = value;
        this.setBody(ActionBodyBuilder.obtain()
                .projectId(projectId)
                .widget(widget)
                .write()
                .value(value)
                .build());
    }

    /**
     * Writes the widget's current value.
     */
    public static WriteValueAction obtain(OnePinWidget widget, int projectId) {
        return obtain(widget, widget.getValue(), projectId);
    }

    /**
     * Writes the given value to the widget's pin, e.g. a terminal line or a player command.
     */
    public static WriteValueAction obtain(OnePinWidget widget, String value, int projectId) {
        WriteValueAction action = poll(projectId, widget.getTargetId());
        action.set(widget, value, projectId);
        return action;
    }

    /**
     * Writes one slot of a split multi-pin widget: that slot's pin and value.
     */
    public static WriteValueAction obtain(MultiPinWidget widget, int index, int projectId) {
        WriteValueAction action = poll(projectId, widget.getTargetId());
        action.widgetId = widget.getId();
        action.pinIndex = widget.getPinIndex(index);
        action.pinType = widget.getPinType(index);
        action.value = widget.getValue(index);
        action.setBody(ActionBodyBuilder.obtain()
                .projectId(projectId)
                .widget(widget, index)
                .write()
                .build());
        return action;
    }

    /**
     * Writes a merged multi-pin widget: every slot's value goes to the first slot's pin in one
     * message, in slot order, e.g. "255", "0", "128" for an RGB.
     */
    public static WriteValueAction obtain(MultiPinWidget widget, int projectId) {
        int count = widget.getPinsCount();
        String[] values = new String[count];
        for (int i = 0; i < count; i++) {
            values[i] = widget.getValue(i);
        }

        WriteValueAction action = poll(projectId, widget.getTargetId());
        action.widgetId = widget.getId();
        action.pinIndex = widget.getPinIndex(0);
        action.pinType = widget.getPinType(0);
        action.value = HardwareMessage.create(values);
        action.setBody(ActionBodyBuilder.obtain()
                .projectId(projectId)
                .widget(widget, 0)
                .value(action.value)
                .write()
                .build());
        return action;
    }

    /**
     * Writes the value of a tile's pin to the tile's device.
     */
    public static WriteValueAction obtain(int projectId, int deviceId, DeviceTiles tiles, SplitPin pin) {
        WriteValueAction action = poll(projectId, deviceId);
        action.widgetId = tiles.getId();
        action.pinIndex = pin.getPinIndex();
        action.pinType = pin.getPinType();
        action.value = pin.getValue();
        action.setBody(ActionBodyBuilder.obtain()
                .projectId(projectId)
                .deviceId(deviceId)
                .pin(pin)
                .write()
                .value(pin.getValue())
                .build());
        return action;
    }

    public int getWidgetId() {
        return widgetId;
    }

    public int getPinIndex() {
        return pinIndex;
    }

    public PinType getPinType() {
        return pinType;
    }

    public String getValue() {
        return value;
    }

    public boolean isImmediate() {
        return immediate;
    }

    public void setImmediate(boolean immediate) {
        this.immediate = immediate;
    }

    @Override
    public void release() {
        super.release();
        queue.offer(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(widgetId);
        dest.writeInt(pinIndex);
        dest.writeInt(pinType == null ? -1 : pinType.ordinal());
        dest.writeString(value);
        dest.writeInt(immediate ? 1 : 0);
    }
}
