/*
 * Abstracts channel setup and builder creation so that notification code runs the same on every
 * SDK level; NotificationChannelFactory chooses the implementation.
 */
package com.zenbefen.android.notifications.channel;

import android.content.Context;

import androidx.core.app.NotificationCompat;

public interface NotificationChannelHelper {

    void deleteAllChannels(Context context);

    void createChannel(Context context, String channelId, String channelName, int importance, String groupId);

    void createChannelGroup(Context context, String groupId, String groupName);

    NotificationCompat.Builder newBuilder(Context context, String channelId);

}
