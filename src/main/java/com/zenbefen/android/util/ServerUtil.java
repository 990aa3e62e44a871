/*
 * Classifies and labels server host strings. Hosts under the shared cloud domain, the legacy host,
 * the QA host and a fixed set of known server addresses count as built-in, and any other non-empty
 * host is custom.
 */
package com.zenbefen.android.util;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class ServerUtil {

    /**
     * The two arrays are parallel: the suffix at index i maps to the address at index i in
     * getServerIp.
     */
    private static final String[] SERVER_IPS = {"203.0.113.1", "203.0.113.2", "203.0.113.3"};
    private static final String[] SERVER_IPV6_SUFFIXES = {"cb00:7101", "cb00:7102", "cb00:7103"};

    @NonNull
    public static String formatServerName(@NonNull String host, String name) {
        // Strips the cloud domain so that a host under it is shown by its leading part, followed
        // by the name in parentheses.
        if (host.endsWith(".servers.example")) {
            host = host.substring(0, host.length() - ".servers.example".length());
        }

        return String.format("%s (%s)", host, name);
    }

    @Nullable
    public static String getServerIp(@NonNull String host) {
        int i = 0;
        for (String ipSuffix : SERVER_IPV6_SUFFIXES) {
            // The first matching suffix wins; a host that matches none returns null.
            if (host.endsWith(ipSuffix)) {
                return SERVER_IPS[i];
            }
            i++;
        }

        return null;
    }

    private static boolean isKnownServerIp(@NonNull String host) {
        for (String ip : SERVER_IPS) {
            if (host.equals(ip)) {
                return true;
            }
        }

        return false;
    }

    public static boolean isCloudSubdomainHost(@NonNull String host) {
        return host.endsWith(".servers.example");
    }

    public static boolean isCustomServer(@Nullable String host) {
        // Null and empty hosts are not custom.
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        return !isLegacyCloudHost(host) && !isQaHost(host)
                && !isKnownServerIp(host) && !isCloudSubdomainHost(host);
    }

    public static boolean isLegacyCloudHost(@NonNull String host) {
        return host.equals("legacy-server.example");
    }

    public static boolean isQaHost(@NonNull String host) {
        return host.equals("qa.servers.example");
    }
}
