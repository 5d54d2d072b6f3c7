/*
 * Runs as a started service that promotes itself to the foreground with a low-importance
 * notification titled with the app name, so Android keeps the process running. The notification is
 * built again on each start command, and the channel is created first where the platform has
 * channels.
 */
package com.EvmeNex.BOG2.pangu.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.EvmeNex.BOG2.pangu.R;

/**
 * Foreground service that GameActivity starts so the game process is kept alive in the
 * background. Android requires a foreground service to show a notification.
 */
public class KeepAliveService extends Service {
    private static final String CHANNEL_ID = "keep_alive";
    private static final int NOTIFICATION_ID = 1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8.0 and later need a channel for the builder below; IMPORTANCE_LOW shows the
            // notification without sound.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        Notification notification = builder.setContentTitle(getString(R.string.app_name))
                .setSmallIcon(getApplicationInfo().icon)
                .build();
        startForeground(NOTIFICATION_ID, notification);
        // START_STICKY asks the system to recreate the service after killing it; the intent is
        // never read, so a null intent on restart does no harm.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
