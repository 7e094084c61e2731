/*
 * Drives the app's first-run flow in Robolectric, one screen at a time: the splash opened from the
 * package's launch intent, then the disclaimer, the permission pager, the auto alert filter, the
 * push channel list, login and finally the map. Each test stores the TAConfigurations flags that
 * decide where the splash goes, works the screen through its views, and then checks three things:
 * stored flags, the requests recorded by the replacement server, and which activity was started
 * next. launchForNext builds the splash and waits for it to finish. nextStarted pops the next
 * started intent from the application shadow, so each start is seen once and in the order it
 * happened.
 */
package com.zenneren.mobile.ta.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.viewpager.widget.ViewPager;

import com.androidmapsextensions.GoogleMap;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenneren.mobile.ta.android.analytics.GATracker;
import com.zenneren.mobile.ta.android.cache.CurrentFavouriteLists;
import com.zenneren.mobile.ta.android.setup.TAContext;
import com.zenneren.mobile.ta.android.utilities.Utilities;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import stubserver.ReplacementServer;

/** The onboarding path as the app joins it: splash, disclaimer, permissions, alert filter, push channels, then the map. */
public class OnboardingTest extends AppTestCase {

    /**
     * The Robolectric application, used for package manager lookups, intents and the app's private
     * file paths.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A first launch from the home screen: one registration carrying the device id and the
     * Firebase token, saved routes, alerts and the text-to-speech table loaded, then the
     * disclaimer.
     */
    @Test
    public void launcherSplashRegistersDeviceWithItsTokenLoadsSavedDataAndOpensDisclaimer() {
        // Counts earlier register records, so the check below looks only for the one this launch
        // adds.
        int registrations = server().records("register").size();
        // The hashed device id is the key the server stores routes and alerts under, and the one
        // the registration must carry.
        String device = TAContext.getHashedDeviceID();
        // Creates a route at the server for this device before launch, so the splash has saved
        // data to load; its id comes from the reply's "routeId".
        int routeId = sendToServer("route/add", "{\"deviceId\":\"" + device + "\",\"name\":\"Commute\",\"routePolyline\":\"\"}").get("routeId").getAsInt();
        // An alert tied to that route; its id is read from the reply's "advmon_id" field and
        // matched after launch.
        int alertId = sendToServer("advmon/add", "{\"deviceId\":\"" + device + "\",\"routeId\":" + routeId + "}").get("advmon_id").getAsInt();
        // The splash background is checked as a bitmap right after launch, so the image path has
        // to be available before the activity is built.
        waitFor(() -> Utilities.getSplashImagePath() != null);
        // The package's launcher intent starts the splash exactly as the home screen would.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

        // launchForNext returns only once the splash is finishing, so its next activity has
        // already been started.
        WelcomeActivity splash = launchForNext(launch);

        ImageView brand = splash.findViewById(R.id.iv_ta_background);
        // The cast throws if the image view holds anything but a BitmapDrawable, and the bitmap
        // itself must be present.
        assertNotNull(((BitmapDrawable) brand.getDrawable()).getBitmap());

        // No onboarding flag is stored yet, so the step after the splash is the disclaimer.
        assertNextStarted(DisclaimerActivity.class);
        List<JsonObject> sent = server().records("register");
        // Exactly one new registration; a second one from the same launch would fail this.
        assertEquals(registrations + 1, sent.size());
        JsonObject registration = sent.get(sent.size() - 1);
        assertEquals(device, registration.get("deviceId").getAsString());
        // The token Firebase reports must be both the one sent as registrationInfo1 and the one
        // stored as device_token.
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        assertEquals(token, registration.get("registrationInfo1").getAsString());
        assertEquals(token, TAConfigurations.getConfigurations().getString("device_token", ""));
        // re_install is read with a default of true, so the wait ends only once the app has stored
        // false.
        waitFor(() -> !TAConfigurations.getConfigurations().getBoolean("re_install", true));
        // the device's saved routes, their traffic alerts and the text-to-speech table are loaded
        waitFor(() -> CurrentFavouriteLists.getInstance().getFavouriteRoutes().stream().anyMatch(r -> r.getId() == routeId));
        // Matched by the advmon id returned above, so only the alert created for this test
        // satisfies it.
        waitFor(() -> CurrentFavouriteLists.getInstance().getNotificationData().stream().anyMatch(a -> a.getAdvMonId() == alertId));
        // getFileStreamPath points into the app's private files directory; the mapping file
        // existing there is the sign that the table was fetched.
        waitFor(() -> context.getFileStreamPath(Utilities.getTTSMappingFileName()).exists());
    }

