/*
 * Location helpers for Android. They check Play services, pick the newest last-known fix from the
 * providers that granted permissions allow, test whether location is switched on across API
 * levels, and report location permission. Every method is static, and the only one that keeps
 * state is checkPlayServices, which stores a flag in UI preferences.
 */
package com.zenbefen.android.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.BaseApplication;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class LocationUtil {

    /**
     * Returns false whenever Play services report anything other than SUCCESS. The error dialog,
     * with request code 100, appears only once, because the "locAlert" flag is saved before the
     * dialog is shown and checked on every call.
     */
    public static boolean checkPlayServices(Activity activity) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(activity);
        BaseApplication zenbefenApplication = ((BaseApplication) activity.getApplication());
        if (resultCode != ConnectionResult.SUCCESS) {
            SharedPreferences prefs = zenbefenApplication.getUiPreferences();
            boolean alreadyShown = prefs.getBoolean("locAlert", false);
            if (!alreadyShown) {
                prefs.edit().putBoolean("locAlert", true).apply();
                apiAvailability.showErrorDialogFragment(activity, resultCode, 100);
            }
            return false;
        }
        return true;
    }

    /**
     * Queries only the providers whose permission is granted and returns the newer cached fix by
     * getTime. Returns null when neither permission is granted, when there is no LocationManager,
     * or when neither provider has a fix.
     */
    public static Location getLastKnownLocation(Context context) {
        boolean hasGps = OsUtil.checkPermissionResult(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean hasNetwork = OsUtil.checkPermissionResult(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        if (!hasGps && !hasNetwork) {
            return null;
        }

        //Get the location manager
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }

        Location gpsLocation = null;
        if (hasGps) {
            gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }

        Location netLocation = null;
        if (hasNetwork) {
            netLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }

        if (gpsLocation != null) {
            if (netLocation != null) {
                // GPS wins only when it is strictly newer; with equal times, for example both at
                // 1000 ms, the network fix is returned.
                if (gpsLocation.getTime() > netLocation.getTime()) {
                    return gpsLocation;
                }
                return netLocation;
            }
            return gpsLocation;
        }

        return netLocation;
    }

    public static Intent createLocationSettingsIntent() {
        return new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    }

    /**
     * Chooses the check by API level: LocationManager.isLocationEnabled from API 28, the
     * LOCATION_MODE setting from API 19, and the allowed-providers string before that.
     */
    public static boolean isLocationEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= 28) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) {
                return false;
            }
            return locationManager.isLocationEnabled();

        } else if (Build.VERSION.SDK_INT >= 19) {
            // This is Android 4.4
            int locationMode = Settings.Secure.LOCATION_MODE_OFF;

            try {
                // If the setting is missing, the error is logged and the mode stays OFF, so the
                // method returns false.
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                AppLogger.logError("LocatinUtil", "", e);
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF;

        } else {
            // This is older android
            String locationProviders = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            // Any non-empty provider list counts as enabled; a null or empty list counts as off.
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * True when either the fine or the coarse permission is granted.
     */
    public static boolean hasLocationPermission(Context context) {
        return (OsUtil.checkPermissionResult(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                ||
                (OsUtil.checkPermissionResult(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }
}
