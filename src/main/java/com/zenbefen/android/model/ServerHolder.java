package com.zenbefen.android.model;

/**
 * The server the app talks to, as kept in the preferences: host, port and whether it is the
 * app's default server.
 */
public class ServerHolder {

    public final boolean isDefault;
    public final String host;
    public final int port;

    public ServerHolder(boolean isDefault, String host, int port) {
        this.isDefault = isDefault;
        this.host = host;
        this.port = port;
    }
}
