/*
 * Feeds the app's FirebaseMessagingService the intents Firebase would deliver, by building the
 * service with Robolectric and starting one command. The tests then read the posted notifications
 * from the NotificationManager shadow and the intent saved inside each notification's
 * PendingIntent. deliverMessage puts the message fields into extras, with "default" holding a JSON
 * payload. The checks cover the text shown, which activity a tap opens and the extras it carries,
 * depending on whether an activity of the app is in front. A new token is checked through the
 * register records kept by the replacement server.
 */
package com.zenneren.mobile.ta.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.zenneren.mobile.ta.android.gcm.FirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A push message becomes a notification whose tap opens the right screen; a new token registers the device. */
public class PushNotificationTest extends AppTestCase {

    /** Starts the app's messaging service with the intent Firebase would send. */
    private static void deliver(Intent intent) {
        // The messaging action intent names no component, so it is pointed at the app's own
        // subclass.
        intent.setClass(RuntimeEnvironment.getApplication(), FirebaseMessagingService.class);
        Robolectric.buildService(FirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    /**
     * "timeout" may be null or a string; the extra is put as given.
     */
    private static void deliverMessage(String defaultJson, String message, String timeout, String... moreData) {
        Intent intent = new Intent(com.google.firebase.messaging.FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        intent.putExtra("from", "push-server");
        intent.putExtra("default", defaultJson);
        intent.putExtra("message", message);
        intent.putExtra("timeout", timeout);
        // moreData is read as key/value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // on the last key.
        for (int i = 0; i < moreData.length; i += 2) {
            intent.putExtra(moreData[i], moreData[i + 1]);
        }
        deliver(intent);
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    private static Intent tapIntent(Notification notification) {
        // getSavedIntent is the intent the PendingIntent wraps, i.e. what a tap would start.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /**
     * With no activity in front, a route message is tapped through the welcome screen carrying the
     * route and its formatted travel time.
     */
    @Test
    public void routeMessageInBackgroundOpensTheWelcomeScreenWithTheRoute() {
        // The timeout here is the string "null", and the text shown is expected to be "msg" from
        // the default JSON, not the "message" extra.
        deliverMessage("{\"routeId\":12345,\"msg\":\"Heavy traffic on your route home\"}", "Heavy traffic", "null",
                "profileId", "77", "routeName", "Home", "travelTime", "135");

        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        assertEquals("Heavy traffic on your route home",
                shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = tapIntent(shown.get(0));
        // Nothing is in front, so the tap opens WelcomeActivity rather than the map.
        assertEquals(WelcomeActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(12345, tap.getIntExtra("route_id", -1));
        assertEquals(4345, shadowOf(shown.get(0).contentIntent).getRequestCode());
        // The extra "135" is expected back as "2 h 15 min", i.e. 135 minutes split into hours and
        // minutes.
        assertEquals("2 h 15 min", tap.getStringExtra("notificationTravelTime"));
    }

    /**
     * With an activity in front, a route message opens the map directly and a message without a
     * route opens EmptyActivity; the same payload sent twice shows once.
     */
    @Test
    public void whileAppIsInFrontMessagesOpenTheMapOrWithoutRouteTheEmptyScreenAndRepeatsAreDropped() {
        // Building an activity puts the app in front for the messages below.
        Robolectric.buildActivity(FeedbackActivity.class).setup();
        String payload = "{\"msg\":\"Road closed ahead\"}";
        deliverMessage(payload, "Road closed", null);
        // The second identical message must not add a notification.
        deliverMessage(payload, "Road closed", null);

        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        assertEquals(EmptyActivity.class.getName(), tapIntent(shown.get(0)).getComponent().getClassName());

        // Advances the clock 1500 ms before the route message is sent.
        runFor(1500);
        deliverMessage("{\"routeId\":7,\"msg\":\"Delay on your route to work\"}", "Delay", null);
        Notification route = notifications().stream()
                .filter(n -> n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().equals("Delay on your route to work"))
                .findFirst().get();
        // With the app in front, the route message opens MainActivity directly, carrying route_id.
        assertEquals(MainActivity.class.getName(), tapIntent(route).getComponent().getClassName());
        assertEquals(7, tapIntent(route).getIntExtra("route_id", -1));
    }

    @Test
    public void messageStillInItsTimeShowsItsMessageText() {
        // A timeout one hour ahead in epoch milliseconds (3600000 ms); while it has not passed,
        // the "message" extra is shown instead of "msg".
        String future = String.valueOf(System.currentTimeMillis() + 3600_000L);
        deliverMessage("{\"msg\":\"Old text\"}", "Snow emergency parking ban in effect", future);

        assertEquals("Snow emergency parking ban in effect",
                notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void newTokenRegistersTheDeviceWithIt() {
        // ACTION_NEW_TOKEN carries the new token in the "token" extra.
        Intent intent = new Intent(com.google.firebase.messaging.FirebaseMessagingService.ACTION_NEW_TOKEN);
        intent.putExtra("token", "token-from-firebase-42");
        deliver(intent);

        waitFor(() -> server().records("register").stream()
                .anyMatch(r -> "token-from-firebase-42".equals(str(r, "registrationInfo1"))));
    }

    private static String str(JsonObject o, String key) {
        // Returns null for a missing key or a JSON null, where getAsString would throw.
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}
