/*
 * Keeps recycled widget views and their BaseWidget holders in separate lists per WidgetType, so
 * that later requests can reuse them. recycle appends to each list up to a cap for the type, and
 * obtainView and obtainHolder take from the front, so the oldest entry is reused first. Either
 * call returns null when the list is empty or the type is excluded. A type's lists are created on
 * first use, and clear empties and drops every one of them.
 */
package com.zenbefen.android.widget.dashboard;

import android.view.View;

import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.widget.dashboard.action.BaseWidget;

import java.util.Enumeration;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;

class WidgetViewCache {

    private final ConcurrentHashMap<WidgetType, LinkedList<View>> viewPool = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<WidgetType, LinkedList<BaseWidget>> holderPool = new ConcurrentHashMap<>();

    private LinkedList<BaseWidget> holderListFor(WidgetType type) {
        LinkedList<BaseWidget> list = holderPool.get(type);
        if (list == null) {
            list = new LinkedList<>();
            holderPool.put(type, list);
        }
        return list;
    }

    private LinkedList<View> viewListFor(WidgetType type) {
        LinkedList<View> list = viewPool.get(type);
        if (list == null) {
            list = new LinkedList<>();
            viewPool.put(type, list);
        }
        return list;
    }

    /**
     * Single-supported types keep 1; the controller, display and interface groups keep 10; all
     * other groups keep 5.
     */
    private static int maxCachedCount(WidgetType type) {
        if (type.isSingleSupported()) {
            return 1;
        }

        switch (type.getWidgetGroup()) {
            case CONTROLLERS:
            case DISPLAYS:
            case INTERFACE:
                return 10;
            default:
                return 5;
        }
    }

    private static boolean isCacheable(WidgetType type) {
        // Views of these three types are never pooled; every call for them returns null or does
        // nothing.
        switch (type) {
            case MAP:
            case VIDEO:
            case DEVICE_TILES:
                return false;
        }

        return true;
    }

    public void clear() {
        Enumeration<WidgetType> viewTypes = viewPool.keys();
        while (viewTypes.hasMoreElements()) {
            WidgetType key = viewTypes.nextElement();
            // Each list is removed from the map and also emptied, so a reference still held
            // elsewhere sees no entries either.
            LinkedList<View> views = viewPool.remove(key);
            views.clear();
        }

        Enumeration<WidgetType> holderTypes = holderPool.keys();
        while (holderTypes.hasMoreElements()) {
            WidgetType key = holderTypes.nextElement();
            LinkedList<BaseWidget> holders = holderPool.remove(key);
            holders.clear();
        }
    }

    /**
     * Nothing here ties the returned view to the holder returned by obtainHolder other than both
     * coming off the front of their lists.
     */
    View obtainView(WidgetType type) {
        if (!isCacheable(type)) {
            return null; //no cache for this type
        }

        LinkedList<View> views = viewListFor(type);

        if (views.isEmpty()) {
            return null;
        }

        return views.removeFirst();
    }

    BaseWidget obtainHolder(WidgetType type) {
        if (!isCacheable(type)) {
            return null; //no cache for this type
        }

        LinkedList<BaseWidget> holders = holderListFor(type);
        if (holders.isEmpty()) {
            return null;
        }

        return holders.removeFirst();
    }

    void recycle(WidgetType type, View view, BaseWidget holder) {
        if (!isCacheable(type)) {
            return; //no cache for this type
        }

        LinkedList<View> views = viewListFor(type);
        // The view and the holder are checked against the cap on their own, so one can be kept
        // while the other is dropped.
        if (views.size() < maxCachedCount(type)) {
            // Views that are kept are made visible again so they come back ready to show; views
            // dropped at the cap are left unchanged.
            if (view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
            views.add(view);
        }

        LinkedList<BaseWidget> holders = holderListFor(type);
        if (holders.size() < maxCachedCount(type)) {
            holders.add(holder);
        }
    }

}
