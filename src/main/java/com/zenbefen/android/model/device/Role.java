/*
 * Declares four roles: SUPER_ADMIN, ADMIN, STAFF and USER.
 */
package com.zenbefen.android.model.device;

/**
 * Roles enum.
 */
public enum Role {

    SUPER_ADMIN,
    ADMIN,
    STAFF,
    USER

}
