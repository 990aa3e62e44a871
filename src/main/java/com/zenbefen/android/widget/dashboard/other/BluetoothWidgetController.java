/*
 * Tints the Bluetooth control widget's icon according to whether OsUtil reports the device named
 * in the widget model as available to the item view's context. The enabled and disabled colors,
 * each with its own alpha, are parsed from the theme's Bluetooth style in applyWidgetStyle and
 * kept in fields. onBind therefore does no theme parsing, but it depends on an earlier style pass.
 */
package com.zenbefen.android.widget.dashboard.other;

import android.content.Context;
import android.view.View;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.other.Bluetooth;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.widgets.BluetoothStyle;
import com.zenbefen.android.util.OsUtil;
import com.zenbefen.android.widget.dashboard.action.IconWidget;

/**
 * Controller for Bluetooth control widget.
 *
 */

public class BluetoothWidgetController extends IconWidget {

    public BluetoothWidgetController() {
        super(WidgetType.BLUETOOTH);
    }

    @Override
    public void onBind(View itemView, Project project, Widget widget) {
        Bluetooth bluetooth = (Bluetooth) widget;
        // The availability check runs again on every bind, so each rebind picks the color from the
        // current result.
        if (OsUtil.isBluetoothDeviceAvailable(itemView.getContext(), bluetooth.getName())) {
            setIconColor(enableColor);
        } else {
            setIconColor(disableColor);
        }
    }

    private int enableColor;
    private int disableColor;

    @Override
    protected void applyWidgetStyle(Context context, View itemView, ThemesManager themesManager, AppTheme appTheme, Widget widget) {
        BluetoothStyle bluetoothStyle = appTheme.widget.bluetooth;
        this.enableColor = appTheme.parseColor(bluetoothStyle.getEnabledColor(), bluetoothStyle.getEnabledAlpha());
        this.disableColor = appTheme.parseColor(bluetoothStyle.getDisabledColor(), bluetoothStyle.getDisabledAlpha());
    }

}
