/*
 * Picks a version-specific implementation for each job. Wi-Fi requests use the
 * WifiNetworkSpecifier connector on Q and later and the no-op connector before that. Connectivity
 * tracking uses the callback monitor from Lollipop and the broadcast monitor before it. The
 * monitor comes back already started, and the caller must call stop with a Context to release it.
 */
package com.zenbefen.android.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

public final class NetworkFactory {

    /**
     * Receives connectivity changes from a ConnectivityMonitor; the same state may be reported
     * more than once.
     */
    public interface ConnectivityListener {
        void onAvailable();

        void onLost();
    }

    public interface ConnectivityMonitor {
        void start(Context context, ConnectivityListener listener);

        void stop(Context context);

        boolean isConnected();
    }

    public static WifiConnector createWifiConnector(ConnectivityManager connectivityManager, ConnectionListener connectionListener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return new WifiSpecifierConnector(connectivityManager, connectionListener);
        }
        return new NoOpWifiConnector();
    }

    public static ConnectivityMonitor createConnectivityMonitor(Context context, ConnectivityListener listener) {
        ConnectivityMonitor connectivityMonitor;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            connectivityMonitor = new LollipopConnectivityMonitor();
        } else {
            connectivityMonitor = new LegacyConnectivityMonitor();
        }

        // The monitor is started here, so callers must not start it again.
        connectivityMonitor.start(context, listener);
        return connectivityMonitor;
    }

}
