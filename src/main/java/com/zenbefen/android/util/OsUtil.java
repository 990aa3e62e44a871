/*
 * Static Android helpers for unit conversion, permission and feature checks, Wi-Fi security
 * classification, Bluetooth availability, connectivity, screen shape, layout requests, keyboard
 * visibility, a persisted per-install identifier and vibration. The private permission check and
 * the Bluetooth and vibration methods built on it go through checkPermissionResult, which turns
 * runtime failures into a denial. Wi-Fi scan results are classified by searching their
 * capabilities text for known security-mode tokens. The keyboard listener reports through a local
 * broadcast rather than a return value, so interested components must register a receiver for that
 * action.
 */
package com.zenbefen.android.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.AndroidRuntimeException;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenbefen.android.AppLogger;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class OsUtil {

    /**
     * Linkify failures are logged and swallowed, leaving the text unlinked rather than crashing
     * the caller.
     */
    public static void addLinks(TextView textView, int mask) {
        try {
            Linkify.addLinks(textView, mask);
        } catch (AndroidRuntimeException | IllegalArgumentException e) {
            AppLogger.logError("OSUtil", "linkify", e);
        }
    }

    public static boolean isAnimationsEnabled(@NonNull Context context) {
        // An unset setting reads as 1.0, so animations count as disabled only when the scale is
        // exactly 0; a scale of 0.5 still returns true.
        return Float.compare(Settings.Global.getFloat(
                context.getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE,
                1.0f), 0.0f) != 0;
    }

    public static float dpToPx(float dp, @NonNull Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    public static int dpToPxInt(float dp, @NonNull Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The cast truncates, so 10 dp at density 2.625 gives 26.25 and returns 26.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    public static float spToPx(float sp, @NonNull Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics);
    }

    public static int checkPermissionResult(Context context, String permission) {
        try {
            // Any RuntimeException from the check is reported as PERMISSION_DENIED, so callers
            // only see the two standard result codes.
            return androidx.core.content.ContextCompat.checkSelfPermission(context, permission);
        } catch (RuntimeException e) {
            return PackageManager.PERMISSION_DENIED;
        }
    }

    public static void removeSecuredNetworks(List<ScanResult> scanResultList) {
        // Removing through the iterator lets the list be edited while it is walked; the list must
        // be modifiable, and only entries whose capabilities match no known mode stay.
        Iterator<ScanResult> iterator = scanResultList.iterator();

        while (iterator.hasNext()) {
            ScanResult scanResult = iterator.next();
            if (!OPEN_NETWORK.equals(getSecurityType(scanResult.capabilities))) {
                iterator.remove();
            }
        }
    }

    public static boolean isOpenNetwork(String capabilities) {
        return OPEN_NETWORK.equals(getSecurityType(capabilities));
    }

    private static boolean hasPermission(@NonNull Context context, @NonNull String permission) {
        int hasPermission = checkPermissionResult(context, permission);
        return hasPermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * These are the tokens searched for in ScanResult.capabilities; callers only compare against
     * OPEN_NETWORK, so any matched mode counts as secured.
     */
    private static final String OPEN_NETWORK = "Open";
    private static final String WEP = "WEP";
    private static final String WPA = "WPA";
    private static final String WPA2 = "WPA2";
    private static final String WPA_EAP = "WPA-EAP";
    private static final String IEEE8021X = "IEEE8021X";

    private static String getSecurityType(String capabilities) {
        String[] securityModes = new String[] {WEP, WPA, WPA2, WPA_EAP, IEEE8021X};
        // checked from the most specific mode down
        for (int i = securityModes.length - 1; i >= 0; i--) {
            // For example, "[WPA2-PSK-CCMP][ESS]" contains both WPA2 and WPA, and the reverse walk
            // reaches WPA2 first. Capabilities must not be null, since contains is called on it.
            if (capabilities.contains(securityModes[i])) {
                return securityModes[i];
            }
        }
        return OPEN_NETWORK;
    }

    private static boolean hasSystemFeature(Context context, String feature) {
        return context.getPackageManager().hasSystemFeature(feature);
    }

    @TargetApi(18)
    public static boolean isBluetoothLeSupported(@NonNull Context context) {
        return hasSystemFeature(context, PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public static boolean isBluetoothSupported(@NonNull Context context) {
        // Both the declared hardware feature and a default adapter are required; either one alone
        // returns false.
        return hasSystemFeature(context, PackageManager.FEATURE_BLUETOOTH)
                && BluetoothAdapter.getDefaultAdapter() != null;
    }

    @SuppressLint({"MissingPermission"})
    public static boolean isBluetoothDeviceAvailable(@NonNull Context context,
                                                     @Nullable String address) {
        // Null and empty addresses are rejected before any permission or adapter lookup.
        if (TextUtils.isEmpty(address)) {
            return false;
        }

        if (hasBluetoothPermission(context)) {
            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            // Requires an enabled adapter in the on or turning-on state and a well-formed address;
            // only the address format is checked, not whether a device with that address is in
            // range.
            return btAdapter != null
                    && btAdapter.isEnabled()
                    && isBluetoothOn(btAdapter)
                    && BluetoothAdapter.checkBluetoothAddress(address);
        } else {
            return false;
        }
    }

    public static boolean hasBluetoothPermission(@NonNull Context context) {
        return hasPermission(context, Manifest.permission.BLUETOOTH);
    }

    public static boolean isNetworkConnected(@NonNull Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a ConnectivityManager, the method reports connected rather than offline.
        if (cm == null) {
            return true;
        }
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected; no active network
        // gives false.
        return !(networkInfo == null || !networkInfo.isConnected());

    }

    @SuppressLint({"MissingPermission"})
    private static boolean isBluetoothOn(@NonNull BluetoothAdapter btAdapter) {
        // A turning-on adapter is treated as on, so callers may proceed before the state reaches
        // STATE_ON.
        return btAdapter.getState() == BluetoothAdapter.STATE_ON || btAdapter.getState() == BluetoothAdapter.STATE_TURNING_ON;
    }

    public static boolean isTablet(@NonNull Context context) {
        Configuration config = context.getResources().getConfiguration();

        // A smallest width of 720 dp or more is always a tablet. From 600 to 719 dp it counts only
        // with a large or xlarge screenLayout size, so 600 dp with a normal size returns false.
        if (config.smallestScreenWidthDp >= 720) {
            return true;
        } else if (config.smallestScreenWidthDp >= 600) {
            int screenSize = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            return screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE
                    || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        }

        return false;
    }

    public static boolean isLongScreen(@NonNull Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // For example, 1080 by 2160 pixels gives 2.0 and returns true, while 1080 by 1920 gives
        // about 1.78 and returns false; multiplying by 1.f forces float division.
        float ratio = displayMetrics.heightPixels * 1.f / displayMetrics.widthPixels;
        return Float.compare(ratio, 1.87f) > 0;
    }

    public static boolean hasWebView(@NonNull Context context) {
        // The WebView feature flag exists from API 20; earlier releases are assumed to have
        // WebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            return hasSystemFeature(context, PackageManager.FEATURE_WEBVIEW);
        }
        return true;
    }

    public static void requestLayoutSafe(@NonNull View view) {
        // isInLayout exists from API 18; where it is available, a request made during an ongoing
        // layout pass is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (!view.isInLayout()) {
                view.requestLayout();
            }
        } else {
            view.requestLayout();
        }
    }

    @NonNull
    public static ViewTreeObserver.OnGlobalLayoutListener createKeyboardVisibilityListener(@NonNull final Activity activity,
                                                                                          @NonNull final View view) {
        // The caller must add the returned listener to a ViewTreeObserver; it runs on every global
        // layout and broadcasts the current state each time, not only when the state changes.
        return new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect visibleFrame = new Rect();
            // Both -1 sentinels mean "not yet computed". They are filled on the first layout with
            // a positive root height and then kept.
            private int keyboardThreshold = -1;
            private int navigationBarHeight = -1;

            @Override
            public void onGlobalLayout() {
                // In multi-window mode detection is skipped entirely, so no broadcast is sent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInMultiWindowMode()) {
                    return;
                }
                int rootHeight = view.getRootView().getHeight();
                if (rootHeight <= 0) {
                    return;
                }

                if (navigationBarHeight == -1) {
                    Resources resources = view.getResources();
                    int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
                    if (resourceId > 0) {
                        this.navigationBarHeight = resources.getDimensionPixelSize(resourceId);
                    } else {
                        this.navigationBarHeight = 0;
                    }
                }
                if (keyboardThreshold == -1) {
                    // The threshold is 15% of the first measured root height; for example, 2000 px
                    // gives 300 px.
                    keyboardThreshold = (int) (rootHeight * 0.15f);
                }

                view.getWindowVisibleDisplayFrame(visibleFrame);
                // Example: root 2000, visible top 60, visible height 1100 and a 120 px navigation
                // bar give 2000 - 1280 = 720, which is above 300, so the keyboard is reported as
                // showing.
                int heightDiff = rootHeight - (visibleFrame.height() + visibleFrame.top + navigationBarHeight);
                boolean isVisible = heightDiff > keyboardThreshold;

                Intent intent = new Intent("com.zenbefen.android.ACTION_KEYBOARD_STATE_CHANGED");
                intent.putExtra("is_showing", isVisible);
                LocalBroadcastManager.getInstance(view.getContext()).sendBroadcast(intent);
            }
        };
    }

    @NonNull
    @SuppressLint("ApplySharedPref")
    public static String getDeviceId(@NonNull Context context) {
        // The first call stores a random UUID and later calls read it back, so the id stays stable
        // until the app's data is cleared.
        SharedPreferences sharedPref = context.getSharedPreferences("device.xml", Context.MODE_PRIVATE);
        String deviceId = sharedPref.getString("deviceId", null);
        if (TextUtils.isEmpty(deviceId)) {
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = UUID.randomUUID().toString();
            }

            // commit writes synchronously, so the id is on disk before it is returned.
            context.getSharedPreferences("device.xml", Context.MODE_PRIVATE).edit().putString("deviceId", deviceId).commit();
        }

        return deviceId;
    }

    @SuppressLint("MissingPermission")
    public static void vibrate(@NonNull Context context) {
        // Without the VIBRATE permission the call does nothing.
        if (hasPermission(context, Manifest.permission.VIBRATE)) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Only silent mode suppresses vibration; the vibrate and normal ringer modes both
            // vibrate.
            if (audioManager != null && audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                //silent mode
                return;
            }
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator == null) {
                return;
            }
            // Both branches vibrate for 500 ms; API 26 and up use a VibrationEffect at default
            // amplitude.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                VibrationEffect effect = VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE);
                vibrator.vibrate(effect);
            } else {
                vibrator.vibrate(500);
            }
        }
    }

    /**
     * The comparison is strict, so 2500 MHz itself is not 5 GHz.
     */
    public static boolean is5GHzFrequency(int frequencyMhz) {
        // For example, 2412 returns false and 5180 returns true.
        return frequencyMhz > 2500;
    }
}
