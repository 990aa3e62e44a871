package com.zenbefen.android.model;

import android.text.TextUtils;
import android.util.SparseIntArray;

import com.zenbefen.android.model.additional.Color;
import com.zenbefen.android.model.enums.ConnectionType;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ParentWidget;
import com.zenbefen.android.model.widget.TargetWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.DeviceSelector;
import com.zenbefen.android.model.widget.interfaces.Tabs;
import com.zenbefen.android.model.widget.interfaces.map.Map;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

/**
 * A dashboard project as the server sends it: settings, widgets, devices and tags. Projects with
 * the same id are equal, and the natural order is by id.
 */
public class Project implements Comparable<Project> {

    private int id;
    private int parentId = -1;
    private String name;
    private long updatedAt;

    private String theme;
    private boolean isDefaultColor = true;
    private Color color = new Color();

    private boolean keepScreenOn;
    private boolean isAppConnectedOn;
    private boolean isNotificationsOff;
    private boolean isShared;
    private boolean isActive;
    private boolean isPreview;
    private boolean widgetBackgroundOn;

    private WidgetList widgets = new WidgetList();
    private ArrayList<Device> devices = new ArrayList<>();
    private ArrayList<Tag> tags = new ArrayList<>();

    /**
     * Scroll position of each tab of the dashboard; kept only while the app runs.
     */
    private final transient SparseIntArray scrollY = new SparseIntArray();

    //----------------------------- devices ----------------------------------------------------

    public boolean containsDevice(int deviceId) {
        return Device.find(devices, deviceId) != null;
    }

    public boolean containsDeviceWithConnection(ConnectionType connectionType) {
        return getDeviceByConnectionType(connectionType) != null;
    }