    /**
     * Without any stored settings the splash applies the bundled configuration; once config_url is
     * set, a second start applies the server's.
     */
    @Test
    public void startLoadsTheBundledConfigurationThenTheServers() {
        // commit writes synchronously, unlike apply, so the cleared settings are in place before
        // the activity is created.
        TAConfigurations.getConfigurations().edit().clear().commit();
        // configTheme is nulled so the assertion below shows this start built it again.
        MyApplication.getInstance().configTheme = null;

        // Only create is run, so both checks below show the bundled configuration is applied in
        // onCreate.
        Robolectric.buildActivity(WelcomeActivity.class, new Intent(context, WelcomeActivity.class)).create();

        // No config_url is stored yet, so the brand text can only come from the bundled asset.
        assertTrue(TAConfigurations.getConfigurations().getString("brand_info", "").contains("Traffic 511"));
        assertNotNull(MyApplication.getInstance().configTheme);

        // Pointing config_url at the replacement server makes the next start fetch the served
        // configuration.
        TAConfigurations.setString("config_url", server().baseUrl() + "/config");
        Robolectric.buildActivity(WelcomeActivity.class, new Intent(context, WelcomeActivity.class)).create();
        // A stored revision equal to the server's marks that the served file was applied; web_url
        // then shows its values are relative to the server's base URL.
        waitFor(() -> server().revision().equals(TAConfigurations.getConfigurations().getString("revision", "")));
        assertEquals(server().baseUrl() + "/web/", TAConfigurations.getConfigurations().getString("web_url", ""));
    }

    /**
     * With the old Google Analytics flag on, the splash sends a Page_Splash event and still moves
     * on to the disclaimer.
     */
    @Test
    public void coldStartWithOldGoogleAnalyticsTracksTheSplashAndMovesOn() {
        // Set before launch so the splash sees the flag when it starts.
        TAConfigurations.setBoolean("enable_feature_old_google_analytics", true);
        Tracker tracker = GATracker.getInstance(context).getTracker();
        // Remembers how many hits were already sent, so only this launch's hits are searched.
        int hits = tracker.getSentHits().size();

        launchForNext(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));

