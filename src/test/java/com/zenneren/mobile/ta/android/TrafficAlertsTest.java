/*
 * Drives the app's UI under Robolectric to create, edit and delete a traffic alert on a saved
 * route. Each result is read back from the records that server() keeps under "advmon", with
 * alertsOf keeping only those for one route id, and from the alert count in CurrentFavouriteLists.
 * addAlertFromSaveDialog must run while the route-saved dialog is coming up, and it returns only
 * after a new "advmon" record has arrived, so callers can read it straight away.
 */
package com.zenneren.mobile.ta.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TimePicker;

import androidx.appcompat.widget.SwitchCompat;

import com.google.gson.JsonObject;
import com.zenneren.mobile.ta.android.cache.CurrentFavouriteLists;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Traffic alerts (advance monitors) on a saved route: create, list, update, delete. */
public class TrafficAlertsTest extends AppTestCase {

    @Test
    public void alertIsAddedFromTheSavedRouteDialogAndListed() {
        MainActivity a = startMapAtSouthStation();
        searchTo(a, "Fenway", 0);
        int routeId = saveFirstRoute(a, "Evening game");
        addAlertFromSaveDialog(a, 7, 30);

        JsonObject alert = alertsOf(routeId).get(0);
        assertEquals("07:30", alert.get("departureTime").getAsString());
        // Monday and Friday were switched on in the helper, and the record is expected to hold
        // them as "1,5".
        assertEquals("1,5", alert.get("daysOfWeek").getAsString());
        assertTrue(alert.get("active").getAsBoolean());
        // The cache count is polled, so it only has to reach one eventually, not by the time the
        // server already holds the record.
        waitFor(() -> CurrentFavouriteLists.getInstance().notificationsCountSetToRoute(routeId) == 1);
    }

    @Test
    public void alertIsEditedAndRemovedFromTheRouteDetail() {
        MainActivity a = startMapAtSouthStation();
        searchTo(a, "Harvard", 0);
        int routeId = saveFirstRoute(a, "Campus");
        addAlertFromSaveDialog(a, 7, 30);
        // Opening the detail only after the cache counts the alert is what lets the single-row
        // assertion below hold.
        waitFor(() -> CurrentFavouriteLists.getInstance().notificationsCountSetToRoute(routeId) == 1);

        openRouteDetail(a, "Campus");
        ListView alerts = a.findViewById(R.id.lv_route_adds_on_alerts);
        assertEquals(1, alerts.getAdapter().getCount());
        // Row 0 is built through the adapter rather than taken from the list's children, and its
        // ll_alert area is clicked to open the alert in the tp_add_alerts form.
        alerts.getAdapter().getView(0, null, alerts).findViewById(R.id.ll_alert).performClick();
        TimePicker time = a.findViewById(R.id.tp_add_alerts);
        // The form must come up filled with the saved 07:30.
        assertEquals(7, (int) time.getCurrentHour());
        time.setCurrentHour(8);
        time.setCurrentMinute(15);
        a.findViewById(R.id.tv_add_alerts_save).performClick();
        // Exactly one record with 08:15 means the save updated the alert instead of adding a
        // second one.
        waitFor(() -> alertsOf(routeId).size() == 1 && alertsOf(routeId).get(0).get("departureTime").getAsString().equals("08:15"));

        // The row is built again after the edit before its delete icon is clicked.
        alerts.getAdapter().getView(0, null, alerts).findViewById(R.id.iv_alert_delete).performClick();
        waitFor(() -> alertsOf(routeId).isEmpty());
        waitFor(() -> a.findViewById(R.id.ll_route_adds_on_empty).getVisibility() == View.VISIBLE);
    }

    /** "Add traffic alerts" in the route-saved dialog, 7:30 on Monday and Friday, active. */
    private static void addAlertFromSaveDialog(MainActivity a, int hour, int minute) {
        // Waits for the route-saved dialog, whose confirmation opens the add-alerts panel checked
        // below.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        confirmDialog();
        // Runs 50 ms more so the panel is showing before the visibility check.
        runFor(50);
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_add_alerts).getVisibility());
        TimePicker time = a.findViewById(R.id.tp_add_alerts);
        time.setCurrentHour(hour);
        time.setCurrentMinute(minute);
        // Opens the repeat-days panel; iv_repeat_back returns to the form so its remaining
        // controls can be set.
        a.findViewById(R.id.ll_add_alerts_repeat).performClick();
        ((SwitchCompat) a.findViewById(R.id.sw_repeat_monday)).setChecked(true);
        ((SwitchCompat) a.findViewById(R.id.sw_repeat_friday)).setChecked(true);
        a.findViewById(R.id.iv_repeat_back).performClick();
        ((SwitchCompat) a.findViewById(R.id.sw_add_alerts_activate)).setChecked(true);
        // The count taken before saving lets the wait below see a new record, even if other alerts
        // were added earlier in the same test.
        int before = server().records("advmon").size();
        a.findViewById(R.id.tv_add_alerts_save).performClick();
        waitFor(() -> server().records("advmon").size() > before);
    }

    /** Opens the favourites panel and the detail of the saved route with this name. */
    private static void openRouteDetail(MainActivity a, String name) {
        // openMy511Route gives the row index of the route with this name, which is used to build
        // that row.
        int row = openMy511Route(a, name);
        ListView routes = a.findViewById(R.id.lv_my_511_routes);
        routes.getAdapter().getView(row, null, routes).findViewById(R.id.iv_show_route_detail).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_my511_route_detail).getVisibility());
    }

    private static List<JsonObject> alertsOf(int routeId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : server().records("advmon")) {
            if (o.get("routeId").getAsInt() == routeId) out.add(o);
        }
        return out;
    }
}
