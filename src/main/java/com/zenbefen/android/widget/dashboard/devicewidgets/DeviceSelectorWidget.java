/*
 * Shows a device picker as one text field: the widget's value is read as a device id, and the
 * device's name is shown when the project has that device and the widget reports it connected,
 * with an optional tinted device icon. Otherwise a faded hint is shown. The field's end slot holds
 * a dropdown arrow set up in initValueView, and the start slot holds the device icon. Each method
 * that replaces the start slot keeps the end slot, reading it back from index 2. Three cache
 * fields, reset in initValueView, record the last icon resource and tints, so later binds load a
 * drawable or re-tint only when one of them changes.
 */
package com.zenbefen.android.widget.dashboard.devicewidgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;

import com.zenbefen.android.DeviceIcons;
import com.zenbefen.android.DrawableIds;
import com.zenbefen.android.StringIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.DeviceSelector;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.util.OsUtil;
import com.zenbefen.android.widget.dashboard.action.ValueWidget;
import com.zenbefen.android.widget.dashboard.views.WidgetValueLayout;
import com.zenbefen.android.widget.themed.FontSizeDependentTextView;
import com.zenbefen.android.widget.themed.drawable.EditTextBackgroundDrawable;

public class DeviceSelectorWidget extends ValueWidget {

    //cache attributes
    private int cachedIconRes = -1;
    /**
     * Tint last applied to the device icon; it is updated only when an icon drawable was actually
     * loaded or re-tinted.
     */
    private int cachedColor = 0;
    /**
     * Tint last applied to the dropdown arrow, compared against the widget's icon color in
     * updateIconTint.
     */
    private int cachedArrowColor = 0;

    public DeviceSelectorWidget() {
        super(WidgetType.DEVICE_SELECTOR);
    }

    @Override
    public void onBind(View view, Project project, Widget widget) {
        super.onBind(view, project, widget);
        DeviceSelector deviceSelector = (DeviceSelector) widget;
        // The arrow uses the widget's icon color, not its text color, so it is tinted separately
        // from the device name and icon.
        updateIconTint(view, deviceSelector);

        //update font size
        final FontSizeDependentTextView valueView = ((WidgetValueLayout) view).getValueView();
        final FontSize widgetFontSize = deviceSelector.getFontSize();
        // The font size is set only when it differs, which avoids redundant text updates on every
        // bind.
        if (widgetFontSize != valueView.getFontSize()) {
            valueView.setFontSize(widgetFontSize);
        }

        // A value that does not parse yields -1, which always falls through to the hint branch
        // below; for example "7" gives 7 and "abc" gives -1.
        final int deviceId = NumberParser.parseIntOrDefault(deviceSelector.getValue(), -1);
        // All three checks must pass: a device that was removed from the project or is
        // disconnected shows the hint, even if its id is still stored.
        if (deviceId != -1 && project.containsDevice(deviceId)
            && deviceSelector.isDeviceConnected(deviceId)) {
            final Device device = project.getDevice(deviceId);
            updateDeviceValue(valueView, device, deviceSelector);
        } else {
            showHint(valueView, deviceSelector.getHint(), deviceSelector);
        }
    }

    @Override
    protected FontSize getFontSize(Widget widget) {
        return ((DeviceSelector) widget).getFontSize();
    }

    @Override
    protected void initValueView(FontSizeDependentTextView valueView) {
        // Resetting the caches makes the next bind treat this fresh view as having no icon and no
        // tints, so it loads and tints them from scratch.
        cachedColor = 0;
        cachedArrowColor = 0;
        cachedIconRes = -1;

        valueView.setEllipsize(TextUtils.TruncateAt.END);
        valueView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

        Drawable dropdownImg = ContextCompat.getDrawable(valueView.getContext(), DrawableIds.icn_menu_dropdown);
        if (dropdownImg != null) {
            // Mutating gives this arrow its own drawable state, so tinting it does not change
            // other drawables loaded from the same resource.
            dropdownImg = DrawableCompat.wrap(dropdownImg.mutate());
            dropdownImg.setBounds(0, 0, dropdownImg.getIntrinsicWidth(), dropdownImg.getIntrinsicHeight());
        }
        // setCompoundDrawablesRelative does not size drawables itself, which is why bounds are set
        // just above.
        valueView.setCompoundDrawablesRelative(null, null, dropdownImg, null);
        valueView.setBackground(new EditTextBackgroundDrawable());
    }

