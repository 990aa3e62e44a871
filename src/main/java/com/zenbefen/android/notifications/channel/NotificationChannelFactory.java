/*
 * Picks the channel helper from the runtime SDK: the NotificationChannel one on API 26 and above,
 * the legacy one below that.
 */
package com.zenbefen.android.notifications.channel;

import android.os.Build;

public final class NotificationChannelFactory {

    public static NotificationChannelHelper createChannelHelper() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new NotificationChannelApi26();
        } else {
            return new NotificationChannelLegacy();
        }
    }

}
