/*
 * On unload, clears the active tile of a device-tiles widget so a reloaded project starts with no
 * tile selected; the cast assumes only device-tiles widgets reach this handler.
 */
package com.zenbefen.android.communication.widgetupdate.handlers;

import android.content.Context;

import com.zenbefen.android.communication.widgetupdate.WidgetHandler;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;

public final class DeviceTilesHandler extends WidgetHandler {

    @Override
    public void onUnload(Context context, Project project, Widget widget) {
        ((DeviceTiles) widget).setActiveTile(null);
    }

}
