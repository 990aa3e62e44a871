/*
 * Reports whether the Wi-Fi hotspot is enabled by calling WifiManager's getWifiApState through
 * reflection and mapping the returned integer onto the private enum by ordinal. Any reflection or
 * mapping failure, and any call after releaseWifiManager, yields the failed state, so
 * isWifiApEnabled then returns false.
 */
package com.zenbefen.android.util;

import android.net.wifi.WifiManager;

import androidx.annotation.NonNull;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class WifiApHelper {

    private WifiManager wifiManager;

    public WifiApHelper(@NonNull WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }

    private WifiApState getWifiApState() {
        if (wifiManager == null) {
            return WifiApState.WIFI_AP_STATE_FAILED;
        }

        try {
            // hidden API, only reachable via reflection
            Method method = wifiManager.getClass().getMethod("getWifiApState");
            int state = (Integer) method.invoke(wifiManager);
            // Values above 10 drop by 10 before the ordinal lookup, so 13 becomes 3, which is
            // WIFI_AP_STATE_ENABLED; results outside 0 to 4 hit the caught index exception.
            if (state > 10) {
                state -= 10;
            }
            WifiApState[] values = WifiApState.class.getEnumConstants();
            return values[state];
        } catch (NoSuchMethodException | SecurityException | IllegalAccessException | ArrayIndexOutOfBoundsException | IllegalArgumentException | InvocationTargetException e) {
            //just fail
            return WifiApState.WIFI_AP_STATE_FAILED;
        }
    }

    public void releaseWifiManager() {
        wifiManager = null;
    }

    public boolean isWifiApEnabled() {
        return getWifiApState() == WifiApState.WIFI_AP_STATE_ENABLED;
    }

    private enum WifiApState {
        WIFI_AP_STATE_DISABLING,
        WIFI_AP_STATE_DISABLED,
        WIFI_AP_STATE_ENABLING,
        WIFI_AP_STATE_ENABLED,
        WIFI_AP_STATE_FAILED
    }

}
