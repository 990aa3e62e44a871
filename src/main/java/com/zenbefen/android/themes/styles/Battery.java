package com.zenbefen.android.themes.styles;

/**
 * Style of the energy battery on the purchase screen, read from the "Battery" key. No screen reads
 * any of its values yet, so it holds none.
 */
public class Battery {
}
