package com.zenneren.mobile.ta.android.utilities;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import com.zenneren.mobile.ta.android.R;
import com.zenneren.mobile.ta.android.TAConfigurations;
import com.zenneren.mobile.ta.android.setup.TAContext;

/**
 * Notifications on API 26 and later: the app's notification channel, named by the configuration
 * (notification_channel_id, notification_channel_name, notification_channel_description), the
 * builder of a notification in it, and posting one. Below API 26 the callers build their own
 * NotificationCompat notifications, so getNotification2 gives null there.
 */
public class NotificationHelper {

    private static final String DEFAULT_CHANNEL_ID = "channel_01";

    private static String getChannelId() {
        return TAConfigurations.getConfigurations().getString("notification_channel_id", DEFAULT_CHANNEL_ID);
    }

    /**
     * Creates the app's notification channel, or renames it when the configuration changed its
     * name. Creating a channel that exists does no harm.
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
        String name = TAConfigurations.getConfigurations().getString("notification_channel_name", appName);
        NotificationChannel channel = new NotificationChannel(getChannelId(), name, NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription(TAConfigurations.getConfigurations().getString("notification_channel_description", ""));
        notificationManager.createNotificationChannel(channel);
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
        return new Notification.Builder(TAContext.getAppContext(), getChannelId())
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
