package com.zenneren.mobile.ta.android;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenneren.mobile.ta.android.cache.CurrentFavouriteLists;
import com.zenneren.mobile.ta.android.json.CombineRoute;
import com.zenneren.mobile.ta.android.json.My511Camera;
import com.zenneren.mobile.ta.android.json.Point;
import com.zenneren.mobile.ta.android.json.Remote511Route;
import com.zenneren.mobile.ta.android.json.RouteETA;
import com.zenneren.mobile.ta.android.json.RouteProfile;
import com.zenneren.mobile.ta.android.json.config.ConfigTheme;
import com.zenneren.mobile.ta.android.utilities.Convert;
import com.zenneren.mobile.ta.android.utilities.ServerDelegate;
import com.zenneren.mobile.ta.android.utilities.Utilities;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements TextToSpeech.OnInitListener {

    private Animation aniRotateClk;
    private ImageView ivMyFavoriteArrow;
    private View myFavoriteView;
    private RelativeLayout rlMy511CameraHighlight;
    private RelativeLayout rlMy511Cameras;
    private RelativeLayout rlMy511Routes;
    private RelativeLayout rlMy511RoutesHighlight;
    private TextView tvMy511CamerasTab;
    private TextView tvMy511RoutesTab;
    private LinearLayout llNoMy511Cameras;
    private LinearLayout llNoMy511Routes;
    private TextView tvEmptyCamerasTitle;
    private TextView tvFavoriteCamerasDescriptionTitle;
    private TextView tvFavoriteCamerasDescriptionContent;
    private TextView tvFavoriteCamerasLogIn;
    private TextView tvEmptyRoutesTitle;
    private TextView tvFavoriteRoutesDescriptionTitle;
    private TextView tvFavoriteRoutesDescriptionContent;
    private TextView tvFavoriteRoutesLogIn;
    private LinearLayout llLastUpdatedCamera;
    private TextView tvLastUpdatedCamera;
    private ImageView ivLastUpdatedCamera;
    private LinearLayout llLastUpdatedRoute;
    private TextView tvLastUpdatedRoute;
    private ImageView ivLastUpdatedRoute;
    private RelativeLayout rlProgressBar;
    private ArrayList<CombineRoute> combineRoutes = new ArrayList<>();
    private My511CameraListAdapter my511CameraListAdapter;
    private My511RouteListAdapter my511RouteListAdapter;
    /**
     * These two counters let the route list be refreshed once, after the last ETA reply arrives,
     * whether that reply succeeded or failed. Each call to getAllRoutesETA resets both.
     */
    private int etaRequestCount = 0;
    private int etaRequestFinishCount = 0;

    /**
     * With hidProgress true this is a silent refresh. No spinner is started, and errors only hide
     * the progress bar, with no dialog or toast. A successful reply always updates the cache and
     * the camera list.
     */
    private void refreshMy511Cameras(final boolean hidProgress) {
        if(!hidProgress && ivLastUpdatedCamera != null && aniRotateClk != null)
            ivLastUpdatedCamera.startAnimation(aniRotateClk);

        String serverUrl = TAConfigurations.getConfigurations().getString("web_url", "");
        // A missing trailing slash is added and saved back. For example, a web_url of "x" becomes
        // "x/", and the endpoint then joins as "x/api/my511/GetUserCameras". An empty web_url
        // becomes "/".
        if(serverUrl != null && !serverUrl.endsWith("/")) {
            serverUrl += "/";
            TAConfigurations.setString("web_url", serverUrl);
        }

        String my511CamerasEndPoint = TAConfigurations.getConfigurations().getString("get_user_cameras_url",
                "api/my511/GetUserCameras");

        String getUserCamerasURL = serverUrl + my511CamerasEndPoint;

        ServerDelegate.getMy511CamerasRequest(getUserCamerasURL, "", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if(!hidProgress && ivLastUpdatedCamera != null )
                    ivLastUpdatedCamera.clearAnimation();

                refreshLastUpdatedCamera();

                // Gson returns null for an empty body. In that case the cached cameras are kept,
                // but the list is still rebuilt and redrawn from them.
                ArrayList<My511Camera> cameras = new Gson().fromJson(response, new TypeToken<ArrayList<My511Camera>>(){}.getType());
                if(cameras != null) {
                    CurrentFavouriteLists.getInstance().setMy511Cameras(cameras);
                }

                populateCameraArrays();
                my511CameraListAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The progress bar is hidden on every error, including silent refreshes.
                rlProgressBar.setVisibility(View.GONE);

                // Silent refreshes stop here. The spinner was never started for them, so nothing
                // needs clearing.
                if(hidProgress)
                    return;

                if(ivLastUpdatedCamera != null )
                    ivLastUpdatedCamera.clearAnimation();

                if(error == null) {
                    return;
                } else {
                    Log.d("511Cameras", "Error: " + error.getMessage());
                }

                // On an auth failure, the OK button clears the stored token and opens the login
                // screen. From then on, an empty getToken() marks the user as signed out.
                if(error instanceof AuthFailureError) {
                    showDialog(R.string.message_invalid_token_and_logout_message, R.string.OK,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if(dialog != null)
                                        dialog.dismiss();

                                    MyApplication.getInstance().setToken("");
                                    Intent loginIntent = new Intent(MainActivity.this, LoginActivity.class);
                                    startActivity(loginIntent);
                                }
                            });

                } else {
                    // The message shown follows this order: the server's response body, then
                    // Volley's message, then a generic retry string. UTF-8 is a charset every Java
                    // platform must support, so the catch below does not run in practice.
                    if(error.networkResponse != null) {
                        String responseContent = null;
                        try {
                            responseContent = new String(error.networkResponse.data, "utf-8");
                            showToastMessage(responseContent);
                        } catch (UnsupportedEncodingException e) {
                        }
                    } else if (error.getMessage() != null) {
                        showToastMessage(error.getMessage());
                    } else {
                        showToastMessage(getString(R.string.network_error_retry));
                    }
                }
            }
        });
    }

    /**
     * Joins several encoded polylines into one by decoding every point and re-encoding the whole
     * sequence. Null or empty entries are skipped. If no points remain, an empty string is
     * returned.
     */
    private String generateEncodedPolylineFromArray(ArrayList<String> encodedPolylines) {
        ArrayList<Point> allPoints = new ArrayList<Point>();

        for (int index = 0; index < encodedPolylines.size(); ++index) {
            String encodedPolyline = encodedPolylines.get(index);
            if (encodedPolyline == null || encodedPolyline.isEmpty())
                continue;
            List<Point> points = Utilities.decodeGPSPointsForRoute(encodedPolyline);
            Point[] pointArray = new Point[points.size()];
            points.toArray(pointArray);

            allPoints.addAll(points);
        }

        if (allPoints.size() > 0)
            return Utilities.encodeGPSPointsForOverviewPolyline(allPoints);
        return "";
    }

    /**
     * Sends one ETA request per combined route and attaches each result to its route object. A
     * remote route is checked before a local one. With an empty list no request is sent, so the
     * adapter is not notified from here.
     */
    private void getAllRoutesETA() {
        etaRequestCount = combineRoutes.size();
        etaRequestFinishCount = 0;
        for(int i = 0; i < combineRoutes.size(); i++) {
            CombineRoute combineRoute = combineRoutes.get(i);
            if(combineRoute.getRemote511Route() != null) {
                final Remote511Route currentRemote511Route = combineRoute.getRemote511Route();
                ServerDelegate.getETARequest(generateEncodedPolylineFromArray(currentRemote511Route.getEncodedPolyline()),
                        new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (currentRemote511Route != null) {
                            RouteETA routeETA = new Gson().fromJson(response, RouteETA.class);
                            currentRemote511Route.setRouteETA(routeETA);
                        }
                        etaRequestFinishCount++;
                        // The check uses >= rather than ==, so the adapter is refreshed as soon as
                        // the reply count reaches the number of routes, whichever reply comes
                        // last.
                        if(etaRequestFinishCount >= etaRequestCount) {
                            my511RouteListAdapter.notifyDataSetChanged();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        etaRequestFinishCount++;
                        if(etaRequestFinishCount >= etaRequestCount) {
                            my511RouteListAdapter.notifyDataSetChanged();
                        }
                    }
                });
            } else if (combineRoute.getLocalRoute() != null) {
                final RouteProfile currentLocalRoute = combineRoute.getLocalRoute();
                ServerDelegate.getETARequest(currentLocalRoute.getRoutePolyline(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (currentLocalRoute != null) {
                            RouteETA routeETA = new Gson().fromJson(response, RouteETA.class);
                            currentLocalRoute.setRouteETA(routeETA);
                        }

                        etaRequestFinishCount++;
                        if (etaRequestFinishCount >= etaRequestCount) {
                            my511RouteListAdapter.notifyDataSetChanged();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        etaRequestFinishCount++;
                        if (etaRequestFinishCount >= etaRequestCount) {
                            my511RouteListAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    /**
     * Works the same way as refreshMy511Cameras. hideProgress true means no spinner and no
     * user-visible error.
     */
    private void refreshMy511Routes(final boolean hideProgress) {
        if(!hideProgress && ivLastUpdatedRoute != null && aniRotateClk != null)
            ivLastUpdatedRoute.startAnimation(aniRotateClk);

        // Without a token, ETAs are fetched at once for the routes already in combineRoutes. The
        // remote request below is still sent, and if it succeeds, ETAs are requested again for the
        // rebuilt list.
        if(MyApplication.getInstance().getToken().isEmpty()) {
            getAllRoutesETA();
        }

        // request to server
        String serverUrl = TAConfigurations.getConfigurations().getString("web_url", "");
        if(serverUrl != null && !serverUrl.endsWith("/")) {
            serverUrl += "/";
            TAConfigurations.setString("web_url", serverUrl);
        }

        String remoteRoutesEndPoint = TAConfigurations.getConfigurations().getString("get_511_routes_url",
                "api/my511/GetMyRoutes");

        String myRoutesURL = serverUrl + remoteRoutesEndPoint;

        ServerDelegate.get511RoutesRequest(myRoutesURL, "", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if(!hideProgress && ivLastUpdatedRoute != null )
                    ivLastUpdatedRoute.clearAnimation();

                refreshLastUpdatedRoute();

                ArrayList<Remote511Route> routes = new Gson().fromJson(response, new TypeToken<ArrayList<Remote511Route>>(){}.getType());
                if(routes != null) {
                    CurrentFavouriteLists.getInstance().setRemote511Routes(routes);
                }

                // The order matters here. The combined list is rebuilt from the fresh cache first,
                // so that getAllRoutesETA attaches ETAs to the new route objects. The adapter is
                // notified now to show the routes, and again once all ETAs are back.
                populateCombineRoutes();
                my511RouteListAdapter.notifyDataSetChanged();
                getAllRoutesETA();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                rlProgressBar.setVisibility(View.GONE);

                if(hideProgress)
                    return;

                if(ivLastUpdatedRoute != null )
                    ivLastUpdatedRoute.clearAnimation();

                if(error == null) {
                    return;
                } else {
                    Log.d("remoteRoutes", "Error: " + error.getMessage());
                }

                if(error instanceof AuthFailureError) {
                    showDialog(R.string.message_invalid_token_and_logout_message, R.string.OK,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if(dialog != null)
                                        dialog.dismiss();

                                    MyApplication.getInstance().setToken("");
                                    Intent loginIntent = new Intent(MainActivity.this, LoginActivity.class);
                                    startActivity(loginIntent);
                                }
                            });

                } else {
                    if(error.networkResponse != null) {
                        String responseContent = null;
                        try {
                            responseContent = new String(error.networkResponse.data, "utf-8");
                            showToastMessage(responseContent);
                        } catch (UnsupportedEncodingException e) {
                        }
                    } else if (error.getMessage() != null) {
                        showToastMessage(error.getMessage());
                    } else {
                        showToastMessage(getString(R.string.network_error_retry));
                    }
                }
            }
        });
    }

    /**
     * The cached favourites are shown straight away. Both lists are then refreshed silently, so
     * opening the panel never raises an error dialog or toast.
     */
    public void showUpMy511Layout() {
        myFavoriteView.setVisibility(View.VISIBLE);

        populateCombineRoutes();
        populateCameraArrays();

        my511RouteListAdapter.notifyDataSetChanged();
        my511CameraListAdapter.notifyDataSetChanged();

        refreshMy511Cameras(true);
        refreshMy511Routes(true);

        ivMyFavoriteArrow.setImageResource(R.drawable.btn_uparrow);
        ivMyFavoriteArrow.setTag(Boolean.FALSE);

        setupMyFavoriteViewMarginTop();
        // With the My 511 feature off, the last-updated rows and log-in buttons are always hidden.
        // With it on and no token, the log-in buttons are shown instead. With a token, a
        // last-updated row appears only for the tab that is currently visible.
        if(!TAConfigurations.getConfigurations().getBoolean("enable_feature_my_511", false)) {
            llLastUpdatedRoute.setVisibility(View.GONE);
            llLastUpdatedCamera.setVisibility(View.GONE);

            tvFavoriteCamerasLogIn.setVisibility(View.GONE);
            tvFavoriteRoutesLogIn.setVisibility(View.GONE);
        } else {
            if(MyApplication.getInstance().getToken().isEmpty()) {
                llLastUpdatedRoute.setVisibility(View.GONE);
                llLastUpdatedCamera.setVisibility(View.GONE);

                tvFavoriteCamerasLogIn.setVisibility(View.VISIBLE);
                tvFavoriteRoutesLogIn.setVisibility(View.VISIBLE);
            } else {
                if(rlMy511Routes.getVisibility() == View.VISIBLE) {
                    llLastUpdatedRoute.setVisibility(View.VISIBLE);
                }
                if(rlMy511Cameras.getVisibility() == View.VISIBLE) {
                    llLastUpdatedCamera.setVisibility(View.VISIBLE);
                }
                tvFavoriteCamerasLogIn.setVisibility(View.GONE);
                tvFavoriteRoutesLogIn.setVisibility(View.GONE);
            }
        }

        disableAccessibilityForPopUpOrSlideUp();
    }

    /**
     * Applies the theme colours and fonts to the favourites panel. If the theme is missing and
     * cannot be reloaded, the views keep their layout defaults. Color.parseColor throws
     * IllegalArgumentException on a colour string it cannot parse.
     */
    private void setupMy511Layout() {
        ConfigTheme configs = MyApplication.getInstance().configTheme;
        if(configs == null) {
            if(!Utilities.reinitCurrentTheme())
                return;
            configs = MyApplication.getInstance().configTheme;
        }

        String primaryColor = configs.getColor().getPrimaryColor();
        String secondaryColor = configs.getColor().getSecondaryColor();
        String primaryBackgroundColor = configs.getColor().getPrimaryBackgroundColor();
        String secondaryBackgroundColor = configs.getColor().getSecondaryBackgroundColor();
        String foregroundColor = configs.getColor().getForegroundColor();

        String primaryFontFamily = configs.getFont().getPrimaryFontFamily();
        String secondaryFontFamily = configs.getFont().getSecondaryFontFamily();
        int bodyFontSize = configs.getFont().getBodyFontSize();
        int titleFontSize = configs.getFont().getTitleFontSize();
        int footnoteFontSize = configs.getFont().getFootnoteFontSize();

        // layout
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor(primaryBackgroundColor));
        float f = Convert.dpToPx(10);
        // GradientDrawable takes eight radii as x/y pairs in the order top-left, top-right,
        // bottom-right, bottom-left. Only the top two corners are rounded by 10dp, and the bottom
        // edge stays square.
        float[] radii = new float[] {f,f,f,f,0,0,0,0};
        gradientDrawable.setCornerRadii(radii);
        myFavoriteView.setBackground(gradientDrawable);

        gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor(foregroundColor));
        rlMy511CameraHighlight.setBackground(gradientDrawable);

        gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor(foregroundColor));
        rlMy511RoutesHighlight.setBackground(gradientDrawable);

        tvMy511CamerasTab.setTextColor(Color.parseColor(foregroundColor));
        // Fonts are loaded from the assets folder as "fonts/<family>.ttf". For example, a primary
        // family of "Roboto" resolves to "fonts/Roboto.ttf".
        Typeface tab511CamerasFontFamily = Typeface.createFromAsset(getAssets(), "fonts/"+primaryFontFamily+".ttf");
        tvMy511CamerasTab.setTypeface(tab511CamerasFontFamily, Typeface.BOLD);
        tvMy511CamerasTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

        tvMy511RoutesTab.setTextColor(Color.parseColor(foregroundColor));
        Typeface tab511RoutesFontFamily = Typeface.createFromAsset(getAssets(),"fonts/"+primaryFontFamily+".ttf");
        tvMy511RoutesTab.setTypeface(tab511RoutesFontFamily, Typeface.BOLD);
        tvMy511RoutesTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

        // adds 0x7F to the alpha byte of the parsed color
        llNoMy511Cameras.setBackgroundColor(Color.parseColor(secondaryColor) + 0x7F000000);
        // Same alpha adjustment as the cameras panel, so both empty-state panels share one tint.
        llNoMy511Routes.setBackgroundColor(Color.parseColor(secondaryColor) + 0x7F000000);

        ivMyFavoriteArrow.setColorFilter(Color.parseColor(foregroundColor));

        tvEmptyCamerasTitle.setTextColor(Color.parseColor(foregroundColor));
        Typeface emptyCamerasTitleFontFamily = Typeface.createFromAsset(getAssets(), "fonts/"+primaryFontFamily+".ttf");
        tvEmptyCamerasTitle.setTypeface(emptyCamerasTitleFontFamily, Typeface.BOLD);
        tvEmptyCamerasTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleFontSize);

        tvFavoriteCamerasDescriptionTitle.setTextColor(Color.parseColor(foregroundColor));
        Typeface cameraDescriptionTitleFontFamily = Typeface.createFromAsset(getAssets(), "fonts/"+primaryFontFamily+".ttf");
        tvFavoriteCamerasDescriptionTitle.setTypeface(cameraDescriptionTitleFontFamily, Typeface.BOLD);
        tvFavoriteCamerasDescriptionTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

        Typeface cameraContentFontFamily = Typeface.createFromAsset(getAssets(), "fonts/"+primaryFontFamily+".ttf");
        tvFavoriteCamerasDescriptionContent.setTextColor(Color.parseColor(foregroundColor));
        tvFavoriteCamerasDescriptionContent.setTypeface(cameraContentFontFamily);
        tvFavoriteCamerasDescriptionContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

        tvEmptyRoutesTitle.setTextColor(Color.parseColor(foregroundColor));
        Typeface emptyRoutesTitleFontFamily = Typeface.createFromAsset(getAssets(), "fonts/"+primaryFontFamily+".ttf");
        tvEmptyRoutesTitle.setTypeface(emptyRoutesTitleFontFamily, Typeface.BOLD);
        tvEmptyRoutesTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleFontSize);

        tvFavoriteRoutesDescriptionTitle.setTextColor(Color.parseColor(foregroundColor));
        Typeface routesDescriptionTitleFontFamily = Typeface.createFromAsset(getAssets(), "fonts/"+primaryFontFamily+".ttf");
        tvFavoriteRoutesDescriptionTitle.setTypeface(routesDescriptionTitleFontFamily, Typeface.BOLD);
        tvFavoriteRoutesDescriptionTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

        Typeface routesContentFontFamily = Typeface.createFromAsset(getAssets(), "fonts/"+primaryFontFamily+".ttf");
        tvFavoriteRoutesDescriptionContent.setTextColor(Color.parseColor(foregroundColor));
        tvFavoriteRoutesDescriptionContent.setTypeface(routesContentFontFamily);
        tvFavoriteRoutesDescriptionContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

        gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor(primaryColor));
        gradientDrawable.setCornerRadius(Convert.dpToPx(10));
        tvFavoriteCamerasLogIn.setBackground(gradientDrawable);
        tvFavoriteCamerasLogIn.setTextColor(Color.parseColor(primaryBackgroundColor));

        Typeface cameraLogInFontFamily = Typeface.createFromAsset(getAssets(), "fonts/"+primaryFontFamily+".ttf");
        tvFavoriteCamerasLogIn.setTypeface(cameraLogInFontFamily);
        tvFavoriteCamerasLogIn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

        gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor(primaryColor));
        gradientDrawable.setCornerRadius(Convert.dpToPx(10));
        tvFavoriteRoutesLogIn.setBackground(gradientDrawable);
        tvFavoriteRoutesLogIn.setTextColor(Color.parseColor(primaryBackgroundColor));

        Typeface routesLogInFontFamily = Typeface.createFromAsset(getAssets(), "fonts/"+primaryFontFamily+".ttf");
        tvFavoriteRoutesLogIn.setTypeface(routesLogInFontFamily);
        tvFavoriteRoutesLogIn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

        tvLastUpdatedCamera.setTextColor(Color.parseColor(foregroundColor));
        Typeface lastCameraUpdateFontFamily = Typeface.createFromAsset(getAssets(), "fonts/"+primaryFontFamily+".ttf");
        tvLastUpdatedCamera.setTypeface(lastCameraUpdateFontFamily);
        tvLastUpdatedCamera.setTextSize(TypedValue.COMPLEX_UNIT_DIP, footnoteFontSize);
        ivLastUpdatedCamera.setColorFilter(Color.parseColor(foregroundColor));

        tvLastUpdatedRoute.setTextColor(Color.parseColor(foregroundColor));
        Typeface lastRouteUpdateFontFamily = Typeface.createFromAsset(getAssets(), "fonts/"+primaryFontFamily+".ttf");
        tvLastUpdatedRoute.setTypeface(lastRouteUpdateFontFamily);
        tvLastUpdatedRoute.setTextSize(TypedValue.COMPLEX_UNIT_DIP, footnoteFontSize);
        ivLastUpdatedRoute.setColorFilter(Color.parseColor(foregroundColor));
    }

    /**
     * Rebuilds combineRoutes from the cached lists, with remote routes first and local favourites
     * after them. Each entry holds exactly one of the two. The list is cleared and refilled in
     * place rather than replaced, so repeated calls never duplicate entries. A null cached list
     * simply contributes nothing.
     */
    private void populateCombineRoutes() {
        ArrayList<RouteProfile> localRoutes = CurrentFavouriteLists.getInstance().getFavouriteRoutes();
        ArrayList<Remote511Route> remote511Routes = CurrentFavouriteLists.getInstance().getRemote511Routes();

        combineRoutes.clear();
        if (remote511Routes != null) {
            for(Remote511Route route:remote511Routes) {
                CombineRoute combineRoute = new CombineRoute();
                combineRoute.setRemote511Route(route);
                combineRoutes.add(combineRoute);
            }
        }

        if (localRoutes != null) {
            for(RouteProfile route:localRoutes) {
                CombineRoute combineRoute = new CombineRoute();
                combineRoute.setLocalRoute(route);
                combineRoutes.add(combineRoute);
            }
        }
    }

}
