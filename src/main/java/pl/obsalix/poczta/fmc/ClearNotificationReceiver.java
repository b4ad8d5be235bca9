/*
 * Broadcast receiver that clears notifications through NotificationHelper on any intent, ignoring
 * its context and contents.
 */
package pl.obsalix.poczta.fmc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.push.NotificationHelper;

public class ClearNotificationReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        NotificationHelper.clearNotifications();
    }

}
