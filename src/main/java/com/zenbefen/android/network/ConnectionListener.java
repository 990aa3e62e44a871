/*
 * Callbacks a WifiConnector fires as a network is requested, becomes available, proves unavailable
 * or is lost.
 */
package com.zenbefen.android.network;

public interface ConnectionListener {

    void onAvailable();

    void onUnavailable();

    void onLost();

    void onRequested();

}
