package com.zenbefen.android;

import cc.zenbefen.appexport.modelaiot.R;

/**
 * Integer handles for menu resources, the toolbar menus that the screens inflate.
 */
public final class MenuIds {
    public static final int devicetiles_tile = R.menu.devicetiles_tile;
    public static final int qr = R.menu.qr;
}
