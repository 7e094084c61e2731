package com.zenneren.mobile.ta.android.cache;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.google.android.gms.maps.model.LatLng;
import com.zenneren.mobile.ta.android.MyApplication;
import com.zenneren.mobile.ta.android.TAConfigurations;
import com.zenneren.mobile.ta.android.json.DestinationProfile;
import com.zenneren.mobile.ta.android.json.My511Camera;
import com.zenneren.mobile.ta.android.json.NotificationData;
import com.zenneren.mobile.ta.android.json.Remote511Route;
import com.zenneren.mobile.ta.android.json.RouteProfile;
import com.zenneren.mobile.ta.android.json.Routes;
import com.zenneren.mobile.ta.android.setup.TAContext;
import com.zenneren.mobile.ta.android.utilities.APIResource;
import com.zenneren.mobile.ta.android.utilities.Logger;
import com.zenneren.mobile.ta.android.utilities.ServerDelegate;
import com.zenneren.mobile.ta.android.utilities.Utilities;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The user's own lists: saved routes, recent searches, My 511 cameras and routes, and the
 * traffic alerts set on saved routes. Process-wide, reached through getInstance.
 * <p>
 * What lives on the device:
 * <ul>
 * <li>recent searches: the JSON list in the configuration key "RecentlySearchedDestinations";</li>
 * <li>each saved route: the file "&lt;profile_id&gt;.json" in the app's files folder, holding the
 * route as a RouteProfile JSON object (the server keeps only the profile; directions, distances,
 * addresses and route type are known only to this file);</li>
 * <li>My 511 cameras and routes: MyApplication's "TAUserInfo" store.</li>
 * </ul>
 */
public class CurrentFavouriteLists {

    private static final String TAG = "CurrentFavouriteLists";

    /**
     * Configuration key holding the recent searches as a JSON list.
     */
    private static final String KEY_RECENTLY_SEARCHED_DESTINATIONS = "RecentlySearchedDestinations";

    /**
     * Keys of a saved route known only to its local file. The file's value always wins over the
     * server's for these; for any other key the file only fills what the server left out.
     */
    private static final List<String> LOCAL_ROUTE_KEYS = Arrays.asList("directions", "distances",
            "routeType", "originalAddress", "destinationAddress", "totalDistance");

    private static CurrentFavouriteLists instance;

    private ArrayList<RouteProfile> favouriteRoutes = new ArrayList<>();
    private ArrayList<DestinationProfile> recentlySearchedDestinations;
    private ArrayList<DestinationProfile> recentSearches = new ArrayList<>();
    private ArrayList<My511Camera> my511Cameras;
    private ArrayList<Remote511Route> remote511Routes;
    private ArrayList<NotificationData> notificationData = new ArrayList<>();

    /**
     * Saved routes added to favouriteRoutes from their local file alone, because the server list
     * did not (yet) hold them.
     */
    private final Set<RouteProfile> routesFromLocalFilesOnly =
            Collections.newSetFromMap(new IdentityHashMap<RouteProfile, Boolean>());

    public static CurrentFavouriteLists getInstance() {
        if (instance == null) {
            synchronized (CurrentFavouriteLists.class) {
                if (instance == null) {
                    instance = new CurrentFavouriteLists();
                }
            }
        }
        return instance;
    }

    private CurrentFavouriteLists() {
    }

    // ---------------------------------------------------------------- saved routes

    public ArrayList<RouteProfile> getFavouriteRoutes() {
        return favouriteRoutes;
    }

