package com.zenneren.mobile.ta.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.SystemClock;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.SupportMapFragment;
import com.zenneren.mobile.ta.android.cache.CurrentFavouriteLists;
import com.zenneren.mobile.ta.android.cache.CurrentLocation;
import com.zenneren.mobile.ta.android.managers.LocationUpdatesService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.List;

/** Job 15 (destination search: places autocomplete, place details, recent searches) and the route cards it leads to. */
public class DestinationSearchTest extends AppTestCase {

    @Before
    public void freshLists() {
        resetLists();
    }

    @Test
    public void typedPlaceIsPickedAndItsRoutesAreDrawn() {
        MainActivity a = launchMain();
        RecyclerView cards = searchTo(a, "Fenway", 0);

        assertTrue(cards.getAdapter().getItemCount() >= 1 && cards.getAdapter().getItemCount() <= 3);
        assertTrue(text(a, R.id.at_search_destination).startsWith("Fenway Park"));
        assertTrue(map(a).getPolylines().get(map(a).getPolylines().size() - 1).getPoints().size() > 1);
        assertEquals("Fenway Park, 4 Jersey St, Boston, MA 02215, USA",
                CurrentFavouriteLists.getInstance().getRecentlySearchedDestinations().get(0).getAddress());
    }

    @Test
    public void streetAddressIsGeocoded() {
        MainActivity a = launchMain();
        searchTo(a, "24 Beacon", 0);

        assertEquals("24 Beacon St, Boston, MA 02133, USA", text(a, R.id.at_search_destination));
        assertEquals(42.3588, CurrentFavouriteLists.getInstance().getRecentlySearchedDestinations().get(0).getLat(), 1e-6);
        List<String> steps = rows(a.findViewById(R.id.lv_details_of_trip), R.id.tv_trip_detail_instruction);
        assertEquals("Arrive at your destination", steps.get(steps.size() - 1));
    }

    @Test
    public void recentSearchIsSearchedAgainFromTheList() {
        MainActivity a = launchMain();
        searchTo(a, "Harvard", 0);
        a.findViewById(R.id.iv_search_back).performClick();
        assertEquals("", text(a, R.id.at_search_destination));

        AutoCompleteTextView destination = a.findViewById(R.id.at_search_destination);
        destination.requestFocus();
        ListView recent = a.findViewById(R.id.lv_recent_list);
        assertEquals(1, recent.getAdapter().getCount());
        RecyclerView cards = a.findViewById(R.id.rv_routes);
        cards.getAdapter().notifyDataSetChanged();
        recent.performItemClick(recent.getAdapter().getView(0, null, recent), 0, 0);
        waitFor(() -> a.findViewById(R.id.rl_progress_bar).getVisibility() != View.VISIBLE);

        assertTrue(text(a, R.id.at_search_destination).startsWith("Harvard University"));
        assertTrue(cards.getAdapter().getItemCount() >= 1);
    }

    @Test
    public void swapSearchesTheWayBackToTheCurrentPlace() {
        MainActivity a = launchMain();
        searchTo(a, "Fenway", 0);
        a.findViewById(R.id.iv_swap).performClick();
        waitFor(() -> text(a, R.id.at_search_destination).startsWith("South Station")
                && a.findViewById(R.id.rl_progress_bar).getVisibility() != View.VISIBLE);

        assertTrue(text(a, R.id.at_search_origin).startsWith("Fenway Park"));
        assertEquals("South Station, 700 Atlantic Ave, Boston, MA 02110, USA",
                CurrentFavouriteLists.getInstance().getRecentlySearchedDestinations().get(0).getAddress());
        assertTrue(((RecyclerView) a.findViewById(R.id.rv_routes)).getAdapter().getItemCount() >= 1);
    }

    // ------------------------------------------------------------------ helpers for the route tests

    /** A new process: no saved routes, recent searches or traffic alerts held in memory. */
    static void resetLists() {
        CurrentFavouriteLists lists = CurrentFavouriteLists.getInstance();
        lists.getFavouriteRoutes().clear();
        lists.getRecentlySearchedDestinations().clear();
        lists.setNotificationData(null);
        lists.setRemote511Routes(null);
    }

    /** MainActivity as WelcomeActivity starts it, with location granted and a fix at South Station. */
    static MainActivity launchMain() {
        return launchMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    static MainActivity launchMain(Intent intent) {
        return launchController(intent).get();
    }

    static ActivityController<MainActivity> launchController(Intent intent) {
        grantLocation();
        bindLocationService();
        // frames run only while the test lets the clock run (the recent-alert badge pulses for ever)
        ShadowChoreographer.setPaused(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        setLocation(42.3523, -71.0552);
        waitFor(() -> CurrentLocation.getInstance().getCurrentLocation() != null);
        return controller;
    }

    /** Types into the destination box, picks the given suggestion and waits for the route cards. */
    static RecyclerView searchTo(MainActivity a, String typed, int pick) {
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
    static View card(MainActivity a, int position) {
        RecyclerView cards = a.findViewById(R.id.rv_routes);
        RecyclerView.Adapter adapter = cards.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(cards, 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The lines of a list whose rows show one text view. */
    static List<String> rows(ListView list, int textId) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return out;
    }

    static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static GoogleMap map(MainActivity a) {
        SupportMapFragment fragment = (SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.mapView);
        final GoogleMap[] map = new GoogleMap[1];
        fragment.getExtendedMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    /** The system's part of bindService: hands the app the service's own binder. */
    static void bindLocationService() {
        Application app = RuntimeEnvironment.getApplication();
        LocationUpdatesService service = Robolectric.buildService(LocationUpdatesService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LocationUpdatesService.class), service.onBind(new Intent(app, LocationUpdatesService.class)));
    }

    static void setLocation(double lat, double lng) {
        runFor(2000);
        Location l = new Location(android.location.LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        android.location.LocationManager lm = (android.location.LocationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(l);
        runFor(100);
    }
}
