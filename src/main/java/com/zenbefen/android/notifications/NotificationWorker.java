/*
 * Turns queued intents into system notifications on a JobIntentService worker thread. The static
 * enqueue methods pack the title, the message and either a project id or link data into an intent
 * with one of two actions, and queue it under job id 1001; onHandleWork unpacks it and picks a
 * path. Remote pushes use the shared "global" channel. Project notifications use a per-project
 * channel and, while the app is in the foreground, are first offered to the UI through an ordered
 * broadcast. Subclasses supply the channel names and ids, the icon, the project builder and the
 * content intents.
 */
package com.zenbefen.android.notifications;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.StringIds;
import com.zenbefen.android.model.auth.User;
import com.zenbefen.android.notifications.channel.NotificationChannelFactory;
import com.zenbefen.android.notifications.channel.NotificationChannelHelper;

public abstract class NotificationWorker extends JobIntentService {

    public NotificationWorker() {
        AppLogger.getFactory().getLogger("AbstractNotificationWorker");
    }

    /**
     * Sets status to true, which means the UI has already had its chance, so onHandleWork shows
     * the notification rather than broadcasting again; NotificationReceiver relies on this to
     * avoid a loop.
     */
    public static void enqueueNotification(Context context, Class<? extends NotificationWorker> workerClass,
                                           String title, String message, int projectId) {
        Intent intent = new Intent("com.zenbefen.android.NOTIFICATION");
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("projectId", projectId);
        intent.putExtra("status", true);
        enqueueWork(context, workerClass, 1001, intent);
    }

    /**
     * Leaves out "status", so onHandleWork reads false and, while the app is in the foreground,
     * broadcasts to the UI before showing anything.
     */
    static void enqueueLocalNotification(Context context,
                                         Class<? extends NotificationWorker> workerClass,
                                         String title, String message, int projectId) {
        Intent intent = new Intent("com.zenbefen.android.NOTIFICATION");
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("projectId", projectId);

        enqueueWork(context, workerClass, 1001, intent);
    }

    /**
     * Message comes before title here, the reverse of the other enqueue methods, so callers must
     * keep this order.
     */
    static void enqueueRemotePush(Context context,
                                  Class<? extends NotificationWorker> workerClass,
                                  String message,
                                  String title,
                                  String link,
                                  String zenbefen) {
        Intent intent = new Intent("com.zenbefen.android.REMOTE_PUSH");
        intent.putExtra("message", message);
        intent.putExtra("title", title);
        intent.putExtra("link", link);
        intent.putExtra("zenbefen", zenbefen);
        enqueueWork(context, workerClass, 1001, intent);
    }

    /**
     * Reads the sound chosen for a project, stored under a key such as "sound_7" for project 7.
     * Project -1 yields null, so no sound is set; a missing or empty entry yields the system
     * default notification sound.
     */
    public static Uri loadSoundUri(Context context, int projectId) {
        if (projectId == -1) {
            return null;
        }
        SharedPreferences sprefs = context.getSharedPreferences("notification", Context.MODE_PRIVATE);
        final String soundUriAsStr = sprefs.getString(String.format("sound_%s", projectId), null);
        if (TextUtils.isEmpty(soundUriAsStr)) {
            return Settings.System.DEFAULT_NOTIFICATION_URI;
        } else {
            return Uri.parse(soundUriAsStr);
        }
    }

    /**
     * Shared base for both "global" builders; auto cancel dismisses the notification when it is
     * tapped, and the message doubles as the ticker text.
     */
    private NotificationCompat.Builder configureBuilder(NotificationChannelHelper channelHelper, Context context, String channelId,
                                                        String title, String message, PendingIntent intent) {
        NotificationCompat.Builder builder = channelHelper.newBuilder(context, channelId);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setTicker(message);
        builder.setSmallIcon(getNotificationIcon());
        builder.setContentIntent(intent);
        builder.setAutoCancel(true);
        return builder;
    }

