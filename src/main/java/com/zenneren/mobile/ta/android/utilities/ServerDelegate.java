/*
 * Builds Volley HTTP requests for the app's backend, the 511 account endpoints, an image download,
 * a multipart upload and a configurable data lake search, and queues each one on the application's
 * shared request queue as soon as it is built. Most backend URLs are assembled from the base_url,
 * app_identifier and api_key configuration values. Request bodies are either strings supplied by
 * the caller or request objects serialized with Gson. Headers come from getCommonHeader for
 * backend calls, from getBearerHeaders for the 511 GET calls, and from a JSON header string in
 * configuration for data lake calls. No state is held here: every method is static and reads the
 * application token, TAConfigurations and the location and map caches at the moment it runs.
 */
package com.zenneren.mobile.ta.android.utilities;

import android.graphics.Bitmap;
import android.location.Location;
import android.os.Build;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;
import com.zenneren.mobile.ta.android.MyApplication;
import com.zenneren.mobile.ta.android.TAConfigurations;
import com.zenneren.mobile.ta.android.cache.CurrentLocation;
import com.zenneren.mobile.ta.android.cache.CurrentMapObjects;
import com.zenneren.mobile.ta.android.json.AddRouteProfileRequest;
import com.zenneren.mobile.ta.android.json.DeviceRegisterRequest;
import com.zenneren.mobile.ta.android.json.ExceptionReport;
import com.zenneren.mobile.ta.android.json.GetETARequest;
import com.zenneren.mobile.ta.android.json.RequestRouteSelection;
import com.zenneren.mobile.ta.android.json.Routes;
import com.zenneren.mobile.ta.android.json.WayPoints;
import com.zenneren.mobile.ta.android.setup.TAContext;
import com.zenneren.mobile.ta.android.volley.MultipartRequest;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds and queues the Volley requests to the server APIs.
 */
public class ServerDelegate {

    /**
     * Headers for the 511 GET endpoints. With no token the map is empty. Otherwise the raw token
     * is the Authorization value, and when the multilanguage flag is on, a _culture cookie carries
     * the default locale, e.g. "_culture=en_US". getToken must not return null, because isEmpty is
     * called on it.
     */
    private static HashMap<String, String> getBearerHeaders() {
        HashMap<String, String> params = new HashMap<>();
        if (!MyApplication.getInstance().getToken().isEmpty()) {
            params.put("Authorization", MyApplication.getInstance().getToken());
            if (TAConfigurations.getConfigurations().getBoolean("enable_feature_support_multilanguage", false)) {
                params.put("cookie", "_culture=" + Locale.getDefault().toString());
            }
        }
        return params;
    }

    /**
     * Builds a new map on each call, so the JSON builders can add Content-Type without affecting
     * other requests. The token header is added only when the token is non-empty. device_os joins
     * the release and the SDK level, e.g. release "13" with SDK 33 gives "android_13_33".
     */
    public static HashMap<String, String> getCommonHeader() {
        HashMap<String, String> params = new HashMap<>();

        if (!MyApplication.getInstance().getToken().isEmpty()) {
            params.put("X-Auth-Token", MyApplication.getInstance().getToken());
        }
        params.put("device_os", "android_" + Build.VERSION.RELEASE + "_" + Build.VERSION.SDK_INT);
        params.put("device_id", TAContext.getHashedDeviceID());
        params.put("locale", Locale.getDefault().toString());
        return params;
    }


    /**
     * Only logs; it never rethrows and never notifies a listener. A null error, response or
     * response body is logged as a network error. Otherwise the HTTP status code is logged next to
     * the url.
     */
    private static void errorHandler(VolleyError error, String url) {
        if (error == null || error.networkResponse == null || error.networkResponse.data == null) {
            Logger.d("API call", url + ", network error");
        } else {
            Logger.d("API call", url + ", status code: "
                    + error.networkResponse.statusCode);
        }
    }

