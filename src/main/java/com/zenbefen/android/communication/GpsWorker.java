/*
 * Drives device location work for loaded projects through Google Play services: geofences for GPS
 * trigger widgets, one shared location request for GPS streaming widgets delivered by broadcast,
 * and a callback request on a background thread for maps that show the user's location.
 * onProjectLoaded and onWidgetsUpdated refresh all three when location permission and Play
 * services are present; onProjectDeleted undoes them per project and stops a shared request once
 * the last project using it is gone. Per-project copies of trigger and stream widgets live in
 * sparse arrays keyed by project id and are mirrored into CacheManager, from which the static
 * restoreAll re-registers geofences and the stream request without an instance. Locations from the
 * map callback, and the last known location, go to the CommunicationHandler.
 */
package com.zenbefen.android.communication;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.HandlerThread;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.CacheManager;
import com.zenbefen.android.gps.GPSBroadcastReceiver;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.WidgetList;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.map.Map;
import com.zenbefen.android.model.widget.sensors.GPSStream;
import com.zenbefen.android.model.widget.sensors.GPSTrigger;
import com.zenbefen.android.util.LocationUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import org.apache.commons.lang3.ArrayUtils;

import java.util.LinkedList;

public final class GpsWorker {

    /**
     * The four tables are indexed by a stream's accuracy: 0 high, 1 balanced, 2 low power, so
     * accuracy must be 0 to 2.
     */
    private static final int[] priorities = {
            LocationRequest.PRIORITY_HIGH_ACCURACY,
            LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY,
            LocationRequest.PRIORITY_LOW_POWER
    };

    /**
     * Milliseconds: 20 s, 1 min and 10 min.
     */
    private static final int[] fastestIntervals = {
            20000,
            60000,
            10 * 60000
    };

    /**
     * Milliseconds: 30 s, 5 min and 30 min.
     */
    private static final int[] intervals = {
            30000,
            5 * 60000,
            30 * 60000
    };

    /**
     * Milliseconds: 1 min, 10 min and 50 min.
     */
    private static final int[] maxWaitTimes = {
            60000,
            10 * 60000,
            50 * 60000
    };

    /**
     * Receives every location this class posts.
     */
    private final CommunicationHandler consumer;
    private final Context context;

    private GeofencingClient geofencingClient;
    private FusedLocationProviderClient locationClient;

    /**
     * Valid trigger copies per project id, read by registerGeofences and removeGpsTriggers.
     */
    private final SparseArray<GPSTrigger[]> triggersByProject = new SparseArray<>();
    /**
     * Stream copies per project id; the stream request is removed once this is empty.
     */
    private final SparseArray<GPSStream> streamsByProject = new SparseArray<>();
    /**
     * Map widget id per project with a my-location map; the map request runs while this is
     * non-empty.
     */
    private final SparseIntArray mapIdByProject = new SparseIntArray();
    /**
     * One thread shared by all map projects, started with the first registered map and quit when
     * none remain.
     */
    private HandlerThread locationThread;
    /**
     * Set from outside; updateMapLocation prefers it over the last known location.
     */
    private Location lastLocation = null;

