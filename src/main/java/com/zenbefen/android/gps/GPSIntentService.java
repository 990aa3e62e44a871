/*
 * Applies background location events to the user's widgets. Broadcasts reach onHandleWork through
 * enqueueIntent, and the intent action picks one of three paths: a geofence transition sets
 * matching trigger widgets to "1" or "0", a location update sets every GPS stream widget to one
 * hardware message, and a map location update moves each synchronized project's map widget. Each
 * path returns early unless the app user is logged in with a non-empty server. The first two paths
 * write the new value to the device pin over HTTP through writePinValue and then send a local
 * widget-update broadcast; the map path sends a global broadcast instead.
 */
package com.zenbefen.android.gps;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.transport.http.ZenbefenHttpClient;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.widget.OnePinWidget;
import com.zenbefen.android.model.widget.interfaces.map.Map;
import com.zenbefen.android.model.widget.sensors.GPSStream;
import com.zenbefen.android.model.widget.sensors.GPSTrigger;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationResult;

import java.util.LinkedList;
import java.util.List;

import retrofit2.Response;

/**
 * A {@link JobIntentService} handling geofence and location updates in the background.
 */
public class GPSIntentService extends JobIntentService {

    private static final String TAG = "GPSIntentService";

    public GPSIntentService() {
        AppLogger.getFactory().getLogger(GPSIntentService.class);
    }

    /**
     * Builds a fresh intent carrying only the action and extras; if copying the extras throws, the
     * error is logged and the event is dropped. Every enqueue uses job id 1000, as
     * JobIntentService expects one id per service class.
     */
    static void enqueueIntent(Context context, Intent intent) {
        Intent intentI = new Intent();
        if (intent.getExtras() != null) {
            try {
                intentI.putExtras(intent.getExtras());
            } catch (RuntimeException re) {
                AppLogger.logError("GPS", "", re);
                return;
            }
        }
        intentI.setAction(intent.getAction());
        enqueueWork(context, GPSIntentService.class, 1000, intentI);
    }

    /**
     * Update request naming the widget type and project id; it is sent with the global
     * sendBroadcast, not the local manager.
     */
    private Intent createWidgetUpdateIntent(WidgetType widgetType, int dashId) {
        Intent intent = new Intent("com.zenbefen.android.UPDATE_WIDGETS_BY_TYPE");
        intent.putExtra("id", dashId);
        intent.putExtra("widgetType", widgetType);
        return intent;
    }

    /**
     * Nothing is sent without a device token or with an empty pin, and write failures are only
     * logged.
     */
    private void writePinValue(BaseApplication app, int profileId, String authToken, OnePinWidget pinWidget) {
        if (authToken == null || !pinWidget.isPinNotEmpty()) {
            return;
        }

        Response<Void> response = null;
        ZenbefenHttpClient httpClient = ZenbefenHttpClient.create(app);
        // The pin address is the pin type code followed by the index, so index 5 gives the code
        // then "5".
        String fullPin = pinWidget.getPinType().code + String.valueOf(pinWidget.getPinIndex());
        try {
            response = httpClient.writePins(authToken, fullPin, pinWidget.getValue());
        } catch (Throwable e) {
            AppLogger.logError(TAG, "write", e);
        }

        // On a private server, a first write that failed or threw is repeated once with the
        // trusted client; the retry's result is not checked.
        if (app.isPrivateServer() && (response == null || !response.isSuccessful())) {
            httpClient = ZenbefenHttpClient.createTrusted(app);
            try {
                httpClient.writePins(authToken, fullPin, pinWidget.getValue());
            } catch (Throwable e) {
                AppLogger.logError(TAG, "write ssl", e);
            }
        }
    }

