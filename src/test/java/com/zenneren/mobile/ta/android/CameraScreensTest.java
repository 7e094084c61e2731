/*
 * Tests the grouped and ungrouped traffic camera screens, and the My 511 camera panel on the map
 * screen, under Robolectric against a local server reached over HTTP. Each test first puts state
 * into shared singletons: the camera feed goes into CurrentServerResponses, the login token into
 * MyApplication, and the cached favourites into CurrentFavouriteLists. Only then does it open a
 * screen, clicks views and checks visibility, texts or recorded intents. Favourite tests read the
 * account's camera list back from the server with serverCameraIds. Because logIn empties that list
 * first, the counts they wait for start from zero.
 */
package com.zenneren.mobile.ta.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zenneren.mobile.ta.android.cache.CurrentFavouriteLists;
import com.zenneren.mobile.ta.android.cache.CurrentServerResponses;
import com.zenneren.mobile.ta.android.json.Cameras;
import com.zenneren.mobile.ta.android.json.My511Camera;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

/**
 * My 511 cameras on the map screen, the grouped camera screen and the ungrouped camera screen, against the replacement server's camera feed, images and My 511 camera lists.
 */
public class CameraScreensTest extends AppTestCase {

    /**
     * Each place is passed to a screen as the "TrafficCameraGeoLocation" extra, with latitude and
     * longitude joined by a pipe.
     */
    private static final String ZAKIM = "42.3688|-71.062";      // CAM-101, two views
    private static final String ALLSTON = "42.353|-71.13";      // CAM-102, one view with weather
    private static final String SOUTH_BAY = "42.3435|-71.0605"; // CAM-105, five views

