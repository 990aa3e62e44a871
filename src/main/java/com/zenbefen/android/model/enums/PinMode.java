package com.zenbefen.android.model.enums;

/**
 * Direction of a widget's pin: IN widgets show values read from the device, OUT widgets write to
 * it.
 */
public enum PinMode {
    IN,
    OUT
}