    /**
     * Runs on locationThread's looper and forwards only the last location of each batch.
     */
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            AppLogger.logDebug("GPSWorker: onLocationResult - {}", locationResult);
            consumer.postLocation(locationResult.getLastLocation());
        }

        @Override
        public void onLocationAvailability(LocationAvailability locationAvailability) {
        }
    };

    /**
     * -1 means no stream request is active; otherwise the lowest, most accurate, accuracy index in
     * use.
     */
    private int streamAccuracy = -1;
    /**
     * The custom interval of an accuracy-0 stream, or -1 when none has been applied.
     */
    private long streamInterval = -1;

    GpsWorker(Context context, CommunicationHandler consumer) {
        this.context = context;
        this.consumer = consumer;
    }

    /**
     * The first my-location map starts the thread and one balanced request (20 s fastest, 40 s
     * interval, 60 s max wait); later maps only register their id. A location is posted even when
     * the project has no map.
     */
    private void updateMapLocation(Project project, WidgetList widgetList) {
        Widget mapWidget = widgetList.getWidgetByType(WidgetType.MAP);
        if (mapWidget instanceof Map) {
            Map map = (Map) mapWidget;
            if (map.isMyLocationSupported()) {
                mapIdByProject.put(project.getId(), map.getId());
                if (locationThread == null) {
                    locationThread = new HandlerThread("MapLocation");
                    locationThread.start();

                    LocationRequest request = new LocationRequest()
                            .setFastestInterval(20000)
                            .setInterval(40000)
                            .setMaxWaitTime(60000)
                            .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                    getLocationClient().requestLocationUpdates(request, locationCallback, locationThread.getLooper());
                }
            }
        }

        Location location = lastLocation != null ? lastLocation : LocationUtil.getLastKnownLocation(context);
        if (location != null) {
            consumer.postLocation(location);
        }
    }

    /**
     * A streaming widget of this type is assumed to be a GPSStream.
     */
    private void updateGpsStream(Project project, WidgetList widgetList) {
        Widget gpsWidget = widgetList.getWidgetByType(WidgetType.GPS_STREAMING);
        if (gpsWidget == null) {
            return;
        }
        GPSStream gpsStream = (GPSStream) gpsWidget;

        // Id and pin are copied explicitly onto the copy as well.
        GPSStream newGpsStream = new GPSStream();
        newGpsStream.copy(gpsStream);
        newGpsStream.setId(gpsStream.getId());
        newGpsStream.setPin(gpsStream.getPinIndex(), gpsStream.getPinType(), gpsStream.isPwmMode());

        int projectId = project.getId();
        streamsByProject.put(projectId, newGpsStream);

        //cached so that restoreAll can recreate it
        CacheManager.getInstance().putGpsStream(projectId, newGpsStream);

        // The copy is stored and cached before the checks, so a stream that loses them still
        // counts for stopGpsStream. Example: with 0 active, a new stream at 1 returns and the
        // high-accuracy request stays; with 1 active, a stream at 0 replaces it.
        int streamAccuracy = gpsStream.getAccuracy();
        if (this.streamAccuracy != -1) {
            //prevent decreasing accuracy
            if (this.streamAccuracy < streamAccuracy) {
                return;
            }
            // Between two accuracy-0 streams the faster interval wins: with 10000 ms active, a new
            // 30000 ms stream returns early.
            if (this.streamAccuracy == 0 && this.streamInterval != -1 && this.streamInterval < gpsStream.getInterval()) {
                return;
            }
        }
        this.streamAccuracy = streamAccuracy;

        final LocationRequest request = new LocationRequest().setPriority(priorities[streamAccuracy]);
        // A custom interval applies only at accuracy 0 with a positive interval; for 10000 ms the
        // request is fastest 5000, interval 10000, max wait 15000. Every other case uses the
        // tables.
        if (gpsStream.getAccuracy() == 0 && gpsStream.getInterval() > 0) {
            this.streamInterval = gpsStream.getInterval();
            request.setFastestInterval(streamInterval / 2)
                    .setInterval(streamInterval)
                    .setMaxWaitTime(streamInterval * 3 / 2);
        } else {
            request.setFastestInterval(fastestIntervals[streamAccuracy])
                    .setInterval(intervals[streamAccuracy])
                    .setMaxWaitTime(maxWaitTimes[streamAccuracy]);
        }

        // The broadcast PendingIntent is the same on every call, so this request replaces any
        // earlier one registered on it, and stopGpsStream can remove it by the same intent.
        getLocationClient()
                .requestLocationUpdates(request, locationPendingIntent(context))
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        AppLogger.logError("GPSWorker", ": LocationProviderClient.onFailure", e);
                    }
                })
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        AppLogger.logDebug("GPSWorker: LocationProviderClient.onComplete - task={}", task);
                    }
                });
    }

    /**
     * Triggers not set up or with an empty pin are skipped, and nothing is stored unless at least
     * one trigger is valid.
     */
    private void updateGpsTriggers(Project project, WidgetList widgetList) {
        Widget[] gpsTriggers = widgetList.getWidgetsByType(WidgetType.GPS_TRIGGER);
        if (gpsTriggers.length > 0) {
            GPSTrigger[] newTriggers = new GPSTrigger[0];

            int projectId = project.getId();
            CacheManager cacheManager = CacheManager.getInstance();

            GPSTrigger gpsTrigger;
            for (Widget w : gpsTriggers) {
                gpsTrigger = (GPSTrigger) w;
                if (gpsTrigger.isNotSetuped() || gpsTrigger.isPinEmpty()) {
                    continue;
                }
                GPSTrigger newTrigger = new GPSTrigger();
                newTrigger.copy(gpsTrigger);
                newTrigger.setPin(gpsTrigger.getPinIndex(), gpsTrigger.getPinType(), gpsTrigger.isPwmMode());
                newTrigger.setId(gpsTrigger.getId());

                newTriggers = ArrayUtils.add(newTriggers, newTrigger);

                //cached so that restoreAll can recreate it
                cacheManager.addGpsTrigger(projectId, newTrigger);
            }
            if (newTriggers.length > 0) {
                triggersByProject.put(projectId, newTriggers);
                // Re-adds geofences for all projects' stored triggers, not just this project.
                registerGeofences();
            }
        }
    }

    /**
     * Undoes updateMapLocation; the callback request stops and the thread quits only when no
     * project with a map remains.
     */
    private void stopMapLocation(Project project) {
        Widget mapWidget = project.getWidgetByType(WidgetType.MAP);
        if (mapWidget instanceof Map) {
            Map map = (Map) mapWidget;
            if (map.isMyLocationSupported()) {
                mapIdByProject.delete(project.getId());
                if (mapIdByProject.size() == 0) {
                    getLocationClient().removeLocationUpdates(locationCallback);
                    if (locationThread != null) {
                        if (Build.VERSION.SDK_INT >= 18) {
                            // quitSafely, from API 18, lets already queued messages run before the
                            // looper stops; older versions fall back to quit.
                            locationThread.quitSafely();
                        } else {
                            locationThread.quit();
                        }
                        locationThread = null;
                    }

                }
            }
        }
    }

    /**
     * Cleanup runs only when the project currently has a streaming widget.
     */
    private void stopGpsStream(Project project) {
        Widget gpsWidget = project.getWidgetByType(WidgetType.GPS_STREAMING);
        if (gpsWidget == null) {
            return;
        }
        int projectId = project.getId();

        //remove from cache manager
        CacheManager.getInstance().removeGpsStream(projectId);

        streamsByProject.remove(projectId);
        // With streams still present the running request is kept as it is; the last removal stops
        // it and resets the accuracy marker.
        if (streamsByProject.size() == 0 && streamAccuracy != -1) {
            getLocationClient().removeLocationUpdates(locationPendingIntent(context));
            streamAccuracy = -1;
        }
    }

    private void removeGpsTriggers(Project project) {
        int projectId = project.getId();

        // Nothing happens for a project with no stored triggers.
        if (triggersByProject.indexOfKey(projectId) >= 0) {
            GPSTrigger[] triggers = triggersByProject.get(projectId);

            triggersByProject.remove(projectId);
            //remove from cache manager
            CacheManager.getInstance().removeGpsTrigger(projectId);

            // When no project has triggers left, every geofence registered on the shared intent is
            // removed; otherwise only this project's, by the request ids registerGeofences gave
            // them.
            if (triggersByProject.size() == 0) {
                getGeofencingClient().removeGeofences(geofencePendingIntent(context));
            } else {
                if (triggers != null) {
                    LinkedList<String> requestIds = new LinkedList<>();
                    for (GPSTrigger trigger : triggers) {
                        requestIds.add(GPSTrigger.getRequestId(projectId, trigger.getId()));
                    }
                    getGeofencingClient().removeGeofences(requestIds);
                }
            }
        }
    }

    /**
     * Request code 100 and its own action keep this apart from the location intent (101);
     * FLAG_UPDATE_CURRENT yields a matching PendingIntent on every call, so a remove matches the
     * earlier add.
     */
    private static PendingIntent geofencePendingIntent(Context context) {
        Intent intent = new Intent(context, GPSBroadcastReceiver.class);
        intent.setAction("com.zenbefen.android.service.GPS_GEOFENCE");
        return PendingIntent.getBroadcast(context, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Created on first use and reused.
     */
    private GeofencingClient getGeofencingClient() {
        if (geofencingClient == null) {
            geofencingClient = LocationServices.getGeofencingClient(context);
        }
        return geofencingClient;
    }

    private static PendingIntent locationPendingIntent(Context context) {
        Intent intent = new Intent(context, GPSBroadcastReceiver.class);
        intent.setAction("com.zenbefen.android.service.GPS_LOCATION");
        return PendingIntent.getBroadcast(context, 101, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Created on first use and reused.
     */
    private FusedLocationProviderClient getLocationClient() {
        if (locationClient == null) {
            locationClient = LocationServices.getFusedLocationProviderClient(context);
        }
        return locationClient;
    }

    private static boolean isPlayServicesUnavailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS;
    }

    /**
     * Needs only the context and cache: geofences are rebuilt from cached triggers with a pin that
     * are set up, and one stream request is rebuilt at the most accurate cached accuracy. Example:
     * cached streams at 2 and 1 give balanced priority with a 5 min interval; custom intervals are
     * not restored.
     */
    public static void restoreAll(Context context, CacheManager cacheManager) {
        if (!LocationUtil.hasLocationPermission(context) || isPlayServicesUnavailable(context)) {
            return;
        }

        //restore geo fences
        SparseArray<LinkedList<GPSTrigger>> gpsTriggers = cacheManager.getGpsTriggers();
        final LinkedList<Geofence> geofences = new LinkedList<>();
        for (int i = 0, size = gpsTriggers.size(); i < size; i++) {
            int projectId = gpsTriggers.keyAt(i);
            LinkedList<GPSTrigger> triggers = gpsTriggers.valueAt(i);
            for (GPSTrigger trigger : triggers) {
                if (!trigger.isPinNotEmpty() || trigger.isNotSetuped()) {
                    continue;
                }
                geofences.add(new Geofence.Builder()
                        .setCircularRegion(trigger.getTriggerLat(), trigger.getTriggerLon(), trigger.getTriggerRadius())
                        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                        .setRequestId(GPSTrigger.getRequestId(projectId, trigger.getId()))
                        .setExpirationDuration(Geofence.NEVER_EXPIRE)
                        .build());
            }
        }
        // An empty list is not sent.
        if (!geofences.isEmpty()) {
            GeofencingClient geofencingClient = LocationServices.getGeofencingClient(context);
            geofencingClient.addGeofences(new GeofencingRequest.Builder().addGeofences(geofences).build(), geofencePendingIntent(context))
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            AppLogger.logError("GPSWorker", ": GeofencingClient.onFailure", e);
                        }
                    }).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            AppLogger.logDebug("GPSWorker: refresh GeofencingClient.onComplete - task={}", task);
                        }
                    });
        }

        SparseArray<GPSStream> gpsStreams = cacheManager.getGpsStreams();
        int streamAccuracy = -1;
        for (int i = 0, size = gpsStreams.size(); i < size; i++) {
            GPSStream gpsStream = gpsStreams.valueAt(i);
            if (!gpsStream.isPinNotEmpty()) {
                continue;
            }
            //high accuracy has low id
            if (streamAccuracy == -1 || streamAccuracy > gpsStream.getAccuracy()) {
                streamAccuracy = gpsStream.getAccuracy();
            }
        }
        // No request is made when no cached stream has a pin.
        if (streamAccuracy != -1) {
            final LocationRequest request = new LocationRequest().setPriority(priorities[streamAccuracy]);
            request.setFastestInterval(fastestIntervals[streamAccuracy])
                    .setInterval(intervals[streamAccuracy])
                    .setMaxWaitTime(maxWaitTimes[streamAccuracy]);

            FusedLocationProviderClient locationClient = LocationServices.getFusedLocationProviderClient(context);
            locationClient
                    .requestLocationUpdates(request, locationPendingIntent(context))
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            AppLogger.logError("GPSWorker", ": LocationProviderClient.onFailure", e);
                        }
                    })
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            AppLogger.logDebug("GPSWorker: refresh LocationProviderClient.onComplete - task={}", task);
                        }
                    });
        }
    }

    /**
     * Each stored trigger becomes a circle geofence firing on enter and exit that never expires,
     * named from project and trigger id so it can later be removed by id.
     */
    private void registerGeofences() {
        final LinkedList<Geofence> geofences = new LinkedList<>();
        for (int i = 0, size = triggersByProject.size(); i < size; i++) {
            int projectId = triggersByProject.keyAt(i);
            GPSTrigger[] triggers = triggersByProject.valueAt(i);
            for (GPSTrigger trigger : triggers) {
                geofences.add(new Geofence.Builder()
                        .setCircularRegion(trigger.getTriggerLat(), trigger.getTriggerLon(), trigger.getTriggerRadius())
                        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                        .setRequestId(GPSTrigger.getRequestId(projectId, trigger.getId()))
                        .setExpirationDuration(Geofence.NEVER_EXPIRE)
                        .build());
            }
        }
        getGeofencingClient().addGeofences(new GeofencingRequest.Builder().addGeofences(geofences).build(), geofencePendingIntent(context))
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        AppLogger.logError("GPSWorker", ": GeofencingClient.onFailure", e);
                    }
                }).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        AppLogger.logDebug("GPSWorker: GeofencingClient.onComplete - task={}", task);
                    }
                });
    }

    /**
     * Triggers, stream and map are updated in that order; without permission or Play services
     * nothing is done.
     */
    public void onProjectLoaded(Project project) {
        if (!LocationUtil.hasLocationPermission(context) || isPlayServicesUnavailable(context)) {
            return;
        }

        WidgetList widgetList = project.getWidgets();
        updateGpsTriggers(project, widgetList);
        updateGpsStream(project, widgetList);
        updateMapLocation(project, widgetList);
    }

    public void onWidgetsUpdated(Project project, WidgetList widgetList) {
        if (!LocationUtil.hasLocationPermission(context) || isPlayServicesUnavailable(context)) {
            return;
        }

        updateGpsTriggers(project, widgetList);
        updateGpsStream(project, widgetList);
        updateMapLocation(project, widgetList);
    }

    /**
     * Runs without the permission check, so teardown happens in every case.
     */
    public void onProjectDeleted(Project project) {
        removeGpsTriggers(project);
        stopGpsStream(project);
        stopMapLocation(project);
    }

    public void setLastLocation(Location lastLocation) {
        this.lastLocation = lastLocation;
    }

    /**
     * Stops only the map callback request; streams and geofences keep running. Map ids stay
     * registered, so a later updateMapLocation finds no thread and starts the request again.
     */
    public void stopLocationUpdates() {
        if (mapIdByProject.size() > 0) {
            getLocationClient().removeLocationUpdates(locationCallback);
            if (locationThread != null) {
                if (Build.VERSION.SDK_INT >= 18) {
                    locationThread.quitSafely();
                } else {
                    locationThread.quit();
                }
                locationThread = null;
            }
        }
    }

}
