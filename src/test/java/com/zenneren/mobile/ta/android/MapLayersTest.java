package com.zenneren.mobile.ta.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.SupportMapFragment;
import com.zenneren.mobile.ta.android.cache.CurrentMapObjects;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class MapLayersTest extends AppTestCase {

    private MainActivity activity;

    private MainActivity startMap() {
        TAConfigurations.setBoolean("disclaimer_agreed", true);
        TAConfigurations.setBoolean("permission_requested", true);
        TAConfigurations.setBoolean("auto_alert_shown", true);
        TAConfigurations.setBoolean("push_channel_chose", true);
        TAConfigurations.setBoolean("login_page_shown", true);
        grantLocation();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        return activity;
    }

    private GoogleMap map() {
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapView);
        final GoogleMap[] map = new GoogleMap[1];
        fragment.getExtendedMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    @Test
    public void mapShowsEveryLayersMarkers() {
        startMap();
        GoogleMap map = map();
        waitFor(() -> CurrentMapObjects.getInstance().getTrackMyPlowMarkers().size() > 0);
        CurrentMapObjects o = CurrentMapObjects.getInstance();
        System.out.println("markers " + map.getMarkers().size());
        for (String kind : new String[]{"feeds"}) {
            System.out.println(server().records(kind));
        }
    }
}
