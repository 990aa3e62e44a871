/*
 * Keeps a dashboard's widgets keyed by widget id and answers lookups by type, group, tab, target
 * device and pin, descending into widgets that hold their own nested WidgetList. The pin search
 * goes through two caches. One maps a combined device/pin key to matching widget ids. The other
 * maps a device id to the selector and tag ids that depend on it. Parent widgets are kept out of
 * the pin cache, so their keys are tracked in a separate array that put and remove(int) update on
 * every change. A forced target id, once set, narrows pin searches to that single device until
 * clearForcedTargetId runs.
 */
package com.zenbefen.android.model;

import android.util.SparseArray;

import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetGroup;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.MultiTargetWidget;
import com.zenbefen.android.model.widget.ParentWidget;
import com.zenbefen.android.model.widget.TargetWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.DeviceSelector;
import com.zenbefen.android.model.widget.interfaces.Tabs;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.util.NumberParser;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Custom map object for internal use differs from regular by allowing search by pin.
 * Also supports different utility methods that helps manage internal collection more efficiently.
 */
public class WidgetList extends SparseArray<Widget> {

    /**
     * Pin-search cache: key from generateSearchCacheKey, value holds the ids of matching
     * non-parent widgets. An empty array means the search ran and found nothing, which is
     * different from a missing entry.
     */
    private final transient SparseArray<int[]> widgetIdxSearchCache = new SparseArray<>();
    /**
     * Keyed by device id alone. Holds ids of device selectors connected to that device and of tags
     * containing it, collected on the first dependent search for that device.
     */
    private final transient SparseArray<int[]> widgetTargetSearchCache = new SparseArray<>();
    /**
     * Keys (widget ids) of every ParentWidget stored through put, so pin searches can visit
     * parents without scanning the whole map.
     */
    private transient int[] parentWidgetIdxs = new int[0];

    /**
     * -1 means no forced target. Any other value makes the private pin search return nothing for
     * every other device id.
     */
    private transient int forcedTargetId = -1;

    /**
     * Goes through the overridden put, so an existing entry with the same id is replaced and
     * parent tracking is updated.
     */
    public void add(Widget newWidget) {
        int key = newWidget.getId();
        put(key, newWidget);
    }

    /**
     * Calls each widget's own clear(); entries stay in this map. Only the search caches are
     * emptied.
     */
    public void clearAll() {
        int size = size();
        for (int i = 0; i < size; i++) {
            Widget widget = valueAt(i);
            widget.clear();
        }
        clearSearchCache();
    }

    /**
     * Resets only the widgets stored directly in this list; widgets nested inside parent widgets
     * keep their target ids.
     */
    public void clearForcedTargetId() {
        int size = size();
        Widget widget;
        for (int i = 0; i < size; i++) {
            widget = valueAt(i);
            if (widget instanceof TargetWidget) {
                ((TargetWidget) widget).setTargetId(-1);
            } else if (widget instanceof MultiTargetWidget) {
                ((MultiTargetWidget) widget).setTargetId(-1);
            }
        }

        forcedTargetId = -1;
    }

    /**
     * Empties both caches, so the next pin search rebuilds its entries from the current widgets
     * and tags.
     */
    void clearSearchCache() {
        widgetIdxSearchCache.clear();
        widgetTargetSearchCache.clear();
    }

    public boolean contains(Widget widget) {
        return indexOfKey(widget.getId()) >= 0;
    }

