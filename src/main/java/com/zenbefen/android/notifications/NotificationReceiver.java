/*
 * Runs as the final result receiver of the worker's ordered notification broadcast: when the
 * result code is still RESULT_OK, it hands the title, message and project id back to
 * NotificationWorker.
 */
package com.zenbefen.android.notifications;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NotificationReceiver extends BroadcastReceiver {

    private final Class<? extends NotificationWorker> workerClass;

    public NotificationReceiver(Class<? extends NotificationWorker> workerClass) {
        this.workerClass = workerClass;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.zenbefen.android.NOTIFICATION".equals(intent.getAction())
                && getResultCode() == Activity.RESULT_OK) {
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            int projectId = intent.getIntExtra("projectId", -1);
            // enqueueNotification sets status to true, so the worker then shows the notification
            // itself instead of broadcasting again.
            NotificationWorker.enqueueNotification(context, workerClass, title, message, projectId);
        }
    }
}