    /**
     * Builds, queues and returns a request whose response Volley parses as a JSON array, so the
     * caller can keep the object to cancel it. params is sent verbatim as the body and must not be
     * null, since getBody calls getBytes on it. The headers are the common set plus Content-Type.
     */
    public static JsonArrayRequest volleyJsonArrayRequest(int method, String url,
                                                          final String params, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        Logger.i("JSON request", "Url:" + url + ",param:" + params);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(method, url,
                listener, errorListener) {
            @Override
            public byte[] getBody() {
                return params.getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> header = getCommonHeader();
                header.put("Content-Type", "application/json");
                return header;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        // This is the only builder here that retries: a 500000 ms initial timeout and up to 3
        // retries. After each attempt Volley grows the current timeout by the default backoff
        // multiplier times itself.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
                500000
                ,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request is queued before it is returned, so it may already be in flight when the
        // caller gets it.
        MyApplication.getInstance().addToRequestQueue(jsonArrayRequest);
        return jsonArrayRequest;
    }

    /**
     * Same shape as volleyJsonArrayRequest, but the response is parsed as a JSON object. The
     * backend POSTs below go through it, and so does the exception report sent from the data lake
     * error handler.
     */
    public static JsonObjectRequest volleyJsonObjectRequest(int method, String url,
                                                            final String params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {

        Logger.i("JSON request", "Url:" + url + ",param:" + params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(method, url,
                listener, errorListener) {
            @Override
            public byte[] getBody() {
                return params.getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> header = getCommonHeader();
                header.put("Content-Type", "application/json");
                return header;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        // With zero retries, a timed-out or failed call reaches errorListener after one attempt
        // with a 500000 ms timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                500000
                ,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
        return jsonObjectRequest;
    }

    /**
     * Plain GET whose response is delivered as a string. It returns an empty header map, so no
     * token, device or locale headers are sent with it.
     */
    public static StringRequest getStringRequest(String url, String params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        Logger.i("getString", "Url:" + url + ",param:" + params);
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.GET, url,
                listener, errorListener) {

            @Override
            public Map<String, String> getHeaders() {
                return new HashMap<>();
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                500000
                ,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
        return jsonObjectRequest;
    }

    /**
     * Form-style request whose body is params as is, so params must already be form-encoded, e.g.
     * "a=1&b=2". The common headers are sent, with no JSON Content-Type added.
     */
    public static StringRequest volleyStringRequest(int method, final String url, final String params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        Logger.i("string request", "Url:" + url + ",param:" + params);
        // Volley gets this wrapper instead of errorListener. Each failure is first logged through
        // errorHandler with the url, then forwarded only if errorListener is non-null, so a null
        // errorListener is allowed.
        StringRequest jsonObjectRequest = new StringRequest(method, url,
                listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                errorHandler(error, url);
                if (errorListener != null) {
                    errorListener.onErrorResponse(error);
                }
            }
        }) {
            @Override
            public byte[] getBody() {
                return params.getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return getCommonHeader();
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded";
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                500000
                ,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
        return jsonObjectRequest;
    }

    /**
     * Fetches a bitmap with a maximum width and height of 0, which Volley treats as no size limit,
     * so the image is decoded at its full size in ARGB_8888. The request is not returned, so this
     * method gives the caller no way to cancel it.
     */
    public static void volleyDownloadImageRequest(String url, final Response.Listener<Bitmap> listener,
                                                  final Response.ErrorListener errorListener) {
        ImageRequest request = new ImageRequest(url, listener, 0, 0, ImageView.ScaleType.CENTER_CROP,
                Bitmap.Config.ARGB_8888, errorListener) {

        };
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * POSTs params as a form body with Volley's default headers, so neither the common nor the
     * bearer headers are attached. The queued request is not returned.
     */
    public static void loginRequest(final String url, final String params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Login parameters may carry credentials, so they are kept out of the log
        Logger.i("login", "Url:" + url);
        // The params string is the form body, so the credentials stay out of the URL.
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, url,
                listener, errorListener) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded";
            }

            @Override
            public byte[] getBody() {
                return params.getBytes();
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                500000
                ,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * A null filePath returns before anything is queued, so neither listener is called in that
     * case. Otherwise the file, params and fileFieldName are passed to MultipartRequest, and the
     * anonymous subclass only overrides getHeaders to send the common headers.
     */
    public static void uploadVoiceFile(final String url, String filePath, Response.ErrorListener errorListener,
                                       Response.Listener listener, final Map<String, String> params,
                                       final String fileFieldName) {
        if (filePath == null) {
            return;
        }
        File file = new File(filePath);
        MultipartRequest request = new MultipartRequest(url, errorListener, listener, file, params, fileFieldName) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return getCommonHeader();
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(
                500000
                ,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().addToRequestQueue(request);
    }


    /**
     * Registers this device by POSTing a DeviceRegisterRequest built from the cached location, the
     * hashed device id, the app and OS versions and the push token. The URL is base_url +
     * app_identifier + the register path, with api_key as a query parameter.
     */
    public static void postRegistration(String deviceToken) throws Exception {
        String url = TAConfigurations.getConfigurations().getString("base_url", "https://ta511.service.example/ext_api/")
                + TAConfigurations.getConfigurations().getString("app_identifier", "")
                + APIResource.URL_REGISTER_DEVICE + "?api_key=" + TAConfigurations.getConfigurations().getString("api_key", "");

        Gson gson = new Gson();
        DeviceRegisterRequest request = new DeviceRegisterRequest();

        request.setRegionId("");
        // Without a location fix, the coordinates are sent as 0.0, 0.0.
        if (CurrentLocation.getInstance().getCurrentLocation() != null) {
            request.setLat(CurrentLocation.getInstance().getCurrentLocation().getLatitude());
            request.setLng(CurrentLocation.getInstance().getCurrentLocation().getLongitude());
        }
        else {
            request.setLat(0.0);
            request.setLng(0.0);
        }
        request.setDeviceId(TAContext.getHashedDeviceID());
        request.setClientVersion(TAContext.getAppVersion());
        request.setPlatform("ANDROID");
        request.setOsVersion(TAContext.getPlatformVersion());
        request.setRegistrationInfo1(deviceToken);
        // re_install defaults to true and is cleared only in the success listener. Until one
        // registration succeeds, every attempt reports a reinstall.
        request.setReinstall(TAConfigurations.getConfigurations().getBoolean("re_install", true));
        // The token is saved before the request is sent, so it is kept even if registration fails.
        TAConfigurations.setString("device_token", deviceToken);
        // Gson turns the request object's fields into the JSON body sent by
        // volleyJsonObjectRequest, which adds the common headers.
        String params = gson.toJson(request);
        Logger.d("postRegistration", "url：" + url + "，request=" + params);
        ServerDelegate.volleyJsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.d("postRegistration", "response=" + response.toString());
                TAConfigurations.setBoolean("re_install", false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorMessage = "Register device error=" + error.toString();
                // There is no caller listener here, so a failure only goes to the app's log file
                // and the debug log.
                Utilities.writeLogToFile(MyApplication.getInstance().getApplicationContext(), errorMessage);
                Logger.d("postRegistration", "error=" + errorMessage);
            }
        });
    }

    /**
     * GET where params is appended directly to url, so params must carry its own separator and
     * encoding. For example, url ".../routes" and params "?id=5" give ".../routes?id=5". The 511
     * bearer headers are sent.
     */
    public static void get511RoutesRequest(String url, final String params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        Log.i("511Routes", "Url:" + url + ",param:" + params);
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.GET, url + params,
                listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return getBearerHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded";
            }

        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                500000
                ,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Same pattern as get511RoutesRequest: a GET with params appended to url and the bearer
     * headers.
     */
    public static void getMy511CamerasRequest(String url, final String params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        Log.i("511", "Url:" + url + ",param:" + params);
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.GET, url + params,
                listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return getBearerHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                500000
                ,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * POSTs params as a JSON body. The headers are built inline instead of through
     * getBearerHeaders. The token still goes in Authorization, but the culture cookie is never
     * added and no device or locale headers are sent.
     */
    public static void favMy511CamerasRequest(String url, final String params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        Log.i("511", "Url:" + url + ",param:" + params);
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, url,
                listener, errorListener) {
            @Override
            public byte[] getBody() {
                return params.getBytes();
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> header = new HashMap<>();
                if (!MyApplication.getInstance().getToken().isEmpty()) {
                    header.put("Authorization", MyApplication.getInstance().getToken());
                }
                header.put("Content-Type", "application/json");
                return header;
            }
            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                500000
                ,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }



    /**
     * Issues a GET with params appended to url and the bearer headers, the same request shape as
     * getMy511CamerasRequest.
     */
    public static void delMy511RouteRequest(String url, final String params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        Log.i("511", "Url:" + url + ",param:" + params);
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.GET, url + params,
                listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return getBearerHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                500000
                ,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }



    /**
     * Fills a RequestRouteSelection from the arguments and configuration, serializes it with Gson,
     * and POSTs it to the direction endpoint through volleyJsonObjectRequest, returning the queued
     * request. startAddress and endAddress must not be null, since equalsIgnoreCase is called on
     * them.
     */
    public static JsonObjectRequest getRouteSelection(Location currentLocation, String startAddress,
                                                      String endAddress, double startLat,
                                                      double startLng, double endLat, double endLng, boolean avoidTolls,
                                                      boolean avoidHighway,
                                                      ArrayList<WayPoints> way_points,
                                                      boolean showDialog,
                                                      Response.Listener<JSONObject> responseListener,
                                                      Response.ErrorListener errorListener)
            throws UnsupportedEncodingException {

        RequestRouteSelection routeSelection = new RequestRouteSelection();

        // Set unit
        if (TAConfigurations.getConfigurations().getBoolean("metric_system_enabled", true)) {
            routeSelection.setUnit("metric");
        } else {
            routeSelection.setUnit("imperial");
        }

        // Request English
        routeSelection.setLanguageCode("en");


        // Set source for the request
        if (startAddress.equalsIgnoreCase("") && (startLat == 0) && (startLng == 0)) {

            if (currentLocation != null) {
                routeSelection.setStartLat(currentLocation.getLatitude());
                routeSelection.setStartLng(currentLocation.getLongitude());
            }

        } else {

            routeSelection.setStartLat(startLat);
            routeSelection.setStartLng(startLng);

        }

        // Set destination for the request
        if (endAddress.equalsIgnoreCase("") && (endLat == 0) && (endLng == 0)) {

            if (currentLocation != null) {
                routeSelection.setEndLat(currentLocation.getLatitude());
                routeSelection.setEndLng(currentLocation.getLongitude());
            }

        } else {
            routeSelection.setEndLat(endLat);
            routeSelection.setEndLng(endLng);
        }

        // Check and add waypoints
        if (way_points != null) {
            ArrayList<Double[]> currWayPoints = routeSelection.getWayPoints();
            for (WayPoints eachPoint : way_points) {
                currWayPoints.add(new Double[]{eachPoint.getLat(), eachPoint.getLog()});
            }
        }

        // Check option whether to avoid toll roads
        routeSelection.setNoTolls(avoidTolls);

        // Check option whether to avoid high ways
        routeSelection.setNoHwys(avoidHighway);


        // Set default provider
        routeSelection.setProvider(TAConfigurations.getConfigurations().getString(APIResource.KEY_PROVIDER, "here"));

        //Set default mode
        routeSelection.setMode(TAConfigurations.getConfigurations().getString("search_default_mode", "car"));

        Gson gson = new Gson();
        String params = gson.toJson(routeSelection);

        // URL: base_url + app_identifier + direction path + "?" + the api key's name and its
        // configured value.
        String url = TAConfigurations.getConfigurations().getString("base_url", "http://ta.service.example/ta_v6/") +
                TAConfigurations.getConfigurations().getString("app_identifier", "") +
                APIResource.URL_DIRECTION + "?" + APIResource.KEY_API_KEY + "="
                + TAConfigurations.getConfigurations().getString(APIResource.KEY_API_KEY, "");
        Logger.i("routefinder", "FindRoutesRequest: " + params);
        return volleyJsonObjectRequest(Request.Method.POST, url, params, responseListener, errorListener);

    }

    /**
     * Builds the request body and calls the server for adding the route profile.
     *
     * @param listener         Response handler when data received.
     * @param errorListener    Error handler.
     */
    public static void addProfile(String name, Routes currentRoute,
                                  boolean request_from_favorites,
                                  boolean routes_added_today,
                                  Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        Logger.i("startroutetag","a");
        Gson gson = new Gson();

        AddRouteProfileRequest addRouteProfileRequest = new AddRouteProfileRequest();
        // The app id falls back to 1 when configuration has none.
        addRouteProfileRequest.setAppId(TAConfigurations.getConfigurations().getInt(APIResource.KEY_APP_ID, 1));
        addRouteProfileRequest.setDeviceId(TAContext.getHashedDeviceID());
        addRouteProfileRequest.setName(name);
        // A null overview polyline becomes an empty string. Gson leaves null fields out by
        // default, so this keeps the field in the JSON.
        if (currentRoute.getOverviewPolyline() != null) {
            addRouteProfileRequest.setRoutePolyline(currentRoute.getOverviewPolyline());
        } else {
            addRouteProfileRequest.setRoutePolyline("");
        }

        // Route profile carries the start and end lat lng
        addRouteProfileRequest.setStartLat(currentRoute.getStartLat());
        addRouteProfileRequest.setStartLng(currentRoute.getStartLng());
        addRouteProfileRequest.setEndLat(currentRoute.getEndLat());
        addRouteProfileRequest.setEndLng(currentRoute.getEndLng());

        String params = gson.toJson(addRouteProfileRequest);
        Logger.i("activateroute", "add_route_profile_request: " + params);
        // Sent through volleyJsonObjectRequest, so the common headers go with it. The request is
        // not handed back to the caller.
        volleyJsonObjectRequest(Request.Method.POST, TAConfigurations.getConfigurations().getString("base_url", "http://ta.service.example/ta_v6/") +
                TAConfigurations.getConfigurations().getString("app_identifier", "") +
                APIResource.URL_ADD_ROUTE + "?" + APIResource.KEY_API_KEY + "=" + TAConfigurations.getConfigurations().getString(APIResource.KEY_API_KEY, ""),
                params, listener, errorListener);

    }

    /**
     * POSTs a GetETARequest holding the polyline and the configured unit system, and delivers the
     * raw response string. Only Content-Type is sent as a header, so no token, device or locale
     * headers go with this call.
     */
    public static void getETARequest(String polyline, final Response.Listener<String> listener, final Response.ErrorListener errorListener) {
        GetETARequest getETARequest = new GetETARequest();
        getETARequest.setPolyline(polyline);

        if (TAConfigurations.getConfigurations().getBoolean("metric_system_enabled", true)) {
            getETARequest.setUnits("metric");
        } else {
            getETARequest.setUnits("imperial");
        }

        Gson gson = new Gson();
        final String params = gson.toJson(getETARequest);
        String url = TAConfigurations.getConfigurations().getString("base_url", "http://ta.service.example/ta_v6/") +
                TAConfigurations.getConfigurations().getString("app_identifier", "")
                + APIResource.URL_GET_ETA
                + "?" + APIResource.KEY_API_KEY + "="
                + TAConfigurations.getConfigurations().getString(APIResource.KEY_API_KEY, "");
        Logger.i("511", "eta Url:" + url + ",param:" + params);
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, url,
                listener, errorListener) {
            @Override
            public byte[] getBody() {
                return params.getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> header = new HashMap<>();
                header.put("Content-Type", "application/json");
                return header;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        // No retries: one attempt with a 500000 ms timeout, then errorListener.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    500000
                ,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }


    /**
     * Data lake request with headers taken from a JSON string. Before forwarding to errorListener,
     * its error listener builds an ExceptionReport with the url, the body and a message. It writes
     * the report to the log file and POSTs it to the logging service.
     */
    public static JsonObjectRequest dataLakeAPIJsonObjectRequest(int method, String url,
                                                                 final String params,
                                                                 final String headerString,
                                                                 Response.Listener<JSONObject> listener,
                                                                 Response.ErrorListener errorListener) {

        Logger.i("JSON request", "Url:" + url + ",param:" + params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(method, url,
                listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Logger.e("dataLakeAPI error:", volleyError.toString());
                // Record mobile logging data
                String loggingURL = TAConfigurations.getConfigurations().getString("logging_url", "https://logging.service.example");
                if (loggingURL.endsWith("/") && loggingURL.length() > 1) {
                    loggingURL = loggingURL.substring(0, loggingURL.length() - 1);
                }

                Gson gson = new Gson();
                ExceptionReport exceptionReport = new ExceptionReport();
                exceptionReport.setAction(url);
                exceptionReport.setActionDesc(params);
                exceptionReport.setDeviceId(TAContext.getHashedDeviceID());
                // When there is a response, its body, decoded as UTF-8, becomes the message, and a
                // null body leaves the message unset. Without a response, auth failures and all
                // other errors get fixed messages.
                if (volleyError.networkResponse != null) {
                    try {
                        if (volleyError.networkResponse.data != null) {
                            exceptionReport.setMessage(new String(volleyError.networkResponse.data, "utf-8"));
                        }
                    } catch (UnsupportedEncodingException exception) {
                        exception.printStackTrace();
                    }
                } else if (volleyError instanceof AuthFailureError) {
                    exceptionReport.setMessage("Auth failure error");
                } else {
                    exceptionReport.setMessage("Network error");
                }

                String exceptionParams = gson.toJson(exceptionReport);
                Utilities.writeLogToFile(MyApplication.getInstance().getApplicationContext(), exceptionParams);

                // The report is sent through volleyJsonObjectRequest rather than this method. A
                // failed report is therefore only logged and cannot trigger another report.
                volleyJsonObjectRequest(Request.Method.POST, loggingURL+"/ext_api/" +  TAConfigurations.getConfigurations().getString("app_identifier", "") +
                                "/mobile_exception_report/submit?" + APIResource.KEY_API_KEY + "=" + TAConfigurations.getConfigurations().getString(APIResource.KEY_API_KEY, ""),
                        exceptionParams, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Logger.d("exception report", "response=" + response.toString());
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Logger.d("exception report", "error=" + error.toString());
                            }
                        });

                // The caller's listener runs after the report is queued, and only when one was
                // given.
                if (errorListener != null) {
                    errorListener.onErrorResponse(volleyError);
                }
            }
        }) {
            @Override
            public byte[] getBody() {
                return params.getBytes();
            }

            // headerString is parsed as a JSON object, and each key becomes a header with its
            // value read as a string, e.g. {"A":"1"} gives header A: 1. Parse errors are printed
            // and swallowed, and any headers added before the failure are kept. Content-Type is
            // put last, so it replaces a key spelled exactly Content-Type in headerString.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> header = new HashMap<>();
                try {
                    if (headerString != null && !headerString.isEmpty()) {
                        JSONObject headerObject = new JSONObject(headerString);
                        Iterator it = headerObject.keys();
                        while (it.hasNext()) {
                            String key = (String) it.next();
                            header.put(key, headerObject.getString(key));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                header.put("Content-Type", "application/json");
                return header;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                500000
                ,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
        return jsonObjectRequest;
    }

    /**
     * Builds a data lake search for the visible map area from per-feed configuration and sends it
     * through the overload above. It returns null and sends nothing when feedIdentifier is empty,
     * the feed URL is empty, the map has no bounds yet or the feed has no request format. Callers
     * must check the result.
     */
    public static JsonObjectRequest dataLakeAPIJsonObjectRequest(String feedIdentifier, String pageKey,
                                                                 Response.Listener<JSONObject> listener,
                                                                 Response.ErrorListener errorListener) {
        if (feedIdentifier!=null && !feedIdentifier.isEmpty()) {
            // Configuration keys are derived from feedIdentifier. For example, "events" reads
            // "events_feed_url", "events_marker_feeds_request_format" and
            // "events_marker_feeds_request_header".
            String dataLakeAPIURL = TAConfigurations.getConfigurations().getString(feedIdentifier + "_feed_url",
                    "https://datalake-api.example/prod/search");

            if (dataLakeAPIURL!=null && !dataLakeAPIURL.isEmpty()) {
                // Only a single leading slash is stripped from the URL.
                if (dataLakeAPIURL.startsWith("/")) {
                    dataLakeAPIURL = dataLakeAPIURL.substring(1);
                }

                String dataLakeAPIRequest = TAConfigurations.getConfigurations().getString(
                        feedIdentifier + "_marker_feeds_request_format",
                        "");

                LatLngBounds visiblePortionBounds = CurrentMapObjects.getInstance().getLatLngBounds();

                if (visiblePortionBounds != null && dataLakeAPIRequest != null && !dataLakeAPIRequest.isEmpty()) {
                    // Fill the visible area placeholders of the request format.
                    dataLakeAPIRequest = dataLakeAPIRequest.replace("$<area_tl_lat>",
                            String.valueOf(visiblePortionBounds.northeast.latitude));
                    // Top-left is the north-west corner, so it pairs the northeast latitude with
                    // the southwest longitude. Bottom-right pairs the southwest latitude with the
                    // northeast longitude.
                    dataLakeAPIRequest = dataLakeAPIRequest.replace("$<area_tl_lon>",
                            String.valueOf(visiblePortionBounds.southwest.longitude));
                    dataLakeAPIRequest = dataLakeAPIRequest.replace("$<area_br_lat>",
                            String.valueOf(visiblePortionBounds.southwest.latitude));
                    dataLakeAPIRequest = dataLakeAPIRequest.replace("$<area_br_lon>",
                            String.valueOf(visiblePortionBounds.northeast.longitude));

                    String dataLakeAPIRequestHeader = TAConfigurations.getConfigurations().getString(
                            feedIdentifier + "_marker_feeds_request_header",
                            "");

                    // When a page key is given and the request is a JSON object, the key is
                    // spliced in as its first member. For example, {"q":1} with pageKey "p2"
                    // becomes {"pageKey":"p2","q":1}.
                    if (pageKey!=null && dataLakeAPIRequest.startsWith("{")) {
                        dataLakeAPIRequest = "{\"pageKey\":\"" + pageKey + "\"," +
                                dataLakeAPIRequest.substring(1);
                    }
                    return dataLakeAPIJsonObjectRequest(Request.Method.POST, dataLakeAPIURL,
                            dataLakeAPIRequest, dataLakeAPIRequestHeader, listener, errorListener);
                }
            }
        }
        return null;
    }
}
