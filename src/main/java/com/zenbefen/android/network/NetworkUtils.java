/*
 * Finds the device's Wi-Fi network and judges whether a Wi-Fi association is complete. Each method
 * branches on the release so that it uses the API available there.
 */
package com.zenbefen.android.network;

import android.annotation.TargetApi;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.os.Build;

public final class NetworkUtils {

    /**
     * Returns a Wi-Fi network that is not Wi-Fi Direct, or null. From N_MR1 the default network is
     * preferred; otherwise the first match from getAllNetworks is used. For example, on N_MR1 with
     * mobile data as default and Wi-Fi also up, the default check fails and the scan returns the
     * Wi-Fi network.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Network getActiveWifiNetwork(ConnectivityManager connectivityManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            Network defaultNetwork = connectivityManager.getActiveNetwork();
            if (defaultNetwork != null) {
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(defaultNetwork);
                if (networkCapabilities != null) {
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) &&
                            !networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_WIFI_P2P)) {
                        return defaultNetwork;
                    }
                }
            }
        }

        // When several Wi-Fi networks exist, the order of getAllNetworks decides which one is
        // returned.
        Network[] networks = connectivityManager.getAllNetworks();
        int networkLenth = networks.length;
        for (int i = 0; i < networkLenth; i++) {
            Network nn = networks[i];
            // Capabilities are used from M; before M the legacy NetworkInfo type is compared with
            // TYPE_WIFI instead.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(nn);
                if (networkCapabilities != null) {
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) &&
                            !networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_WIFI_P2P)) {
                        return nn;
                    }
                }
            } else {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(nn);
                if (networkInfo != null) {
                    if (ConnectivityManager.TYPE_WIFI == networkInfo.getType()) {
                        return nn;
                    }
                }
            }
        }
        return null;
    }

    /**
     * From Lollipop this resolves the network through getActiveWifiNetwork and returns null when
     * there is none. Earlier releases ask directly for TYPE_WIFI info, which may describe a Wi-Fi
     * network that is not connected.
     */
    public static NetworkInfo getActiveWifiNetworkInfo(ConnectivityManager connectivityManager) {
        NetworkInfo networkInfo;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Network network = getActiveWifiNetwork(connectivityManager);
            if (network == null) {
                return null;
            }
            networkInfo = connectivityManager.getNetworkInfo(network);
        } else {
            networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        }
        return networkInfo;
    }

    /**
     * Connected means the supplicant state is COMPLETED; before P the network state must also be
     * CONNECTED or UNKNOWN, so both arguments must be non-null there. For example, COMPLETED with
     * a detailed state of OBTAINING_IPADDRESS gives false before P and true from P.
     */
    public static boolean isWifiConnected(NetworkInfo networkInfo, WifiInfo wifiInfo) {
        boolean connected;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            connected = wifiInfo.getSupplicantState() == SupplicantState.COMPLETED;
        } else {
            connected = wifiInfo.getSupplicantState() == SupplicantState.COMPLETED &&
                    (networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED ||
                            networkInfo.getState() == NetworkInfo.State.UNKNOWN);
        }
        return connected;
    }

}
