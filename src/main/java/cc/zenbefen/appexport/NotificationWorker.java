/*
 * Builds this app's notifications on top of the shared notification worker. All projects share one
 * channel whose name comes from resources. Every notification shows the app name as its title and
 * the description as text and ticker, and opens ProjectActivity as a fresh task whatever the
 * project id.
 */
package cc.zenbefen.appexport;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import cc.zenbefen.appexport.activity.ProjectActivity;
import cc.zenbefen.appexport.modelaiot.R;

import com.zenbefen.android.notifications.channel.NotificationChannelHelper;

public class NotificationWorker extends com.zenbefen.android.notifications.NotificationWorker {

    @Override
    protected String getChannelName(Context context, int projectId) {
        return context.getString(R.string.channel_project);
    }

    @Override
    protected String getChannelId(Context context, int projectId) {
        // The same id is returned for every project, so all notifications land in one channel.
        return "project";
    }

    /**
     * The project id is ignored; every project routes to the content activity intent.
     */
    protected Intent getProjectIntent(Context context, int projectId) {
        return getContentActivityIntent(context);
    }

    @Override
    protected NotificationCompat.Builder createNotificationBuilder(NotificationChannelHelper notificationChannelHelper, Context context, String channelId, int projectId, String title, String description, long timestamp) {
        Intent intent = getProjectIntent(context, projectId);
        // Request code 0 and an identical intent each time mean every notification shares one
        // PendingIntent, updated in place by FLAG_UPDATE_CURRENT.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = notificationChannelHelper.newBuilder(context, channelId);
        // The title argument is not used; the app name is always shown, and the description serves
        // as both text and ticker.
        builder.setContentTitle(context.getString(R.string.app_name));
        builder.setContentText(description);
        builder.setTicker(description);
        builder.setSmallIcon(getNotificationIcon());
        builder.setContentIntent(pendingIntent);
        // Auto-cancel removes the notification once the user taps it.
        builder.setAutoCancel(true);

        return builder;
    }

    @Override
    protected int getNotificationIcon() {
        return R.drawable.ic_stat_notification;
    }

    @Override
    protected Intent getContentActivityIntent(Context context) {
        Intent intentProject = new Intent(context, ProjectActivity.class);
        intentProject.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intentProject.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        return intentProject;
    }
}
