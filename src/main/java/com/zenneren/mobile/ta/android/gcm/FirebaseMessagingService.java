/*
 * Receives Firebase Cloud Messaging callbacks: new tokens are posted to the server, and data
 * messages become system notifications. generateNotification picks the target activity by whether
 * one is in the foreground and drops payloads whose "default" string matches one of the last ten
 * seen. It then parses "default" as JSON into a NotificationResponse and packs the payload fields
 * into intent extras behind a PendingIntent. Finally, the "timeout" field decides whether the
 * parsed "msg" or the "message" text is shown, posted through NotificationHelper on API 26 and
 * later and through NotificationCompat on older releases.
 */
package com.zenneren.mobile.ta.android.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenneren.mobile.ta.android.EmptyActivity;
import com.zenneren.mobile.ta.android.MainActivity;
import com.zenneren.mobile.ta.android.MyApplication;
import com.zenneren.mobile.ta.android.R;
import com.zenneren.mobile.ta.android.TAConfigurations;
import com.zenneren.mobile.ta.android.WelcomeActivity;
import com.zenneren.mobile.ta.android.json.NotificationResponse;
import com.zenneren.mobile.ta.android.setup.TAContext;
import com.zenneren.mobile.ta.android.utilities.Logger;
import com.zenneren.mobile.ta.android.utilities.NotificationHelper;
import com.zenneren.mobile.ta.android.utilities.ServerDelegate;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    private static final String TAG = "FirebaseMsgService";
    /**
     * Fetched anew on each generateNotification call; only the pre-O branches post through it.
     */
    private NotificationManager mNotificationManager;


    /**
     * Returns true when the string is already in the shared cachedNotifications list; otherwise it
     * appends the string, so checking also records. Null or empty strings are never cached and
     * never count as duplicates.
     */
    private boolean isDuplicateNotification(String defaultString) {
        ArrayList<String> listTemp = MyApplication.getInstance().cachedNotifications;
        boolean isDuplicateNotification = false;

        if (defaultString == null || defaultString.isEmpty()) {
            return isDuplicateNotification;
        } else {
            for (int itemCnt = 0; itemCnt < listTemp.size(); itemCnt++) {
                if (listTemp.get(itemCnt).equals(defaultString)) {
                    isDuplicateNotification = true;
                    break;
                }
            }
            if (!isDuplicateNotification) {
                // Caps the cache at ten entries by evicting the oldest first, so a payload
                // repeated after ten other distinct ones is shown again.
                if (listTemp.size() >= 10) {
                    listTemp.remove(0);
                }
                listTemp.add(defaultString);
            }
            return isDuplicateNotification;
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        // Only messages with data fields produce a notification here; a notification-only payload
        // is just logged.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            generateNotification(remoteMessage.getData());
        }
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token");
        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String token) {
        try {
            // Exceptions are swallowed so a failed upload cannot crash the messaging service
            // during a token refresh.
            ServerDelegate.postRegistration(token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void generateNotification(Map<String, String> dataMap) {
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Date d = new Date();

        Logger.i("apptag", "generating notification...");
        Intent intent;
        // A null current activity is taken to mean no app screen is in the foreground.
        if (TAContext.getCurrentActivity() == null) {
            // App NOT in Foreground, show registration/splash screen
            intent = new Intent(this, WelcomeActivity.class);
            if (TAConfigurations.getConfigurations().getBoolean("enable_feature_message_center", false)) {
                Logger.i("apptag", dataMap.get("message"));
                intent.putExtra("message", dataMap.get("message"));
            }
            Logger.e("gcm", "CurrentActivity is null");
        } else {
            // App in Foreground, show main screen
            intent = new Intent(this, MainActivity.class);
            if (TAConfigurations.getConfigurations().getBoolean("enable_feature_message_center", false)) {
                Logger.i("apptag", dataMap.get("message"));
                intent.putExtra("message", dataMap.get("message"));
            }
            Logger.e("gcm", "CurrentActivity is not null");
        }

        // The raw "default" field serves three purposes: the duplicate key, the JSON source for
        // NotificationResponse and the fallback text shown to the user.
        String defaultString = dataMap.get("default");
        Logger.e("gcm", "defaultString:" + defaultString);
        if (isDuplicateNotification(defaultString)) {
            Logger.e("gcm", "This notification is duplicate, ignored");
            return;
        }

        NotificationResponse notificationObject = null;
        try {
            Gson gson = new GsonBuilder().serializeNulls().create();
            // A null string yields a null object, and text that is not valid JSON throws and is
            // caught, so in both cases notificationObject stays null.
            notificationObject = gson.fromJson(defaultString, NotificationResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Used as the PendingIntent request code, not as the displayed notification's id.
        int notificationId = 2020;
        if (notificationObject != null && notificationObject.getRouteId() != null) {
            intent.putExtra("route_id", notificationObject.getRouteId());
            Logger.e("gcm", "route_id:" + notificationObject.getRouteId());
            if (notificationObject.getRouteId() != null) {
                // Maps route ids into a small band, for example a route id of 123456 gives 3456 +
                // 2000 = 5456, so each route gets its own PendingIntent slot.
                notificationId = notificationObject.getRouteId() % 10000 + 2000;
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else {
            // Without a route id, a foreground app opens EmptyActivity instead of the main screen.
            if (TAContext.getCurrentActivity() != null) {
                Logger.e("gcm", "CurrentActivity is not null, it will launch notification activity");
                intent = new Intent(this, EmptyActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
        }

        intent.putExtra("notificationMessage", dataMap.get("message"));
        Logger.i("GCM", "message:" + dataMap.toString());

        if (dataMap.containsKey("profileId")) {
            try {
                intent.putExtra("notificationProfileId", dataMap.get("profileId"));
                intent.putExtra("notificationRouteName", dataMap.get("routeName"));
                intent.putExtra("notificationIsFavourite", dataMap.get("isFavourite"));
                // travelTime is read as minutes. For example, 135 gives 135 / 60 % 24 = 2 and 135
                // % 60 = 15, so "2 h 15 min", while 45 gives "45 min". Values below 1 store the
                // literal string "null".
                if (Integer.parseInt(dataMap.get("travelTime")) >= 1) {
                    if (((Integer.parseInt(dataMap.get("travelTime"))) / 60 % 24) >= 1) {
                        intent.putExtra("notificationTravelTime", (Integer.parseInt(dataMap.get("travelTime")) / 60 % 24) + " h " + Integer.parseInt(dataMap.get("travelTime")) % 60 + " min");
                    } else {
                        intent.putExtra("notificationTravelTime", Integer.parseInt(dataMap.get("travelTime")) % 60 + " min");
                    }
                } else {
                    intent.putExtra("notificationTravelTime", "null");
                }
            } catch (NullPointerException | NumberFormatException e) {
                // If we got invalid data, consider the payload not containing the profile id.
            }
        }


        intent.putExtra("from_notification", true);
        // FLAG_UPDATE_CURRENT with a shared request code makes the system replace the extras of an
        // existing PendingIntent. For example, every notification without a route id uses 2020 and
        // ends up opening with the newest payload.
        PendingIntent contentIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // A missing or unparsable timeout, the string "null", or a timeout at or before now (epoch milliseconds)
        // shows the parsed "msg", falling back to the raw "default" text. A timeout still in the
        // future shows the "message" field instead.
        if (dataMap.get("timeout") == null || dataMap.get("timeout").equalsIgnoreCase("null") || d.getTime() >= parseTimeout(dataMap.get("timeout"))) {
            // In the expired-timeout branch, no notification is posted when "default" is absent or
            // the literal string "null".
            if ((dataMap.get("default") == null) || (dataMap.get("default").equalsIgnoreCase("null"))) {
                return;
            }

            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // Prefers the parsed "msg"; when "default" was not JSON or had no msg, the raw
            // "default" string is shown as is.
            String notificationMsg = notificationObject != null && notificationObject.getMsg() != null ? notificationObject.getMsg() : dataMap.get("default");
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Notification.Builder notificationBuilder2 = NotificationHelper.getNotification2(getApplicationInfo().loadLabel(getPackageManager()).toString(), notificationMsg, contentIntent);
                // The displayed id comes from the clock rather than notificationId.
                if (notificationBuilder2 != null)
                    NotificationHelper.notify((int) System.currentTimeMillis()/1000, notificationBuilder2);
            } else {
                NotificationCompat.Builder notificationBuilder =
                        new NotificationCompat.Builder(this)
                                .setSmallIcon(getNotificationIcon())
                                // icon to represent your app in the status bar
                                .setContentTitle(getApplicationInfo().loadLabel(getPackageManager())) // content title, by default the app name
                                .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMsg))
                                .setContentText(notificationMsg) // content text, show that message

                                .setContentIntent(contentIntent)
                                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                                .setAutoCancel(true)
                                .setShowWhen(true)
                                .setWhen(System.currentTimeMillis())
                                .setSound(soundUri);
                Notification notificationv7 = notificationBuilder.build();
                mNotificationManager.notify((int) System.currentTimeMillis() / 1000, notificationv7);
            }

            return;
        }

            // Reached only for a timeout still in the future. Below API 16 nothing is posted in
            // this case.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.bigText(dataMap.get("message"));
                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Notification.Builder notificationBuilder2 = NotificationHelper.getNotification2(getApplicationInfo().loadLabel(getPackageManager()).toString(), dataMap.get("message"), contentIntent);
                    if (notificationBuilder2 != null)
                        NotificationHelper.notify((int) System.currentTimeMillis()/1000, notificationBuilder2);
                } else {
                    // The second setStyle replaces the first; both carry the same "message" text.
                    Notification notification = new NotificationCompat.Builder(this)
                            .setSmallIcon(getNotificationIcon())
                            .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))

                            .setStyle(new NotificationCompat.BigTextStyle().bigText(dataMap.get("message")))
                            .setContentText(dataMap.get("message"))
                            .setContentIntent(contentIntent)
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT).setAutoCancel(true)
                            .setShowWhen(true)
                            .setWhen(System.currentTimeMillis())
                            .setStyle(bigTextStyle)
                            .setSound(defaultSoundUri).build();
                    mNotificationManager.notify((int) System.currentTimeMillis() / 1000, notification);
                }
            }
    }

    private int getNotificationIcon() {

        return R.drawable.ic_notification;
    }

    /**
     * Returning Long.MIN_VALUE for non-numeric input makes any current time compare as past it.
     */
    private static long parseTimeout(String timeout) {
        try {
            return Long.parseLong(timeout);
        } catch (NumberFormatException e) {
            return Long.MIN_VALUE;
        }
    }
}
