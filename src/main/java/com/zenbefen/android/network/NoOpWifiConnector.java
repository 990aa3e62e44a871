/*
 * The WifiConnector used before Q: it reports itself unsupported and never connected, and its
 * connect and disconnect calls do nothing.
 */
package com.zenbefen.android.network;

public final class NoOpWifiConnector implements WifiConnector {

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public void connectWithSsid(String ssid) {
    }

    @Override
    public void connectWithSsidPattern(String ssidPattern) {
    }

    @Override
    public void disconnect() {
    }

    @Override
    public boolean isSupported() {
        return false;
    }

}
