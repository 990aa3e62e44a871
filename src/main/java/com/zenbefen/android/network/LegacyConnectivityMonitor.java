/*
 * Watches connectivity through the CONNECTIVITY_ACTION broadcast, the monitor NetworkFactory picks
 * before Lollipop. On every broadcast it re-reads the active network and reports onAvailable if it
 * is connected, otherwise onLost, so listeners can get the same state several times in a row.
 * isConnected queries the manager on demand and returns false before start or after stop.
 */
package com.zenbefen.android.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

class LegacyConnectivityMonitor implements NetworkFactory.ConnectivityMonitor {
    /**
     * Both fields are set by start and cleared by stop; the receiver and isConnected treat null as
     * not running.
     */
    private NetworkFactory.ConnectivityListener listener;
    private ConnectivityManager connectivityManager;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive after stop has cleared the fields are ignored.
            if (connectivityManager != null && listener != null) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

                // No active network at all counts as a loss.
                if (networkInfo == null) {
                    listener.onLost();
                } else {
                    boolean isConnected = networkInfo.isConnected();
                    if (isConnected) {
                        listener.onAvailable();
                    } else {
                        listener.onLost();
                    }
                }
            }
        }
    };

    @Override
    public void start(Context context, NetworkFactory.ConnectivityListener listener) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.connectivityManager = connectivityManager;
        // Without a ConnectivityManager, the receiver is not registered and the listener is not
        // kept.
        if (connectivityManager != null) {
            this.listener = listener;
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    public void stop(Context context) {
        context.unregisterReceiver(receiver);
        // Clearing the fields after unregistering turns any late callback into a no-op.
        this.connectivityManager = null;
        this.listener = null;
    }

    @Override
    public boolean isConnected() {
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isConnected();
            }
        }
        return false;
    }

}
