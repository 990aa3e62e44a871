/*
 * Holds integer values per key locally. It falls back to a ValueCache shared by all instances,
 * addressed by settings key, device id and pin index, and notifies listeners when the selected
 * key's value changes. The settings key, device id and pin index setters should be called before
 * getValue or putValue, since both use them to address the shared store.
 */
package com.zenbefen.android.widget.dashboard.views.devicetiles;

import android.util.SparseIntArray;

import com.zenbefen.android.widget.dashboard.ValueCache;

import java.util.HashSet;

/**
 * Keeps values per key, backed by a shared store, and notifies listeners when the selected key's value changes.
 */
class TileValueCache {

    /**
     * Static, so every TileValueCache reads and writes the same store.
     */
    private static final ValueCache store = new ValueCache();

    private final SparseIntArray valuesByKey = new SparseIntArray();
    /**
     * Only changes to this key reach listeners, and getValue reads only this key.
     */
    private int selectedKey = 1;
    private int deviceId;
    private int pinIndex;
    private int defaultValue = 12;
    private int columnCount = 12;
    private String settingsKey;

    /**
     * A HashSet, so adding the same listener twice registers it once; notification order is not
     * fixed.
     */
    private final HashSet<OnValueChangedListener> listeners = new HashSet<>();

    void addListener(OnValueChangedListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Falls back from the local value to the store and then to defaultValue, with -1 meaning
     * absent at each step. Example: no local entry and a store result of -1 return 12.
     */
    int getValue() {
        int value = valuesByKey.get(selectedKey, -1);
        if (value == -1) {
            value = (int) store.getValue(settingsKey, deviceId, pinIndex);
        }
        return value == -1 ? defaultValue : value;
    }

    int getColumnCount() {
        return columnCount;
    }

    void removeListener(OnValueChangedListener listener) {
        this.listeners.remove(listener);
    }

    void setSelectedKey(int selectedKey) {
        this.selectedKey = selectedKey;
    }

    void setDefaultValue(int defaultValue) {
        this.defaultValue = defaultValue;
    }

    void setSettingsKey(String settingsKey) {
        this.settingsKey = settingsKey;
    }

    void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    void setPinIndex(int pinIndex) {
        this.pinIndex = pinIndex;
    }

    void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Returns whether anything was written. An unseen key compares against 0, so putting 0 for it
     * returns false and writes nothing.
     */
    boolean putValue(int key, int value) {
        int storedValue  = valuesByKey.get(key, 0);
        if (storedValue == value) {
            return false;
        }

        // The store entry is addressed by settingsKey, deviceId and pinIndex only, whatever key is
        // passed.
        store.putValue(settingsKey, deviceId, pinIndex, value);
        valuesByKey.put(key, value);

        if (key == selectedKey) {
            for (OnValueChangedListener listener : listeners) {
                listener.onValueChanged(value);
            }
        }
        return true;
    }

    public interface OnValueChangedListener {
        void onValueChanged(int value);
    }
}
