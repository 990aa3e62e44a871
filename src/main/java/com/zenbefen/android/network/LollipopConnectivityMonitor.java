/*
 * Tracks connectivity with a NetworkCallback on API 21 and later. From N it follows only the
 * system default network; before that it watches every network that matches a default-built
 * request. A network is reported available only if it has internet capability, and from M only if
 * it is also validated. onAvailable can fire more than once per network, because both onAvailable
 * and onCapabilitiesChanged report it.
 */
package com.zenbefen.android.network;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class LollipopConnectivityMonitor implements NetworkFactory.ConnectivityMonitor {

    private NetworkFactory.ConnectivityListener listener;
    private ConnectivityManager connectivityManager;

    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            // Capabilities can be null if the network has gone by the time they are queried; the
            // availability is then not reported.
            if (connectivityManager != null) {
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                if (networkCapabilities != null) {
                    if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                        // NET_CAPABILITY_VALIDATED exists only from M, so older releases accept
                        // internet capability alone.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) && listener != null) {
                                listener.onAvailable();
                            }
                        } else {
                            if (listener != null) {
                                listener.onAvailable();
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);

            // A change such as validation finishing after onAvailable is reported here; losing
            // validation reports nothing.
            if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) && listener != null) {
                        listener.onAvailable();
                    }
                } else {
                    if (listener != null) {
                        listener.onAvailable();
                    }
                }
            }
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            // From N only the default network is tracked, so its loss is always reported. Earlier,
            // several networks are watched, so a loss is reported only when no active network is
            // connected; for example, Wi-Fi dropping while mobile data stays up reports nothing.
            if (listener != null && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N || !LollipopConnectivityMonitor.this.isConnected())) {
                listener.onLost();
            }
        }

        @Override
        public void onUnavailable() {
            // Treated the same as a loss.
            super.onUnavailable();
            if (listener != null) {
                listener.onLost();
            }
        }
    };

    @Override
    public void start(Context context, NetworkFactory.ConnectivityListener listener) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        this.connectivityManager = connectivityManager;
        if (connectivityManager != null) {
            this.listener = listener;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The callback follows whichever network the system currently uses as default.
                connectivityManager.registerDefaultNetworkCallback(networkCallback);
            } else {
                connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(), networkCallback);
            }
        }
    }

    @Override
    public void stop(Context context) {
        // Unregisters only if start found a ConnectivityManager; the fields are cleared either
        // way.
        if (this.connectivityManager != null) {
            this.connectivityManager.unregisterNetworkCallback(networkCallback);
        }
        this.connectivityManager = null;
        this.listener = null;
    }

    @Override
    public boolean isConnected() {
        if (connectivityManager != null) {
            NetworkInfo networkInfo = null;
            // From M the answer is whether the active network is validated. If its capabilities
            // are null, networkInfo is still null here and the method returns false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network activeNetwork = connectivityManager.getActiveNetwork();
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                if (networkCapabilities != null) {
                    return networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
                }
            } else {
                networkInfo = connectivityManager.getActiveNetworkInfo();
            }

            if (networkInfo != null) {
                return networkInfo.isConnected();
            }
        }
        return false;
    }

}
