/*
 * Keeps the app's settings and signed-in user in a SecurePreferences store. Each value is read
 * with a fallback default and written through an editor whose apply call saves asynchronously.
 * Server host, port and default flag are saved separately from the user record, and getUser,
 * getDefaultUser and getUserByLogin all attach the current getServer result. Every write method
 * ends by notifying BackupManager, but only on API levels below 23. Keys are plain string
 * literals, so a reader and its writer, such as saveUser and getUser, must use the same names.
 */
package com.zenbefen.android;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.securepreferences.SecurePreferences;
import com.zenbefen.android.model.ServerHolder;
import com.zenbefen.android.model.auth.User;

import java.util.Map;

public class AppPreferences {

    /**
     * Used only to tell BackupManager which package's data changed.
     */
    private final String packageName;
    /**
     * Fallback host for getServer, and the basis of its default flag, while saveServer has stored
     * nothing.
     */
    private final String serverHost;
    private final int defaultPort;
    private SecurePreferences prefs;

    public AppPreferences(Context context, String serverHost, int defaultPort) {
        prefs = new SecurePreferences(context);

        this.packageName = context.getPackageName();
        this.serverHost = serverHost;
        this.defaultPort = defaultPort;
    }

    /**
     * Removes every key that isTransientKey accepts, including the per-device tokens written by
     * setDeviceToken, and keeps login, server and flag entries.
     */
    void clearCache() {
        Map<String, String> map = prefs.getAll();

        SharedPreferences.Editor editor = prefs.edit();
        for (String key : map.keySet()) {
            if (key != null && isTransientKey(key)) {
                editor.remove(key);
            }
        }
        editor.apply();

        if (Build.VERSION.SDK_INT < 23) {
            BackupManager.dataChanged(packageName);
        }
    }

    String getAppVersion() {
        return prefs.getString("appVersion", "");
    }

    protected SharedPreferences getPreferences() {
        return prefs;
    }

    public ServerHolder getServer() {
        // When no flag is stored, the host counts as default if it appears anywhere inside the
        // literal, so the literal itself or any substring of it qualifies.
        boolean isDefault = prefs.getBoolean("isDefault", "iot-cloud.example".contains(serverHost));
        String server = prefs.getString("server", serverHost);
        int port = prefs.getInt("port", defaultPort);
        return new ServerHolder(isDefault, server, port);
    }

    public String getDeviceToken(int dashId, int deviceId) {
        // The key is built from both ids, e.g. dashId 5 and deviceId 12 give t_5_12; a missing
        // token comes back as an empty string.
        return prefs.getString(String.format("t_%s_%s", dashId, deviceId), "");
    }

    public String getWifiValue(Context context, String name) {
        String key = String.format("wifi_%s", name);
        // Returns null, not an empty string, when the key was never set.
        return prefs.getString(key, null);
    }

    public boolean isAppOn() {
        return prefs.getBoolean("appIsOn", false);
    }

    /**
     * The argument is only the fallback for when no value has been stored; a saved setting always
     * wins.
     */
    public boolean isAnalyticsEnabled(boolean forced) {
        return prefs.getBoolean("analyticsEnabled", forced);
    }

    public boolean isCrashlyticsEnabled(boolean forced) {
        return prefs.getBoolean("crashlyticsEnabled", forced);
    }

    public boolean isLogsEnabled(boolean forced) {
        return prefs.getBoolean("logsEnabled", forced);
    }

    public User getUser() {
        User user = new User(prefs.getString("login", ""),
                prefs.getString("password", ""),
                prefs.getBoolean("logged", false),
                getServer(),
                prefs.getString("sharedToken", null),
                prefs.getBoolean("isPublic", false));
        user.facebook = prefs.getString("fb", null);
        user.sharedProjectId = prefs.getInt("dashId", -1);
        user.sharedProjectTitle = prefs.getString("dashTitle", null);
        user.geoServer = prefs.getString("geoServer", null);

        return user;
    }

