/*
 * Holds seven named int constants with consecutive values in alphabetical name order, serving as a
 * fixed lookup table of handles with no behaviour of its own.
 */
package com.zenbefen.android;

public final class ArrayIds {
    public static final int accelerometer_descriptions = 2130903040;
    public static final int com_google_android_gms_fonts_certs = 2130903041;
    public static final int com_google_android_gms_fonts_certs_dev = 2130903042;
    public static final int com_google_android_gms_fonts_certs_prod = 2130903043;
    public static final int gps_descriptions = 2130903044;
    public static final int gravity_descriptions = 2130903045;
    public static final int share_tutorial = 2130903046;
}
