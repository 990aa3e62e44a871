/*
 * Keeps float values in one shared instance, grouped by a string and then by an int key. Each read
 * returns -1 when nothing is stored. tabPos is never part of the lookup and only decides whether a
 * read is allowed.
 */
package com.zenbefen.android.widget.dashboard;

import android.util.SparseArray;

import java.util.HashMap;

public final class ValueCache {

    public static final ValueCache INSTANCE = new ValueCache();

    private final HashMap<String, SparseArray<Float>> values;
    private int maxIndex;

    public ValueCache() {
        values = new HashMap<String, SparseArray<Float>>();
        maxIndex = -1;
    }

    public float getValue(String mac, int tabPos, int key) {
        // maxIndex starts at -1, so reads miss until the first put. A tabPos above the last put's
        // tabPos also returns -1.
        if (maxIndex < tabPos) {
            return -1;
        }

        SparseArray<Float> sensorArray = values.get(mac);
        if (sensorArray == null) {
            return -1;
        }

        Float value = sensorArray.get(key);
        return value == null ? -1 : value;
    }

    public void putValue(String mac, int tabPos, int key, float value) {
        // Overwritten on every put. Example: putting with tabPos 3 and then 1 makes later reads
        // with tabPos 2 or 3 return -1.
        maxIndex = tabPos;

        SparseArray<Float> sensorArray = values.get(mac);
        if (sensorArray == null) {
            sensorArray = new SparseArray<Float>();
            values.put(mac, sensorArray);
        }
        sensorArray.put(key, value);
    }
}
