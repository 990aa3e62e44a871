package com.zenbefen.android.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import com.google.gson.JsonObject;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.UserProfile;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import cc.zenbefen.appexport.AppHost;

/**
 * The app on a phone with Bluetooth (classic and LE) switched on, location on and the Bluetooth
 * and location permissions granted, against the stand-in with the users of bluetooth-user.json,
 * one project each: Workshop talks to its board over a classic serial link, Garden over BLE, and
 * Shed's serial widget has no device yet. Robolectric's Bluetooth shadows are the adapter and the
 * devices.
 */
public final class Workshop {

    public static final int WORKSHOP_ID = 8;
    public static final int SERIAL_WIDGET_ID = 20;
    public static final int WORKSHOP_BUTTON_ID = 21;
    public static final int WORKSHOP_DISPLAY_ID = 22;
    public static final String WORKSHOP_BOARD = "00:11:22:33:44:55";

    public static final int GARDEN_ID = 9;
    public static final int BLE_WIDGET_ID = 30;
    public static final int GARDEN_BUTTON_ID = 31;
    public static final int GARDEN_DISPLAY_ID = 32;

    public static final int SHED_ID = 10;
    public static final int SHED_SERIAL_WIDGET_ID = 40;

    public static final String GARDEN_EMAIL = "garden@example.com";
    public static final String SHED_EMAIL = "shed@example.com";

    private Workshop() {
    }

    /**
     * The app on the phone, not logged in yet.
     */
    public static AppHost start() throws Exception {
        AppHost host = AppHost.start(new InputStreamReader(
                Workshop.class.getResourceAsStream("bluetooth-user.json"), StandardCharsets.UTF_8));

        shadowOf(host.app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LocationManager locationManager = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return host;
    }

    /**
     * The app on the phone, logged in as the owner of Workshop.
     */
    public static AppHost logIn() throws Exception {
        AppHost host = start();
        host.logIn(AppHost.DEMO_EMAIL, AppHost.DEMO_PASSWORD);
        return host;
    }

    public static Project project(int projectId) {
        return UserProfile.INSTANCE.getProjectById(projectId);
    }

    public static CommunicationService.CommunicationBinder binder(AppHost host) {
        return (CommunicationService.CommunicationBinder) host.getService().onBind(new Intent(host.app, CommunicationService.class));
    }

    /**
     * The board name of the widget in the stand-in's profile of the user.
     */
    public static String serverName(AppHost host, String email, int widgetId) {
        JsonObject widget = host.serverWidget(email, widgetId);
        return widget != null && widget.has("name") ? widget.get("name").getAsString() : null;
    }
}
