package com.zenbefen.android.network;

/**
 * Requests a connection to a particular Wi-Fi network. isSupported tells callers whether any of
 * the other calls has an effect.
 */
public interface WifiConnector {

    /**
     * To determine the status of the current request
     */
    boolean isConnected();

    /**
     * To connect by SSID
     *
     * @param ssid The SSID without quotes
     */
    void connectWithSsid(String ssid);

    /**
     * To connect by SSID
     *
     * @param ssidPattern The SSID pattern without quotes
     */
    void connectWithSsidPattern(String ssidPattern);

    /**
     * To disconnect
     */
    void disconnect();

    /**
     * To determine the ability of WifiConnector
     */
    boolean isSupported();
}
