/*
 * Gson target for a config reply whose status string is compared against the three constants
 * below.
 */
package com.zenbefen.android.communication.transport.http.response;

public class ConfigResponse {

    public static final String SUCCESS = "ok";
    public static final String ERROR = "error";
    public static final String UNKNOWN = "unknown";

    public String status;
}