    public boolean containsDeviceWithAnyConnection(ConnectionType[] connectionTypes) {
        for (Device device : devices) {
            if (ArrayUtils.contains(connectionTypes, device.getConnectionType())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The device with this id, or null.
     */
    public Device getDevice(int deviceId) {
        return Device.find(devices, deviceId);
    }

    /**
     * The first device using this connection, or null.
     */
    public Device getDeviceByConnectionType(ConnectionType connectionType) {
        for (Device device : devices) {
            if (device.getConnectionType() == connectionType) {
                return device;
            }
        }
        return null;
    }

    /**
     * The token of the first device using this connection, or null when there is none.
     */
    public String getDeviceToken(ConnectionType connectionType) {
        Device device = getDeviceByConnectionType(connectionType);
        return device == null ? null : device.getToken();
    }

    /**
     * The live list: changes to it change the project.
     */
    public ArrayList<Device> getDevices() {
        return devices;
    }

    /**
     * An id no device of the project has yet: one more than the highest, or 0 for no devices.
     */
    public int getNextDeviceId() {
        int nextId = 0;
        for (Device device : devices) {
            nextId = Math.max(nextId, device.getId() + 1);
        }
        return nextId;
    }

    //----------------------------- tags -------------------------------------------------------

    /**
     * Adds the tag, replacing a tag with the same id.
     */
    public void addTag(Tag tag) {
        tags.remove(tag);
        tags.add(tag);
    }

    public ArrayList<Tag> getTags() {
        return tags;
    }

    public Tag[] getTagsByDeviceId(int deviceId) {
        Tag[] result = new Tag[0];
        for (Tag tag : tags) {
            if (tag.containsDeviceId(deviceId)) {
                result = ArrayUtils.add(result, tag);
            }
        }
        return result;
    }

    //----------------------------- widgets ----------------------------------------------------

    public boolean containsWidgetType(WidgetType type) {
        return widgets.containsWidgetType(type);
    }

    /**
     * GPS widgets, and maps that show the phone's location, need location access.
     */
    public boolean containsLocationWidgets() {
        if (widgets.containsWidgetType(WidgetType.GPS_TRIGGER) || widgets.containsWidgetType(WidgetType.GPS_STREAMING)) {
            return true;
        }
        for (Widget widget : widgets.getWidgetsByType(WidgetType.MAP)) {
            if (((Map) widget).isMyLocationSupported()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Joysticks follow the screen orientation, so they need the orientation listener.
     */
    public boolean containsOrientationWidgets() {
        return widgets.containsWidgetType(WidgetType.TWO_AXIS_JOYSTICK);
    }

    /**
     * Widgets bound to this pin of the device (or of a selector or tag holding it), matched as
     * output pins.
     */
    public Widget[] findWidgetsByPinAndTargetId(int deviceId, PinType pinType, int pin) {
        return findWidgetsByPinAndTargetId(deviceId, pinType, pin, false);
    }

    public Widget[] findWidgetsByPinAndTargetId(int deviceId, PinType pinType, int pin, boolean isInputPin) {
        return widgets.findWidgetsByPinAndTargetId(deviceId, pinType, pin, isInputPin, tags);
    }

    /**
     * The child list of the parent widget that holds the tabs widget, or null when the tabs widget
     * sits on the dashboard itself.
     */
    public WidgetList getAllChildrenFromParentOf(Tabs tabs) {
        for (int i = 0, size = widgets.size(); i < size; i++) {
            Widget widget = widgets.valueAt(i);
            if (widget instanceof ParentWidget) {
                ParentWidget parentWidget = (ParentWidget) widget;
                if (parentWidget.contains(tabs)) {
                    return parentWidget.getWidgets();
                }
            }
        }
        return null;
    }

    /**
     * Every widget of the project, each parent widget followed by its children.
     */
    public List<Widget> getAllWidgets() {
        List<Widget> list = new LinkedList<>();
        for (int i = 0, size = widgets.size(); i < size; i++) {
            Widget widget = widgets.valueAt(i);
            list.add(widget);
            if (widget instanceof ParentWidget) {
                list.addAll(((ParentWidget) widget).getAllWidgets());
            }
        }
        return list;
    }

    /**
     * The widget with this id on the dashboard or inside a parent widget, or null.
     */
    public Widget getWidget(int widgetId) {
        Widget widget = widgets.get(widgetId);
        if (widget != null) {
            return widget;
        }
        for (int i = 0, size = widgets.size(); i < size; i++) {
            Widget parent = widgets.valueAt(i);
            if (parent instanceof ParentWidget) {
                widget = ((ParentWidget) parent).getWidget(widgetId);
                if (widget != null) {
                    return widget;
                }
            }
        }
        return null;
    }

    public Widget getWidgetByType(WidgetType type) {
        return widgets.getWidgetByType(type);
    }

    public WidgetList getWidgets() {
        return widgets;
    }

    public Widget[] getWidgetsByTargetId(int targetId) {
        return widgets.getWidgetsByTargetId(targetId);
    }

    public Widget[] getWidgetsByType(WidgetType type) {
        return widgets.getWidgetsByType(type);
    }

    public Widget[] getWidgetsByTypes(WidgetType... types) {
        return widgets.getWidgetsByTypes(types);
    }

    /**
     * True when a widget targets the device directly or through a device selector that lists it.
     */
    public boolean hasWidgetsAndSelectorByDeviceId(int deviceId) {
        return hasWidgetsByDeviceId(deviceId, false);
    }

    /**
     * Like hasWidgetsAndSelectorByDeviceId, but only widgets with a bound pin count.
     */
    public boolean hasPinnedWidgetsAndSelectorByDeviceId(int deviceId) {
        return hasWidgetsByDeviceId(deviceId, true);
    }

    private boolean hasWidgetsByDeviceId(int deviceId, boolean pinnedOnly) {
        int[] targetIds = new int[] {deviceId};
        for (Widget selector : widgets.getWidgetsByType(WidgetType.DEVICE_SELECTOR)) {
            if (((DeviceSelector) selector).isDeviceConnected(deviceId)) {
                targetIds = ArrayUtils.add(targetIds, selector.getId());
            }
        }
        for (Widget widget : getAllWidgets()) {
            if (widget instanceof TargetWidget
                    && ArrayUtils.contains(targetIds, ((TargetWidget) widget).getTargetId())
                    && (!pinnedOnly || widget.isActive())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the widget and resets the widgets that depend on it.
     */
    public void removeWidget(Widget widget) {
        widgets.remove(widget);
        widgets.clearSearchCache();
    }

    /**
     * Replaces the widget with the same id; pins may have changed, so pin searches start over.
     */
    public void updateWidget(Widget widget) {
        widgets.replace(widget);
        widgets.clearSearchCache();
    }

    //----------------------------- settings ---------------------------------------------------

    public int getColor() {
        return color.getInt();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getParentId() {
        return parentId;
    }

    /**
     * 0 for a tab that was not scrolled yet.
     */
    public int getScrollY(int tabIndex) {
        return scrollY.get(tabIndex);
    }

    public String getTheme() {
        return theme;
    }

    public boolean isActive() {
        return isActive;
    }

    public boolean isAppConnectedOn() {
        return isAppConnectedOn;
    }

    public boolean isDefaultColor() {
        return isDefaultColor;
    }

    public boolean isKeepScreenOn() {
        return keepScreenOn;
    }

    public boolean isNotificationsOff() {
        return isNotificationsOff;
    }

    public boolean isPreview() {
        return isPreview;
    }

    public boolean isShared() {
        return isShared;
    }

    public boolean isWidgetBackgroundOn() {
        return widgetBackgroundOn;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public void setScrollY(int tabIndex, int scrollY) {
        this.scrollY.put(tabIndex, scrollY);
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public int compareTo(Project other) {
        return Integer.compare(id, other.id);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        return id == ((Project) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return "Project{id=" + id + ", name='" + name + "', devices=" + devices.size() + ", widgets=" + widgets.size() + '}';
    }
}
