/*
 * Builds hardware read requests for widget pins and pools the instances. Callers take an action
 * from an obtain method, which reuses one from a shared queue or creates one and fills in project,
 * device, body, pin index and pin type; release puts it back. FrequencyReadValueHelper sits on
 * top. Its offer method caches, per project, a prebuilt read body for each active frequency-widget
 * pin on a matching device, and get turns the entries whose interval has passed into pooled
 * actions.
 */
package com.zenbefen.android.model.protocol.action.widget;

import android.os.Parcel;
import android.util.SparseArray;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.ConnectionType;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.action.ActionBodyBuilder;
import com.zenbefen.android.model.protocol.action.DeviceServerAction;
import com.zenbefen.android.model.widget.MultiPinWidget;
import com.zenbefen.android.model.widget.OnePinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.FrequencyWidget;

import java.util.AbstractQueue;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.lang3.ArrayUtils;

public final class ReadValueAction extends DeviceServerAction {

    public static final Creator<ReadValueAction> CREATOR = new Creator<ReadValueAction>() {
        @Override
        public ReadValueAction createFromParcel(Parcel in) {
            return new ReadValueAction(in);
        }

        @Override
        public ReadValueAction[] newArray(int size) {
            return new ReadValueAction[size];
        }
    };

    /**
     * Shared by every thread and obtain path, with no size limit. A released instance may be
     * handed out by the next obtain, so a caller must stop using an action once it has released
     * it.
     */
    private static final AbstractQueue<ReadValueAction> queue = new ConcurrentLinkedQueue<>();

    private int pinIndex;
    private PinType pinType;

    private ReadValueAction(OnePinWidget widget, int projectId) {
        super(Action.HARDWARE, projectId, widget.getTargetId());
        this.setBody(getBody(widget, projectId));
        this.pinIndex = widget.getPinIndex();
        this.pinType = widget.getPinType();
    }

    /**
     * The pinIndex argument is a position among the widget's pins; the stored pinIndex and pinType
     * are whatever the widget reports for that position.
     */
    private ReadValueAction(MultiPinWidget widget, int pinIndex, int projectId) {
        super(Action.HARDWARE, projectId, widget.getTargetId());
        this.setBody(getBody(widget, pinIndex, projectId));
        this.pinIndex = widget.getPinIndex(pinIndex);
        this.pinType = widget.getPinType(pinIndex);
    }

    /**
     * Takes an already built body, for entries cached by FrequencyReadValueHelper rather than
     * built from a widget.
     */
    private ReadValueAction(int projectId, int deviceId, int pin, PinType pinType, String body) {
        super(Action.HARDWARE, projectId, deviceId);
        this.pinIndex = pin;
        this.pinType = pinType;
        this.setBody(body);
    }

    private ReadValueAction(Parcel in) {
        super(in);
        this.pinIndex = in.readInt();
        int ordinal = in.readInt();
        // -1 stands for a null pin type; other values index PinType.values(), so the enum order
        // must match the one used when writing.
        this.pinType = ordinal == -1 ? null : PinType.values()[ordinal];
    }

    private static String getBody(OnePinWidget widget, int projectId) {
        return ActionBodyBuilder.obtain().projectId(projectId)
                .widget(widget).read().build();
    }

    private static String getBody(MultiPinWidget widget, int pinIndex, int projectId) {
        return ActionBodyBuilder.obtain()
                .projectId(projectId)
                .deviceId(widget.getTargetId())
                .widget(widget, pinIndex).read().build();
    }

    /**
     * Called only from FrequencyReadValueHelper.get, so each tick reuses the cached body string
     * instead of rebuilding it.
     */
    private static ReadValueAction obtain(int projectId, int deviceId, int pin, PinType pinType, String body) {
        ReadValueAction action = queue.poll();
        if (action == null) {
            action = new ReadValueAction(projectId, deviceId, pin, pinType, body);
        } else {
            // A pooled instance keeps its old state, so each field is overwritten here. Any new
            // field would need resetting in all three obtain methods.
            action.setProjectId(projectId);
            action.setDeviceId(deviceId);
            action.setBody(body);
            action.pinIndex = pin;
            action.pinType = pinType;
        }
        return action;
    }

    public static ReadValueAction obtain(OnePinWidget widget, int projectId) {
        ReadValueAction action = queue.poll();
        if (action == null) {
            action = new ReadValueAction(widget, projectId);
        } else {
            action.setProjectId(projectId);
            action.setDeviceId(widget.getTargetId());
            action.setBody(getBody(widget, projectId));
            action.pinIndex = widget.getPinIndex();
            action.pinType = widget.getPinType();
        }
        return action;
    }

    public static ReadValueAction obtain(MultiPinWidget widget, int pinIndex, int projectId) {
        ReadValueAction action = queue.poll();
        if (action == null) {
            action = new ReadValueAction(widget, pinIndex, projectId);
        } else {
            action.setProjectId(projectId);
            action.setDeviceId(widget.getTargetId());
            action.setBody(getBody(widget, pinIndex, projectId));
            action.pinIndex = widget.getPinIndex(pinIndex);
            action.pinType = widget.getPinType(pinIndex);
        }
        return action;
    }

    public int getPinIndex() {
        return pinIndex;
    }

    public PinType getPinType() {
        return pinType;
    }

    @Override
    public void release() {
        // After the superclass's release, the instance returns to the pool for a later obtain.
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
        dest.writeInt(pinIndex);
        dest.writeInt(pinType == null ? -1 : pinType.ordinal());
    }