    /**
     * Fetches the route profiles of this device from the server and hands the body, a JSON list
     * of RouteProfile, to responseListener. Errors are only logged.
     */
    public void updateFavouriteRoutes(Response.Listener<String> responseListener) {
        requestRouteProfiles(responseListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e(TAG, "get route list failed: " + error);
            }
        });
    }

    /**
     * Rebuilds the saved-route list: the server's route profiles (those not flagged
     * is_favorite), joined with the locally saved routes, most recent first. When the server
     * cannot be reached, the locally saved routes are still listed.
     */
    public void updateFavouriteRoutes(Context context) {
        final Context appContext = context.getApplicationContext();
        requestRouteProfiles(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    ArrayList<RouteProfile> routeProfiles = new Gson().fromJson(response,
                            new TypeToken<List<RouteProfile>>() {
                            }.getType());
                    if (routeProfiles != null) {
                        favouriteRoutes.clear();
                        for (RouteProfile routeProfile : routeProfiles) {
                            // The server gives seconds; the recent time is in milliseconds.
                            routeProfile.setRecentTime(routeProfile.getLastUpdatedTime() * 1000L);
                            if (!routeProfile.isIs_favorite()) {
                                favouriteRoutes.add(routeProfile);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                addCachedDataToFavouriteRoutes(appContext);
                Collections.sort(favouriteRoutes);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e(TAG, "get route list failed: " + error);
                addCachedDataToFavouriteRoutes(appContext);
                Collections.sort(favouriteRoutes);
            }
        });
    }

    private void requestRouteProfiles(Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = TAConfigurations.getConfigurations().getString("base_url", "http://ta.service.example/ta_v6/")
                + TAConfigurations.getConfigurations().getString("app_identifier", "")
                + APIResource.URL_GET_ROUTE_LIST
                + "?" + APIResource.KEY_DEVICE_ID + "=" + TAContext.getHashedDeviceID()
                + "&" + APIResource.KEY_API_KEY + "=" + TAConfigurations.getConfigurations().getString(APIResource.KEY_API_KEY, "");
        ServerDelegate.volleyStringRequest(Request.Method.GET, url, "", listener, errorListener);
    }

    /**
     * Joins the locally saved routes with the list: a route already listed (same profile id)
     * gets the details only its local file holds, and the file learns the server's values (name,
     * update time…) so it is complete on its own; a saved route the list lacks is added from its
     * file. Calling it again changes nothing.
     */
    public void addCachedDataToFavouriteRoutes(Context context) {
        // Forget copies that are no longer listed.
        Set<RouteProfile> listedRoutes = Collections.newSetFromMap(new IdentityHashMap<RouteProfile, Boolean>());
        listedRoutes.addAll(favouriteRoutes);
        routesFromLocalFilesOnly.retainAll(listedRoutes);
        Gson gson = new Gson();
        for (File file : getLocalRouteFiles(context)) {
            String routeId = file.getName().substring(0, file.getName().length() - ".json".length());
            JsonObject cached = readLocalRoute(context, file.getName());
            if (cached == null) {
                continue;
            }
            try {
                // Every listed entry of this route; a copy taken from the file alone is dropped
                // when the server's own entry is listed too.
                ArrayList<RouteProfile> matches = new ArrayList<>();
                for (RouteProfile routeProfile : favouriteRoutes) {
                    if (routeProfile != null && isSameRoute(routeProfile, routeId)) {
                        matches.add(routeProfile);
                    }
                }
                if (matches.size() > 1) {
                    for (RouteProfile match : new ArrayList<>(matches)) {
                        if (matches.size() > 1 && routesFromLocalFilesOnly.contains(match)) {
                            matches.remove(match);
                            favouriteRoutes.remove(match);
                            routesFromLocalFilesOnly.remove(match);
                        }
                    }
                }

                if (matches.isEmpty()) {
                    RouteProfile routeProfile = gson.fromJson(cached, RouteProfile.class);
                    if (routeProfile != null) {
                        routeProfile.setRecentTime(routeProfile.getLastUpdatedTime() * 1000L);
                        favouriteRoutes.add(routeProfile);
                        routesFromLocalFilesOnly.add(routeProfile);
                    }
                } else {
                    final RouteProfile routeProfile = matches.get(0);
                    if (routesFromLocalFilesOnly.contains(routeProfile)) {
                        continue;
                    }
                    JsonObject listed = gson.toJsonTree(routeProfile).getAsJsonObject();

                    // The file's details go into the listed profile itself, so references to it
                    // stay valid.
                    JsonObject details = new JsonObject();
                    for (Map.Entry<String, JsonElement> entry : cached.entrySet()) {
                        if (entry.getValue() != null && !entry.getValue().isJsonNull()
                                && (LOCAL_ROUTE_KEYS.contains(entry.getKey()) || !listed.has(entry.getKey()))) {
                            details.add(entry.getKey(), entry.getValue());
                        }
                    }
                    if (details.size() > 0) {
                        new GsonBuilder().registerTypeAdapter(RouteProfile.class, new InstanceCreator<RouteProfile>() {
                            @Override
                            public RouteProfile createInstance(Type type) {
                                return routeProfile;
                            }
                        }).create().fromJson(details, RouteProfile.class);
                    }

                    // The server's plain values go into the file.
                    boolean changed = false;
                    for (Map.Entry<String, JsonElement> entry : listed.entrySet()) {
                        if (entry.getValue().isJsonPrimitive() && !LOCAL_ROUTE_KEYS.contains(entry.getKey())
                                && !"recentTime".equals(entry.getKey())
                                && !entry.getValue().equals(cached.get(entry.getKey()))) {
                            cached.add(entry.getKey(), entry.getValue());
                            changed = true;
                        }
                    }
                    if (changed) {
                        writeLocalRoute(context, routeId, cached);
                    }
                }
            } catch (Exception e) {
                Logger.e(TAG, "cannot join saved route " + routeId + ": " + e);
            }
        }
    }

    /**
     * Saves a route found by a route search, under the id the server gave its profile, as the
     * file "&lt;routeId&gt;.json".
     */
    public void saveRouteToLocal(Context context, Routes routes, String routeId) {
        if (routes == null || routeId == null) {
            return;
        }
        JsonObject route = newLocalRoute(routeId);
        route.addProperty("startLat", routes.getStartLat());
        route.addProperty("startLng", routes.getStartLng());
        route.addProperty("endLat", routes.getEndLat());
        route.addProperty("endLng", routes.getEndLng());
        route.addProperty("routePolyline", routes.getOverviewPolyline());
        route.addProperty("routeType", routes.getRouteType());
        route.add("directions", toJsonStrings(routes.getLegsInstructions()));
        route.add("distances", toJsonNumbers(routes.getLegsLengthsKM()));
        route.addProperty("originalAddress", routes.getOriginalAddress());
        route.addProperty("destinationAddress", routes.getDestinationAddress());
        if (TAConfigurations.getConfigurations().getBoolean("metric_system_enabled", true)) {
            route.addProperty("totalDistance", String.format(Locale.getDefault(), "%.2f km", routes.getLengthKM()));
        } else {
            route.addProperty("totalDistance", String.format(Locale.getDefault(), "%.2f mi", routes.getLengthMI()));
        }
        writeLocalRoute(context, routeId, route);
    }

    /**
     * Saves the route now held by CurrentRoute (a My 511 route being copied to the device) under
     * the id the server gave its profile, as the file "&lt;routeId&gt;.json".
     */
    public void saveRemoteRouteToLocal(Context context, String routeId) {
        if (routeId == null) {
            return;
        }
        CurrentRoute currentRoute = CurrentRoute.getInstance();
        JsonObject route = newLocalRoute(routeId);
        LatLng startPoint = currentRoute.getStartPoint();
        if (startPoint != null) {
            route.addProperty("startLat", startPoint.latitude);
            route.addProperty("startLng", startPoint.longitude);
        }
        LatLng destinationPoint = currentRoute.getDestinationPoint();
        if (destinationPoint != null) {
            route.addProperty("endLat", destinationPoint.latitude);
            route.addProperty("endLng", destinationPoint.longitude);
        }
        route.addProperty("routePolyline", currentRoute.getOverviewPolyline());
        route.addProperty("routeType", currentRoute.getRouteType());
        route.add("directions", toJsonStrings(currentRoute.getDirections()));
        route.add("distances", toJsonNumbers(currentRoute.getDistances()));
        route.addProperty("originalAddress", currentRoute.getOriginalAddress());
        route.addProperty("destinationAddress", currentRoute.getDestinationAddress());
        route.addProperty("totalDistance", currentRoute.getTotalDistance());
        writeLocalRoute(context, routeId, route);
    }

    private static JsonObject newLocalRoute(String routeId) {
        JsonObject route = new JsonObject();
        try {
            route.addProperty("id", Integer.parseInt(routeId));
        } catch (NumberFormatException e) {
            // the profile id alone names the route
        }
        route.addProperty("profile_id", routeId);
        route.addProperty("lastUpdatedTime", System.currentTimeMillis() / 1000L);
        route.addProperty("is_favorite", false);
        return route;
    }

    private static JsonArray toJsonStrings(List<String> values) {
        JsonArray array = new JsonArray();
        if (values != null) {
            for (String value : values) {
                array.add(value);
            }
        }
        return array;
    }

    private static JsonArray toJsonNumbers(List<Double> values) {
        JsonArray array = new JsonArray();
        if (values != null) {
            for (Double value : values) {
                array.add(value);
            }
        }
        return array;
    }

    private static boolean isSameRoute(RouteProfile routeProfile, String routeId) {
        return routeId.equals(routeProfile.getProfile_id()) || routeId.equals(String.valueOf(routeProfile.getId()));
    }

    /**
     * The saved-route files: "&lt;profile_id&gt;.json" in the files folder, profile ids being the
     * server's numeric route ids.
     */
    private static List<File> getLocalRouteFiles(Context context) {
        ArrayList<File> routeFiles = new ArrayList<>();
        File[] files = context.getFilesDir().listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().matches("[0-9]+\\.json")) {
                    routeFiles.add(file);
                }
            }
        }
        Collections.sort(routeFiles);
        return routeFiles;
    }

    private static JsonObject readLocalRoute(Context context, String fileName) {
        String content = Utilities.readFile(context, fileName);
        if (content == null) {
            return null;
        }
        try {
            JsonElement element = JsonParser.parseString(content);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (Exception e) {
            Logger.e(TAG, "cannot read saved route " + fileName + ": " + e);
            return null;
        }
    }

    private static void writeLocalRoute(Context context, String routeId, JsonObject route) {
        Utilities.writeToFile(context, route.toString(), routeId + ".json", true);
    }

    // ---------------------------------------------------------------- recent searches

    /**
     * The recent searches, most recent first once sorted; read from the stored list on first use.
     */
    public ArrayList<DestinationProfile> getRecentlySearchedDestinations() {
        if (recentlySearchedDestinations == null) {
            recentlySearchedDestinations = new ArrayList<>();
            try {
                ArrayList<DestinationProfile> stored = new Gson().fromJson(
                        TAConfigurations.getConfigurations().getString(KEY_RECENTLY_SEARCHED_DESTINATIONS, "[]"),
                        new TypeToken<List<DestinationProfile>>() {
                        }.getType());
                if (stored != null) {
                    recentlySearchedDestinations.addAll(stored);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return recentlySearchedDestinations;
    }

    public void setRecentlySearchedDestinations(ArrayList<DestinationProfile> recentlySearchedDestinations) {
        this.recentlySearchedDestinations = recentlySearchedDestinations != null
                ? recentlySearchedDestinations : new ArrayList<DestinationProfile>();
        saveRecentlySearchedDestinations();
    }

    /**
     * Adds a searched place, replacing an earlier entry with the same address, re-sorts the list
     * and stores it.
     */
    public void addRecentlySearchedDestinations(DestinationProfile destinationProfile) {
        if (destinationProfile == null) {
            return;
        }
        ArrayList<DestinationProfile> destinations = getRecentlySearchedDestinations();
        for (int i = destinations.size() - 1; i >= 0; i--) {
            DestinationProfile item = destinations.get(i);
            if (item == destinationProfile || (item != null && item.getAddress() != null
                    && item.getAddress().equals(destinationProfile.getAddress()))) {
                destinations.remove(i);
            }
        }
        destinations.add(destinationProfile);
        Collections.sort(destinations);
        saveRecentlySearchedDestinations();
    }

    private void saveRecentlySearchedDestinations() {
        TAConfigurations.setString(KEY_RECENTLY_SEARCHED_DESTINATIONS, new Gson().toJson(recentlySearchedDestinations));
    }

    /**
     * Working list the search screen fills from the recent searches.
     */
    public ArrayList<DestinationProfile> getRecentSearches() {
        return recentSearches;
    }

    // ---------------------------------------------------------------- My 511

    /**
     * The user's My 511 cameras; read from MyApplication's store on first use.
     */
    public ArrayList<My511Camera> getMy511Cameras() {
        if (my511Cameras == null) {
            my511Cameras = readList(MyApplication.getInstance().getMy511Cameras(),
                    new TypeToken<ArrayList<My511Camera>>() {
                    }.getType());
        }
        return my511Cameras;
    }

    public void setMy511Cameras(ArrayList<My511Camera> my511Cameras) {
        this.my511Cameras = my511Cameras;
        MyApplication.getInstance().setMy511Cameras(my511Cameras);
    }

    /**
     * The user's My 511 routes; read from MyApplication's store on first use.
     */
    public ArrayList<Remote511Route> getRemote511Routes() {
        if (remote511Routes == null) {
            remote511Routes = readList(MyApplication.getInstance().getMy511Routes(),
                    new TypeToken<ArrayList<Remote511Route>>() {
                    }.getType());
        }
        return remote511Routes;
    }

    public void setRemote511Routes(ArrayList<Remote511Route> remote511Routes) {
        this.remote511Routes = remote511Routes;
        MyApplication.getInstance().setMy511Routes(remote511Routes);
    }

    private static <T> ArrayList<T> readList(String json, Type type) {
        try {
            ArrayList<T> list = new Gson().fromJson(json, type);
            if (list != null) {
                return list;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    // ---------------------------------------------------------------- traffic alerts

    public ArrayList<NotificationData> getNotificationData() {
        return notificationData;
    }

    public void setNotificationData(ArrayList<NotificationData> notificationData) {
        this.notificationData = notificationData != null ? notificationData : new ArrayList<NotificationData>();
    }

    /**
     * How many traffic alerts are set on the saved route with this id.
     */
    public int notificationsCountSetToRoute(int routeId) {
        int count = 0;
        for (NotificationData data : notificationData) {
            if (data != null && data.getRouteId() == routeId) {
                count++;
            }
        }
        return count;
    }

    public boolean notificationSetToRouteExist(int routeId) {
        return notificationsCountSetToRoute(routeId) > 0;
    }
}
