package com.zenbefen.android.model.widget.interfaces.devicetiles;

/**
 * Order of the tiles in a device tiles widget. CUSTOM keeps the order the user arranged.
 */
public enum SortType {
    CUSTOM,
    DEVICE_NAME_ASC,
    DEVICE_NAME_DESC,
    TEMPLATE_NAME_ASC,
    TEMPLATE_NAME_DESC
}
