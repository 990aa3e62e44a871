/*
 * Models a widget that keeps a list of device ids and one selected device, stored both as a string
 * value and as a cached int. The id list grows through addDeviceId, which skips duplicates, and
 * shrinks through onDeviceRemoved, removeDeviceId and removeNotExistingDevices. When the selected
 * device is dropped, refresh falls back to the first remaining id or clears the selection. Because
 * the cached id is transient, getSelectedDeviceId rebuilds it from value when needed. Theme
 * changes remap the icon color and the main color and queue server actions describing the change.
 */
package com.zenbefen.android.model.widget.interfaces;

import android.text.TextUtils;

import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.additional.Color;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.SetWidgetPropertyAction;
import com.zenbefen.android.model.protocol.action.widget.UpdateWidgetAction;
import com.zenbefen.android.model.widget.ColorWidget;
import com.zenbefen.android.model.widget.DeviceConnectedWidget;
import com.zenbefen.android.model.widget.NoPinWidget;
import com.zenbefen.android.model.widget.ThemeColorMapper;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.WidgetColorThemer;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.util.NumberParser;

import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class DeviceSelector extends NoPinWidget implements ColorWidget, DeviceConnectedWidget {

    public static final String DEFAULT_HINT = "Choose Device...";

    public static final int DEFAULT_ID = 200000;

    /**
     * Starts empty rather than null, so contains checks and length tests work on a fresh widget.
     */
    private int[] deviceIds = new int[0];

    private FontSize fontSize = FontSize.MEDIUM;
    private Color iconColor = new Color();
    private Color color = new Color();
    private boolean isDefaultColor = true;
    private boolean showIcon = true;

    private String hint = DEFAULT_HINT;

    /**
     * Holds the selection as text, so it is the field that survives serialization;
     * selectedDeviceId below caches its parsed int, with -1 meaning none or not yet parsed.
     */
    private String value;
    /**
     * Transient, so serialization skips it and it is -1 after a load until getSelectedDeviceId or
     * setValue derives it from value.
     */
    private transient int selectedDeviceId = -1;

    public DeviceSelector() {
        super(WidgetType.DEVICE_SELECTOR);
    }

    /**
     * Falls back to the first remaining id. For example, with ids {5, 9} and 5 removed, the list
     * is {9} and the selection becomes 9 with value "9". An empty list gives -1 and a null value.
     */
    private void refresh() {
        if (deviceIds.length > 0) {
            selectedDeviceId = deviceIds[0];
            value = String.valueOf(selectedDeviceId);
        } else {
            selectedDeviceId = -1;
            value = null;
        }
    }

    /**
     * ArrayUtils.add returns a new, longer array, so the field must be reassigned. Adding an id
     * that is already present changes nothing, and adding never changes the selection.
     */
    public void addDeviceId(int deviceId) {
        if (!ArrayUtils.contains(deviceIds, deviceId)) {
            deviceIds = ArrayUtils.add(deviceIds, deviceId);
        }
    }

    @Override
    public boolean changeTheme(AppTheme oldTheme, AppTheme newTheme,
                               boolean deepThemeCheck,
                               List<ServerAction> actions, int projectId) {
        // The icon color is checked first and queues a full UpdateWidgetAction. A color-only
        // property action is then queued for the main color only if no full update was queued for
        // this call.
        boolean isChanged = false;

        //icon
        int newColor = ThemeColorMapper.mapColorForTheme(iconColor.getInt(), oldTheme, newTheme);
        if (newColor != iconColor.getInt()) {
            actions.add(new UpdateWidgetAction(projectId, this));
            iconColor.set(newColor);
            isChanged = true;
        }

        if (WidgetColorThemer.applyThemeColor(this, oldTheme, newTheme, deepThemeCheck)) {
            if (!isChanged) {
                actions.add(SetWidgetPropertyAction.newColorChangeAction(projectId, getId(), getColor()));
            }
            isChanged = true;
        }

        return isChanged;
    }

    @Override
    public void copy(Widget widget) {
        super.copy(widget);

        if (widget instanceof DeviceSelector) {
            DeviceSelector sourceWidget = (DeviceSelector) widget;

            // The id array is cloned so that the two widgets never share one array. The selection
            // and value are not copied.
            this.deviceIds = ArrayUtils.clone(sourceWidget.getDeviceIds());
            this.fontSize = sourceWidget.fontSize;
            this.iconColor.set(sourceWidget.iconColor.getInt());
            this.color.set(sourceWidget.color.getInt());
            this.isDefaultColor = sourceWidget.isDefaultColor;
            this.showIcon = sourceWidget.showIcon;
            this.hint = sourceWidget.hint;
        }
    }

    @Override
    public int getColor() {
        return color.getInt();
    }

    public int[] getDeviceIds() {
        return deviceIds;
    }

    public FontSize getFontSize() {
        return fontSize;
    }

    public String getHint() {
        return hint;
    }

    public int getIconColor() {
        return iconColor.getInt();
    }

    /**
     * Lazily re-derives the id after deserialization: value "12" yields 12. Text that does not
     * parse yields -1, so the parse is repeated on every later call.
     */
    public int getSelectedDeviceId() {
        if (selectedDeviceId == -1 && value != null) {
            selectedDeviceId = NumberParser.parseIntOrDefault(value, -1);
        }
        return selectedDeviceId;
    }

    public String getValue() {
        return value;
    }

    public void initTheme(AppTheme theme) {
        setColor(theme.isLight() ? theme.getDarkColor() : theme.getLightColor());
        iconColor.set(theme.getDefaultColor(WidgetType.DEVICE_SELECTOR));
    }

    @Override
    public boolean isChanged(Project project) {
        // Reports a change when any setting differs from a fresh widget. A null or empty hint
        // counts as default, the same as DEFAULT_HINT. The device list is not checked here.
        if (fontSize != FontSize.MEDIUM) {
            return true;
        }

        if (!TextUtils.isEmpty(hint) &&
                !TextUtils.equals(hint, DEFAULT_HINT)) {
            return true;
        }
        if (!showIcon) {
            return true;
        }

        return super.isChanged(project);
    }

    @Override
    public boolean isDefaultColor() {
        return isDefaultColor;
    }

    @Override
    public boolean isDeviceConnected(int deviceId) {
        return ArrayUtils.contains(deviceIds, deviceId);
    }

    @Override
    public boolean isDeviceRemovalAllowed() {
        return false;
    }

    public boolean isShowIcon() {
        return showIcon;
    }

    @Override
    public void onDeviceRemoved(int deviceId, int projectId, List<ServerAction> actions) {
        // The removed id is compared with value as text, e.g. 7 against "7". The selection is
        // reselected only when that device was the one selected.
        deviceIds = ArrayUtils.removeElement(deviceIds, deviceId);

        String deviceIdStr = String.valueOf(deviceId);
        if (deviceIdStr.equals(value)) {
            refresh();
        }
    }

    /**
     * The Integer argument is unboxed for the int[] removal, so passing null throws
     * NullPointerException. Unlike onDeviceRemoved, this method leaves the selection untouched.
     */
    public void removeDeviceId(Integer deviceId) {
        deviceIds = ArrayUtils.removeElement(deviceIds, deviceId);
    }

    @Override
    public void removeNotExistingDevices(List<Device> existingDevices, int projectId, List<ServerAction> actions) {
        // Missing ids are collected first and removed in one call, so the array is not rewritten
        // while being iterated. For example, ids {3, 4, 8} with only devices 3 and 8 existing
        // gives toRemove {4}. If the selection is 4, refresh then picks 3.
        int[] toRemove = new int[0];

        for (int deviceId : deviceIds) {
            Device device = Device.find(existingDevices, deviceId);
            if (device == null) {
                toRemove = ArrayUtils.add(toRemove, deviceId);
            }
        }

        if (toRemove.length > 0) {
            deviceIds = ArrayUtils.removeElements(deviceIds, toRemove);

            // getSelectedDeviceId is used instead of the field so that a transient -1 is first
            // rebuilt from value.
            if (ArrayUtils.contains(toRemove, getSelectedDeviceId())) {
                refresh();
            }
        }
    }

    @Override
    public void setColor(int color) {
        this.color.set(color);
    }

    @Override
    public void setDefaultColor(boolean defaultColorSelected) {
        this.isDefaultColor = defaultColorSelected;
    }

    public void setDeviceIds(int[] deviceIds) {
        this.deviceIds = deviceIds;
    }

    public void setFontSize(FontSize fontSize) {
        this.fontSize = fontSize;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setIconColor(int iconColor) {
        this.iconColor.set(iconColor);
    }

    /**
     * Keeps the int and the text in step. It does not check that the id is in deviceIds.
     */
    public void setSelectedDeviceId(int deviceId) {
        this.selectedDeviceId = deviceId;
        this.value = String.valueOf(deviceId);
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }

    /**
     * A non-numeric value is stored as given while the cached id becomes -1.
     */
    public void setValue(String value) {
        this.value = value;

        if (value != null) {
            this.selectedDeviceId = NumberParser.parseIntOrDefault(value, -1);
        } else {
            this.selectedDeviceId = -1;
        }
    }
}
