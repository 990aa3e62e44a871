/*
 * Base model for every dashboard widget: its type, id, grid position and size, label and tab. It
 * also holds the shared copy, change-detection, property-setting and export-preparation logic that
 * subclasses extend, calling up first. The constructor takes the initial size from the type.
 * Identity in equals and hashCode rests only on id and type, and pin matching and value setting
 * are left abstract.
 */
package com.zenbefen.android.model.widget;

import android.graphics.Color;
import android.text.TextUtils;

import androidx.core.graphics.ColorUtils;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.additional.Size;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetProperty;
import com.zenbefen.android.model.enums.WidgetType;

public abstract class Widget {

    /**
     * These match the 0 and 255 that RangedOnePinWidget uses as its initial range.
     */
    public static final int DEFAULT_MIN = 0;
    public static final int DEFAULT_MAX = 255;

    public static final int FRACTION_AUTO = -1;
    public static final int FRACTION_DISABLED = 0;
    public static final int FRACTION_MAX = 5;

    private WidgetType type;
    private int id;
    private int x;
    private int y;
    private int height;
    private int width;
    private String label;
    private int tabId;

    /**
     * Marked transient, so Gson and Java serialization skip it; it reads false until
     * enablePinsTransparency is called.
     */
    private transient boolean isPinTransparent;

    public Widget(WidgetType type) {
        this.id = 0;
        this.tabId = 0;
        this.isPinTransparent = false;

        this.type = type;
        //init default size
        Size size = type.getSize();
        this.width = size.getWidth();
        this.height = size.getHeight();
    }

    /**
     * Leaves every field at its Java default, including a null type, which hashCode tolerates;
     * setType can fill the type in later.
     */
    protected Widget() {
    }

    public void copy(Widget widget) {
        // Copying across types fails with IllegalArgumentException. The id, type and pin
        // transparency are never copied.
        if (widget.type != this.type) {
            throw new IllegalArgumentException("Wrong type");
        }

        this.width = widget.width;
        this.height = widget.height;

        this.x = widget.x;
        this.y = widget.y;

        this.label = widget.label;

        this.tabId = widget.tabId;
    }

    protected void enablePinsTransparency() {
        this.isPinTransparent = true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An exact class match is required, so instances of different classes are never equal,
        // even with the same id and type.
        if (o == null || getClass() != o.getClass()) return false;

        Widget widget = (Widget) o;

        if (id != widget.id) return false;
        return type == widget.type;
    }

    public final int getHeight() {
        return height;
    }

    public final int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Return the widget's size.
     */
    public Size getSize() {
        return new Size(width, height);
    }

    public final int getSquare() {
        return width * height;
    }

    public int getTabId() {
        return tabId;
    }

    public WidgetType getType() {
        return type;
    }

    public final int getWidth() {
        return width;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    @Override
    public int hashCode() {
        // Example: id 5 gives 31 * 5 + type.hashCode(). It uses the same two fields as equals, so
        // equal widgets share a hash.
        int result = id;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }

    /**
     * Check if the widget was changed compared to his default one.
     *
     * @return true if the widget was changed.
     */
    public boolean isChanged(Project dash) {
        // TextUtils.isEmpty treats both a null and an empty label as unchanged.
        return !TextUtils.isEmpty(label);
    }

    public boolean isPinTransparent() {
        return isPinTransparent;
    }

    public void prepareForExport() {
        // Color widgets are marked as not using the default color.
        if (this instanceof ColorWidget) {
            ((ColorWidget) this).setDefaultColor(false);
        }

        //parent widget
        if (this instanceof ParentWidget) {
            ParentWidget parentWidget = (ParentWidget) this;
            // Each child's target id is set to -1. Children that are neither TargetWidget nor
            // MultiTargetWidget keep theirs.
            for (Widget widget : parentWidget.getAllWidgets()) {
                if (widget instanceof TargetWidget) {
                    ((TargetWidget) widget).setTargetId(-1);
                } else if (widget instanceof MultiTargetWidget) {
                    ((MultiTargetWidget) widget).setTargetId(-1);
                }
            }
        }
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean setProperty(WidgetProperty property, String value) {
        if (property == WidgetProperty.LABEL) {
            this.label = value;
            return true;
        }

        if (property == WidgetProperty.COLOR) {
            if (this instanceof ColorWidget) {
                ColorWidget widget = (ColorWidget) this;
                int color = widget.getColor();
                // An unparsable value leaves the current color in place because the exception is
                // swallowed.
                try {
                    color = Color.parseColor(value);
                } catch (IllegalArgumentException ignored) {
                }

                // Translucent colors are forced opaque; for example, #80FF0000 becomes #FFFF0000.
                if (Color.alpha(color) < 255) {
                    color = ColorUtils.setAlphaComponent(color, 255);
                }

                widget.setColor(color);
                widget.setDefaultColor(false);
            }

            // COLOR is reported as handled even for widgets that are not a ColorWidget, so a
            // subclass that calls this first, as RangedOnePinWidget does, stops here.
            return true;
        }

        return false;
    }

    public void setTabId(int tabId) {
        this.tabId = tabId;
    }

    protected void setType(WidgetType type) {
        this.type = type;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    @Override
    public String toString() {
        return "Widget{" +
                "tabId=" + tabId +
                ", label='" + label + '\'' +
                ", type=" + type +
                ", id=" + id +
                ", x=" + x +
                ", y=" + y +
                ", height=" + height +
                ", width=" + width +
                '}';
    }

    /**
     * Default hooks for subclasses to override: nothing to fix, nothing to clear, and not active.
     */
    public boolean checkAndFix() {
        return false;
    }

    public void clear() {
    }

    public boolean isActive() {
        return false;
    }

    /**
     * Subclasses decide whether they bind to the given device, pin type and pin, and how a value
     * is applied to them.
     */
    public abstract boolean isSame(int deviceId, PinType pinType, int pin, boolean usePWM);

    public abstract void setValue(int deviceId, PinType pinType, int pin, String value, boolean usePWM);
}
