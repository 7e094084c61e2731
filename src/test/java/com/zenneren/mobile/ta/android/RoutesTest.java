/*
 * Exercises routing on the map screen in Robolectric against the replacement server. Tests start
 * the map through AppTestCase helpers, search for a named destination and act on result cards,
 * option panels and lists. They check visible texts with regular expressions, the route records
 * held by the server, the per-route JSON files in the app's files directory, and the
 * CurrentFavouriteLists and CurrentRoute singletons. Tests that need the signed-in user's My 511
 * routes set a web token on MyApplication before starting the map. The private helpers at the end
 * read the server's My 511 list, parse distances and check trip steps against HIGHWAY_STEP.
 */
package com.zenneren.mobile.ta.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.ColorUtils;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.zenneren.mobile.ta.android.cache.CurrentFavouriteLists;
import com.zenneren.mobile.ta.android.cache.CurrentRoute;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/**
 * Route options and way points; save route and saved routes; the active route (ETA, arrival, trip details);
 * My 511 routes (remote and local, ETA, copy to the device, delete).
 */
public class RoutesTest extends AppTestCase {

    /** A step on one of the replacement server's highways. */
    private static final String HIGHWAY_STEP = ".*\\b(I-90|I-93|I-95|MA-2|US-1 Tobin Bridge)\\b.*";

    /**
     * A saved route survives a restart of the map and, when picked from the list, becomes the
     * active route with its ETA, distance, line and steps.
     */
    @Test
    public void savedRouteIsListedAfterRestartAndActivatesWithItsEta() {
        MainActivity a = startMapAtSouthStation();
        searchTo(a, "Fenway", 0);
        // saveFirstRoute returns the new route's id, and the route is kept on the device as that
        // id plus ".json".
        int id = saveFirstRoute(a, "To the game");
        assertTrue(new File(a.getFilesDir(), id + ".json").exists());

        // forgetLists runs before the second start, so the saved list has to be rebuilt by that
        // start.
        forgetLists();
        MainActivity restarted = startMapAtSouthStation();
        ListView saved = restarted.findViewById(R.id.lv_saved_routes_list);
        waitFor(() -> rows(saved, R.id.tv_address).contains("To the game"));
        int row = rows(saved, R.id.tv_address).indexOf("To the game");
        // The row index serves as both position and id for the item click.
        saved.performItemClick(saved.getAdapter().getView(row, null, saved), row, row);
        // A duration ending in " left" is the sign the route has become active.
        waitFor(() -> text(restarted, R.id.tv_active_route_duration).matches("[0-9].* left"));

        assertEquals(View.VISIBLE, restarted.findViewById(R.id.rl_active_route).getVisibility());
        // The distance reads like "Around 3.2 mi", starting with a nonzero digit.
        assertTrue(text(restarted, R.id.tv_active_route_distance).matches("Around [1-9][0-9.]* mi"));
        assertTrue(text(restarted, R.id.tv_active_route_title).matches("Arrive at [0-9].*"));
        // The active destination is checked to four decimal places against the saved route's.
        assertEquals(42.3467, CurrentRoute.getInstance().getDestinationPoint().latitude, 1e-4);
        List<com.androidmapsextensions.Polyline> lines = mapOf(restarted).getPolylines();
        // The newest polyline is the route line and must have more than one point.
        assertTrue(lines.get(lines.size() - 1).getPoints().size() > 1);
        restarted.findViewById(R.id.iv_active_route_details).performClick();
        List<String> steps = steps(restarted);
        assertEquals("Arrive at your destination", steps.get(steps.size() - 1));
    }

