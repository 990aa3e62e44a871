package com.zenbefen.android.jobs;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.UserProfile;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import cc.zenbefen.appexport.AppHost;

/**
 * The app, logged in to the stand-in with the user of notifications-reports-user.json, whose
 * project "Greenhouse" holds the e-mail, Twitter, notification, eventor, webhook, bridge, RTC and
 * report widgets of the notification and report jobs.
 */
public final class Greenhouse {

    public static final int PROJECT_ID = 7;
    public static final int SENSOR_DEVICE_ID = 0;
    public static final int VALVE_DEVICE_ID = 1;
    public static final int EMAIL_ID = 10;
    public static final int NOTIFICATION_ID = 11;
    public static final int EVENTOR_ID = 12;
    public static final int WEBHOOK_ID = 13;
    public static final int RTC_ID = 15;
    public static final int REPORT_WIDGET_ID = 16;
    public static final int REPORT_ID = 100;
    public static final int VALVE_DISPLAY_ID = 17;
    public static final int TWITTER_ID = 18;

    private Greenhouse() {
    }

    /**
     * Starts the stand-in with the Greenhouse user, and the app around it, not logged in yet.
     */
    public static AppHost start() throws Exception {
        return AppHost.start(new InputStreamReader(
                Greenhouse.class.getResourceAsStream("notifications-reports-user.json"), StandardCharsets.UTF_8));
    }

    /**
     * Starts the stand-in and the app around it, and logs in as the login screen does: the user is
     * stored and the service started with the login action. Returns once the profile is loaded.
     */
    public static AppHost logIn() throws Exception {
        AppHost host = start();
        host.logIn(AppHost.DEMO_EMAIL, AppHost.DEMO_PASSWORD);
        return host;
    }

    public static Project project() {
        return UserProfile.INSTANCE.getProjectById(PROJECT_ID);
    }
}
