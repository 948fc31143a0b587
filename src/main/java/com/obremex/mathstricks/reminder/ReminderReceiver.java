/*
 * Builds and posts the practice reminder each time the alarm set by AppUtils.scheduleNotifications
 * fires. The channel is ensured first, then a notification is posted whose tap opens
 * SplashScreensActivity and which clears itself once tapped.
 */
package com.obremex.mathstricks.reminder;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.obremex.mathstricks.R;
import com.obremex.mathstricks.SplashScreensActivity;

/**
 * Posts the daily practice reminder that AppUtils.scheduleNotifications schedules.
 */
public class ReminderReceiver extends BroadcastReceiver {
    private static final String CHANNEL = "practice_reminder";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // Called on every broadcast so the channel exists before notify; creating an existing
        // channel again keeps the importance the user chose for it.
        manager.createNotificationChannel(new NotificationChannelCompat.Builder(CHANNEL,
                NotificationManagerCompat.IMPORTANCE_DEFAULT)
                .setName(context.getString(R.string.reminder_channel)).build());
        PendingIntent open = PendingIntent.getActivity(context, 0,
                new Intent(context, SplashScreensActivity.class), PendingIntent.FLAG_IMMUTABLE);
        // A fixed id of 1 means each day's reminder replaces one still showing instead of
        // stacking.
        manager.notify(1, new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.reminder_text))
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }
}