    /**
     * Writes under the same key format that loadSoundUri reads; apply saves in the background, and
     * an empty or null value makes loadSoundUri fall back to the default sound.
     */
    public static void saveSoundUri(Context context, int projectId, String soundUri) {
        SharedPreferences sprefs = context.getSharedPreferences("notification", Context.MODE_PRIVATE);
        sprefs.edit().putString(String.format("sound_%s", projectId), soundUri).apply();
    }

    private void showNotification(Context context, int projectId, int id, String title, String message, long ts) {
        NotificationChannelHelper channelHelper = NotificationChannelFactory.createChannelHelper();

        final String channelGroupId = "default";

        // The group and channel calls repeat on every notification; on API 26 and above they
        // create only what is missing, and below that they do nothing.
        channelHelper.createChannelGroup(context, channelGroupId,
                context.getString(StringIds.notification_channel_group_default));

        String channelName = getChannelName(context, projectId);
        String channelId = getChannelId(context, projectId);
        if (title == null) {
            title = channelName;
        }

        channelHelper.createChannel(context, channelId, channelName, NotificationManager.IMPORTANCE_HIGH, channelGroupId);

        NotificationCompat.Builder builder = createNotificationBuilder(channelHelper, context, channelId, projectId, title, message, ts);
        builder.setGroup(channelId);
        builder.extend(new NotificationCompat.WearableExtender());

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(message);
        builder.setStyle(style);

        Uri defaultSound = null;

        // The stored sound is applied only when READ_EXTERNAL_STORAGE is granted; otherwise, or
        // when projectId is -1, the builder keeps whatever createNotificationBuilder set.
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            defaultSound = loadSoundUri(context, projectId);
        }
        if (defaultSound != null) {
            builder.setSound(defaultSound);
        }