    /**
     * Keeps, per project id, the pins to read on a timer and hands out read actions for those
     * whose interval has passed. Every public method is synchronized on the helper, so the lastTs
     * updates made in get happen under the same lock as offer, remove and clear.
     */
    public static class FrequencyReadValueHelper {

        private final SparseArray<ReadValueCache[]> cache = new SparseArray<>();

        /**
         * Ticks only when the frequency is positive and strictly more than that many milliseconds
         * have passed since lastTs, then moves lastTs to now. With frequency 1000 and lastTs 5000,
         * a check at 6000 is false and a check at 6001 is true and sets lastTs to 6001. A new
         * entry starts with lastTs 0, so its first check ticks at once.
         */
        private static boolean isTicked(ReadValueCache cache) {
                long cur = System.currentTimeMillis();
                if (cache.frequency > 0 && cur > cache.lastTs + cache.frequency) {
                    cache.lastTs = cur;
                    return true;
                }
                return false;
        }

        public synchronized void clear() {
            cache.clear();
        }

        /**
         * Returns null, not an empty array, when the project has no entries or none ticked.
         * Actions appear in the order offer stored the entries.
         */
        public synchronized ReadValueAction[] get(int projectId) {
            ReadValueAction[] actions = null;
            ReadValueCache[] frequencyArr = cache.get(projectId);
                if (frequencyArr != null && frequencyArr.length > 0) {
                    for (ReadValueCache frequency : frequencyArr) {
                        if (isTicked(frequency)) {
                            ReadValueAction action = obtain(frequency.projectId, frequency.targetId,
                                    frequency.pinIndex, frequency.pinType, frequency.body);
                            if (actions == null) {
                                actions = new ReadValueAction[]{action};
                            } else {
                                actions = ArrayUtils.add(actions, action);
                            }
                        }
                    }
                }
            return actions;
        }

        /**
         * Rebuilds and replaces the project's whole entry list, so every interval restarts and
         * ticks on the next get. A widget counts only if it is an active FrequencyWidget whose
         * target device id is not negative, exists in the project and has one of the given
         * connection types. With no connection types given, an empty list is stored.
         */
        public synchronized void offer(Project project, ConnectionType ... connectionTypes) {
            ReadValueCache[] frequencyArr = new ReadValueCache[0];

            List<Widget> widgets = project.getAllWidgets();
            int projectId = project.getId();
            for (Widget widget : widgets) {

                if (widget instanceof FrequencyWidget &&
                        widget.isActive()) {

                    if (widget instanceof OnePinWidget) {
                        OnePinWidget onePinWidget = (OnePinWidget) widget;
                        int deviceId = onePinWidget.getTargetId();
                        if (deviceId >= 0 &&
                                project.containsDevice(deviceId)
                                && ArrayUtils.contains(connectionTypes, project.getDevice(deviceId).getConnectionType())) {

                            frequencyArr = ArrayUtils.add(frequencyArr,
                                            new ReadValueCache(onePinWidget,
                                                    projectId,
                                                    ((FrequencyWidget) widget).getFrequency()));
                        }
                    } else if (widget instanceof MultiPinWidget) {
                        MultiPinWidget multiPinWidget = (MultiPinWidget) widget;
                        int deviceId = multiPinWidget.getTargetId();
                        // A multi-pin widget is read per pin only when split; each non-empty pin
                        // becomes its own entry, in index order, sharing the widget's frequency.
                        if (deviceId >= 0 &&
                                project.containsDevice(deviceId)
                                && multiPinWidget.isSplit() &&
                                ArrayUtils.contains(connectionTypes, project.getDevice(deviceId).getConnectionType())) {

                            int pinsCount = multiPinWidget.getPinsCount();
                            for (int i = 0; i < pinsCount; i++) {
                                if (multiPinWidget.isPinNotEmpty(i)) {
                                    frequencyArr = ArrayUtils.add(frequencyArr,
                                            new ReadValueCache(multiPinWidget, i, projectId, ((FrequencyWidget) widget).getFrequency()));
                                }
                            }
                        }
                    }
                }
            }

            cache.put(projectId, frequencyArr);
        }

        public synchronized void remove(Project project) {
            cache.remove(project.getId());
        }

        /**
         * Snapshot of one pin read, taken when offer runs. Its body is built once and reused by
         * every action made from it, and only lastTs changes afterwards.
         */
        private static final class ReadValueCache {
            private final int projectId;
            private final int targetId;
            private final int pinIndex;
            private final PinType pinType;
            private final String body;
            private final int frequency;
            private long lastTs;

            ReadValueCache(OnePinWidget widget, int projectId, int frequency) {
                this.projectId = projectId;
                this.targetId = widget.getTargetId();
                this.pinIndex = widget.getPinIndex();
                this.body = ReadValueAction.getBody(widget, projectId);
                this.pinType = widget.getPinType();
                this.frequency = frequency;
            }

            ReadValueCache(MultiPinWidget widget, int pinIndex, int projectId, int frequency) {
                this.projectId = projectId;
                this.targetId = widget.getTargetId();
                this.pinIndex = widget.getPinIndex(pinIndex);
                this.pinType = widget.getPinType(pinIndex);
                this.body = ReadValueAction.getBody(widget, pinIndex, projectId);
                this.frequency = frequency;
            }
        }

    }
}