    @Override
    protected void onHandleWork(Intent intent) {
        String action = intent.getAction();
        if ("com.zenbefen.android.service.GPS_GEOFENCE".equals(action)) {
            GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
            if (geofencingEvent.hasError()) {
                return;
            }

            int geofenceTransition = geofencingEvent.getGeofenceTransition();

            // Only enter and exit transitions act; any other transition type is ignored.
            if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER ||
                    geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                BaseApplication app = (BaseApplication) getApplication();

                if (app.getAppUser().isNotLogged() || TextUtils.isEmpty(app.getAppUser().server)) {
                    return;
                }

                SparseArray<LinkedList<GPSTrigger>> mapByDash = app.connector.getGpsTriggers();

                List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();

                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);

                for (Geofence geofence : triggeringGeofences) {
                    // The request id is parsed into two ids: the first selects the profile's
                    // trigger list, the second must equal the widget id; an unparsable id skips
                    // the geofence.
                    int[] ids = GPSTrigger.parseRequestId(geofence.getRequestId());
                    if (ids == null) {
                        continue;
                    }

                    int profileId = ids[0];
                    LinkedList<GPSTrigger> trigerList = mapByDash.get(profileId);

                    if (trigerList == null) {
                        continue;
                    }

                    for (GPSTrigger widget : trigerList) {
                        if (ids[1] != widget.getId()) {
                            continue;
                        }

                        if (!widget.isPinNotEmpty()) {
                            continue;
                        }

                        boolean withinEnter = widget.isTriggerOnEnter() && geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER;
                        boolean withinLeave = !widget.isTriggerOnEnter() && geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT;
                        // The value is "1" when the transition matches the widget's mode: an
                        // enter-triggered widget gets "1" on enter and "0" on exit, an
                        // exit-triggered one gets "1" on exit and "0" on enter.
                        String value = withinEnter || withinLeave ? "1" : "0";
                        // The value is set on the widget before the write, because writePinValue
                        // sends getValue().
                        widget.setValue(value);

                        // The token is looked up per profile and target device, so each widget may
                        // write to a different device.
                        String authToken = app.storage.getDeviceToken(profileId, widget.getTargetId());
                        writePinValue(app, profileId, authToken, widget);
                        localBroadcastManager.sendBroadcast(CommunicationService.widgetUpdateIntent(this,
                                profileId, widget.getId(), value));
                    }
                }
            }
        } else if ("com.zenbefen.android.service.GPS_LOCATION".equals(action)) {
            if (LocationResult.hasResult(intent)) {
                LocationResult result = LocationResult.extractResult(intent);
                Location location = result.getLastLocation();
                if (location == null) {
                    return;
                }

                BaseApplication app = (BaseApplication) getApplication();

                if (app.getAppUser().isNotLogged() || TextUtils.isEmpty(app.getAppUser().server)) {
                    return;
                }

                SparseArray<GPSStream> array = app.connector.getGpsStreams();
                // One message body built from latitude, longitude, altitude and speed is shared by
                // all stream widgets.
                String hardwareBody = HardwareMessage.create(location.getLatitude(), location.getLongitude(),
                        location.getAltitude(), location.getSpeed());

                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);

                for (int i = 0, size = array.size(); i < size; i++) {
                    int profileId = array.keyAt(i);
                    GPSStream widget = null;
                    try {
                        widget = array.valueAt(i);
                    } catch (ClassCastException e) {
                        AppLogger.logError(TAG, "valueAt", e);
                    }
                    if (widget == null || !widget.isPinNotEmpty()) {
                        continue;
                    }

                    widget.setValue(hardwareBody);

                    String authToken = app.storage.getDeviceToken(profileId, widget.getTargetId());
                    writePinValue(app, profileId, authToken, widget);
                    localBroadcastManager.sendBroadcast(CommunicationService.widgetUpdateIntent(this,
                            profileId, widget.getId(), hardwareBody));
                }
            }
        } else if ("com.zenbefen.android.service.MAP_LOCATION".equals(action)) {
            if (!LocationResult.hasResult(intent)) {
                return;
            }
            LocationResult result = LocationResult.extractResult(intent);
            final Location location = result.getLastLocation();
            if (location == null) {
                return;
            }

            BaseApplication app = (BaseApplication) getApplication();
            if (app.getAppUser().isNotLogged() || TextUtils.isEmpty(app.getAppUser().server)) {
                return;
            }

            UserProfile userProfile = UserProfile.INSTANCE;
            // Iterates over a copy of the synchronized projects.
            LinkedList<Project> projects = new LinkedList<>(userProfile.getSynchronizedProject());
            for (Project project : projects) {
                Map map = (Map) project.getWidgetByType(WidgetType.MAP);
                // The map moves only when latitude or longitude differ by Double.compare; a repeat
                // of the same position sends no update.
                if (map != null && (Double.compare(map.getLatitude(), location.getLatitude()) != 0 || Double.compare(map.getLongitude(), location.getLongitude()) != 0)) {
                    map.setLocation(location);
                    sendBroadcast(createWidgetUpdateIntent(WidgetType.MAP, project.getId()));
                }
            }
        }


    }

}
