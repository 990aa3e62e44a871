/*
 * Helper for devices below API 26, where channels do not exist: the channel and group methods do
 * nothing, and each builder gets the priority, lights and vibration a channel would otherwise
 * carry.
 */
package com.zenbefen.android.notifications.channel;

import android.content.Context;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.zenbefen.android.RColor;

class NotificationChannelLegacy implements NotificationChannelHelper {

    @Override
    public void deleteAllChannels(Context context) {
    }

    @Override
    public void createChannel(Context context, String channelId, String channelName, int importance, String groupId) {
    }

    @Override
    public void createChannelGroup(Context context, String groupId, String groupName) {
    }

    @Override
    public NotificationCompat.Builder newBuilder(Context context, String channelId) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        // Lights blink in the app color, on for 1000 ms and off for 500 ms; the vibration pattern
        // waits 0 ms, then vibrates for 500 ms.
        builder.setLights(ContextCompat.getColor(context, RColor.app_color), 1000, 500);
        builder.setVibrate(new long[]{0, 500});
        return builder;
    }
}