    @Test
    public void groupedScreenFromMapShowsViewsImagesAndDescriptions() {
        // The feed has to be in CurrentServerResponses before open builds the screen. A grouped
        // feed is used here to match the grouped screen.
        loadCameraFeed(true);
        NewTrafficCameraActivity a = open(NewTrafficCameraActivity.class, ZAKIM);

        assertEquals("I-93 NB at Zakim Bridge", text(a, R.id.tv_camera_location));
        assertEquals("Looking north", text(a, R.id.tv_description));
        // main image and both thumbnails come from B/web/map/Cctv/<id>
        waitFor(() -> a.findViewById(R.id.progressBar2).getVisibility() == View.GONE);
        assertNotNull(((ImageView) a.findViewById(R.id.iv_camera_shown)).getDrawable());
        // Zakim has two views, so its second thumbnail shows but the second row of thumbnails
        // stays hidden.
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_camera_2).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.cameraThumbnailLayoutTwo).getVisibility());

        a.findViewById(R.id.iv_camera_2).performClick();
        assertEquals("Looking south", text(a, R.id.tv_description));
        // The second view has no stream set, so the video controller stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.iv_video_controller).getVisibility());
    }

    @Test
    public void groupedScreenShowsTheCamerasWeatherTable() {
        loadCameraFeed(true);
        NewTrafficCameraActivity a = open(NewTrafficCameraActivity.class, ALLSTON);

        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_rwis_data).getVisibility());
        assertEquals("81%", text(a, R.id.tv_relatively_humidity));
        assertEquals("07:45 AM", text(a, R.id.tv_rwis_last_updated_time));
        // Only the leading digits of the temperature are fixed by this test; the rest of the text
        // is not checked.
        assertTrue(text(a, R.id.tv_temperature).startsWith("29"));
        // a single view: no thumbnail rows
        assertEquals(View.GONE, a.findViewById(R.id.cameraThumbnailLayout).getVisibility());
    }

    @Test
    public void videoControllerPlaysTheSelectedViewsStream() {
        loadCameraFeed(true);
        String stream = "rtsp://127.0.0.1:8554/cctv/101--1";
        // The stream is set on the first view of the first feed entry before the screen opens. The
        // test relies on that entry being the Zakim camera.
        CurrentServerResponses.getInstance().getAmaCameras().get(0).getViews().get(0).setVideoUrl(stream);
        NewTrafficCameraActivity a = open(NewTrafficCameraActivity.class, ZAKIM);

        View controller = a.findViewById(R.id.iv_video_controller);
        assertEquals(View.VISIBLE, controller.getVisibility());
        controller.performClick();
        VideoView video = a.findViewById(R.id.vv_rtsp);
        assertEquals(View.VISIBLE, video.getVisibility());
        // The Robolectric shadow records the URI handed to the VideoView, so no real playback is
        // needed.
        assertEquals(stream, shadowOf(video).getVideoURIString());

        // the second view has no stream: back to its still image
        a.findViewById(R.id.iv_camera_2).performClick();
        assertEquals(View.GONE, video.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_camera_shown).getVisibility());
    }

    @Test
    public void groupedFavouriteIsAddedAndRemovedOnTheServer() {
        loadCameraFeed(true);
        // logIn clears the account, so the server list starts at zero cameras.
        String token = logIn("planner@example.com", "Plan511!");
        NewTrafficCameraActivity a = open(NewTrafficCameraActivity.class, ZAKIM);

        a.findViewById(R.id.iv_fav).performClick();
        // One tap on the star adds both Zakim views, taking the server list from 0 to 2 ids.
        waitFor(() -> serverCameraIds(token).size() == 2);
        assertTrue(serverCameraIds(token).contains("101-2--1"));
        // The local cache must also reach two entries, not just the server.
        waitFor(() -> CurrentFavouriteLists.getInstance().getMy511Cameras().size() == 2);

        a.findViewById(R.id.iv_fav).performClick();
        // Removing a favourite asks for confirmation, and the server list only empties once the
        // dialog is confirmed.
        confirmDialog();
        waitFor(() -> serverCameraIds(token).isEmpty());
    }

    @Test
    public void favouriteWithoutLoginLogsInThenShowsTheAccountsState() {
        loadCameraFeed(true);
        // An empty token puts the app in the logged-out state for this test.
        MyApplication.getInstance().setToken("");
        NewTrafficCameraActivity a = open(NewTrafficCameraActivity.class, ZAKIM);
        ImageView star = a.findViewById(R.id.iv_fav);
        // The star's content description shows the favourite state, so it is used here in place of
        // the icon.
        assertEquals(a.getString(R.string.favourite), star.getContentDescription());

        star.performClick();
        // When logged out, the star starts LoginActivity for a result instead of adding the
        // camera.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());

        // the login screen logs in an account that already has this camera
        String token = logIn("planner@example.com", "Plan511!");
        // This stands in for the login screen: the account is logged in and given the camera on
        // the server before the result comes back.
        post(token, "AddUserCamera", "[{\"id\":\"101-2--1\",\"agencyId\":1}]");
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, null);
        // After RESULT_OK the screen must load the account's cameras again and flip the star to
        // its unfavourite description.
        waitFor(() -> a.getString(R.string.unfavourite).contentEquals(star.getContentDescription()));
    }

    @Test
    public void ungroupedScreenSwitchesToEachOfFiveCameras() {
        // The flag is turned off before the ungrouped feed is loaded and the screen is opened.
        TAConfigurations.setBoolean("enable_feature_group_camera", false);
        loadCameraFeed(false);
        NewTrafficCameraNoGroupingActivity a = open(NewTrafficCameraNoGroupingActivity.class, SOUTH_BAY);

        assertEquals("Looking north", text(a, R.id.tv_description));
        assertEquals(View.VISIBLE, a.findViewById(R.id.cameraThumbnailLayoutTwo).getVisibility());
        a.findViewById(R.id.iv_camera_5).performClick();
        // The fifth thumbnail selects the fifth of South Bay's five views, and each tap changes
        // the description shown.
        assertEquals("Looking toward the tunnel", text(a, R.id.tv_description));
        a.findViewById(R.id.iv_camera_3).performClick();
        assertEquals("Looking east", text(a, R.id.tv_description));
    }

    @Test
    public void thumbnailsBeyondThePlacesTwoViewsStayHiddenOnBothScreens() {
        loadCameraFeed(true);
        NewTrafficCameraActivity grouped = open(NewTrafficCameraActivity.class, ZAKIM);
        // isShown also checks the parent views, so a third thumbnail in a hidden row counts as not
        // shown.
        assertFalse(grouped.findViewById(R.id.iv_camera_3).isShown());

        TAConfigurations.setBoolean("enable_feature_group_camera", false);
        loadCameraFeed(false);
        NewTrafficCameraNoGroupingActivity ungrouped = open(NewTrafficCameraNoGroupingActivity.class, ZAKIM);
        assertTrue(ungrouped.findViewById(R.id.iv_camera_2).isShown());
        assertFalse(ungrouped.findViewById(R.id.iv_camera_3).isShown());
        assertFalse(ungrouped.findViewById(R.id.iv_camera_4).isShown());
    }

    @Test
    public void ungroupedVideoHidesItsLoadingTextOncePrepared() {
        TAConfigurations.setBoolean("enable_feature_group_camera", false);
        loadCameraFeed(false);
        String stream = "rtsp://127.0.0.1:8554/cctv/101--1";
        // In the ungrouped feed the stream URL is set on the camera entry itself rather than on
        // one of its views.
        CurrentServerResponses.getInstance().getAmaCameras().get(0).setVideoUrl(stream);
        NewTrafficCameraNoGroupingActivity a = open(NewTrafficCameraNoGroupingActivity.class, ZAKIM);

        a.findViewById(R.id.iv_video_controller).performClick();
        VideoView video = a.findViewById(R.id.vv_rtsp);
        assertEquals(stream, shadowOf(video).getVideoURIString());
        View loading = a.findViewById(R.id.tv_loading_video_info);
        assertEquals(View.VISIBLE, loading.getVisibility());
        // the player has the stream ready
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void ungroupedFavouriteIsAddedOnTheServer() {
        TAConfigurations.setBoolean("enable_feature_group_camera", false);
        loadCameraFeed(false);
        String token = logIn("planner@example.com", "Plan511!");
        NewTrafficCameraNoGroupingActivity a = open(NewTrafficCameraNoGroupingActivity.class, ZAKIM);

        a.findViewById(R.id.iv_fav).performClick();
        waitFor(() -> serverCameraIds(token).size() == 2);
        // The ungrouped screen saves the plain camera id without the "-2" part, and the server
        // list still ends at two entries.
        assertTrue(serverCameraIds(token).contains("101--1"));
    }

    @Test
    public void my511PanelAsksForLoginAndThenListsTheAccountsCameras() {
        MyApplication.getInstance().setToken("");
        // The cached cameras are cleared so the panel starts empty and shows its login prompt.
        CurrentFavouriteLists.getInstance().setMy511Cameras(new ArrayList<My511Camera>());
        MainActivity main = startMap();
        main.findViewById(R.id.iv_fav).performClick();
        View logIn = main.findViewById(R.id.tv_favorite_cameras_log_in);
        assertEquals(View.VISIBLE, logIn.getVisibility());

        logIn.performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
        String token = logIn("driver@example.com", "Drive511!");
        // The account is given one camera before RESULT_OK is delivered, so the refreshed list has
        // exactly one row.
        post(token, "AddUserCamera", "[{\"id\":\"102--1\",\"agencyId\":1}]");
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);

        ListView list = main.findViewById(R.id.lv_my_511_cameras);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Once logged in, the login prompt goes away.
        assertEquals(View.GONE, logIn.getVisibility());
    }

    @Test
    public void my511TabsEachShowTheirOwnListAndKeepBothTabs() {
        MyApplication.getInstance().setToken("");
        CurrentFavouriteLists.getInstance().setMy511Cameras(new ArrayList<My511Camera>());
        MainActivity main = startMap();
        main.findViewById(R.id.iv_fav).performClick();
        View cameraTab = main.findViewById(R.id.tv_my_511_camera_tab);
        View routeTab = main.findViewById(R.id.tv_my_511_routes_tab);
        // no cameras or routes yet: each pane shows its empty view
        View noCameras = main.findViewById(R.id.sv_no_my_511_cameras);
        View noRoutes = main.findViewById(R.id.sv_no_my_511_routes);

        routeTab.performClick();
        assertTrue(noRoutes.isShown());
        assertFalse(noCameras.isShown());
        // Switching panes only swaps the empty views; both tab headers stay on screen.
        assertTrue(cameraTab.isShown());

        cameraTab.performClick();
        assertTrue(noCameras.isShown());
        assertFalse(noRoutes.isShown());
        assertTrue(routeTab.isShown());
    }

    @Test
    public void my511CamerasAreListedCycledShownAndRemoved() {
        String token = logIn("driver@example.com", "Drive511!");
        // Three ids from two agencies. 101--1 and 101-2--1 belong to the Zakim place and share one
        // row, and 104--2 makes a second row.
        post(token, "AddUserCamera", "[{\"id\":\"101--1\",\"agencyId\":1},{\"id\":\"101-2--1\",\"agencyId\":1},{\"id\":\"104--2\",\"agencyId\":2}]");
        MainActivity main = startMap();

        main.findViewById(R.id.iv_fav).performClick();
        ListView list = main.findViewById(R.id.lv_my_511_cameras);
        waitFor(() -> list.getAdapter().getCount() == 2);   // two places: Zakim (2 views), Route 9
        ListAdapter adapter = list.getAdapter();
        View row = adapter.getView(0, null, list);
        assertEquals("I-93 NB at Zakim Bridge", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());

        // next camera of the group: the second dot is selected
        ImageView secondDot = row.findViewById(R.id.iv_camera_index2);
        // The id of the resource a drawable was made from is compared, to tell whether the
        // selected-dot image changed.
        int before = shadowOf(secondDot.getDrawable()).getCreatedFromResId();
        row.findViewById(R.id.iv_next_camera).performClick();
        assertNotEquals(before, shadowOf(secondDot.getDrawable()).getCreatedFromResId());

        // show: the camera screen at the group's place
        row.findViewById(R.id.iv_show_on_map).performClick();
        Intent shown = shadowOf(main).getNextStartedActivity();
        assertEquals(NewTrafficCameraActivity.class.getName(), shown.getComponent().getClassName());
        // Show opens the camera screen with the group's own place string as the extra.
        assertEquals(ZAKIM, shown.getStringExtra("TrafficCameraGeoLocation"));

        // remove: the whole group leaves the server list
        row.findViewById(R.id.iv_remove).performClick();
        confirmDialog();
        waitFor(() -> serverCameraIds(token).size() == 1);
        // Removing the Zakim row deletes both of its ids from the server, so only the other
        // agency's camera is left.
        assertEquals("104--2", serverCameraIds(token).get(0));
        waitFor(() -> list.getAdapter().getCount() == 1);
    }

    // ----------------------------------------------------------------- helpers

    private static <T extends Activity> T open(Class<T> screen, String geoLocation) {
        // Screens read their place from the intent extra, so it is set before the activity is
        // built.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("TrafficCameraGeoLocation", geoLocation);
        // setup() takes the activity through create, start and resume, so its views are laid out
        // before it is returned.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        runFor(100);
        return activity;
    }

    /** The camera feed of the whole area, as TrafficCameraManager stores it. */
    private static void loadCameraFeed(boolean grouped) {
        // The bounding box, latitude 42 to 43 and longitude -72 to -70, covers all three test
        // places. The grouped flag picks which shape of feed the server returns.
        String json = http("GET", server().baseUrl() + "/ta/ma511/feeds/camera?grouped=" + grouped
                + "&api_key=local-key&tl_lat=43&tl_lon=-72&br_lat=42&br_lon=-70", null, null);
        // A TypeToken keeps the ArrayList<Cameras> element type, which would otherwise be lost to
        // type erasure when Gson parses the list.
        ArrayList<Cameras> cameras = new Gson().fromJson(json, new TypeToken<ArrayList<Cameras>>() {}.getType());
        CurrentServerResponses.getInstance().setAmaCameras(cameras);
    }

    /** Logs in at the web API as LoginActivity does, keeps the token, and empties the user's My 511 cameras. */
    private static String logIn(String user, String password) {
        String token = webToken(user, password);
        MyApplication.getInstance().setToken(token);
        // The server's current camera list is posted back as the body of DeleteUserCamera. This
        // clears the account, so tests do not depend on leftovers from earlier runs.
        post(token, "DeleteUserCamera", http("GET", server().baseUrl() + "/web/api/my511/GetUserCameras", token, null));
        // The local cache is reset too, so it cannot disagree with the now-empty server list.
        CurrentFavouriteLists.getInstance().setMy511Cameras(new ArrayList<My511Camera>());
        return token;
    }

    private static void post(String token, String op, String body) {
        // The operation name is added to the My 511 web API path, and the token goes with the
        // request.
        http("POST", server().baseUrl() + "/web/api/my511/" + op, token, body);
    }

    private static ArrayList<String> serverCameraIds(String token) {
        JsonArray cams = JsonParser.parseString(http("GET", server().baseUrl() + "/web/api/my511/GetUserCameras", token, null)).getAsJsonArray();
        ArrayList<String> ids = new ArrayList<>();
        // Only each entry's "id" is collected, in the order the server returned them.
        cams.forEach(c -> ids.add(c.getAsJsonObject().get("id").getAsString()));
        return ids;
    }
}