    public boolean containsWidgetType(WidgetType type) {
        int size = size();
        for (int i = 0; i < size; i++) {
            Widget widget = valueAt(i);
            if (widget.getType() == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * find a widget by pin and target id, including widgets nested inside parent widgets
     */
    Widget findWidgetByPinAndTargetId(int deviceId, PinType pinType, int pin) {
        // Walks entries in ascending key order and returns the first hit. A direct match is tried
        // first, then that entry's nested list, before moving on to the next key.
        Widget searchedWidget;
        Widget widget;
        int size = size();
        for (int i = 0; i < size; i++) {
            widget = valueAt(i);

            // Always compared as an output pin, since false is passed for isInputPin.
            if (widget.isSame(deviceId, pinType, pin, false)) {
                if (widget instanceof TargetWidget) {
                    TargetWidget pinWidget = (TargetWidget) widget;
                    int targetId = pinWidget.getTargetId();
                    // A TargetWidget matching the pin but aimed at another device is not returned;
                    // the loop continues to the parent check and the next entry.
                    if (targetId == deviceId) {
                        return pinWidget;
                    }
                } else if (widget instanceof MultiTargetWidget) {
                    MultiTargetWidget multiTargetWidget = (MultiTargetWidget) widget;
                    if (multiTargetWidget.hasTarget(deviceId)) {
                        return multiTargetWidget;
                    }
                } else {
                    return widget;
                }
            }

            // A nested match counts only when this entry itself gave no result. Deeper lists are
            // searched depth-first.
            if (widget instanceof ParentWidget) {
                ParentWidget parentWidget = (ParentWidget) widget;
                WidgetList widgets = parentWidget.getWidgets();
                if (widgets != null) {
                    searchedWidget = widgets.findWidgetByPinAndTargetId(deviceId, pinType, pin);
                    if (searchedWidget != null) {
                        return searchedWidget;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Applies to direct children only. Storing the id also makes later pin searches for any other
     * device return empty arrays.
     */
    public void forceTargetId(int forcedTargetId) {
        int size = size();
        Widget widget;
        for (int i = 0; i < size; i++) {
            widget = valueAt(i);
            if (widget instanceof TargetWidget) {
                ((TargetWidget) widget).setTargetId(forcedTargetId);
            } else if (widget instanceof MultiTargetWidget) {
                ((MultiTargetWidget) widget).setTargetId(forcedTargetId);
            }
        }
        this.forcedTargetId = forcedTargetId;
    }

    public Widget getWidgetByType(WidgetType type) {
        Widget widget;
        int size = size();
        for (int i = 0; i < size; i++) {
            widget = valueAt(i);
            if (widget.getType() == type) {
                return widget;
            }
        }
        return null;
    }

    /**
     * Looks at this list's own entries only, without descending into parent widgets. The array
     * grows by one copy per match.
     */
    public Widget[] getWidgetsByGroup(WidgetGroup widgetGroup) {
        Widget[] bunch = new Widget[0];
        Widget widget;
        int size = size();
        for (int i = 0; i < size; i++) {
            widget = valueAt(i);
            if (widget.getType().getWidgetGroup() == widgetGroup) {
                bunch = ArrayUtils.add(bunch, widget);
            }
        }
        return bunch;
    }

    /**
     * Collects matches from this level and, recursively, from every nested list. The result keeps
     * traversal order.
     */
    Widget[] getWidgetsByTargetId(int deviceId, int... otherDeviceIds) {
        Widget[] bunch = new Widget[0];
        Widget widget;
        int size = size();
        TargetWidget pinWidget;
        for (int i = 0; i < size; i++) {
            widget = valueAt(i);
            if (widget instanceof TargetWidget) {
                pinWidget = (TargetWidget) widget;
                int widgetDeviceId = pinWidget.getTargetId();
                if (widgetDeviceId == deviceId || ArrayUtils.contains(otherDeviceIds, widgetDeviceId)) {
                    bunch = ArrayUtils.add(bunch, pinWidget);
                }
            } else if (widget instanceof MultiTargetWidget) {
                MultiTargetWidget multiTargetWidget = (MultiTargetWidget) widget;
                // Only deviceId is tested here; otherDeviceIds apply to TargetWidget entries
                // alone.
                if (multiTargetWidget.hasTarget(deviceId)) {
                    bunch = ArrayUtils.add(bunch, multiTargetWidget);
                }
            }

            // Checked independently of the target branches, so a widget that is both a target and
            // a parent contributes itself and its nested matches.
            if (widget instanceof ParentWidget) {
                ParentWidget parentWidget = (ParentWidget) widget;
                WidgetList widgets = parentWidget.getWidgets();
                if (widgets != null) {
                    bunch = ArrayUtils.addAll(bunch, widgets.getWidgetsByTargetId(deviceId, otherDeviceIds));
                }
            }
        }
        return bunch;
    }

    /**
     * Unlike getWidgetsByTypes and getWidgetsByGroup, this descends into nested lists. A parent
     * widget of the requested type appears before its children.
     */
    public Widget[] getWidgetsByType(WidgetType widgetType) {
        Widget[] bunch = new Widget[0];

        Widget widget;
        int size = size();
        Widget[] parentWidgets;
        for (int i = 0; i < size; i++) {
            widget = valueAt(i);

            if (widget.getType() == widgetType) {
                bunch = ArrayUtils.add(bunch, widget);
            }

            if (widget instanceof ParentWidget) {
                ParentWidget parentWidget = (ParentWidget) widget;
                WidgetList widgets = parentWidget.getWidgets();
                if (widgets != null) {
                    parentWidgets = widgets.getWidgetsByType(widgetType);
                    if (parentWidgets.length > 0) {
                        bunch = ArrayUtils.addAll(bunch, parentWidgets);
                    }
                }
            }
        }

        return bunch;
    }

    /**
     * Top level only; a widget matching several listed types is still added once.
     */
    Widget[] getWidgetsByTypes(WidgetType... widgetTypes) {
        Widget[] bunch = new Widget[0];
        Widget widget;
        int size = size();
        for (int i = 0; i < size; i++) {
            widget = valueAt(i);
            if (ArrayUtils.contains(widgetTypes, widget.getType())) {
                bunch = ArrayUtils.add(bunch, widget);
            }
        }
        return bunch;
    }

    public boolean hasWidgetsOnNotDefaultTab() {
        int size = size();
        Widget widget;
        for (int i = 0; i < size; i++) {
            widget = valueAt(i);
            // Tab ids above 0 count as non-default tabs.
            if (widget.getTabId() > 0) {
                return true;
            }
        }
        return false;
    }

    public boolean hasWidgetsOnTab(int tabId) {
        Widget widget;
        int size = size();
        for (int i = 0; i < size; i++) {
            widget = valueAt(i);
            if (widget.getTabId() == tabId) {
                return true;
            }
        }
        return false;
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    @Override
    public void remove(int i) {
        // The argument is a widget id (key), not a position. The same id is then dropped from the
        // parent key array.
        super.remove(i);

        if (ArrayUtils.contains(parentWidgetIdxs, i)) {
            parentWidgetIdxs = ArrayUtils.removeElement(parentWidgetIdxs, i);
        }
    }

    public void removeWidgetsOnTab(int tabId) {
        int size = size();
        Widget widget;
        for (int i = 0; i < size; i++) {
            widget = valueAt(i);
            if (widget.getTabId() == tabId) {
                // removeAt takes a position. After it, the following entries move down one slot,
                // so i and size are decremented to avoid skipping the next entry.
                removeAt(i);
                i--;
                size--;
            }
        }
    }

    public void replace(Widget widget) {
        int key = widget.getId();
        // Ignores widgets whose id is not already present; use add to insert.
        if (get(key) != null) {
            put(key, widget);
        }
    }

    public List<Widget> toList() {
        // Returns a new list in ascending key order; later changes to this map do not alter it.
        List<Widget> list = new LinkedList<>();
        int size = size();
        for (int i = 0; i < size; i++) {
            list.add(valueAt(i));
        }
        return list;
    }

    //----------------- Overrides to keep internal parent widget idx array in actual state

    @Override
    public Widget get(int key) {
        return super.get(key);
    }

    @Override
    public void put(int key, Widget widget) {
        // A ParentWidget's key is recorded once, even when put is called repeatedly with the same
        // id.
        super.put(key, widget);

        if (widget instanceof ParentWidget) {
            if (!ArrayUtils.contains(parentWidgetIdxs, key)) {
                parentWidgetIdxs = ArrayUtils.add(parentWidgetIdxs, key);
            }
        }
    }

    /**
     * Removes the widget and resets widgets that depend on it
     */
    public void remove(Widget widget) {
        // Removes by id first, then fixes the remaining widgets at this level that referenced the
        // removed one.
        remove(widget.getId());

        if (widget instanceof Tabs) {
            int size = size();
            for (int i = 0; i < size; i++) {
                Widget other = valueAt(i);
                // Removing a tabs widget drops every widget on a tab other than 0, using the
                // key-based remove so parent tracking stays current.
                if (other.getTabId() > 0) {
                    remove(keyAt(i));
                    i--;
                    size--;
                }
            }
        } else if (widget instanceof DeviceSelector) {
            DeviceSelector deviceSelector = (DeviceSelector) widget;
            int selectorId = deviceSelector.getId();

            int[] deviceIds = deviceSelector.getDeviceIds();
            // Fallback is the selector's first device id, or 0 when it has none. Widgets targeting
            // the selector are retargeted to this value.
            int defaultDeviceId = NumberParser.parseIntOrDefault(deviceSelector.getValue(), deviceIds.length == 0 ? 0 : deviceIds[0]);

            int size = size();
            for (int i = 0; i < size; i++) {
                Widget other = valueAt(i);
                if (other instanceof TargetWidget) {
                    TargetWidget pinWidget = (TargetWidget) other;
                    if (pinWidget.getTargetId() == selectorId) {
                        pinWidget.setTargetId(defaultDeviceId);
                    }
                } else if (other instanceof MultiTargetWidget) {
                    MultiTargetWidget multiTargetWidget = (MultiTargetWidget) other;
                    if (multiTargetWidget.hasTarget(selectorId)) {
                        // Multi-target widgets drop the selector as a target instead of being
                        // retargeted.
                        multiTargetWidget.reset(selectorId, null);
                    }
                }
            }
        }
    }

    Widget[] findWidgetsByPinAndTargetId(final int deviceId, final PinType pinType, final int pin,
                                         final boolean isInputPin,
                                         final List<Tag> tags) {
        // Main search runs with dependent lookups on. The branches below add widgets bound to the
        // devices behind a selector or tag id, with dependent lookups off. Arrays are concatenated
        // without removing duplicates.
        Widget[] searchedWidgets = findWidgetsByPinAndTargetId(deviceId, pinType, pin, isInputPin,
                tags, true);
        // The selector check comes first, so an id at or above the selector threshold never
        // reaches the tag branch. Only a real DeviceSelector at that key extends the search.
        if (deviceId >= DeviceSelector.DEFAULT_ID) {
            Widget widget = get(deviceId);
            if (widget instanceof DeviceSelector) {
                DeviceSelector deviceSelector = (DeviceSelector) widget;
                int selectedDeviceId = deviceSelector.getSelectedDeviceId();
                return ArrayUtils.addAll(searchedWidgets, findWidgetsByPinAndTargetId(selectedDeviceId, pinType, pin, isInputPin,
                        tags, false));
            }
        } else if (deviceId >= Tag.DEFAULT_TAG_ID) {
            // Each device of the tag is searched on its own; the tag's own id is skipped, since it
            // was already covered above.
            Tag tag = Tag.find(tags, deviceId);
            int[] deviceIds;
            if (tag != null) {
                deviceIds = tag.getDeviceIds();
                for (int id : deviceIds) {
                    if (id != deviceId) {
                        searchedWidgets = ArrayUtils.addAll(searchedWidgets, findWidgetsByPinAndTargetId(id, pinType, pin, isInputPin,
                                tags, false));
                    }
                }
            }
        }

        return searchedWidgets;
    }

    private Widget[] findWidgetsByPinAndTargetId(final int deviceId, final PinType pinType, final int pin,
                                                 final boolean isInputPin,
                                                 final List<Tag> tags,
                                                 final boolean searchDependentDevices) {
        // With a forced target, only that device id can produce results; the cache and dependent
        // lookups are not consulted.
        boolean hasForcedTarget = forcedTargetId != -1 && forcedTargetId != deviceId;
        if (hasForcedTarget) {
            return new Widget[0];
        }

        Widget[] widgetsMetByPin = new Widget[0];
        {
            // Cache entries are scoped per device, pin type, pin number and input flag.
            int searchCacheKey = generateSearchCacheKey(deviceId, pinType, pin, isInputPin);
            int[] cachedIdxs = widgetIdxSearchCache.get(searchCacheKey);
            if (cachedIdxs == null) { //if didn't find check all widgets
                //create new cache and reset widget ids array
                cachedIdxs = new int[0];

                Widget widget;
                int size = size();
                for (int i = 0; i < size; i++) { //check all widgets
                    widget = valueAt(i);
                    // Parents are skipped here because they are re-checked on every call below,
                    // never cached.
                    if (!(widget instanceof ParentWidget)) {
                        if (widget.isSame(deviceId, pinType, pin, isInputPin)) {
                            //add widgets that matches
                            widgetsMetByPin = ArrayUtils.add(widgetsMetByPin, widget);
                            //add widget id to cache
                            cachedIdxs = ArrayUtils.add(cachedIdxs, widget.getId());
                        }
                    }
                }
                widgetIdxSearchCache.put(searchCacheKey, cachedIdxs);
            } else { //if found start searching by cached widget ids
                if (cachedIdxs.length > 0) {
                    Widget widget;
                    for (int idx : cachedIdxs) {
                        widget = get(idx);
                        // Ids cached earlier may no longer exist in the map; those are silently
                        // skipped.
                        if (widget != null) {
                            widgetsMetByPin = ArrayUtils.add(widgetsMetByPin, widget);
                        }
                    }
                }
            }

            //check parent widgets (which cannot be stored inside cache)
            int parentSize = parentWidgetIdxs.length;
            if (parentSize > 0) {
                int idx;
                Widget widget;
                Widget[] searchedWidgets;
                for (int i = 0; i < parentSize; i++) {
                    idx = parentWidgetIdxs[i];
                    widget = get(idx);

                    // Device tiles are matched as widgets themselves, in addition to having their
                    // nested list searched.
                    if (widget instanceof DeviceTiles) {
                        if (widget.isSame(deviceId, pinType, pin, isInputPin)) {
                            widgetsMetByPin = ArrayUtils.add(widgetsMetByPin, widget);
                        }
                    }

                    if (widget instanceof ParentWidget) {
                        ParentWidget parentWidget = (ParentWidget) widget;
                        WidgetList widgets = parentWidget.getWidgets();
                        if (widgets != null) {
                            // Nested lists get null tags, so tag-based dependent lookups do not
                            // happen inside parent widgets.
                            searchedWidgets = widgets.findWidgetsByPinAndTargetId(deviceId, pinType, pin, isInputPin, null);
                            widgetsMetByPin = ArrayUtils.addAll(widgetsMetByPin, searchedWidgets);
                        }
                    }
                }
            }
        }

        //-----------------------------------------------------------------

        //try to search by dependent widgets (if current deviceId is inside other device selector widget)
        if (searchDependentDevices) {
            // Finds selectors and tags that route to this device, so widgets bound to them also
            // respond to its pins.
            int[] cachedIdxs = widgetTargetSearchCache.get(deviceId);
            if (cachedIdxs == null) {

                //use array cache to store device selector widget ids
                cachedIdxs = new int[0];
                // Uses the recursive type search, so selectors inside parent widgets are tested
                // too.
                Widget[] widgets = getWidgetsByType(WidgetType.DEVICE_SELECTOR);

                DeviceSelector deviceSelector;
                for (Widget widget : widgets) {
                    //need to find only dependent widgets and store them inside cache
                    deviceSelector = (DeviceSelector) widget;
                    if (deviceSelector.isDeviceConnected(deviceId)) {
                        cachedIdxs = ArrayUtils.add(cachedIdxs, deviceSelector.getId());
                    }
                }

                //check tags dashboard for dependent deviceId
                if (tags != null) {
                    for (Tag tag : tags) {
                        if (tag.containsDeviceId(deviceId)) {
                            cachedIdxs = ArrayUtils.add(cachedIdxs, tag.getId());
                        }
                    }
                }

                // Built once per device id. Later calls reuse it until clearSearchCache runs, so
                // the tags argument is read only when the entry is first created.
                widgetTargetSearchCache.put(deviceId, cachedIdxs);
            }

            Widget selectorWidget;
            if (cachedIdxs.length > 0) {
                Widget[] searchedPinWidgets;
                for (int selectorId : cachedIdxs) {
                    searchedPinWidgets = new Widget[0];

                    // Ids from 200000 up are read as device selector widgets and searched only while
                    // deviceId is the selected device; other ids (tags) are searched directly.
                    if (selectorId >= DeviceSelector.DEFAULT_ID) {
                        selectorWidget = get(selectorId);
                        if (selectorWidget instanceof DeviceSelector) {
                            DeviceSelector selector = (DeviceSelector) selectorWidget;
                            int selectedDeviceId = selector.getSelectedDeviceId();
                            if (deviceId == selectedDeviceId) {
                                // Dependent lookup is off in this nested call, which keeps the
                                // selector-to-device-to-selector chain from recursing again.
                                searchedPinWidgets = findWidgetsByPinAndTargetId(selectorId, pinType, pin,
                                        isInputPin, tags, false);
                            }
                        }
                    } else {
                        searchedPinWidgets = findWidgetsByPinAndTargetId(selectorId, pinType, pin, isInputPin,
                                tags, false);
                    }

                    // Results from each dependent selector or tag are appended after the direct
                    // matches.
                    widgetsMetByPin = ArrayUtils.addAll(widgetsMetByPin, searchedPinWidgets);
                }
            }
        }

        return widgetsMetByPin;
    }

    /**
     * Combines the values arithmetically. Example: deviceId 1, pinType ordinal 2, pin 5, output
     * pin gives 10000 + 2000 + 0 + 5 = 12005. The same pin as an input gives 15005.
     */
    private static int generateSearchCacheKey(final int deviceId, final PinType pinType, final int pin,
                                              final boolean isInputPin) {
        //generate cache key like: 1 PinType.V 1
        return deviceId * 10000 + pinType.ordinal() * 1000 + (isInputPin ? 3000 : 0) + pin;
    }

}