        assertNextStarted(DisclaimerActivity.class);
        // "&ea" is the Measurement Protocol parameter for the event action.
        assertTrue(tracker.getSentHits().subList(hits, tracker.getSentHits().size()).stream()
                .anyMatch(hit -> "Page_Splash".equals(hit.get("&ea"))));
    }

    /**
     * A served configuration that differs from the applied one is stored on the next start.
     */
    @Test
    public void changedServedConfigurationIsAppliedOnTheNextStart() throws IOException {
        // the served file, changed since the app applied it
        JsonObject changed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("src/main/assets/configuration.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // The changed brand name is the value whose arrival shows the new file was applied.
        changed.addProperty("BrandFullName", "Traffic 511 North");
        // The changed JSON is written to a temporary file that a separate server serves as its
        // configuration.
        Path file = Files.write(Files.createTempFile("configuration", ".json"), changed.toString().getBytes(StandardCharsets.UTF_8));
        // This server instance, not server(), serves the changed file along with the stub data
        // directory.
        ReplacementServer own = ReplacementServer.start(0, Paths.get("stubs/server/data"), file);
        // The finally block stops the server and deletes the temporary file even when an assertion
        // fails.
        try {
            TAConfigurations.setString("config_url", own.baseUrl() + "/config");

            launchForNext(new Intent(context, WelcomeActivity.class));

            // The revision is matched against this server's revision, not the shared server's.
            waitFor(() -> own.revision().equals(TAConfigurations.getConfigurations().getString("revision", "")));
            assertEquals("Traffic 511 North", TAConfigurations.getConfigurations().getString("BrandFullName", ""));
            assertEquals(own.baseUrl() + "/web/", TAConfigurations.getConfigurations().getString("web_url", ""));
        } finally {
            own.stop();
            Files.delete(file);
        }
    }

    /**
     * A signed-in user's start reloads their remote My 511 routes.
     */
    @Test
    public void startOfALoggedInUserLoadsTheirMy511Routes() {
        // Logs in through the real login screen, so the app holds the user's session for the start
        // below.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logInOnScreen(login, "driver@example.com", "Drive511!");
        // The login screen finishes itself when sign-in completes.
        waitFor(login::isFinishing);
        // Empties the remote list, so a route found later can only have come from this start.
        CurrentFavouriteLists.getInstance().setRemote511Routes(new ArrayList<>());

        launchForNext(new Intent(context, WelcomeActivity.class));

        // "Home to Work" is a route the replacement server holds for this user.
        waitFor(() -> CurrentFavouriteLists.getInstance().getRemote511Routes().stream()
                .anyMatch(r -> "Home to Work".equals(r.getRouteName())));
    }

    /**
     * A report log left by an earlier run is sent to the server's report_log endpoint at start and
     * then removed.
     */
    @Test
    public void pendingReportLogIsUploadedAtStartThenDeleted() {
        // Leaves a pending log as an earlier failing run would.
        Utilities.writeReportLogToFile(context, "voice report upload failed twice");

        launchForNext(new Intent(context, WelcomeActivity.class));

        // readReportLogFromFile returns null once the log file is gone.
        waitFor(() -> Utilities.readReportLogFromFile(context) == null);
        List<JsonObject> logs = server().records("report_log");
        // The last report_log record received must carry the text written above.
        assertTrue(logs.get(logs.size() - 1).get("log").getAsString().contains("voice report upload failed twice"));
    }

    /**
     * Stored step flags make the splash jump straight to the first step not yet done.
     */
    @Test
    public void nextStartSkipsTheDoneSteps() {
        // Disclaimer, permissions and alert filter are marked done, so the splash should go to the
        // push channel choice.
        TAConfigurations.setBoolean("disclaimer_agreed", true);
        TAConfigurations.setBoolean("permission_requested", true);
        TAConfigurations.setBoolean("auto_alert_shown", true);
        launchForNext(new Intent(context, WelcomeActivity.class));
        assertNextStarted(ChoosePushChannelsActivity.class);

        // With channels chosen and the login page shown as well, the next start goes straight to
        // the map.
        TAConfigurations.setBoolean("push_channel_chose", true);
        TAConfigurations.setBoolean("login_page_shown", true);
        launchForNext(new Intent(context, WelcomeActivity.class));
        assertNextStarted(MainActivity.class);
    }

    /**
     * Each legal link opens in the embedded web view and closes with back; disagree only shows a
     * dialog; agree stores the flag and moves on.
     */
    @Test
    public void disclaimerShowsItsLinksInPageAndAgreeLeadsToPermissions() {
        // setup runs create, start and resume, so the views are laid out before they are clicked.
        DisclaimerActivity disclaimer = Robolectric.buildActivity(DisclaimerActivity.class).setup().get();
        String text = ((TextView) disclaimer.findViewById(R.id.tv_disclaimer_description)).getText().toString();
        assertTrue(text.startsWith("Traffic 511 traffic information"));
        // The back arrow stays hidden until a link opens the web container.
        assertEquals(View.GONE, disclaimer.findViewById(R.id.iv_back).getVisibility());

        // links[i] and urls[i] pair each link with the preference key holding its URL.
        int[] links = {R.id.tv_disclaimer, R.id.tv_privacy, R.id.tv_terms};
        String[] urls = {"disclaimer_url", "privacy_url", "terms_of_use_url"};
        WebView web = disclaimer.findViewById(R.id.wv_internal);
        for (int i = 0; i < links.length; i++) {
            // performClick returns true only when a click listener was attached and called.
            assertTrue(disclaimer.findViewById(links[i]).performClick());
            assertEquals(View.VISIBLE, disclaimer.findViewById(R.id.rl_web_container).getVisibility());
            // The "?" default cannot match a loaded URL, so a key missing from the configuration
            // fails here.
            assertEquals(TAConfigurations.getConfigurations().getString(urls[i], "?"), shadowOf(web).getLastLoadedUrl());
            // Back hides the container again, so the next link starts from the closed state.
            disclaimer.findViewById(R.id.iv_back).performClick();
            assertEquals(View.GONE, disclaimer.findViewById(R.id.rl_web_container).getVisibility());
        }

        // Disagree shows an alert dialog, keeps the activity open and leaves disclaimer_agreed
        // unset.
        disclaimer.findViewById(R.id.tv_disagree).performClick();
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertFalse(disclaimer.isFinishing());
        assertFalse(TAConfigurations.getConfigurations().getBoolean("disclaimer_agreed", false));

        // Agree stores the flag, starts the permissions screen and finishes the disclaimer.
        disclaimer.findViewById(R.id.tv_agree).performClick();
        assertTrue(TAConfigurations.getConfigurations().getBoolean("disclaimer_agreed", false));
        assertNextStarted(PermissionsActivity.class);
        assertTrue(disclaimer.isFinishing());
    }

    /**
     * The push page refuses to go on until location has been asked; after the location result
     * comes in, the push page stores its flag and opens the alert filter.
     */
    @Test
    public void permissionsLocationPageAsksThenPushPageLeadsToAlertFilter() {
        PermissionsActivity permissions = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        // Advances the clock 100 ms before the pager is used.
        runFor(100);
        ViewPager pager = permissions.findViewById(R.id.vp_permissions);

        // the push page first sends the user back to the location page
        pager.setCurrentItem(1);
        // The click must start no activity; assertNull checks that the application's queue of
        // started activities is empty.
        permissions.findViewById(R.id.tv_push_permission_allow).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        View allow = permissions.findViewById(R.id.tv_location_permission_allow);
        // The allow button disappears after the request and the swipe-left hint appears.
        assertEquals(View.VISIBLE, allow.getVisibility());
        allow.performClick();
        assertEquals(View.GONE, allow.getVisibility());
        assertEquals(View.VISIBLE, permissions.findViewById(R.id.tv_swipe_left).getVisibility());
        // The first permission the activity asked for must be fine location.
        String[] asked = shadowOf(permissions).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        // Robolectric records the request but does not answer it, so the grant is set and the
        // result is fed back to the activity with both entries granted.
        grantLocation();
        permissions.onRequestPermissionsResult(9000, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(TAConfigurations.getConfigurations().getBoolean("location_permission_requested", false));

        // Location has now been asked, so the push page's allow stores permission_requested and
        // moves on.
        pager.setCurrentItem(1);
        permissions.findViewById(R.id.tv_push_permission_allow).performClick();
        assertTrue(TAConfigurations.getConfigurations().getBoolean("permission_requested", false));
        assertNextStarted(AutoAlertFilterActivity.class);
        assertTrue(permissions.isFinishing());
    }

    /**
     * Saving the alert filter writes every switch, including unchanged ones, marks the step done
     * and opens push channels.
     */
    @Test
    public void alertFilterSavesEachSwitchAndLeadsToPushChannels() {
        AutoAlertFilterActivity filter = Robolectric.buildActivity(AutoAlertFilterActivity.class).setup().get();
        SwitchCompat snowplow = filter.findViewById(R.id.sw_snowplow_toggle);
        SwitchCompat incident = filter.findViewById(R.id.sw_incident_toggle);
        assertEquals(View.VISIBLE, filter.findViewById(R.id.ll_snowplow).getVisibility());
        // The snowplow row is shown and on before any change.
        assertTrue(snowplow.isChecked());

        snowplow.performClick();
        filter.findViewById(R.id.tv_save).performClick();

        // Each getBoolean default is the opposite of the expected value, so a key the save did not
        // write fails.
        assertFalse(TAConfigurations.getConfigurations().getBoolean("auto_alert_snowplow_toggle", true));
        assertTrue(TAConfigurations.getConfigurations().getBoolean("auto_alert_incident_toggle", false));
        // The incident switch was not touched and stays on.
        assertTrue(incident.isChecked());
        // auto_alert_shown is the flag that makes later starts skip this screen.
        assertTrue(TAConfigurations.getConfigurations().getBoolean("auto_alert_shown", false));
        assertNextStarted(ChoosePushChannelsActivity.class);
        assertTrue(filter.isFinishing());
    }

    /**
     * With the snowplow layer disabled, saving must not overwrite its stored toggle.
     */
    @Test
    public void alertFilterKeepsTheStoredChoiceOfAnAlertWhoseLayerIsOff() {
        TAConfigurations.setBoolean("enable_feature_snowplow", false);
        TAConfigurations.setBoolean("auto_alert_snowplow_toggle", true);
        AutoAlertFilterActivity filter = Robolectric.buildActivity(AutoAlertFilterActivity.class).setup().get();
        filter.findViewById(R.id.tv_save).performClick();

        // The default of false makes a removed key fail as well as one overwritten with false.
        assertTrue(TAConfigurations.getConfigurations().getBoolean("auto_alert_snowplow_toggle", false));
    }

    /**
     * A switch changed without a click is still saved.
     */
    @Test
    public void aChannelSwitchedByDraggingItsThumbIsSaved() {
        ChoosePushChannelsActivity channels = Robolectric.buildActivity(ChoosePushChannelsActivity.class).setup().get();
        ListView list = channels.findViewById(R.id.lv_choose_push_channels);
        // a drag ends in setChecked, with no click
        ((SwitchCompat) list.getAdapter().getView(1, null, list).findViewById(R.id.sw_channel_toggle)).setChecked(true);
        // The save button click is what writes the channel choices to storage.
        channels.findViewById(R.id.tv_save).performClick();

        assertTrue(TAConfigurations.getConfigurations().getBoolean("metrowest_toggle", false));
    }

    /**
     * The chosen channels are sent in one subscribe request, stored locally, and lead on to login.
     */
    @Test
    public void chosenPushChannelsReachTheServerAndLeadToLogin() {
        // Counts earlier subscribe records, so the wait below needs a new one.
        int subscriptions = server().records("subscribe").size();
        ChoosePushChannelsActivity channels = Robolectric.buildActivity(ChoosePushChannelsActivity.class).setup().get();
        ListView list = channels.findViewById(R.id.lv_choose_push_channels);
        // The configuration lists four channels, row 0 being Boston.
        assertEquals(4, list.getAdapter().getCount());
        View boston = list.getAdapter().getView(0, null, list);
        assertEquals("Boston", ((TextView) boston.findViewById(R.id.tv_channel_name)).getText().toString());
        View metrowest = list.getAdapter().getView(1, null, list);
        // Only row 1's switch is clicked, turning metrowest on.
        metrowest.findViewById(R.id.sw_channel_toggle).performClick();

        channels.findViewById(R.id.tv_save).performClick();

        waitFor(() -> server().records("subscribe").size() > subscriptions);
        List<JsonObject> sent = server().records("subscribe");
        JsonObject subscription = sent.get(sent.size() - 1);
        assertEquals(TAContext.getHashedDeviceID(), subscription.get("deviceId").getAsString());
        // Only metrowest was clicked, so this expected value means boston and south_shore were
        // already on and the fourth channel was off; the names are joined with "|".
        assertEquals("boston|metrowest|south_shore", subscription.get("channelName").getAsString());
        assertTrue(TAConfigurations.getConfigurations().getBoolean("metrowest_toggle", false));
        assertTrue(TAConfigurations.getConfigurations().getBoolean("push_channel_chose", false));
        // With push_channel_chose stored, the next step is login.
        assertNextStarted(LoginActivity.class);
    }

    /**
     * Going on as a guest stores the login step as done and opens the map, which then shows
     * markers.
     */
    @Test
    public void lastStepLeadsToTheMapWithMarkers() {
        // Location is granted and the channel step is marked done before the login screen is
        // built.
        grantLocation();
        TAConfigurations.setBoolean("push_channel_chose", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The guest button stores login_page_shown.
        login.findViewById(R.id.tv_guest).performClick();
        assertTrue(TAConfigurations.getConfigurations().getBoolean("login_page_shown", false));

        bindLocationService();
        // frames only as the clock moves on (the map's recent-alert pulse never ends)
        ShadowChoreographer.setPaused(true);
        // The map is built from the exact intent the login screen started, so any extras it
        // carries reach the map.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(MainActivity.class)).setup().get();
        GoogleMap map = mapOf(main);
        // At least one marker on the map shows its data was loaded.
        waitFor(() -> !map.getMarkers().isEmpty());
    }

    /** Stores something at the server for this device, as another start of the app would have. */
    private static JsonObject sendToServer(String resource, String json) {
        // Posts the JSON to the /ta/ma511/ path with the local api key; getAsJsonObject throws if
        // the reply is not a JSON object.
        return JsonParser.parseString(http("POST", server().baseUrl() + "/ta/ma511/" + resource + "?api_key=local-key", null, json))
                .getAsJsonObject();
    }

    /** Starts the splash as the system would and lets its timer run out. */
    private WelcomeActivity launchForNext(Intent intent) {
        // setup runs the full create-to-resume cycle before the wait.
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        // Waiting for isFinishing ensures the splash has already started its next activity.
        waitFor(splash::isFinishing);
        return splash;
    }

    /**
     * Pops the next started intent and checks its class; call it once per expected start, because
     * a second call sees the following start.
     */
    private static Intent nextStarted(Class<? extends Activity> expected) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Fails with "nothing was started" when the queue is empty; otherwise the full class names
        // must match.
        assertNotNull("nothing was started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // Returned so a test can build the started activity from the same intent.
        return next;
    }

    /**
     * Same check as nextStarted, with the intent dropped.
     */
    private static void assertNextStarted(Class<? extends Activity> expected) {
        nextStarted(expected);
    }
}
