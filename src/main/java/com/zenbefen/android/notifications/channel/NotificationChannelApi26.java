/*
 * Channel helper for API 26 and above, built on the system NotificationManager; each method
 * returns without effect when that manager is unavailable. Groups and channels are created only
 * when missing, so callers may request them before every notification.
 */
package com.zenbefen.android.notifications.channel;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.zenbefen.android.RColor;

import java.util.List;

@TargetApi(26)
class NotificationChannelApi26 implements NotificationChannelHelper {

    @Override
    public void deleteAllChannels(Context context) {
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        if (notificationManager == null) {
            return;
        }
        List<NotificationChannel> notificationChannels = notificationManager.getNotificationChannels();
        if (notificationChannels == null || notificationChannels.isEmpty()) {
            return;
        }

        // Deletes each registered channel by its id; when none are registered, the method has
        // already returned.
        for (NotificationChannel channel : notificationChannels) {
            notificationManager.deleteNotificationChannel(channel.getId());
        }
    }

    @Override
    public void createChannel(Context context, String channelId, String channelName, int importance, String groupId) {
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        if (notificationManager == null) {
            return;
        }
        NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
        // A channel is rebuilt only when it is absent or has been renamed: with "Alpha" stored and
        // "Beta" requested, recreate is true. When the name matches, the importance and group
        // passed in are ignored, so an existing channel keeps its settings.
        boolean recreate = channel == null || !TextUtils.equals(channel.getName(), channelName);

        if (recreate) {
            channel = new NotificationChannel(
                    channelId,
                    channelName,
                    importance
            );
            channel.setGroup(groupId);
            channel.enableLights(true);
            channel.enableVibration(true);
            // Lights, vibration and lock-screen privacy are fixed here for every channel;
            // VISIBILITY_PRIVATE hides the content on a secure lock screen.
            channel.setLightColor(ContextCompat.getColor(context, RColor.app_color));
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public void createChannelGroup(Context context, String groupId, String groupName) {
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        if (notificationManager == null) {
            return;
        }

        // Linear search of the existing groups by id; groupId must not be null, since equals is
        // called on it.
        boolean found = false;
        List<NotificationChannelGroup> notificationChannelGroups = notificationManager.getNotificationChannelGroups();
        if (notificationChannelGroups != null) {
            for (NotificationChannelGroup channelGroup : notificationChannelGroups) {
                String id = channelGroup.getId();
                if (groupId.equals(id)) {
                    found = true;
                    break;
                }
            }
        }

        if (!found) {
            NotificationChannelGroup channelGroup = new NotificationChannelGroup(groupId, groupName);
            notificationManager.createNotificationChannelGroup(channelGroup);
        }
    }

    /**
     * No alert settings are put on the builder, because the channel carries them.
     */
    @Override
    public NotificationCompat.Builder newBuilder(Context context, String channelId) {
        return new NotificationCompat.Builder(context, channelId);
    }
}
