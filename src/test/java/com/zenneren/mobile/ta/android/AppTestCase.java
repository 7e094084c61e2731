package com.zenneren.mobile.ta.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.SupportMapFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenneren.mobile.ta.android.cache.CurrentFavouriteLists;
import com.zenneren.mobile.ta.android.cache.CurrentLocation;
import com.zenneren.mobile.ta.android.managers.AlertsManager;
import com.zenneren.mobile.ta.android.managers.ConfigManager;
import com.zenneren.mobile.ta.android.managers.LocationManager;
import com.zenneren.mobile.ta.android.managers.LocationUpdatesService;
import com.zenneren.mobile.ta.android.setup.TAContext;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.ReplacementServer;

/**
 * Base of the app's tests: the replacement server on a free port of this machine, and the app's
 * configuration pointed at it the way a run does it (bundled file, then config_url, then the download).
 * Each test starts as a new process of the app would: the app's singletons of an earlier test are gone,
 * and the earlier test's network replies never arrive. Below: starting the map screen as the app does,
 * GPS fixes, plain HTTP to the server, and the route search that several tests start from.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestCase {

    private static ReplacementServer server;

    protected static synchronized ReplacementServer server() {
        if (server == null) {
            try {
                server = ReplacementServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    @Before
    public void pointAppAtServer() {
        freshProcess();
        ConfigManager.loadConfigFileFromAsset();
        TAConfigurations.setString("config_url", server().baseUrl() + "/config");
        ConfigManager.getInstance().start();
        waitFor(() -> server().revision().equals(TAConfigurations.getConfigurations().getString("revision", "")));
    }

    /** Nothing of this test's app answers in the next test: its pending network replies are dropped. */
    @After
    public void dropPendingReplies() {
        MyApplication.getInstance().getRequestQueue().cancelAll(request -> true);
    }

    /**
     * A new process: the app's singletons of an earlier test (its application, its screens' receivers,
     * the screen in front, the recording path, the lists held in memory) are gone.
     */
    private static void freshProcess() {
        setStatic(LocationManager.class, "instance", null);
        setStatic(AlertsManager.class, "instance", null);
        setStatic(LocalBroadcastManager.class, "mInstance", null);
        setStatic(VoiceRecorderActivity.class, "mFileName", null);
        TAContext.setCurrentActivity(null);
        forgetLists();
    }

    /** No saved routes, recent searches or traffic alerts held in memory (as in a new process). */
    protected static void forgetLists() {
        CurrentFavouriteLists lists = CurrentFavouriteLists.getInstance();
        lists.getFavouriteRoutes().clear();
        lists.getRecentlySearchedDestinations().clear();
        lists.setNotificationData(null);
        lists.setRemote511Routes(null);
    }

    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static Object getField(Class<?> type, Object owner, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Lets the app run (main looper and its clock, network replies) until the condition holds; fails after 15 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            runFor(50);
        }
    }

    /** Lets the app run for the given time of its clock. */
    protected static void runFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ------------------------------------------------------------------ the map screen

    /** The intent WelcomeActivity sends at the end of onboarding. */
    protected static Intent mapIntent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * MainActivity as the app opens it after onboarding (its flags stored, location granted, the intent
     * WelcomeActivity sends), with the system's part of bindService done, then run for a second.
     */
    protected static ActivityController<MainActivity> startMapController() {
        TAConfigurations.setBoolean("disclaimer_agreed", true);
        TAConfigurations.setBoolean("permission_requested", true);
        TAConfigurations.setBoolean("auto_alert_shown", true);
        TAConfigurations.setBoolean("push_channel_chose", true);
        TAConfigurations.setBoolean("login_page_shown", true);
        grantLocation();
        bindLocationService();
        // frames only as the clock moves: the recent-alert badge pulses for ever
        ShadowChoreographer.setPaused(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, mapIntent()).setup();
        runFor(1000);
        return controller;
    }

    protected static MainActivity startMap() {
        return startMapController().get();
    }

    /** The system's part of bindService: it creates LocationUpdatesService and hands its binder to the app. */
    protected static void bindLocationService() {
        Application app = RuntimeEnvironment.getApplication();
        LocationUpdatesService service = Robolectric.buildService(LocationUpdatesService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LocationUpdatesService.class), service.onBind(new Intent(app, LocationUpdatesService.class)));
    }

    /** The map of the screen's map fragment, once it is ready. */
    protected static GoogleMap mapOf(MainActivity activity) {
        return mapOf(activity, R.id.mapView);
    }

    protected static GoogleMap mapOf(FragmentActivity activity, int fragmentId) {
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(fragmentId);
        final GoogleMap[] map = new GoogleMap[1];
        fragment.getExtendedMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    // ------------------------------------------------------------------ GPS fixes

    /** The wall time at elapsed-realtime 0, so that fixes are stamped with the app's clock. */
    private long clockBase;

    /** A GPS fix at this point, 2 s after the one before. */
    protected void fix(double lat, double lng) {
        fix(lat, lng, null);
    }

    /** A GPS fix at this point and speed (m/s), 2 s after the one before. */
    protected void fix(double lat, double lng, Float speed) {
        grantLocation();
        runFor(2000);
        if (clockBase == 0) {
            clockBase = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        }
        Location l = new Location(android.location.LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        if (speed != null) {
            l.setSpeed(speed);
        }
        l.setAccuracy(5);
        l.setTime(clockBase + SystemClock.elapsedRealtime());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        android.location.LocationManager lm = (android.location.LocationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(l);
        runFor(100);
    }

    // ------------------------------------------------------------------ views

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The lines of a list whose rows show one text view. */
    protected static List<String> rows(ListView list, int textId) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return out;
    }

    /** Taps the positive button of the dialog showing last. */
    protected static void confirmDialog() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runFor(50);
    }

    /** Fills in the login screen and taps "Log in". */
    protected static void logInOnScreen(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.et_user_name)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.tv_log_in).performClick();
    }

    /** The name of the app's file (its files, or its cached clips) that a player was given; null for any other. */
    protected static String appFileName(DataSource source) {
        Context context = RuntimeEnvironment.getApplication();
        for (File dir : new File[]{context.getFilesDir(), new File(context.getCacheDir(), "mp3")}) {
            File[] files = dir.listFiles();
            for (File f : files != null ? files : new File[0]) {
                if (DataSource.toDataSource(f.getAbsolutePath()).equals(source)) {
                    return f.getName();
                }
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ the server, over plain HTTP

    /** A request to the server; the answer's body. */
    protected static String http(String method, String url, String token, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod(method);
            if (token != null) c.setRequestProperty("Authorization", token);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                in.transferTo(buf);
                return buf.toString("UTF-8");
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A web API token for this user, as the login screen gets it. */
    protected static String webToken(String user, String password) {
        try {
            String json = http("POST", server().baseUrl() + "/web/api/AuthenticateUser", null, "username="
                    + URLEncoder.encode(user, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8"));
            return JsonParser.parseString(json).getAsJsonObject().get("token").getAsString();
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ route search

    /** The map with a GPS fix at South Station that the app has taken in. */
    protected MainActivity startMapAtSouthStation() {
        return startMapControllerAtSouthStation().get();
    }

    protected ActivityController<MainActivity> startMapControllerAtSouthStation() {
        ActivityController<MainActivity> controller = startMapController();
        fix(42.3523, -71.0552);
        waitFor(() -> CurrentLocation.getInstance().getCurrentLocation() != null);
        return controller;
    }

    /** Types into the destination box, picks the given suggestion and waits for the route cards. */
    protected static RecyclerView searchTo(MainActivity a, String typed, int pick) {
        AutoCompleteTextView destination = a.findViewById(R.id.at_search_destination);
        destination.requestFocus();
        destination.setText(typed);
        ListView list = a.findViewById(R.id.lv_auto_complete_list);
        waitFor(() -> list.getAdapter().getCount() > pick);
        list.performItemClick(list.getAdapter().getView(pick, null, list), pick, pick);
        RecyclerView cards = a.findViewById(R.id.rv_routes);
        waitFor(() -> cards.getAdapter().getItemCount() > 0
                && a.findViewById(R.id.rl_progress_bar).getVisibility() != View.VISIBLE);
        return cards;
    }

    /** The route card at a position, bound by the activity's own adapter. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    protected static View card(MainActivity a, int position) {
        RecyclerView cards = a.findViewById(R.id.rv_routes);
        RecyclerView.Adapter adapter = cards.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(cards, 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The selected route's steps, as the trip details list shows them. */
    protected static List<String> steps(MainActivity a) {
        return rows(a.findViewById(R.id.lv_details_of_trip), R.id.tv_trip_detail_instruction);
    }

    /** Opens the favourites panel and waits for the My 511 route with this name; its row in the list. */
    protected static int openMy511Route(MainActivity a, String name) {
        a.findViewById(R.id.iv_fav).performClick();
        ListView routes = a.findViewById(R.id.lv_my_511_routes);
        waitFor(() -> rows(routes, R.id.tv_title).contains(name));
        return rows(routes, R.id.tv_title).indexOf(name);
    }

    /** Taps the save icon of the selected card, names the route and saves it; returns the server's route id. */
    protected static int saveFirstRoute(MainActivity a, String name) {
        int before = server().records("route").size();
        card(a, 0).findViewById(R.id.iv_save_route).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_add_route).getVisibility());
        ((EditText) a.findViewById(R.id.et_add_route)).setText(name);
        a.findViewById(R.id.tv_add_route_save).performClick();
        waitFor(() -> server().records("route").size() > before
                && a.findViewById(R.id.rl_add_route).getVisibility() == View.GONE);
        JsonObject profile = server().records("route").get(before);
        assertEquals(name, profile.get("name").getAsString());
        return profile.get("id").getAsInt();
    }
}
