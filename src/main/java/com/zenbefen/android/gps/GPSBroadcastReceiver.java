/*
 * Does no work itself: each broadcast it receives is passed as-is to
 * GPSIntentService.enqueueIntent for background handling.
 */
package com.zenbefen.android.gps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class GPSBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GPSIntentService.enqueueIntent(context, intent);
    }

}