    /**
     * Saving needs a non-empty name that no saved route already uses; a refused save sends nothing
     * to the server.
     */
    @Test
    public void routeNameMustBeGivenAndNotInUse() {
        MainActivity a = startMapAtSouthStation();
        searchTo(a, "Logan", 0);
        saveFirstRoute(a, "Airport");
        // The first save must be in the favourite list before the server's route records are
        // counted.
        waitFor(() -> CurrentFavouriteLists.getInstance().getFavouriteRoutes().stream().anyMatch(r -> "Airport".equals(r.getName())));
        int saved = server().records("route").size();

        card(a, 1).findViewById(R.id.iv_save_route).performClick();
        card(a, 1).findViewById(R.id.iv_save_route).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_add_route).getVisibility());
        // An empty name is refused with its warning toast.
        a.findViewById(R.id.tv_add_route_save).performClick();
        assertEquals(a.getString(R.string.route_name_empty_warning), ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_add_route)).setText("Airport");
        // A name already in use is refused with its own toast.
        a.findViewById(R.id.tv_add_route_save).performClick();
        assertEquals(a.getString(R.string.route_name_is_in_use), ShadowToast.getTextOfLatestToast());
        // Counted again after 500 ms, so a late request would still show up.
        runFor(500);
        assertEquals(saved, server().records("route").size());
    }

    /**
     * Starting a route shows the arrival panel and trip details ending at the destination; the
     * unselected card's details text must be readable on its button.
     */
    @Test
    public void startedRouteShowsArrivalAndTripDetails() {
        MainActivity a = startMapAtSouthStation();
        searchTo(a, "Harvard", 0);
        // an unselected card's "Details" reads on its button
        TextView details = card(a, 1).findViewById(R.id.tv_route_detail);
        // The button background is a GradientDrawable; its color state list's default color is
        // compared with the text color.
        int button = ((GradientDrawable) card(a, 1).findViewById(R.id.ll_route_detail).getBackground()).getColor().getDefaultColor();
        // 4.5:1 is the WCAG AA contrast minimum for normal text.
        assertTrue(ColorUtils.calculateContrast(details.getCurrentTextColor(), button) >= 4.5);
        card(a, 0).findViewById(R.id.ll_start_route).performClick();
        runFor(500);

        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_active_route).getVisibility());
        assertTrue(text(a, R.id.tv_active_route_duration).matches("[0-9].* left"));
        assertTrue(text(a, R.id.tv_active_route_title).matches("Arrive at [0-9].*"));
        a.findViewById(R.id.iv_active_route_details).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_details_of_trip).getVisibility());
        List<String> steps = steps(a);
        assertEquals("Arrive at your destination", steps.get(steps.size() - 1));
    }

    /**
     * Moving the car toward the destination makes the remaining distance shrink.
     */
    @Test
    public void activeRouteDistanceShrinksAsTheCarNearsTheDestination() {
        MainActivity a = startMapAtSouthStation();
        searchTo(a, "Harvard", 0);
        card(a, 0).findViewById(R.id.ll_start_route).performClick();
        // The starting distance, parsed from text like "Around 4.0 mi".
        double start = miles(text(a, R.id.tv_active_route_distance));

        fix(42.3634, -71.0860);
        // Needs under three quarters of the start: from 4.0 mi the text must drop below 3.0 mi.
        waitFor(() -> miles(text(a, R.id.tv_active_route_distance)) < start * 0.75);
        assertTrue(text(a, R.id.tv_active_route_duration).matches("[0-9].* left"));
    }

    /**
     * A route id delivered as a new intent to the open map activates that saved route.
     */
    @Test
    public void notificationOpensItsSavedRouteOnTheOpenMap() {
        // The controller is kept so a new intent can be sent to the same running activity.
        ActivityController<MainActivity> controller = startMapControllerAtSouthStation();
        MainActivity a = controller.get();
        searchTo(a, "Logan", 0);
        int id = saveFirstRoute(a, "Airport");
        waitFor(() -> CurrentFavouriteLists.getInstance().getFavouriteRoutes().stream().anyMatch(r -> r.getId() == id));
        a.findViewById(R.id.iv_search_back).performClick();

        // WelcomeActivity hands the notification's route on with CLEAR_TOP | SINGLE_TOP: the open map gets it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("route_id", id);
        // newIntent hands the intent to the running activity instead of building a new one.
        controller.newIntent(intent);
        waitFor(() -> text(a, R.id.tv_active_route_duration).matches("[0-9].* left"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_active_route).getVisibility());
        // The active destination is the saved route's, checked to four decimal places.
        assertEquals(42.3656, CurrentRoute.getInstance().getDestinationPoint().latitude, 1e-4);
    }

    /**
     * Turning on avoid highways searches again with no step on a highway, and stores the option.
     */
    @Test
    public void avoidingHighwaysSearchesAgainWithoutThem() {
        MainActivity a = startMapAtSouthStation();
        searchTo(a, "Logan", 0);
        // The first result uses at least one highway matching HIGHWAY_STEP.
        assertTrue(usesHighway(a));

        a.findViewById(R.id.iv_search_options).performClick();
        SwitchCompat avoid = a.findViewById(R.id.sw_avoid_highway);
        assertFalse(avoid.isChecked());
        avoid.performClick();
        // The new search is detected by no step matching the highway pattern any more.
        waitFor(() -> !usesHighway(a));
        assertTrue(TAConfigurations.getConfigurations().getBoolean("route_options_avoid_highway", false));
    }

    /**
     * A way point added from its own map shows its address, refuses a duplicate, and appears in
     * the new route's steps.
     */
    @Test
    public void wayPointIsAddedAndTheRouteGoesThroughIt() {
        MainActivity a = startMapAtSouthStation();
        searchTo(a, "Fenway", 0);
        a.findViewById(R.id.iv_search_options).performClick();
        a.findViewById(R.id.ll_add_way_point).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_add_way_point).getVisibility());

        // The way point map's camera is moved to the position to add before the add button is
        // pressed.
        mapOf(a, R.id.mv_way_point).moveCamera(CameraUpdateFactory.newLatLng(new LatLng(42.3601, -71.0942)));
        a.findViewById(R.id.tv_way_point_add).performClick();
        ListView points = a.findViewById(R.id.lv_way_points);
        waitFor(() -> points.getAdapter().getCount() == 1);
        assertEquals("Massachusetts Institute of Technology", rows(points, R.id.tv_way_point_address).get(0));
        // Adding the same point again shows the exists warning and leaves one row.
        a.findViewById(R.id.tv_way_point_add).performClick();
        assertEquals(a.getString(R.string.way_point_exist_warning), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(1, points.getAdapter().getCount());

        // Closing the way point panel leads to a route whose steps include arriving at way point
        // 1.
        a.findViewById(R.id.tv_way_point_close).performClick();
        waitFor(() -> steps(a).contains("Arrive at way point 1"));
    }

    /**
     * A signed-in user's My 511 route shows its ETA, draws on the map, and can be copied to the
     * device as a saved route with its line, file and length in miles.
     */
    @Test
    public void my511RoutesShowTheirEtaAndARemoteOneIsCopiedToTheDevice() {
        // Sets the web token before the map starts, so My 511 calls run as this user.
        MyApplication.getInstance().setToken(webToken("driver@example.com", "Drive511!"));
        MainActivity a = startMapAtSouthStation();
        int row = openMy511Route(a, "Home to Work");
        ListView routes = a.findViewById(R.id.lv_my_511_routes);
        waitForEta(routes, row);

        routes.performItemClick(routes.getAdapter().getView(row, null, routes), row, row);
        List<com.androidmapsextensions.Polyline> lines = mapOf(a).getPolylines();
        // The newest polyline's first point is the remote route's start, checked to three decimal
        // places.
        assertEquals(42.2512, lines.get(lines.size() - 1).getPoints().get(0).latitude, 1e-3);

        routes.getAdapter().getView(row, null, routes).findViewById(R.id.iv_show_route_detail).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_my511_route_detail).getVisibility());
        // The add action needs the confirmation dialog before the copy is made.
        a.findViewById(R.id.ll_route_adds_on_empty).performClick();
        confirmDialog();
        waitFor(() -> CurrentFavouriteLists.getInstance().getFavouriteRoutes().stream()
                .anyMatch(r -> "Home to Work-9001".equals(r.getName())));
        JsonObject copy = server().records("route").stream()
                .filter(r -> r.get("name").getAsString().equals("Home to Work-9001")).findFirst().get();
        // A polyline longer than ten characters shows the copy carries geometry, not an empty
        // line.
        assertTrue(copy.get("routePolyline").getAsString().length() > 10);
        // The local file is named after the id the server assigned to the copy.
        assertTrue(new File(a.getFilesDir(), copy.get("id").getAsInt() + ".json").exists());
        // the copy keeps the length in the app's units (this configuration: miles)
        assertTrue(CurrentFavouriteLists.getInstance().getFavouriteRoutes().stream()
                .filter(r -> "Home to Work-9001".equals(r.getName())).findFirst().get().getTotalDistance().endsWith(" mi"));
    }

    /**
     * Removing a device route from My 511 deletes it at the server, removes its file and drops it
     * from the saved list.
     */
    @Test
    public void savedRouteIsRemovedFromMy511() {
        MainActivity a = startMapAtSouthStation();
        searchTo(a, "Logan", 0);
        int id = saveFirstRoute(a, "Flight");
        waitFor(() -> CurrentFavouriteLists.getInstance().getFavouriteRoutes().stream().anyMatch(r -> r.getId() == id));
        int row = openMy511Route(a, "Flight");
        ListView routes = a.findViewById(R.id.lv_my_511_routes);
        waitForEta(routes, row);
        routes.getAdapter().getView(row, null, routes).findViewById(R.id.iv_fav).performClick();
        confirmDialog();
        waitFor(() -> !rows(routes, R.id.tv_title).contains("Flight"));

        // No route record at the server still has the removed id.
        assertTrue(server().records("route").stream().noneMatch(r -> r.get("id").getAsInt() == id));
        assertFalse(new File(a.getFilesDir(), id + ".json").exists());
        assertFalse(rows(a.findViewById(R.id.lv_saved_routes_list), R.id.tv_address).contains("Flight"));
    }

    /**
     * Deleting a remote My 511 route removes it from the server's list for this user.
     */
    @Test
    public void my511RouteIsDeletedOnTheServer() {
        MyApplication.getInstance().setToken(webToken("driver@example.com", "Drive511!"));
        MainActivity a = startMapAtSouthStation();
        int row = openMy511Route(a, "Airport run");
        ListView routes = a.findViewById(R.id.lv_my_511_routes);
        routes.getAdapter().getView(row, null, routes).findViewById(R.id.iv_fav).performClick();
        confirmDialog();
        waitFor(() -> !rows(routes, R.id.tv_title).contains("Airport run"));
        assertFalse(remoteRouteNames().contains("Airport run"));
    }

    // ------------------------------------------------------------------ helpers

    /** The user's My 511 route names as the server now holds them. */
    private static String remoteRouteNames() {
        // Returns the raw response body, so the caller's contains test is a substring match on
        // that text.
        return http("GET", server().baseUrl() + "/web/api/my511/GetMyRoutes", MyApplication.getInstance().getToken(), null);
    }

    private static double miles(String around) {
        // Keeps only digits and dots: "Around 3.4 mi" gives 3.4; text holding two numbers would
        // run them together.
        return Double.parseDouble(around.replaceAll("[^0-9.]", ""));
    }

    /** Waits until the My 511 route's row shows its time without traffic. */
    private static void waitForEta(ListView routes, int row) {
        // The row view is rebuilt through the adapter on each poll, and any digit in the
        // no-traffic time counts as shown.
        waitFor(() -> ((TextView) routes.getAdapter().getView(row, null, routes).findViewById(R.id.tv_no_traffic_time))
                .getText().toString().matches(".*[0-9].*"));
    }

    private static boolean usesHighway(MainActivity a) {
        // True as soon as one trip step matches HIGHWAY_STEP.
        return steps(a).stream().anyMatch(step -> step.matches(HIGHWAY_STEP));
    }
}
