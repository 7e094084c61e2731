/*
 * Runs the splash screen: it shows an optional brand image and an animated logo, loads the stored
 * or bundled configuration, submits any saved report log and starts ConfigManager. When Google
 * Play services are available, or once the user resolves their absence through the error dialog,
 * registerGCMAndLoadDataFromServer requests a messaging token and starts background requests that
 * fill CurrentFavouriteLists. It also schedules goToMainActivity after nWelcomeScreenDisplay
 * milliseconds. goToMainActivity opens MainActivity on a requested route, or the first onboarding
 * screen whose flag is still unset, and finishes this activity; onDestroy cancels a navigation
 * that has not run yet.
 */
package com.zenneren.mobile.ta.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenneren.mobile.ta.android.analytics.ClickStreamV2;
import com.zenneren.mobile.ta.android.cache.CurrentFavouriteLists;
import com.zenneren.mobile.ta.android.json.My511Camera;
import com.zenneren.mobile.ta.android.json.NotificationData;
import com.zenneren.mobile.ta.android.json.Remote511Route;
import com.zenneren.mobile.ta.android.json.RouteProfile;
import com.zenneren.mobile.ta.android.managers.ConfigManager;
import com.zenneren.mobile.ta.android.setup.TAContext;
import com.zenneren.mobile.ta.android.utilities.APIResource;
import com.zenneren.mobile.ta.android.utilities.Convert;
import com.zenneren.mobile.ta.android.utilities.Logger;
import com.zenneren.mobile.ta.android.utilities.ServerDelegate;
import com.zenneren.mobile.ta.android.utilities.ToastHelper;
import com.zenneren.mobile.ta.android.utilities.Utilities;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class WelcomeActivity extends BaseActivity {

    /**
     * Delay in milliseconds before gRunnable runs; 3000 keeps the splash up for three seconds
     * after registerGCMAndLoadDataFromServer is called.
     */
    private int nWelcomeScreenDisplay = 3000;
    /**
     * Filled with the display size in setLogoBackgroundLayoutWidth.
     */
    private DisplayMetrics gDm = new DisplayMetrics();
    private Runnable gRunnable = null;
    /**
     * Created with the activity on the main thread, so gRunnable runs there, and onDestroy removes
     * it from the same queue.
     */
    private Handler gHandler = new Handler();
    private Context context;

    /**
     * Request code passed to the Play services error dialog and matched in onActivityResult to
     * resume startup.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Returns true only when Play services report SUCCESS. Otherwise it shows a resolution dialog
     * if the user can fix the problem, or a long toast with the error text if not, and returns
     * false so that onCreate skips registration.
     */
    public boolean checkGoogleServiceAvailable() {
        GoogleApiAvailability gApiAvailability = GoogleApiAvailability.getInstance();
        int  resultCode = gApiAvailability.isGooglePlayServicesAvailable(this);
        boolean available = resultCode == ConnectionResult.SUCCESS;

        if (!available) {
            if (gApiAvailability.isUserResolvableError(resultCode)) {
                gApiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                ToastHelper.showLongDurationToast(this, gApiAvailability.getErrorString(resultCode));
            }
        }
        return available;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Startup continues only when the resolution dialog comes back with RESULT_OK; any other
        // result leaves the splash with no navigation scheduled.
        if (requestCode == PLAY_SERVICES_RESOLUTION_REQUEST) {
            if (resultCode == RESULT_OK)
                registerGCMAndLoadDataFromServer();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Logs the splash page view each time the activity becomes visible.
        ClickStreamV2.logEvent("Page_Splash");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onThemeChanged() {
    }

    @Override
    protected void onFeatureChanged() {
    }

    @Override
    protected void onBrandInfoChanged() {
    }

    @Override
    protected void setupWidgets() {
    }

    private void loadDataFromLocal() {
        // An empty "brand_info" value means no configuration has been stored yet, so the bundled
        // asset file is loaded; otherwise the global variables are built from the stored
        // configuration.
        String config = TAConfigurations.getConfigurations().getString("brand_info", "");
        if (config.isEmpty()) {
            ConfigManager.loadConfigFileFromAsset();
        } else {
            ConfigManager.initGlobalVariablesWithConfig();
        }
    }

    /**
     * Downloads the text-to-speech mapping and stores it in app-private files. It returns at once
     * when no mapping URL is configured, and it skips the request when a file with the configured
     * name already exists.
     */
    private void getTTSMappingFile(Context context) {
        String url = Utilities.getTTSMappingUrl();
        if (url == null || url.isEmpty()) return;

        String fullName = Utilities.getTTSMappingFileName();
        // skip the download when the mapping file is already stored
        if (fullName != null) {
            try {
                if (context.getFileStreamPath(fullName).exists()) {
                    return;
                }
            } catch (Exception e) {
                // A failure while checking for the file is printed, and the download goes ahead.
                e.printStackTrace();
            }
        }

        // No error listener is passed, so a failed download writes nothing and the next call to
        // this method requests the file again.
        ServerDelegate.volleyStringRequest(Request.Method.GET, url, "",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            String fullName = Utilities.getTTSMappingFileName();
                            String defaultMappingFile = "server_tts_table.json";
                            // The response is converted from ISO to UTF-8 and written under the
                            // configured name, or under server_tts_table.json when
                            // getTTSMappingFileName() returns null.
                            String fileName = fullName == null ? defaultMappingFile : fullName;
                            Utilities.writeToFile(MyApplication.getInstance().getApplicationContext(),
                                    Utilities.convertISOToUTF8(response),
                                    fileName,
                                    true);
                        }
                    }
                }, null);
    }

    /**
     * Starts independent asynchronous requests and returns at once; each response lands in
     * CurrentFavouriteLists whenever it arrives. The camera and route requests are made only when
     * the app holds a non-empty token.
     */
    private void loadDataFromServer() {
        CurrentFavouriteLists.getInstance().updateFavouriteRoutes(this);
        getTTSMappingFile(this);

        loadNotificationFromServer();

        if (!MyApplication.getInstance().getToken().isEmpty()) {
            // get remote 511 cameras
            String mainHTTP = TAConfigurations.getConfigurations().getString("web_url", "");
            // Makes the base URL end with a slash before paths are appended, and stores the
            // corrected value. For example, a web_url of host/app becomes host/app/, and the
            // cameras URL becomes host/app/api/my511/GetUserCameras with the default path. An
            // empty web_url becomes "/" and is stored as well.
            if (mainHTTP != null && !mainHTTP.endsWith("/")) {
                mainHTTP = mainHTTP + "/";
                TAConfigurations.setString("web_url", mainHTTP);
            }
            String my511URL = mainHTTP + TAConfigurations.getConfigurations().getString("get_user_cameras_url", "api/my511/GetUserCameras");
            ServerDelegate.getMy511CamerasRequest(my511URL, "", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Gson gson = new Gson();
                    Type listType = new TypeToken<ArrayList<My511Camera>>() {
                    }.getType();
                    // Gson returns null for an empty body, and the cast holds because the
                    // TypeToken asks for an ArrayList; a null result leaves the stored cameras
                    // unchanged.
                    List<My511Camera> cameraList = gson.fromJson(response, listType);
                    if (cameraList != null) {
                        CurrentFavouriteLists.getInstance().setMy511Cameras((ArrayList<My511Camera>) cameraList);
                    }
                }
            }, new Response.ErrorListener() {
                // Errors are ignored, so whatever cameras were stored before remain.
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });

            // get all remote routes with favourite status
            my511URL = mainHTTP + TAConfigurations.getConfigurations().getString("get_511_routes_url", "api/my511/GetMyRoutes");
            ServerDelegate.get511RoutesRequest(my511URL, "", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Gson gson = new Gson();
                    Type listType = new TypeToken<ArrayList<Remote511Route>>() {
                    }.getType();
                    // Parsed the same way as the cameras; a null result or an ignored error leaves
                    // the stored routes unchanged.
                    List<Remote511Route> routeList = gson.fromJson(response, listType);
                    if (routeList != null) {
                        CurrentFavouriteLists.getInstance().setRemote511Routes((ArrayList<Remote511Route>) routeList);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        }
    }

    private void checkBrandSettingAndShow() {
        // The splash image is replaced only when brand assets are enabled and getSplashImagePath()
        // returns a path; decodeFile returns null for an unreadable file, and that leaves the view
        // without an image.
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_brand_assets", false)) {
            ImageView imageView = (ImageView) findViewById(R.id.iv_ta_background);
            String imagePath = Utilities.getSplashImagePath();
            if (imagePath != null) {
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        Utilities.keepScreenOn(this);

        setContentView(R.layout.activity_welcome);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // get screen pixels density to be used in drawing
        Convert.mDensity = this.getResources().getDisplayMetrics().density;

        checkBrandSettingAndShow();

        // The runnable must exist before registerGCMAndLoadDataFromServer posts it, and leaving
        // the splash happens only when it runs.
        gRunnable = new Runnable() {
            public void run() {
                goToMainActivity();
            }};

        loadDataFromLocal();
        checkReportLogAndSubmit();

        ConfigManager configManager = ConfigManager.getInstance();
        configManager.start();

        // When Play services are missing, nothing is scheduled here; navigation then depends on
        // onActivityResult receiving RESULT_OK, and an error the user cannot resolve leaves the
        // splash showing.
        if(checkGoogleServiceAvailable())
            registerGCMAndLoadDataFromServer();

        setLogoBackgroundLayoutWidth();
        setupLogoAnimation();
    }

    /**
     * Makes each of the two logo background halves half the screen width in pixels. On a
     * 1080-pixel-wide display each gets 540, and on a 1081-pixel display both still get 540
     * because of integer division.
     */
    private void setLogoBackgroundLayoutWidth() {
        getWindowManager().getDefaultDisplay().getMetrics(gDm);
        RelativeLayout logoBgLeft = (RelativeLayout) findViewById(R.id.rl_logo_bg_left);
        RelativeLayout logoBgRight = (RelativeLayout) findViewById(R.id.rl_logo_bg_right);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) logoBgLeft.getLayoutParams();
        layoutParams.width = gDm.widthPixels/2;
        logoBgLeft.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) logoBgRight.getLayoutParams();
        layoutParams1.width = gDm.widthPixels/2;
        logoBgRight.setLayoutParams(layoutParams1);
    }


    private void setupLogoAnimation() {
        ImageView logo = (ImageView) findViewById(R.id.iv_logo);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.scale_anim);
        // fillAfter keeps the logo in its final scaled state once the animation ends.
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The two background halves get their exit animations only after the logo finishes
                // scaling, and fillAfter makes them hold their end state.
                RelativeLayout logoBgLeft = (RelativeLayout) findViewById(R.id.rl_logo_bg_left);
                RelativeLayout logoBgRight = (RelativeLayout) findViewById(R.id.rl_logo_bg_right);
                Animation animLeft = AnimationUtils.loadAnimation(WelcomeActivity.this, R.anim.exit_to_left);
                Animation animRight = AnimationUtils.loadAnimation(WelcomeActivity.this, R.anim.exit_to_right);
                animLeft.setFillAfter(true);
                animRight.setFillAfter(true);
                logoBgLeft.setAnimation(animLeft);
                logoBgRight.setAnimation(animRight);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        logo.startAnimation(anim);
    }

    /**
     * The token request is asynchronous, so server loading and the delayed navigation start at
     * once without waiting for it. A failed token request is only logged and an exception from
     * postRegistration is only printed, so neither stops startup.
     */
    private void registerGCMAndLoadDataFromServer () {
        // register for Firebase Cloud Messaging
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w("FCM", "getInstanceId failed", task.getException());
                            return;
                        }

                        if (task.getResult() != null) {
                            // Get new Instance ID token
                            String token = task.getResult().getToken();

                            try {
                                ServerDelegate.postRegistration(token);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Log.d("FCM", "token received");
                        }
                    }
                });
        loadDataFromServer();

        // Schedules goToMainActivity nWelcomeScreenDisplay milliseconds from now.
        gHandler.postDelayed(gRunnable, nWelcomeScreenDisplay);
    }

    /**
     * Opens MainActivity on the given route. SINGLE_TOP with CLEAR_TOP reuses a running
     * MainActivity and removes the activities above it, and finishing the splash keeps back from
     * returning to it.
     */
    protected void activateRoute(int routeID) {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);

        intent.putExtra("route_id", routeID);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void goToMainActivity() {
        // A launching intent that carries "route_id" skips onboarding and goes straight to that
        // route; if the extra holds no int, the value reads as 0.
        if (getIntent()!=null && getIntent().hasExtra("route_id")) {
            final int routeID = getIntent().getIntExtra("route_id", 0);
            Log.i("apptag", "welcome routeID:" + routeID);
            // When favourites are already loaded, the route opens at once; otherwise they are
            // fetched first and the route opens from the callback.
            if (!CurrentFavouriteLists.getInstance().getFavouriteRoutes().isEmpty()) {
                activateRoute(routeID);
            } else {
                CurrentFavouriteLists.getInstance().updateFavouriteRoutes(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.d("getRouteList", "Main page, response=" + response);
                        Gson gson = new Gson();
                        Type listType = new TypeToken<List<RouteProfile>>() {
                        }.getType();

                        List<RouteProfile> routeList = gson.fromJson(response, listType);

                        // The shared list is cleared before it is refilled, so it holds only this
                        // response's entries plus the merged cached data.
                        CurrentFavouriteLists.getInstance().getFavouriteRoutes().clear(); // remove all data

                        if (routeList != null) {
                            // because routeList doesn't contain cached route, we need to add cached route into favouriteRoutes
                            for (RouteProfile routeProfile : routeList) {
                                // Converts the last-updated time from seconds to milliseconds, so
                                // 120 becomes 120000; the 1000L literal makes the multiplication
                                // use long arithmetic.
                                routeProfile.setRecentTime(routeProfile.getLastUpdatedTime() * 1000L);
                                // Only profiles whose isIs_favorite() returns false are added, and
                                // cached data is merged after each addition.
                                if (!routeProfile.isIs_favorite()) {
                                    CurrentFavouriteLists.getInstance().getFavouriteRoutes().add(routeProfile);
                                    CurrentFavouriteLists.getInstance().addCachedDataToFavouriteRoutes(WelcomeActivity.this);
                                }
                            }
                            // If the response parses to null, activateRoute is not called and the
                            // splash stays open.
                            activateRoute(routeID);
                        }
                    }
                });
            }
        } else {
            Intent i;
            // Picks the first onboarding step still due, in this order: disclaimer, permissions,
            // alert filter, push channel choice, then login. The disclaimer is enabled by default
            // and is shown until it is agreed to; permissions apply until they have been
            // requested. Each of the other three needs its feature flag set and its own shown flag
            // still false. When no step is due, the main screen opens.
            if (TAConfigurations.getConfigurations().getBoolean("enable_feature_disclaimer", true) &&
                    !TAConfigurations.getConfigurations().getBoolean("disclaimer_agreed", false)) {
                i = new Intent(this, DisclaimerActivity.class);
            } else if (!TAConfigurations.getConfigurations().getBoolean("permission_requested", false)) {
                i = new Intent(this, PermissionsActivity.class);
            } else if (TAConfigurations.getConfigurations().getBoolean("enable_feature_alert_management", false) &&
                    !TAConfigurations.getConfigurations().getBoolean("auto_alert_shown", false)) {
                i = new Intent(this, AutoAlertFilterActivity.class);
            } else if (TAConfigurations.getConfigurations().getBoolean("onboarding_region_selection", false) &&
                    !TAConfigurations.getConfigurations().getBoolean("push_channel_chose", false)) {
                i = new Intent(this, ChoosePushChannelsActivity.class);
            } else if (TAConfigurations.getConfigurations().getBoolean("onboarding_login", false) &&
                    !TAConfigurations.getConfigurations().getBoolean("login_page_shown", false)) {
                i = new Intent(this, LoginActivity.class);
            } else {
                i = new Intent(getApplicationContext(), MainActivity.class);
            }
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending navigation, so a splash that is destroyed before the delay ends does
        // not start another activity.
        gHandler.removeCallbacks(gRunnable);
    }

    /**
     * Sends a saved report log as the URL-encoded report_log query parameter of a POST with an
     * empty body. The URL is base_url, a slash, app_identifier and the report-log path, with the
     * API key attached.
     */
    private void checkReportLogAndSubmit() {
        String reportLog = Utilities.readReportLogFromFile(this);
        if (reportLog != null && !reportLog.isEmpty()) {
            String url = TAConfigurations.getConfigurations().getString("base_url", "https://service.example" + "/ext_api") + "/" +
                    TAConfigurations.getConfigurations().getString("app_identifier", "") + APIResource.URL_REPORT_LOG;
            url += "?" + APIResource.KEY_API_KEY + "=" + TAConfigurations.getConfigurations().getString(APIResource.KEY_API_KEY, "");
            url += "&report_log=" + URLEncoder.encode(reportLog);
            ServerDelegate.volleyStringRequest(Request.Method.POST, url, "",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // After a failed post the file is kept, so the log is sent again on
                            // the next start.
                            if (response != null) {
                                // delete report log file only when it got posted to the server
                                Utilities.deleteReportLogFile(WelcomeActivity.this);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Logger.i("log", "Submit report log has an issue.");
                        }
                    });
        }
    }

    /**
     * Requests the notification list for this device, with the hashed device ID and the API key as
     * query parameters, and stores the parsed list in CurrentFavouriteLists.
     */
    private void loadNotificationFromServer() {
        try {
            String newUrl = TAConfigurations.getConfigurations().getString("base_url", "http://service.example/ta_v6/") +
                    TAConfigurations.getConfigurations().getString("app_identifier", "") +
                    APIResource.URL_GET_ADVANCE_MONITOR_LIST;

            String deviceID = TAContext.getHashedDeviceID();
            newUrl += "?" + APIResource.KEY_DEVICE_ID + "=" + deviceID;
            newUrl += "&" + APIResource.KEY_API_KEY + "=" + TAConfigurations.getConfigurations().getString(APIResource.KEY_API_KEY, "");

            ServerDelegate.volleyJsonArrayRequest(Request.Method.GET, newUrl, "",
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            Logger.d("notifications", "response=" + response);
                            Gson gson = new Gson();
                            Type listType = new TypeToken<ArrayList<NotificationData>>(){}.getType();
                            List<NotificationData> notificationDataList = gson.fromJson(response.toString(), listType);

                            if (notificationDataList != null) {
                                CurrentFavouriteLists.getInstance().setNotificationData((ArrayList<NotificationData>)notificationDataList);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Errors are only logged, so any earlier notification data stays in
                            // place.
                            Logger.d("notifications", "error="+error.toString());
                        }
                    });
        } catch (Exception e) {
            // Any exception while building or sending the request is printed, and startup
            // continues.
            e.printStackTrace();
        }
    }
}
