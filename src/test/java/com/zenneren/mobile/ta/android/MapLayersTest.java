/*
 * Robolectric tests of the map screen's layers: feed markers, tile overlays and legends, the night
 * style, layer switches, marker taps and their detail views, long presses for road conditions, the
 * recent-alerts popup and panning. carLayers and truckLayers map each layer's tag to its marker
 * list in CurrentMapObjects. onMap narrows a list to the markers the map holds now, so allDrawn
 * can wait until every layer has at least one visible marker. tapMarker and longPress move the
 * camera onto a point, project it to screen pixels, send raw touch events to the map fragment's
 * view and then let time pass for the screen to react.
 */
package com.zenneren.mobile.ta.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.SupportMapFragment;
import com.androidmapsextensions.TileOverlay;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Tile;
import com.zenneren.mobile.ta.android.cache.CurrentMapObjects;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MapLayersTest extends AppTestCase {

    /**
     * The fifteen layers expected in car mode. The getters are called again on every call, so a
     * wait condition that calls this method sees the current lists each time it checks.
     */
    private static Map<String, List<Marker>> carLayers() {
        CurrentMapObjects o = CurrentMapObjects.getInstance();
        Map<String, List<Marker>> m = new LinkedHashMap<>();
        m.put("incident", o.getIncidentMarkers());
        m.put("camera", o.getCameraMarkers());
        m.put("ferry", o.getFerryMarkers());
        m.put("border_wait_times", o.getBorderWaitTimeMarkers());
        m.put("message_signs", o.getMessageSignMarkers());
        m.put("snowplow", o.getSnowPlowMarkers());
        m.put("roadwork", o.getRoadWorkMarkers());
        m.put("construction", o.getConstructionMarkers());
        m.put("closures", o.getClosureMarkers());
        m.put("special_events", o.getSpecialEventMarkers());
        m.put("weather_alert", o.getWeatherAlertMarkers());
        m.put("weatherIncident", o.getWeatherIncidentMarkers());
        m.put("roundabout", o.getRoundaboutMarkers());
        m.put("public_rest_area", o.getPublicRestMarkers());
        m.put("track_my_plow", o.getTrackMyPlowMarkers());
        return m;
    }

    /**
     * The five truck layers. Each key is also the tag of that layer's row in the layer menu: the
     * mode-switch test finds each row with findViewWithTag and uses the key as the assert message.
     */
    private static Map<String, List<Marker>> truckLayers() {
        CurrentMapObjects o = CurrentMapObjects.getInstance();
        Map<String, List<Marker>> m = new LinkedHashMap<>();
        m.put("truck_parking", o.getTruckParkingMarkers());
        m.put("truck_restriction", o.getTruckRestrictionMarkers());
        m.put("truck_inspection", o.getTruckInspectionMarkers());
        m.put("truck_rest_area", o.getTruckRestMarkers());
        m.put("seasonal_load", o.getSeasonalLoadMarkers());
        return m;
    }

    /** A layer's markers that are on the map now (its list also keeps the ones a redraw removed). */
    private static List<Marker> onMap(GoogleMap map, List<Marker> layer) {
        // The list is copied first so that retainAll leaves the layer's own list unchanged. The
        // result keeps the layer list's order, so get(0) is that layer's first marker still shown.
        List<Marker> shown = new ArrayList<>(layer);
        shown.retainAll(map.getMarkers());
        return shown;
    }

    private static boolean allDrawn(GoogleMap map, Map<String, List<Marker>> layers) {
        for (List<Marker> markers : layers.values()) {
            // A single layer with nothing on the map makes this false. An empty map of layers
            // gives true.
            if (onMap(map, markers).isEmpty()) return false;
        }
        return true;
    }

    /** Every feed layer is polled for the map's area and drawn; the mode switch brings in the truck layers and their rows in the layer menu. */
    @Test
    public void mapShowsEveryLayersMarkersAndModeSwitchAddsTruckLayers() {
        MainActivity activity = startMap();
        GoogleMap map = mapOf(activity);
        waitFor(() -> allDrawn(map, carLayers()));
        // In car mode no truck marker may be on the map, and every truck row in the menu must be
        // GONE.
        for (List<Marker> markers : truckLayers().values()) assertTrue(onMap(map, markers).isEmpty());
        View layerMenu = activity.findViewById(R.id.ll_layers);
        for (String layer : truckLayers().keySet()) assertEquals(layer, View.GONE, layerMenu.findViewWithTag(layer).getVisibility());

        // The group-layer control switches to truck mode. Truck markers then appear, and the car
        // layers must still be drawn alongside them.
        activity.findViewById(R.id.rl_group_layer).performClick();
        waitFor(() -> allDrawn(map, truckLayers()));
        assertTrue(allDrawn(map, carLayers()));
        for (String layer : truckLayers().keySet()) assertEquals(layer, View.VISIBLE, layerMenu.findViewWithTag(layer).getVisibility());
    }

    private static String texts(View view) {
        // A TextView's own text ends the recursion. A group joins its children's texts, each
        // followed by '|', so contains() searches one string; any other view gives an empty
        // string.
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i))).append('|');
        }
        return all.toString();
    }

    /** The map opens on the configured area, in the normal style, with its three tile layers served and their legends. */
    @Test
    public void mapOpensOnDefaultAreaWithTileLayersAndLegends() {
        MainActivity activity = startMap();
        GoogleMap map = mapOf(activity);
        runFor(500);
        // The camera target must lie within 0.01 degrees of the configured centre. A null map
        // style is the default style that day mode uses.
        assertEquals(42.3601, map.getCameraPosition().target.latitude, 0.01);
        assertEquals(-71.0589, map.getCameraPosition().target.longitude, 0.01);
        assertNull(map.getMapStyle());
        int served = 0;
        for (TileOverlay overlay : map.getTileOverlays()) {
            // Each overlay is asked for the same fixed tile at zoom 10. A tile counts only if its
            // data is non-empty, and at least three overlays must serve one.
            Tile tile = overlay.getTileProvider().getTile(309, 378, 10);
            if (tile != null && tile.data != null && tile.data.length > 0) served++;
        }
        assertTrue("tile layers served: " + served, served >= 3);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_legend_traffic).getVisibility());
        assertTrue(texts(activity.findViewById(R.id.layout_legend_traffic)).contains("Congested"));
        assertTrue(texts(activity.findViewById(R.id.layout_legend_road_condition)).contains("Snow covered"));
    }

    /** In night mode the map gets the night style. */
    @Test
    @Config(qualifiers = "night")
    public void nightModeGivesNightMapStyle() {
        GoogleMap map = mapOf(startMap());
        assertNotNull(map.getMapStyle());
    }

    /** A layer's switch takes its markers off the map and remembers it; switching back redraws them. */
    @Test
    public void layerSwitchHidesAndRedrawsItsMarkers() {
        MainActivity activity = startMap();
        GoogleMap map = mapOf(activity);
        waitFor(() -> allDrawn(map, carLayers()));
        View incidentRow = activity.getWindow().getDecorView().findViewWithTag("incident");

        // One click takes the incident markers off the map and stores layer_incident_toggle as
        // false. Camera markers stay, so only the clicked layer is affected.
        incidentRow.performClick();
        runFor(100);
        assertTrue(onMap(map, CurrentMapObjects.getInstance().getIncidentMarkers()).isEmpty());
        assertFalse(TAConfigurations.getConfigurations().getBoolean("layer_incident_toggle", true));
        assertFalse(onMap(map, CurrentMapObjects.getInstance().getCameraMarkers()).isEmpty());

        incidentRow.performClick();
        // The redraw is awaited, not read after a fixed runFor, because markers may come back only
        // after new work completes.
        waitFor(() -> !onMap(map, CurrentMapObjects.getInstance().getIncidentMarkers()).isEmpty());
    }

    /** A finger tap on a marker, the map zoomed in on it first so no neighbour lies under the finger. */
    private static void tapMarker(MainActivity activity, GoogleMap map, Marker marker) {
        LatLng position = marker.getPosition();
        // Zoom 20 spreads neighbouring markers far apart, so the projected point falls on this
        // marker alone.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 20f));
        runFor(50);
        View view = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapView)).getView();
        // The marker's position in the fragment view's pixels; the touch below lands one pixel
        // above it.
        Point p = map.getProjection().toScreenLocation(position);
        // DOWN and UP at the same point, 50 ms apart, make a short tap rather than a long press or
        // a drag.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 1, 0));
        // runFor(400) lets the tap be handled before the callers assert on what it opened.
        runFor(400);
    }

    /** Tapping an incident fetches its detail from its marker-content URL into the alert box; tapping a camera opens the camera screen for that place. */
    @Test
    public void markerTapOpensAlertBoxOrCameraScreen() {
        MainActivity activity = startMap();
        GoogleMap map = mapOf(activity);
        waitFor(() -> allDrawn(map, carLayers()));

        // The incident's detail comes from a fetch, so its box is awaited. The camera tap below
        // starts an activity, which is read at once from the shadow's queue.
        tapMarker(activity, map, onMap(map, CurrentMapObjects.getInstance().getIncidentMarkers()).get(0));
        waitFor(() -> activity.findViewById(R.id.rl_marker_detail).getVisibility() == View.VISIBLE);
        assertFalse(((TextView) activity.findViewById(R.id.tv_marker_detail_title)).getText().toString().isEmpty());

        Marker camera = onMap(map, CurrentMapObjects.getInstance().getCameraMarkers()).get(0);
        tapMarker(activity, map, camera);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewTrafficCameraActivity.class.getName(), started.getComponent().getClassName());
        // The extra must hold the camera's latitude and longitude joined by '|', in the form Java
        // gives when concatenating the two doubles.
        assertEquals(camera.getPosition().latitude + "|" + camera.getPosition().longitude,
                started.getStringExtra("TrafficCameraGeoLocation"));
    }

    /** A finger held for a second on this point, the map at zoom 14 around it. */
    private static void longPress(MainActivity activity, GoogleMap map, LatLng point) {
        // The press is held by running the clock for 1000 ms between DOWN and UP. UP takes the
        // current uptime, so the gesture lasts the full second.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 14f));
        runFor(50);
        View view = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapView)).getView();
        Point p = map.getProjection().toScreenLocation(point);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        runFor(1000);
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, p.x, p.y, 0));
    }

    /** The road-condition layer replaces traffic; then a long press on a road shows its condition from the server. */
    @Test
    public void longPressShowsRoadConditionPopup() {
        MainActivity activity = startMap();
        GoogleMap map = mapOf(activity);
        waitFor(() -> allDrawn(map, carLayers()));
        // Turning on road_condition swaps the legends: the road-condition legend shows and the
        // traffic legend becomes GONE.
        activity.getWindow().getDecorView().findViewWithTag("road_condition").performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_legend_road_condition).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_legend_traffic).getVisibility());
        longPress(activity, map, new LatLng(42.2512, -71.022));

        waitFor(() -> activity.findViewById(R.id.rl_marker_web_detail).getVisibility() == View.VISIBLE);
        WebView detail = activity.findViewById(R.id.wv_marker_web_detail);
        // The popup's HTML is read from the WebView shadow's last loadDataWithBaseURL call.
        assertTrue(shadowOf(detail).getLastLoadDataWithBaseURL().data.contains("Snow covered"));
    }

    /** The recent-alerts icon opens the popup with the important alert first; next pages to another. */
    @Test
    public void recentAlertsPopupShowsImportantAlertFirst() {
        MainActivity activity = startMap();
        mapOf(activity);
        // The test waits for the alert icon's background to show before clicking the icon.
        waitFor(() -> activity.findViewById(R.id.iv_recent_alert_bg).getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.iv_recent_alert).performClick();
        View popup = activity.findViewById(R.id.rl_recent_alert);
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertTrue(texts(popup).contains("Winter storm warning"));

        activity.findViewById(R.id.iv_recent_alert_header_next).performClick();
        // After next, the first alert's text must be gone from the popup, which proves the page
        // changed.
        assertFalse(texts(popup).contains("Winter storm warning"));
    }

    /** Dragging the map far away polls the feeds again for the new area, and the markers follow it. */
    @Test
    public void panningFarRefreshesLayersForTheNewArea() {
        MainActivity activity = startMap();
        GoogleMap map = mapOf(activity);
        waitFor(() -> allDrawn(map, carLayers()));
        double westBefore = CurrentMapObjects.getInstance().getLatLngBounds().southwest.longitude;

        View view = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapView)).getView();
        long t = SystemClock.uptimeMillis();
        // The finger drags from x=10 to x=310 at a fixed y, with MOVE events at x = 40, 70, … 310
        // (ten of them) timed to match. Dragging right brings the area west of the old view into
        // sight.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
        for (int x = 40; x <= 310; x += 30) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 200, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 310, 200, 0));

        LatLngBounds area = CurrentMapObjects.getInstance().getLatLngBounds();
        // The area is read right after UP with no wait, and its west edge must have moved more
        // than 0.1 degrees further west.
        assertTrue(area.southwest.longitude < westBefore - 0.1);
        // The data has incidents both inside and outside the new area.
        waitFor(() -> {
            // This passes only when at least one incident marker is shown and every shown one lies
            // inside the new area, so markers outside it must be off the map.
            List<Marker> shown = onMap(map, CurrentMapObjects.getInstance().getIncidentMarkers());
            for (Marker m : shown) if (!area.contains(m.getPosition())) return false;
            return !shown.isEmpty();
        });
    }

    /** A snowplow and a tracked plow at one spot are marked overlapped; tapping there lists both. */
    @Test
    public void overlappedMarkersOpenTheirList() {
        MainActivity activity = startMap();
        GoogleMap map = mapOf(activity);
        waitFor(() -> allDrawn(map, carLayers()));
        Marker plow = null;
        for (Marker m : onMap(map, CurrentMapObjects.getInstance().getSnowPlowMarkers())) {
            // Exact double comparison picks the plow at that fixed spot; if none matches, plow
            // stays null.
            if (m.getPosition().latitude == 42.3495 && m.getPosition().longitude == -71.16) plow = m;
        }

        tapMarker(activity, map, plow);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_overlapped_marker_list_popup).getVisibility());
        // Two rows are expected: the snowplow and the tracked plow at the same spot.
        assertEquals(2, ((android.widget.ListView) activity.findViewById(R.id.lv_overlapped_marker_list)).getAdapter().getCount());
    }

    /** A closure opens the alert box with its description; a message sign opens its web template with the sign's text. */
    @Test
    public void markerDetailsShowTheWholeItem() {
        MainActivity activity = startMap();
        GoogleMap map = mapOf(activity);
        waitFor(() -> allDrawn(map, carLayers()));

        tapMarker(activity, map, onMap(map, CurrentMapObjects.getInstance().getClosureMarkers()).get(0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_marker_detail).getVisibility());
        assertFalse(((TextView) activity.findViewById(R.id.tv_marker_detail_description)).getText().toString().isEmpty());

        tapMarker(activity, map, onMap(map, CurrentMapObjects.getInstance().getMessageSignMarkers()).get(0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_marker_web_detail).getVisibility());
        WebView detail = activity.findViewById(R.id.wv_marker_web_detail);
        // The page holds the sign's data with escaped quotes, so the key is searched for as
        // \"message\".
        assertTrue(shadowOf(detail).getLastLoadDataWithBaseURL().data.contains("\\\"message\\\""));
    }

    /** A long press where no road is near gives the "no road condition" dialog, not a popup. */
    @Test
    public void longPressOffRoadShowsNoRoadConditionDialog() {
        MainActivity activity = startMap();
        GoogleMap map = mapOf(activity);
        waitFor(() -> allDrawn(map, carLayers()));
        activity.getWindow().getDecorView().findViewWithTag("road_condition").performClick();
        longPress(activity, map, new LatLng(42.33, -70.96));

        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(activity.getString(R.string.empty_road_condition),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The dialog must take the place of the web popup, which stays GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.rl_marker_web_detail).getVisibility());
    }

    /** A special event opens the alert box with its description, its start date readable on the white box. */
    @Test
    public void specialEventTapShowsItsDetail() {
        MainActivity activity = startMap();
        GoogleMap map = mapOf(activity);
        waitFor(() -> allDrawn(map, carLayers()));

        tapMarker(activity, map, onMap(map, CurrentMapObjects.getInstance().getSpecialEventMarkers()).get(0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_marker_detail).getVisibility());
        assertEquals("Special Event", text(activity, R.id.tv_marker_detail_title));
        assertTrue(text(activity, R.id.tv_marker_detail_description).contains("Expect heavy traffic"));
        TextView date = activity.findViewById(R.id.tv_marker_detail_date);
        assertTrue(date.getText().toString().startsWith("Starts "));
        // 4.5 is the WCAG AA minimum contrast ratio for normal text, here measured against the
        // white box.
        assertTrue(ColorUtils.calculateContrast(date.getCurrentTextColor(), Color.WHITE) >= 4.5);
    }

    /** A border wait time detail shows its port and minutes; an overlap row of road work shows its description. */
    @Test
    public void borderWaitTimeDetailAndRoadWorkOverlapRowShowTheirData() {
        MainActivity activity = startMap();
        GoogleMap map = mapOf(activity);
        waitFor(() -> allDrawn(map, carLayers()));

        Marker terminalE = null;
        for (Marker m : onMap(map, CurrentMapObjects.getInstance().getBorderWaitTimeMarkers())) {
            // Latitude alone picks the Terminal E marker among the border wait markers.
            if (m.getPosition().latitude == 42.3692) terminalE = m;
        }
        tapMarker(activity, map, terminalE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_marker_web_detail).getVisibility());
        String detail = shadowOf((WebView) activity.findViewById(R.id.wv_marker_web_detail)).getLastLoadDataWithBaseURL().data;
        // The web detail must contain the port's name and the wait minutes as an escaped JSON
        // field.
        assertTrue(detail.contains("Terminal E arrivals") && detail.contains("\\\"passengerWaitMinutes\\\":20"));

        Marker allston = null;
        for (Marker m : onMap(map, CurrentMapObjects.getInstance().getRoadWorkMarkers())) {
            if (m.getPosition().latitude == 42.3545 && m.getPosition().longitude == -71.133) allston = m;
        }
        tapMarker(activity, map, allston);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_overlapped_marker_list_popup).getVisibility());
        // The road work at this spot shares it with another marker, so the tap opens the overlap
        // list, and its rows must include this road work's description.
        assertTrue(rows(activity.findViewById(R.id.lv_overlapped_marker_list), R.id.tv_overlapped_marker_description)
                .contains("Cambridge Street in Allston: utility work, right lane closed."));
    }
}
