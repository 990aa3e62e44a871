package com.zenbefen.android.model.enums;

/**
 * Connection state of a device as the server reports it.
 */
public enum Status {
    ONLINE,
    OFFLINE
}
