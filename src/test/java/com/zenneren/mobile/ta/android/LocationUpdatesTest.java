/*
 * Robolectric tests of the path a location fix takes, from the platform LocationManager to
 * LocationUpdatesService and then by local broadcast to the map screen's CurrentLocation and
 * camera. Other tests check that locate-me centres on one fix and follows the next, and how the
 * service's foreground state changes as the map binds and unbinds.
 */
package com.zenneren.mobile.ta.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.androidmapsextensions.GoogleMap;

import com.zenneren.mobile.ta.android.cache.CurrentLocation;
import com.zenneren.mobile.ta.android.managers.LocationUpdatesService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class LocationUpdatesTest extends AppTestCase {

    /** A fix of Android's LocationManager reaches the service, which broadcasts it to the map screen. */
    @Test
    public void fixReachesServiceAndMap() {
        MainActivity activity = startMap();
        mapOf(activity);
        final List<Location> broadcast = new ArrayList<>();
        // The receiver is registered before the fix is sent, so the broadcast cannot be missed.
        // Each broadcast adds its location extra to the list.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcast.add(intent.getParcelableExtra(LocationUpdatesService.EXTRA_LOCATION));
            }
        }, new IntentFilter(LocationUpdatesService.ACTION_BROADCAST));

        fix(42.35, -71.06);
        waitFor(() -> !broadcast.isEmpty());
        assertEquals(42.35, broadcast.get(0).getLatitude(), 1e-9);
        Location atMap = CurrentLocation.getInstance().getCurrentLocation();
        assertNotNull(atMap);
        assertEquals(-71.06, atMap.getLongitude(), 1e-9);
    }

    /** Locate-me centres the map on the fix and then follows the next one. */
    @Test
    public void locateMeCentresOnFixAndFollows() {
        MainActivity activity = startMap();
        GoogleMap map = mapOf(activity);
        fix(42.30, -71.10);
        // The exact comparison with 42.30 works because the stored latitude is the fix's own
        // value. The camera is read only after CurrentLocation holds it.
        waitFor(() -> CurrentLocation.getInstance().getCurrentLocation().getLatitude() == 42.30);

        activity.findViewById(R.id.iv_locate_me).performClick();
        runFor(100);
        assertEquals(42.30, map.getCameraPosition().target.latitude, 1e-6);
        // Pressing locate-me also stores enable_locate_me as true. The camera following the second
        // fix below is expected while that flag is on.
        assertTrue(TAConfigurations.getConfigurations().getBoolean("enable_locate_me", false));

        fix(42.32, -71.12);
        // The second fix moves the camera with no second press, which shows the follow mode.
        waitFor(() -> Math.abs(map.getCameraPosition().target.latitude - 42.32) < 1e-6);
        assertEquals(-71.12, map.getCameraPosition().target.longitude, 1e-6);
    }

    /**
     * The service starts in the foreground, with its notification, leaves it when the map binds
     * and goes back to it when the map unbinds while updates are on.
     */
    @Test
    public void serviceIsForegroundWhileTheMapIsNotBound() {
        grantLocation();
        // create() alone, with nothing bound, must already put the service in the foreground with
        // a notification.
        LocationUpdatesService service = Robolectric.buildService(LocationUpdatesService.class).create().get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertFalse(shadowOf(service).isForegroundStopped());

        Intent bind = new Intent(RuntimeEnvironment.getApplication(), LocationUpdatesService.class);
        // onBind is called directly instead of through bindService, so the shadow's foreground
        // state reflects only the service's own handling.
        service.onBind(bind);
        assertTrue(shadowOf(service).isForegroundStopped());

        // connected by now, the service has requested location updates
        runFor(100);
        // Unbinding after updates were requested must bring the service back to the foreground
        // with its notification.
        service.onUnbind(bind);
        assertFalse(shadowOf(service).isForegroundStopped());
        assertNotNull(shadowOf(service).getLastForegroundNotification());
    }
}