        Notification notification = builder.build();

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // The tag is the message text and the id is its hash, so a later notification with the
        // same message replaces the earlier one. On N and above a failing notify is logged and
        // retried once with a fresh builder, which drops the group, wearable extender, big-text
        // style and custom sound; an error on the retry is not caught.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                notificationManager.notify(message, id, notification);
            } catch (Throwable e) {
                AppLogger.logError("NotificationWorker", "notify", e);

                builder = createNotificationBuilder(channelHelper, context, channelId, projectId, title, message, ts);
                notification = builder.build();

                notificationManager.notify(message, id, notification);
            }
        } else {
            notificationManager.notify(message, id, notification);
        }
    }

    private void showRemoteNotification(Context context, String title, String message,
                                        String link, String zenbefen) {
        NotificationChannelHelper channelHelper = NotificationChannelFactory.createChannelHelper();

        final String channelGroupId = "default";

        channelHelper.createChannelGroup(context, channelGroupId,
                context.getString(StringIds.notification_channel_group_default));
        channelHelper.createChannel(context, "global", context.getString(StringIds.notification_channel_global),
                NotificationManager.IMPORTANCE_HIGH, channelGroupId);

        NotificationCompat.Builder builder;

        // A non-empty "zenbefen" value takes precedence over "link"; if the subclass gives no intent
        // for it, the default notification is used.
        if (!TextUtils.isEmpty(zenbefen)) {
            builder = buildLinkNotification(channelHelper, context, title, message, zenbefen);
            if (builder == null) {
                builder = buildDefaultNotification(channelHelper, context, title, message);
            }
        } else {
            builder = buildDefaultNotification(channelHelper, context, title, message);
            // A link is attached only when some installed activity can open it with ACTION_VIEW;
            // otherwise a tap opens the default content activity. Request code 1 keeps this
            // pending intent apart from the default one, which uses 0.
            if (!TextUtils.isEmpty(link)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    int flags = PendingIntent.FLAG_UPDATE_CURRENT;
                    PendingIntent contentIntent = PendingIntent.getActivity(context, 1, intent, flags);
                    builder.setContentIntent(contentIntent);
                }
            }
        }

        builder.setGroup("global");
        builder.extend(new NotificationCompat.WearableExtender());

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(message);
        builder.setStyle(style);

        Notification notification = builder.build();

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Unlike showNotification there is no retry: on N and above a failing notify is only
        // logged, and the push is not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                notificationManager.notify(message, message.hashCode(), notification);
            } catch (Throwable e) {
                AppLogger.logError("NotificationWorker", "notify", e);
            }
        } else {
            notificationManager.notify(message, message.hashCode(), notification);
        }
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Intents with any other action are ignored.
        final String action = intent.getAction();
        if ("com.zenbefen.android.REMOTE_PUSH".equals(action)) {
            String message = intent.getStringExtra("message");
            String title = intent.getStringExtra("title");
            String link = intent.getStringExtra("link");
            String zenbefen = intent.getStringExtra("zenbefen");

            showRemoteNotification(getBaseContext(), title, message, link, zenbefen);
        } else if ("com.zenbefen.android.NOTIFICATION".equals(action)) {
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            int projectId = intent.getIntExtra("projectId", -1);
            // None of the enqueue methods put a "ts" extra, so ts arrives as -1 for the intents
            // they queue.
            long ts = intent.getLongExtra("ts", -1L);

            boolean status = intent.getBooleanExtra("status", false);

            if (!TextUtils.isEmpty(message)) {
                BaseApplication application = (BaseApplication) getApplication();
                User user = application.getAppUser();
                // The message is shown only for a user who is logged in and not revoked; otherwise
                // it is dropped without notice.
                if (!user.isNotLogged() && user.logged && !user.revoked) {
                    //Notify the UI.
                    if (application.isForeground() && !status) {
                        Intent broadcastIntent = new Intent("com.zenbefen.android.NOTIFICATION");
                        broadcastIntent.setPackage(getPackageName());
                        broadcastIntent.putExtra("title", title);
                        broadcastIntent.putExtra("message", message);
                        broadcastIntent.putExtra("projectId", projectId);
                        sendOrderedBroadcast(broadcastIntent, null,
                                new NotificationReceiver(getClass()), null,
                                Activity.RESULT_OK, null, null);
                    } else {
                        showNotification(getBaseContext(), projectId, message.hashCode(), title, message, ts);
                    }
                }
            }
        }
    }

    /**
     * Taps open the subclass's content activity; request code 0 with FLAG_UPDATE_CURRENT means
     * repeated calls with an equal intent reuse one pending intent and refresh its extras.
     */
    protected NotificationCompat.Builder buildDefaultNotification(NotificationChannelHelper channelHelper,
                                                                  Context context, String title, String message) {
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, getContentActivityIntent(context), PendingIntent.FLAG_UPDATE_CURRENT);
        return configureBuilder(channelHelper, context, "global", title, message, contentIntent);
    }

    /**
     * Returns null whenever getLinkIntent does, and the base getLinkIntent always does; the caller
     * then falls back to the default notification.
     */
    @Nullable
    protected NotificationCompat.Builder buildLinkNotification(NotificationChannelHelper channelHelper,
                                                               Context context, String title, String message, String zenbefen) {
        PendingIntent contentIntent = getLinkIntent(context, zenbefen);
        if (contentIntent == null) {
            return null;
        }
        return configureBuilder(channelHelper, context, "global", title, message, contentIntent);
    }

    /// ABSTRACT ///////////////

    protected abstract NotificationCompat.Builder createNotificationBuilder(NotificationChannelHelper channelHelper, Context context, String channelId,
                                                                            int projectId, String title, String message, long ts);

    /**
     * The channel name also becomes the title when a message arrives without one.
     */
    protected abstract String getChannelName(Context context, int projectId);

    /**
     * The channel id also serves as the group key, so notifications for one project are bundled
     * together.
     */
    protected abstract String getChannelId(Context context, int projectId);

    protected abstract int getNotificationIcon();

    /**
     * Turns a "zenbefen" payload into a tap action; the base returns null, so the payload has no
     * effect unless a subclass overrides this.
     */
    @Nullable
    protected PendingIntent getLinkIntent(Context context, String zenbefen) {
        return null;
    }

    protected abstract Intent getContentActivityIntent(Context context);

}
