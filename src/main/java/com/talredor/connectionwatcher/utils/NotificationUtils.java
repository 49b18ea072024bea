/*
 * Shows and clears the app's notification, titled with the app name and drawn with the
 * out-of-service icon. Every post uses the same id, so at most one such notification is on screen.
 * Callers pass only the body text, and the channel is set up again before each post.
 */
package com.talredor.connectionwatcher.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.talredor.connectionwatcher.R;

/**
 * Posts the app's one notification about the mobile network, and removes it.
 */
public class NotificationUtils {

    private static final String CHANNEL_ID = "mobile_network";
    /**
     * A fixed id makes each notify call replace the previous notification instead of adding
     * another.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * A new text replaces the one shown before.
     */
    public static void showNotification(Context context, String text) {
        final NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final String title = context.getString(R.string.app_name);
        Notification.Builder builder;
        // Notification channels exist, and are required, only from API 26 (O).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists adds no second channel, so doing this
            // before every post is allowed.
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // Android rejects a notification without a small icon, so this must be set before build.
        builder.setSmallIcon(R.drawable.ic_network_out_of_service)
                .setContentTitle(title)
                .setContentText(text);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * cancelAll removes every notification this app has posted, not only NOTIFICATION_ID.
     */
    public static void removeNotifications(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }
}
