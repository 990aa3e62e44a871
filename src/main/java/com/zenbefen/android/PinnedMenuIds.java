package com.zenbefen.android;

/**
 * Integer handles for the menu resources that the dialogs' toolbars inflate, pinned to these
 * numbers in public.xml. Several values in the run are skipped, so no arithmetic on these numbers
 * is valid.
 */
public final class PinnedMenuIds {
    public static final int bluetooth_scan = 2131623936;
    public static final int bottomsheet_dialog = 2131623937;
    public static final int confirm = 2131623938;
    public static final int devicetiles_device = 2131623940;
    public static final int devicetiles_tile = 2131623941;
    public static final int dialog_ok = 2131623942;

    public static final int qr = 2131623946;
    public static final int reportsource_devices = 2131623948;
    public static final int time_dialog = 2131623949;
    public static final int time_input_set_time = 2131623950;
}
