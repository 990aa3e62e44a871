/*
 * Requests a specific Wi-Fi network by exact SSID or by SSID prefix through WifiNetworkSpecifier,
 * and relays the system callbacks to a ConnectionListener. Callbacks post messages to a Handler,
 * so listener events arrive on the thread that built the connector. Each message carries the
 * callback that sent it, so events from a replaced or released request are dropped. Each connect
 * call unregisters the previous callback, so at most one request is live.
 */
package com.zenbefen.android.network;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Handler;
import android.os.Message;
import android.os.PatternMatcher;

import com.zenbefen.android.AppLogger;

/**
 * Connects to a Wi-Fi network through WifiNetworkSpecifier requests
 */
public final class WifiSpecifierConnector implements WifiConnector {

    static {
        AppLogger.getFactory().getLogger("QAPConnector");
    }

    /**
     * Bound to the Looper of the constructing thread; the Handler(Callback) constructor throws if
     * that thread has none.
     */
    private final Handler handler;
    private final ConnectivityManager connectivityManager;
    private final ConnectionListener listener;

    /**
     * Set true when a request is made or a network becomes available; cleared on loss,
     * unavailability or disconnect.
     */
    private boolean connecting = false;
    /**
     * Identifies the live request; null when none is registered.
     */
    private ConnectivityManager.NetworkCallback networkCallback;

    WifiSpecifierConnector(ConnectivityManager connectivityManager, ConnectionListener listener) {
        this.connectivityManager = connectivityManager;
        this.listener = listener;
        this.handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The message came from a callback that has since been replaced or released, so it
                // is ignored.
                if (msg.obj != networkCallback) {
                    return false;
                }
                // Codes 0, 1 and 2 come from createNetworkCallback and mean available, lost and
                // unavailable.
                switch (msg.what) {
                    case 0:
                        connecting = true;
                        listener.onAvailable();
                        break;
                    case 1:
                        connecting = false;
                        listener.onLost();
                        break;
                    case 2:
                        connecting = false;
                        listener.onUnavailable();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    private ConnectivityManager.NetworkCallback createNetworkCallback() {
        return new ConnectivityManager.NetworkCallback() {

            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                // The callback passes itself as obj so handleMessage can check it against the live
                // one.
                handler.obtainMessage(0, this).sendToTarget();
            }

            @Override
            public void onLost(Network network) {
                super.onLost(network);
                handler.obtainMessage(1, this).sendToTarget();
            }

            @Override
            public void onUnavailable() {
                super.onUnavailable();
                handler.obtainMessage(2, this).sendToTarget();
            }

            // Only forwards to super; no message is posted.
            @Override
            public void onLosing(Network network, int maxMsToLive) {
                super.onLosing(network, maxMsToLive);
            }
        };
    }

    @Override
    public boolean isConnected() {
        // Returns true right after a connect call, before the system has answered.
        return connecting;
    }

    @Override
    public void connectWithSsid(String ssid) {
        // Unregistering releases the earlier request before a new one replaces it.
        if (networkCallback != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        }

        WifiNetworkSpecifier.Builder builder = new WifiNetworkSpecifier.Builder()
                .setSsid(ssid);

        // Removing the internet capability lets a Wi-Fi network without internet access match the
        // request.
        NetworkRequest.Builder networkRequestBuilder = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(builder.build());
        NetworkRequest request = networkRequestBuilder.build();

        // networkCallback is assigned before the request, so any message the new callback posts
        // already passes the identity check.
        networkCallback = createNetworkCallback();
        connectivityManager.requestNetwork(request, networkCallback);

        // onRequested runs on the caller's thread, before any of the handler-posted events.
        listener.onRequested();

        // Set after onRequested, so a listener that calls isConnected inside onRequested sees the
        // previous value.
        connecting = true;
    }

    @Override
    public void connectWithSsidPattern(String ssidPattern) {
        if (networkCallback != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        }

        WifiNetworkSpecifier.Builder builder = new WifiNetworkSpecifier.Builder()
                .setSsidPattern(new PatternMatcher(ssidPattern, PatternMatcher.PATTERN_PREFIX));

        NetworkRequest.Builder networkRequestBuilder = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(builder.build());
        NetworkRequest request = networkRequestBuilder.build();

        networkCallback = createNetworkCallback();
        connectivityManager.requestNetwork(request, networkCallback);

        listener.onRequested();

        connecting = true;
    }

    @Override
    public void disconnect() {
        // Releasing the request lets the system drop the requested network. Callback messages
        // still queued for it are ignored.
        if (networkCallback != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        }

        // The listener is not notified of this disconnect.
        connecting = false;
    }

    @Override
    public boolean isSupported() {
        // Always true; NetworkFactory creates this class only on Q and later.
        return true;
    }
}
