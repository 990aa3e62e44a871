package com.zenbefen.android.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.firebase.messaging.RemoteMessage;
import com.zenbefen.android.jobs.Greenhouse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.ArrayList;
import java.util.List;

import cc.zenbefen.appexport.AppHost;
import cc.zenbefen.appexport.activity.ProjectActivity;
import cc.zenbefen.appexport.modelaiot.R;

/**
 * A push message from the server's messaging service, through the app's messaging service and
 * its notification worker, to a notification in the project's channel whose tap opens the
 * project. Android runs queued JobIntentService work through the JobScheduler, which Robolectric
 * does not run: the test keeps the work that the app queues and hands it to the worker as the
 * system would.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = PushNotificationTest.RecordingJobScheduler.class)
public class PushNotificationTest {

    private AppHost host;
    private NotificationManager notificationManager;

    @Before
    public void setUp() throws Exception {
        RecordingJobScheduler.WORK.clear();
        host = Greenhouse.logIn();
        notificationManager = host.app.getSystemService(NotificationManager.class);
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void pushMessageBecomesNotificationInProjectChannelAndTapOpensProject() throws Exception {
        receive(new RemoteMessage.Builder("server@fcm.googleapis.com")
                .addData("message", "Too hot in the greenhouse")
                .addData("title", "Greenhouse")
                .addData("dashId", String.valueOf(Greenhouse.PROJECT_ID))
                .build());
        runQueuedWork();

        List<Notification> posted = shadowOf(notificationManager).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("project", notification.getChannelId());
        assertEquals("Too hot in the greenhouse", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));

        NotificationChannel channel = notificationManager.getNotificationChannel("project");
        assertNotNull(channel);
        assertEquals(host.app.getString(R.string.channel_project), String.valueOf(channel.getName()));
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());

        notification.contentIntent.send();
        host.idle();
        Intent opened = shadowOf(host.app).getNextStartedActivity();
        assertEquals(ProjectActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void messagesThatAreNotTheAppsAreIgnored() throws Exception {
        receive(new RemoteMessage.Builder("server@fcm.googleapis.com").addData("other", "x").build());

        assertTrue(RecordingJobScheduler.WORK.isEmpty());
        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
    }

    @Test
    public void openScreenMayTakeTheMessageElseItIsPostedAfterAll() throws Exception {
        host.app.setForeground(true);
        final List<String> shown = new ArrayList<>();
        BroadcastReceiver screen = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                shown.add(intent.getStringExtra("message"));
                setResultCode(Activity.RESULT_CANCELED);
            }
        };
        host.app.registerReceiver(screen, new IntentFilter("com.zenbefen.android.NOTIFICATION"));

        receive(new RemoteMessage.Builder("server@fcm.googleapis.com")
                .addData("message", "Door open").addData("dashId", "7").build());
        runQueuedWork();

        // The screen showed it and consumed it: no notification.
        assertEquals(1, shown.size());
        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());

        // With no screen to take it, the worker's own receiver queues it to be posted.
        host.app.unregisterReceiver(screen);
        receive(new RemoteMessage.Builder("server@fcm.googleapis.com")
                .addData("message", "Door closed").addData("dashId", "7").build());
        runQueuedWork();

        List<Notification> posted = shadowOf(notificationManager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Door closed", String.valueOf(posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    //---------------------------------------------------------------------------------------------

    private void receive(RemoteMessage message) {
        ZenbefenMessagingService service = Robolectric.buildService(ZenbefenMessagingService.class).create().get();
        service.onMessageReceived(message);
        host.idle();
    }

    /**
     * Hands each queued work item to a new worker of the app's worker class, as the JobScheduler
     * does, until no work is left (work may queue more work).
     */
    private void runQueuedWork() {
        while (!RecordingJobScheduler.WORK.isEmpty()) {
            Intent intent = RecordingJobScheduler.WORK.remove(0);
            NotificationWorker worker = Robolectric.buildService(host.app.getNotificationClass()).create().get();
            worker.onHandleWork(intent);
            host.idle();
        }
    }

    /**
     * Robolectric's JobScheduler, keeping the intents of the work queued to it.
     */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class RecordingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {

        static final List<Intent> WORK = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            WORK.add(work.getIntent());
            return super.enqueue(job, work);
        }
    }
}
