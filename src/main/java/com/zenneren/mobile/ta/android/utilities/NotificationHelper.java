package com.zenneren.mobile.ta.android.utilities;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import com.zenneren.mobile.ta.android.R;
import com.zenneren.mobile.ta.android.setup.TAContext;

/**
 * Notifications on API 26 and later: the app's notification channel (named after the app), the
 * builder of a notification in it, and posting one. Below API 26 the callers build their own
 * NotificationCompat notifications, so getNotification2 gives null there.
 */
public class NotificationHelper {

    /**
     * The channel LocationUpdatesService posts in too (its CHANNEL_ID).
     */
    private static final String CHANNEL_ID = "channel_01";

    /**
     * Creates the app's notification channel. Creating a channel that exists does no harm.
     */
    public static void generateChannels() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        Context context = TAContext.getAppContext();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT));
    }

    /**
     * A notification in the app's channel showing the title and the whole text, opening
     * pendingIntent when tapped and then going away. Null below API 26.
     */
    public static Notification.Builder getNotification2(String title, String text, PendingIntent pendingIntent) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        }
        generateChannels();
        return new Notification.Builder(TAContext.getAppContext(), CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new Notification.BigTextStyle().bigText(text))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setShowWhen(true)
                .setWhen(System.currentTimeMillis());
    }

    public static void notify(int id, Notification.Builder builder) {
        NotificationManager notificationManager = (NotificationManager) TAContext.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(id, builder.build());
        }
    }
}