    protected void updateDeviceValue(TextView valueTextView, Device device, DeviceSelector widget) {
        final Context context = valueTextView.getContext();

        String deviceName = device.getName();
        if (TextUtils.isEmpty(deviceName)) {
            deviceName = context.getString(StringIds.default_device_name);
        }

        final int color = widget.getColor();

        //set value text
        valueTextView.setText(deviceName);
        //set text color
        valueTextView.setTextColor(color);

        if (widget.isShowIcon()) {
            //get icon for device
            final int iconId = DeviceIcons.getDeviceIconId(device, context);

            // When the icon resource changes, the drawable is reloaded and tinted. When only the
            // color changes, the existing start drawable is re-tinted in place.
            if (cachedIconRes != iconId) {
                cachedIconRes = iconId;

                Drawable deviceIcon = ContextCompat.getDrawable(context, iconId);
                if (deviceIcon != null) {
                    deviceIcon = DrawableCompat.wrap(deviceIcon.mutate());
                    //set icon tint
                    DrawableCompat.setTint(deviceIcon, color);

                    // The icon is a fixed 20dp square, independent of the text size.
                    int dim = OsUtil.dpToPxInt(20f, context);
                    deviceIcon.setBounds(0, 0, dim, dim);

                    cachedColor = color;
                }

                //update icon
                valueTextView.setCompoundDrawablesRelative(deviceIcon, null,
                        valueTextView.getCompoundDrawablesRelative()[2], null);
                valueTextView.postInvalidate();
            } else if (cachedColor != color) {
                final Drawable[] drawables = valueTextView.getCompoundDrawablesRelative();
                if (drawables[0] != null) {
                    DrawableCompat.setTint(drawables[0], color);

                    //update icon
                    valueTextView.setCompoundDrawablesRelative(drawables[0], null,
                            drawables[2], null);
                    valueTextView.postInvalidate();

                    cachedColor = color;
                }
            }
        } else {
            final Drawable[] drawables = valueTextView.getCompoundDrawablesRelative();
            if (drawables[0] != null) {
                //update icon
                valueTextView.setCompoundDrawablesRelative(null, null,
                        drawables[2], null);
                valueTextView.postInvalidate();
            }
            // Clearing the resource cache makes the icon load again if showing the icon is later
            // switched back on.
            cachedIconRes = -1;
        }
    }

    /**
     * With an empty hint, a fixed default text is used. The text takes the widget color at alpha
     * 122 of 255, so 0xFF2196F3 becomes 0x7A2196F3. Any device icon is removed and the arrow is
     * kept.
     */
    protected void showHint(TextView valueTextView, String hint, DeviceSelector widget) {
        if (TextUtils.isEmpty(hint)) {
            valueTextView.setText("Choose Device...");
        } else {
            valueTextView.setText(hint);
        }
        //set text color
        valueTextView.setTextColor(ColorUtils.setAlphaComponent(widget.getColor(), 122));

        valueTextView.setCompoundDrawablesRelative(null, null,
                valueTextView.getCompoundDrawablesRelative()[2], null);
        // The next device that is shown will reload its icon, because no icon is on the view now.
        cachedIconRes = -1;
    }

    protected void updateIconTint(View view, DeviceSelector widget) {
        final FontSizeDependentTextView valueView = view.findViewById(ViewIds.value);
        final int color = widget.getIconColor();

        // The dropdown arrow is re-tinted only when the icon color differs from the last color
        // recorded in cachedArrowColor.
        if (cachedArrowColor != color) {
            cachedArrowColor = color;

            // The arrow is read from the end slot, where initValueView placed it.
            final Drawable drawable = valueView.getCompoundDrawablesRelative()[2];
            DrawableCompat.setTint(drawable, color);
        }
    }

    @Override
    protected void applyWidgetStyle(Context context, View view, ThemesManager themesManager, AppTheme currentTheme, Widget widget) {
        super.applyWidgetStyle(context, view, themesManager, currentTheme, widget);
        //set style attributes
        final WidgetValueLayout valueLayout = (WidgetValueLayout) view;
        final FontSizeDependentTextView valueView = valueLayout.getValueView();

        final Drawable background = valueView.getBackground();
        if (background instanceof EditTextBackgroundDrawable) {
            final EditTextBackgroundDrawable textBackgroundDrawable = (EditTextBackgroundDrawable) background;
            textBackgroundDrawable.applyTheme(context, currentTheme, currentTheme.widgetSettings.inputField);
        }

        // The same 8dp serves as start and end padding and as the gap between the icons and the
        // text.
        final int padding = (int) OsUtil.dpToPx(8f, context);
        valueView.setPaddingRelative(padding, 0, padding, 0);
        valueView.setCompoundDrawablePadding(padding);

        final DeviceSelector widgetSettings = (DeviceSelector) widget;
        // This sets the full widget color; showHint later overrides it with the faded version when
        // no device is shown.
        valueView.setTextColor(widgetSettings.getColor());
    }

}
