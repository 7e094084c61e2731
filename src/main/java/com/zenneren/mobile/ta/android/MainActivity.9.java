package com.zenneren.mobile.ta.android;

import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.view.View;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.zenneren.mobile.ta.android.managers.BorderWaitTimesManager;
import com.zenneren.mobile.ta.android.managers.ClosuresManager;
import com.zenneren.mobile.ta.android.managers.ConstructionManager;
import com.zenneren.mobile.ta.android.managers.FerryManager;
import com.zenneren.mobile.ta.android.managers.MessageSignsManager;
import com.zenneren.mobile.ta.android.managers.PublicRestAreaManager;
import com.zenneren.mobile.ta.android.managers.RoadWorkManager;
import com.zenneren.mobile.ta.android.managers.RoundaboutManager;
import com.zenneren.mobile.ta.android.managers.SeasonalLoadManager;
import com.zenneren.mobile.ta.android.managers.SnowPlowManager;
import com.zenneren.mobile.ta.android.managers.SpecialEventManager;
import com.zenneren.mobile.ta.android.managers.TrackMyPlowManager;
import com.zenneren.mobile.ta.android.managers.TrafficCameraManager;
import com.zenneren.mobile.ta.android.managers.TrafficIncidentManager;
import com.zenneren.mobile.ta.android.managers.TruckInspectionManager;
import com.zenneren.mobile.ta.android.managers.TruckParkingManager;
import com.zenneren.mobile.ta.android.managers.TruckRestManager;
import com.zenneren.mobile.ta.android.managers.TruckRestrictionManager;
import com.zenneren.mobile.ta.android.managers.WeatherAlertManager;
import com.zenneren.mobile.ta.android.managers.WeatherIncidentManager;

/**
 * Runs the feature data managers. Each one is switched on by its own enable_feature_*
 * configuration flag.
 */
public class MainActivity extends BaseActivity implements TextToSpeech.OnInitListener {
    private LinearProgressIndicator lpiMovingProgress;
    private Handler movingProgressHandler = null;
    private Runnable movingProgressRunnable = null;

    /**
     * Arms the progress timeout, shows the progress bar, then asks every enabled manager to
     * refresh now. The flag keys and their order must match startManagers, so that only managers
     * that could have been started get refreshed.
     */
    private void immediatelyRefresh() {
        // If the handler or runnable has not been created yet, no timeout is armed. The managers
        // below are still refreshed.
        if (movingProgressHandler != null && movingProgressRunnable != null) {
            // Cancel the pending timeout before posting it again. Only one timeout is then ever
            // queued, and each refresh pushes the deadline back instead of stacking extra runs.
            movingProgressHandler.removeCallbacks(movingProgressRunnable);
            // The configured value is in seconds. The default of 10 gives 10 * 1000 = 10000 ms.
            movingProgressHandler.postDelayed(movingProgressRunnable,
                    TAConfigurations.getConfigurations().getInt("moving_progress_timeout_secs", 10) * 1000);
        }

        // The indicator may not be bound yet, so the null check is needed. This method only shows
        // it and never hides it.
        if (lpiMovingProgress != null) {
            lpiMovingProgress.setVisibility(View.VISIBLE);
        }

        // Every flag defaults to false, so a missing key leaves that manager alone. The flags are
        // read again on each call rather than cached.
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_incident", false)) {
            TrafficIncidentManager.getInstance().immediatelyRefresh();
        }
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_camera", false)) {
            TrafficCameraManager.getInstance().immediatelyRefresh();
        }
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_ferry", false)) {
            FerryManager.getInstance().immediatelyRefresh();
        }
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_border_wait_times", false)) {
            BorderWaitTimesManager.getInstance().immediatelyRefresh();
        }
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_message_signs", false)) {
            MessageSignsManager.getInstance().immediatelyRefresh();
        }
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_snowplow", false)) {
            SnowPlowManager.getInstance().immediatelyRefresh();
        }
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_roadwork", false)) {
            RoadWorkManager.getInstance().immediatelyRefresh();
        }
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_construction", false)) {
            ConstructionManager.getInstance().immediatelyRefresh();
        }
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_closures", false)) {
            ClosuresManager.getInstance().immediatelyRefresh();
        }
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_special_events", false)) {
            SpecialEventManager.getInstance().immediatelyRefresh();
        }
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_weather_alert", false)) {
            WeatherAlertManager.getInstance().immediatelyRefresh();
        }
        // This key is spelled "weatherIncident", unlike the snake_case keys around it. It must
        // stay exactly as written here and in startManagers.
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_weatherIncident", false)) {
            WeatherIncidentManager.getInstance().immediatelyRefresh();
        }
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_truck_parking", false)) {
            TruckParkingManager.getInstance().immediatelyRefresh();
        }
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_truck_restriction", false)) {
            TruckRestrictionManager.getInstance().immediatelyRefresh();
        }
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_seasonal_load", false)) {
            SeasonalLoadManager.getInstance().immediatelyRefresh();
        }
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_truck_inspection", false)) {
            TruckInspectionManager.getInstance().immediatelyRefresh();
        }
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_truck_rest_area", false)) {
            TruckRestManager.getInstance().immediatelyRefresh();
        }
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_roundabout", false)) {
            RoundaboutManager.getInstance().immediatelyRefresh();
        }
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_public_rest_area", false)) {
            PublicRestAreaManager.getInstance().immediatelyRefresh();
        }
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_track_my_plow", false)) {
            TrackMyPlowManager.getInstance().immediatelyRefresh();
        }
    }

    /**
     * Starts each manager whose flag is on, in the same order as immediatelyRefresh. Adding a
     * feature means adding its flag check to both methods. The calls run one after another, so an
     * exception from one start() stops the managers after it from starting.
     */
    private void startManagers() {
        // Same keys and false defaults as immediatelyRefresh. A manager whose flag is off is never
        // started here.
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_incident", false)) {
            TrafficIncidentManager.getInstance().start();
        }
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_camera", false)) {
            TrafficCameraManager.getInstance().start();
        }
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_ferry", false)) {
            FerryManager.getInstance().start();
        }
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_border_wait_times", false)) {
            BorderWaitTimesManager.getInstance().start();
        }
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_message_signs", false)) {
            MessageSignsManager.getInstance().start();
        }
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_snowplow", false)) {
            SnowPlowManager.getInstance().start();
        }
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_roadwork", false)) {
            RoadWorkManager.getInstance().start();
        }
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_construction", false)) {
            ConstructionManager.getInstance().start();
        }
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_closures", false)) {
            ClosuresManager.getInstance().start();
        }
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_special_events", false)) {
            SpecialEventManager.getInstance().start();
        }
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_weather_alert", false)) {
            WeatherAlertManager.getInstance().start();
        }
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_weatherIncident", false)) {
            WeatherIncidentManager.getInstance().start();
        }
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_truck_parking", false)) {
            TruckParkingManager.getInstance().start();
        }
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_truck_restriction", false)) {
            TruckRestrictionManager.getInstance().start();
        }
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_seasonal_load", false)) {
            SeasonalLoadManager.getInstance().start();
        }
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_truck_inspection", false)) {
            TruckInspectionManager.getInstance().start();
        }
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_truck_rest_area", false)) {
            TruckRestManager.getInstance().start();
        }
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_roundabout", false)) {
            RoundaboutManager.getInstance().start();
        }
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_public_rest_area", false)) {
            PublicRestAreaManager.getInstance().start();
        }
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_track_my_plow", false)) {
            TrackMyPlowManager.getInstance().start();
        }
    }

}
