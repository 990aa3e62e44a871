/*
 * Entry point for Firebase Cloud Messaging; it hands each message to the app's NotificationWorker
 * subclass, which it gets from BaseApplication. A message with a notification payload becomes a
 * remote push, with "link" and "zenbefen" read from its data map. A data-only message becomes a
 * project notification, and new tokens are announced inside the app.
 */
package com.zenbefen.android.notifications;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.util.NumberParser;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class ZenbefenMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null) {
            BaseApplication application = (BaseApplication) getApplication();

            Map<String, String> data = remoteMessage.getData();
            String link = data.get("link");
            String zenbefen = data.get("zenbefen");
            NotificationWorker.enqueueRemotePush(this, application.getNotificationClass(),
                    notification.getBody(), notification.getTitle(),
                    link, zenbefen);
        } else {
            Map<String, String> data = remoteMessage.getData();
            String message = data.get("message");

            //condition to handle only our messages
            if (message == null) {
                return;
            }

            String title = data.get("title");
            final String dashId = data.get("dashId");
            // dashId becomes the project id; without it the project is -1, which later means no
            // custom sound.
            int projectId = dashId != null ? NumberParser.parseIntOrDefault(dashId, -1) : -1;

            NotificationWorker.enqueueLocalNotification(this,
                    ((BaseApplication) getApplication()).getNotificationClass(),
                    title, message, projectId);
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The token goes out as a local broadcast on the FCM_REFRESH action, so only receivers
        // inside this app see it.
        Intent intent = new Intent("com.zenbefen.android.service.FCM_REFRESH");
        intent.putExtra("token", token);
        LocalBroadcastManager.getInstance(ZenbefenMessagingService.this).sendBroadcast(intent);
    }

}
