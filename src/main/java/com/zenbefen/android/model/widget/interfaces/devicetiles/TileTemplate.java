/*
 * Base class for tile templates holding the numeric id, name, mode, board type, pin, widgets, the
 * ids of devices using the template and a string template id. The string id is "TMPL" followed by
 * the numeric id zero-padded to five digits, so id 42 gives "TMPL00042", while id 123456 gives
 * "TMPL123456" because the width is a minimum. getTemplateId fills that string lazily when it is
 * still null. Equality and hashing depend only on the concrete class and the numeric id. isChanged
 * reports true once a name, a non-empty pin, any widget or any device id is present, and
 * subclasses add their own checks before falling back to it.
 */
package com.zenbefen.android.model.widget.interfaces.devicetiles;

import android.text.TextUtils;

import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.WidgetList;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.ArrayUtils;

import java.util.List;
import java.util.Locale;

public abstract class TileTemplate {

    /**
     * Matches the five-digit padding in TEMPLATE_ID_FORMAT.
     */
    public static final int MIN_SYMBOLS_IN_ID = 5;
    private static final String TEMPLATE_ID_FORMAT = "TMPL%05d";

    private int id;

    private String name;

    private TileMode mode;

    /**
     * getBoardType also returns this text if the field is later set to null.
     */
    private String boardType = "Generic Board";

    @SerializedName("pin")
    private SplitPin splitPin = new SplitPin();

    @Expose
    private WidgetList widgets = new WidgetList();

    private boolean showDeviceName = true;

    private String iconName;

    /**
     * Starts as an empty array so the length check in isChanged and the ArrayUtils calls have an
     * array to work on.
     */
    private int[] deviceIds = new int[0];

    private String templateId;

    /**
     * The string template id stays null here until getTemplateId or setDefaultTemplateId fills it.
     */
    TileTemplate(TileMode mode) {
        this.mode = mode;
    }

    TileTemplate(int id, TileMode mode) {
        this.id = id;
        this.templateId = String.format(Locale.ENGLISH, TEMPLATE_ID_FORMAT, id);
        this.mode = mode;
    }

    /**
     * Widgets and device ids are not copied, so the new template keeps its fresh empty WidgetList
     * and empty device id array.
     */
    TileTemplate(TileTemplate other) {
        this.id = other.id;
        this.templateId = other.templateId;
        this.name = other.name;
        this.mode = other.mode;
        this.boardType = other.boardType;
        this.splitPin = new SplitPin(other.splitPin);
        this.iconName = other.iconName;
        this.showDeviceName = other.showDeviceName;
    }

    /**
     * Always formats from the numeric id and ignores any template id string stored on the object.
     */
    public static String getTemplateId(TileTemplate template) {
        return String.format(Locale.ENGLISH, TEMPLATE_ID_FORMAT, template.getId());
    }

    public void addDeviceId(int deviceId) {
        // ArrayUtils.add returns a new, longer array; duplicates are not checked, so the same id
        // can be added twice.
        this.deviceIds = ArrayUtils.add(deviceIds, deviceId);
    }

    void clearDeviceIds() {
        this.deviceIds = new int[0];
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass, so a page template and a button template with the same id are not equal.
        if (o == null || getClass() != o.getClass()) return false;

        TileTemplate that = (TileTemplate) o;

        return id == that.id;
    }

    public String getBoardType() {
        return boardType == null ? "Generic Board" : boardType;
    }

    public int[] getDeviceIds() {
        return deviceIds;
    }

    public String getIconName() {
        return iconName;
    }

    public int getId() {
        return id;
    }

    public TileMode getMode() {
        return mode;
    }

    public String getName() {
        return name;
    }

    public SplitPin getSplitPin() {
        return splitPin;
    }

    public abstract int getTileColor();

    public WidgetList getWidgets() {
        return widgets;
    }

    public boolean hasWidgetsOnNotDefaultTab() {
        return widgets.hasWidgetsOnNotDefaultTab();
    }

    @Override
    public int hashCode() {
        // Returns the id, which is the only field equals compares.
        return id;
    }

    public boolean isChanged() {
        if (!TextUtils.isEmpty(name)) {
            return true;
        }

        if (SplitPin.isNotEmpty(splitPin)) {
            return true;
        }

        if (widgets.size() != 0) {
            return true;
        }

        return deviceIds.length > 0;
    }

    public boolean isShowDeviceName() {
        return showDeviceName;
    }

    public void removeDeviceId(int deviceId) {
        // Removes only the first occurrence and returns a new array; if the id is absent, the
        // contents are unchanged.
        this.deviceIds = ArrayUtils.removeElement(deviceIds, deviceId);
    }

    public void setBoardType(String boardType) {
        this.boardType = boardType;
    }

    public void setDefaultTemplateId() {
        this.templateId = String.format(Locale.ENGLISH, TEMPLATE_ID_FORMAT, this.id);
    }

    public void setDeviceIds(int[] deviceIds) {
        this.deviceIds = deviceIds;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public abstract void setTileColor(int color);

    public void setShowDeviceName(boolean showDeviceName) {
        this.showDeviceName = showDeviceName;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getTemplateId() {
        // Lazily derives the id for objects built without one, such as through the mode-only
        // constructor or by deserialization that omitted the field.
        if (this.templateId == null) {
            this.templateId = String.format(Locale.ENGLISH, TEMPLATE_ID_FORMAT, this.id);
        }
        return this.templateId;
    }

    /**
     * Each Integer is unboxed, so a null element throws a NullPointerException, and an empty list
     * yields an empty array.
     */
    public void setDeviceIds(List<Integer> devices) {
        int size = devices.size();

        this.deviceIds = new int[size];
        for (int i = 0; i < size; i++) {
            this.deviceIds[i] = devices.get(i);
        }
    }
}
