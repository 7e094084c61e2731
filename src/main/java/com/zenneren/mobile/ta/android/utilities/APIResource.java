package com.zenneren.mobile.ta.android.utilities;

/**
 * The paths and key names of the TA API: the app's side of its contract with the server.
 * A TA URL is base_url + app_identifier + URL_* + "?" + KEY_API_KEY + "=" + api_key.
 */
public class APIResource {

    // query, form and configuration keys
    public static final String KEY_API_KEY = "api_key";
    public static final String KEY_APP_ID = "app_id";
    public static final String KEY_DEVICE_ID = "device_id";
    public static final String KEY_PROVIDER = "provider";
    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_LONGITUDE = "longitude";
    public static final String KEY_REPORTING_TIME = "reporting_time";

    public static final String STATUS_SUCCESS = "success";

    // device, routes and ETA
    public static final String URL_REGISTER_DEVICE = "/device/register";
    public static final String URL_DIRECTION = "/route/direction";
    public static final String URL_ADD_ROUTE = "/route/add";
    public static final String URL_DELETE_ROUTE = "/route/delete";
    public static final String URL_GET_ETA = "/route/eta";
    public static final String URL_GET_ROUTE_LIST = "/route/list";

    // traffic alerts on saved routes (advance monitors)
    public static final String URL_ADD_ADVANCE_MONITOR = "/advmon/add";
    public static final String URL_UPDATE_ADVANCE_MONITOR = "/advmon/update";
    public static final String URL_DELETE_ADVANCE_MONITOR = "/advmon/delete";
    public static final String URL_GET_ADVANCE_MONITOR_LIST = "/advmon/list";

    // push channels, voice report and report log
    public static final String URL_SUBSCRIBE_CHANNEL = "/channel/subscribe";
    public static final String URL_UPLOAD_VOICE_FILE = "/report/voice";
    public static final String URL_REPORT_LOG = "/report/log";

    // feeds, used when the configuration names no feed URL of its own
    public static final String URL_INCIDENT_FEED = "/feeds/incident";
    public static final String URL_CAMERA_FEED = "/feeds/camera";
    public static final String URL_GROUP_CAMERA_FEED = "/feeds/camera?grouped=true";
    public static final String URL_WEATHER_ALERTS_FEED = "/feeds/weather_alert";
    public static final String URL_WEATHER_INCIDENTS_FEED = "/feeds/weatherIncident";
    public static final String URL_FERRY_FEED = "/feeds/ferry";
    public static final String URL_MESSAGE_SIGNS_FEED = "/feeds/message_signs";
    public static final String URL_ROAD_WORK_FEED = "/feeds/roadwork";
    public static final String URL_SNOWPLOW_FEED = "/feeds/snowplow";
    public static final String URL_ROUNDABOUT = "/feeds/roundabout";
    public static final String URL_SEASONAL_LOAD = "/feeds/seasonal_load";
    public static final String URL_TRUCK_PARKING = "/feeds/truck_parking";
    public static final String URL_TRUCK_RESTRICTION = "/feeds/truck_restriction";
    public static final String URL_TRUCK_INSPECTION = "/feeds/truck_inspection";
    public static final String URL_TRUCK_REST = "/feeds/truck_rest_area";
    public static final String URL_PUBLIC_REST_AREA_FEED = "/feeds/public_rest_area";
    public static final String URL_BORDER_WAIT_TIMES_FEED = "/feeds/border_wait_times";
    public static final String URL_CONSTRUCTION_FEED = "/feeds/construction";
    public static final String URL_CLOSURES_FEED = "/feeds/closures";
    public static final String URL_SPECIAL_EVENTS_FEED = "/feeds/special_events";
    public static final String URL_TRACK_MY_PLOW_FEED = "/feeds/track_my_plow";
}
