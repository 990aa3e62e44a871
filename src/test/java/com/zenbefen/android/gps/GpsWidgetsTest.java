package com.zenbefen.android.gps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;

import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.communication.GpsWorker;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.WidgetList;
import com.zenbefen.android.model.widget.sensors.GPSStream;
import com.zenbefen.android.model.widget.sensors.GPSTrigger;
import com.zenbefen.android.widget.dashboard.controls.DisplaysDashboard;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The GPS widgets of issue 11 on the dashboard of gps-profile.json, which a new user opens from
 * the app's start against the stand-in server; the stand-in's HTTPS API takes the pin writes that
 * the app's GPS service makes in the background.
 *
 * The user only logs in: the app starts the project and hands it to its GPS worker
 * (GpsWorker.onProjectLoaded). Google Play services, which take the worker's location and geofence
 * requests on a phone, are not on this host, so the worker stops at its check for them; each test
 * goes on through the worker's own registration steps (their requests to Play services fail
 * here), then hands the app's GPS receiver and service what Play services send: a location fix, or
 * a geofence transition.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GpsWidgetsTest {

    private static final int TRIGGER_ID = 5;

    private DisplaysDashboard run;

    @After
    public void tearDown() {
        if (run != null) {
            run.close();
        }
    }

    private void open() throws Exception {
        run = DisplaysDashboard.openWith(GpsWidgetsTest.class, "gps-profile.json",
                server -> {
                    try {
                        // The app writes over HTTPS at the standard port of its server host.
                        server.startHttpApi(443);
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                },
                phone -> shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                        .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION));
        // The device's token, which the HTTPS API takes, comes with the project's devices.
        run.serve("the device's token", () -> "phone-device-token".equals(run.app.storage.getDeviceToken(1, 0)));
        register("updateGpsTriggers");
        register("updateGpsStream");
    }

    /**
     * A registration step that GpsWorker.onProjectLoaded takes, past its check for Play services,
     * for the running project, on the app's own worker.
     */
    private void register(String step) throws Exception {
        Method method = GpsWorker.class.getDeclaredMethod(step, Project.class, WidgetList.class);
        method.setAccessible(true);
        method.invoke(run.service().locationUpdater, run.project(), run.project().getWidgets());
    }

    @Test
    public void gpsStreamWritesTheLocation() throws Exception {
        open();
        deliver(locationIntent(run.app, 52.3702, 4.8952));
        run.serve("the location on V23", () -> "52.3702\u00004.8952\u000012.5\u00001.5".equals(run.pinValue(23)));
        GPSStream stream = run.app.connector.getGpsStreams().get(DisplaysDashboard.PROJECT_ID);
        assertEquals("52.3702\u00004.8952\u000012.5\u00001.5", stream.getValue());

        // The server stops the project: the app lets go of its stream; a later fix goes nowhere.
        run.server.setProjectActive(DisplaysDashboard.EMAIL, DisplaysDashboard.PROJECT_ID, false);
        run.serve("the project stopped", () -> !run.project().isActive());
        deliver(locationIntent(run.app, 48.8566, 2.3522));
        DisplaysDashboard.idleFor(500);
        assertEquals("52.3702\u00004.8952\u000012.5\u00001.5", run.pinValue(23));
    }

    @Test
    public void gpsTriggerWritesWhenThePhoneEntersOrLeavesItsZone() throws Exception {
        open();
        BaseApplication app = run.app;
        Project project = run.project();

        // The widget triggers on entering its zone: entering writes 1, leaving writes 0.
        deliver(geofenceIntent(app, Geofence.GEOFENCE_TRANSITION_ENTER, project.getId()));
        run.serve("1 on V24 as the phone enters", () -> "1".equals(run.pinValue(24)));

        deliver(geofenceIntent(app, Geofence.GEOFENCE_TRANSITION_EXIT, project.getId()));
        run.serve("0 on V24 as the phone leaves", () -> "0".equals(run.pinValue(24)));

        // A dwell in the zone is no transition the widget writes.
        deliver(geofenceIntent(app, Geofence.GEOFENCE_TRANSITION_DWELL, project.getId()));
        DisplaysDashboard.idleFor(500);
        assertEquals("0", run.pinValue(24));
    }

    /**
     * What Play services send to the app's location receiver for a fix at (lat, lon), 12.5 m high,
     * moving at 1.5 m/s.
     */
    private static Intent locationIntent(BaseApplication app, double lat, double lon) {
        Location fix = new Location("fused");
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAltitude(12.5);
        fix.setSpeed(1.5f);
        Intent intent = new Intent(app, GPSBroadcastReceiver.class);
        intent.setAction("com.zenbefen.android.service.GPS_LOCATION");
        intent.putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT",
                LocationResult.create(Collections.singletonList(fix)));
        return intent;
    }

    /**
     * What Play services send to the app's geofence receiver as the phone crosses the trigger's
     * zone.
     */
    private static Intent geofenceIntent(BaseApplication app, int transition, int projectId) {
        Geofence geofence = new Geofence.Builder()
                .setCircularRegion(52.37, 4.89, 200)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .setRequestId(GPSTrigger.getRequestId(projectId, TRIGGER_ID))
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .build();
        ArrayList<byte[]> geofences = new ArrayList<>();
        geofences.add(SafeParcelableSerializer.serializeToBytes((SafeParcelable) geofence));
        Location where = new Location("fused");
        where.setLatitude(52.37);
        where.setLongitude(4.89);

        Intent intent = new Intent(app, GPSBroadcastReceiver.class);
        intent.setAction("com.zenbefen.android.service.GPS_GEOFENCE");
        intent.putExtra("com.google.android.location.intent.extra.transition", transition);
        intent.putExtra("com.google.android.location.intent.extra.geofence_list", geofences);
        intent.putExtra("com.google.android.location.intent.extra.triggering_location", where);
        return intent;
    }

    /**
     * The broadcast reaches the app's receiver, which queues it for the GPS job service; the job
     * then runs (the system's job scheduler does not run jobs here) with the queued work.
     */
    private void deliver(Intent intent) {
        new GPSBroadcastReceiver().onReceive(run.app, intent);
        Intent work = new Intent();
        work.putExtras(intent.getExtras());
        work.setAction(intent.getAction());
        GPSIntentService service = Robolectric.buildService(GPSIntentService.class).create().get();
        service.onHandleWork(work);
    }
}