    /**
     * Builds a logged-out user with no credentials but the currently stored server.
     */
    User getDefaultUser() {
        return new User(null, null, false, getServer());
    }

    User getUserByLogin(String login) {
        return new User(login, null, false, getServer());
    }

    /**
     * clearCache relies on this prefix check to decide which entries to drop.
     */
    protected boolean isTransientKey(String key) {
        return key.startsWith("t_") || key.startsWith("st_") || key.startsWith("ad_");
    }

    /**
     * The server is not written here; it is kept only through saveServer, and getUser rebuilds it
     * from those keys.
     */
    public void saveUser(User user) {
        //Save user
        SecurePreferences.Editor editor = prefs.edit();
        editor.putString("login", user.login);
        editor.putString("password", user.password);
        editor.putBoolean("logged", user.logged);

        editor.putString("sharedToken", user.sharedToken);
        editor.putBoolean("isPublic", user.isSharedPublic);
        editor.putInt("dashId", user.sharedProjectId);
        editor.putString("dashTitle", user.sharedProjectTitle);
        editor.putString("fb", user.facebook);
        editor.putString("geoServer", user.geoServer);
        editor.apply();

        if (Build.VERSION.SDK_INT < 23) {
            BackupManager.dataChanged(packageName);
        }
    }

    public void setServer(String server, int port) {
        // Derives the default flag with the same substring test that getServer uses as its
        // fallback.
        saveServer("iot-cloud.example".contains(server), server, port);
    }

    /**
     * Removing geoServer means the next getUser returns it as null until saveUser stores one
     * again.
     */
    public void saveServer(boolean isDefault, String server, int port) {
        SecurePreferences.Editor editor = prefs.edit();

        editor.putBoolean("isDefault", isDefault);
        editor.putString("server", server);
        editor.putInt("port", port);

        //drop geo server
        editor.remove("geoServer");

        editor.apply();
        if (Build.VERSION.SDK_INT < 23) {
            BackupManager.dataChanged(packageName);
        }
    }

    public void setDeviceToken(int dashId, int deviceId, String token) {
        SecurePreferences.Editor editor = prefs.edit();
        editor.putString(String.format("t_%s_%s", dashId, deviceId), token);
        editor.apply();
        if (Build.VERSION.SDK_INT < 23) {
            BackupManager.dataChanged(packageName);
        }
    }

    public void setWifiValue(Context context, String key, String value) {
        String theKey = String.format("wifi_%s", key);
        SecurePreferences.Editor editor = prefs.edit();
        editor.putString(theKey, value);
        editor.apply();
        if (Build.VERSION.SDK_INT < 23) {
            BackupManager.dataChanged(packageName);
        }
    }

    public void setAnalyticsEnabled(boolean enabled) {
        SecurePreferences.Editor editor = prefs.edit();
        editor.putBoolean("analyticsEnabled", enabled);
        editor.apply();

        if (Build.VERSION.SDK_INT < 23) {
            BackupManager.dataChanged(packageName);
        }
    }

    public void setCrashlyticsEnabled(boolean enabled) {
        SecurePreferences.Editor editor = prefs.edit();
        editor.putBoolean("crashlyticsEnabled", enabled);
        editor.apply();

        if (Build.VERSION.SDK_INT < 23) {
            BackupManager.dataChanged(packageName);
        }
    }

    public void setAppIsOn(boolean appIsOn) {
        SecurePreferences.Editor editor = prefs.edit();
        editor.putBoolean("appIsOn", appIsOn);
        editor.apply();
        if (Build.VERSION.SDK_INT < 23) {
            BackupManager.dataChanged(packageName);
        }
    }

    void saveAppVersion() {
        SecurePreferences.Editor editor = prefs.edit();

        // Stores the version literal held in this class, which getAppVersion later returns; before
        // the first call getAppVersion yields an empty string.
        editor.putString("appVersion", "2.27.19");

        editor.apply();

        if (Build.VERSION.SDK_INT < 23) {
            BackupManager.dataChanged(packageName);
        }
    }

}
