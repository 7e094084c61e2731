package com.zenneren.mobile.ta.android;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenneren.mobile.ta.android.cache.CurrentFavouriteLists;
import com.zenneren.mobile.ta.android.cache.CurrentLocation;
import com.zenneren.mobile.ta.android.json.Address;
import com.zenneren.mobile.ta.android.json.DestinationProfile;
import com.zenneren.mobile.ta.android.json.RouteProfile;
import com.zenneren.mobile.ta.android.json.WayPoints;
import com.zenneren.mobile.ta.android.setup.TAContext;
import com.zenneren.mobile.ta.android.utilities.Convert;
import com.zenneren.mobile.ta.android.utilities.ServerDelegate;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements TextToSpeech.OnInitListener {
    private LinearLayout llSavedRoutes, llRecent;
    private TextView tvSavedRoutesTitle, tvRecentTitle;
    private ListView lvRecent, lvSavedRoutes;
    private RecentSearchListAdapter recentSearchListAdapter;
    private SavedRoutesListAdapter savedRoutesListAdapter;
    private MenuListAdapter menuListAdapter;
    private ScrollView svSearchList;
    private Location currentLocation = null;

    /**
     * Returns true only when the installed versionCode is below needVersionCode. Any lookup
     * failure yields false, so the update prompt is not shown.
     */
    private boolean needUpgrade(int needVersionCode) {
        boolean result = false;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int versionCode = pInfo.versionCode;
            if (versionCode < needVersionCode) {
                result = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Runs on every onResume, so the prompt comes back each time the screen returns while the
     * install is below force_update_min_version. The default of 1 means no prompt when the key is
     * absent.
     */
    private void checkForceUpdate() {
        try {
            final boolean needForce = needUpgrade(TAConfigurations.getConfigurations().getInt("force_update_min_version", 1));
            if (needForce) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("");
                // needForce is always true here, so the dialog cannot be cancelled. The only
                // button opens the store listing for this package.
                builder.setMessage(getString(R.string.force_update_hint)).setCancelable(needForce != true).setPositiveButton(getString(R.string.update), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent openStore = new Intent(Intent.ACTION_VIEW);
                        openStore.setData(Uri.parse("market://details?id=" + TAContext.getAppContext().getPackageName()));
                        startActivity(openStore);
                    }
                });
                AlertDialog d = builder.create();
                d.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (menuListAdapter != null) {
            menuListAdapter.notifyDataSetChanged();
        }
        refreshRecentAlerts();
        refreshPlayLastAlertButton();
        // The switches are re-read from configuration on each resume. Defaults: auto drive on,
        // auto alert on, auto dim off.
        if (tbAutoDrive != null) {
            tbAutoDrive.setChecked(TAConfigurations.getConfigurations().getBoolean("enable_auto_drive_mode", true));
        }
        if (tbAutoAlert != null) {
            tbAutoAlert.setChecked(TAConfigurations.getConfigurations().getBoolean("enable_auto_alert_mode", true));
        }
        if (tbAutoDim != null) {
            tbAutoDim.setChecked(TAConfigurations.getConfigurations().getBoolean("enable_auto_dim_mode", false));
        }

        // myFavoriteView must be assigned before the first onResume, since it is used without a
        // null check. Camera data is rebuilt only while that view is showing.
        if (myFavoriteView.getVisibility() == View.VISIBLE) {
            populateCameraArrays();
            my511CameraListAdapter.notifyDataSetChanged();
        }
        checkForceUpdate();
    }

    /**
     * Sizes the list to show every row at once: count × 68dp plus one divider between each pair of
     * rows. For 3 routes at 2.0 density that is 3 × 136px + 2 × 2px dividers = 412px. Row views
     * must stay 68dp tall for this to hold.
     */
    private void setSavedRoutesListHeight() {
        ViewGroup.LayoutParams lp = lvSavedRoutes.getLayoutParams();
        // An empty list gets height 0 rather than the formula, which would give a negative divider
        // count (size − 1 = −1).
        if (CurrentFavouriteLists.getInstance().getFavouriteRoutes().size() > 0) {
            int height = CurrentFavouriteLists.getInstance().getFavouriteRoutes().size() * Convert.dpToPx(68) + (lvSavedRoutes.getDividerHeight() * (CurrentFavouriteLists.getInstance().getFavouriteRoutes().size() - 1));
            lp.height = (int) height;
        } else {
            lp.height = (int) 0;
        }
        lvSavedRoutes.setLayoutParams(lp);
    }

    /**
     * Same sizing rule as the saved routes list: 68dp per row plus (count − 1) dividers, and 0
     * when empty.
     */
    private void setRecentSearchListHeight() {
        ViewGroup.LayoutParams lp = lvRecent.getLayoutParams();
        if (CurrentFavouriteLists.getInstance().getRecentlySearchedDestinations().size() > 0) {
            int height = CurrentFavouriteLists.getInstance().getRecentlySearchedDestinations().size() * Convert.dpToPx(68) + (lvRecent.getDividerHeight() * (CurrentFavouriteLists.getInstance().getRecentlySearchedDestinations().size() - 1));
            lp.height = (int) height;
        } else {
            lp.height = (int) 0;
        }
        lvRecent.setLayoutParams(lp);
    }

    private DestinationProfile destinationProfile, startProfile;
    private AutoCompleteTextView atSearchOrigin, atSearchDestination, atCurrentFocused;
    private EditText etAddRoute;

    private ServiceConnection mServiceConnection = null;
    private ArrayList<WayPoints> consolidatedWayPoints = new ArrayList<WayPoints>();
    private ListView lvAutoComplete;
    private View myFavoriteView;
    private My511CameraListAdapter my511CameraListAdapter;
    private RelativeLayout rlProgressBar;
    private TextToSpeech tts;
    private SwitchCompat tbAutoDrive, tbAutoAlert, tbAutoDim;
    private PlacesAutoCompleteAdapter placesAutoCompleteAdapter;

    private ArrayList<com.zenneren.mobile.ta.android.json.Address> autoCompleteResultList = new ArrayList<>();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideKeyboard();
        // Unbinds only when a connection was set up, since unbinding an unbound connection throws.
        if (mServiceConnection != null) {
            unbindService(mServiceConnection);
        }
        if (tts != null) {
            // Speech is stopped before shutdown, which releases the engine. tts must not be used
            // after this.
            tts.stop();
            tts.shutdown();
        }
    }

    /**
     * Reloads recent destinations from the stored JSON only when the in-memory list is empty. The
     * default "[]" yields an empty list. Gson can return null for other input, hence the null
     * check.
     */
    private void fetchListFromServer() {
        if (CurrentFavouriteLists.getInstance().getRecentlySearchedDestinations().size() == 0) {
            ArrayList<DestinationProfile> recentlySearchedDestinations = new ArrayList<>();
            Gson gson = new Gson();
            Type type = new TypeToken<List<DestinationProfile>>() {
            }.getType();
            recentlySearchedDestinations = gson.fromJson(TAConfigurations.getConfigurations().getString("RecentlySearchedDestinations", "[]"), type);
            if (recentlySearchedDestinations != null) {
                CurrentFavouriteLists.getInstance().setRecentlySearchedDestinations(recentlySearchedDestinations);
            }
        }

        try {
            // Favourite routes are fetched only when none are cached. Failures are printed and
            // ignored, leaving the list empty.
            if (CurrentFavouriteLists.getInstance().getFavouriteRoutes().size() == 0) {
                CurrentFavouriteLists.getInstance().updateFavouriteRoutes(MainActivity.this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private StringRequest autocompleteStringRequest = null;

    private void clearAutoCompleteList() {
        autoCompleteResultList.clear();
        if (autoCompleteListAdapter != null) {
            autoCompleteListAdapter.notifyDataSetChanged();
        }
        setAutoCompleteListHeight();
        refreshRecentList();
    }

    /**
     * Same sizing rule as the other lists. It must run after autoCompleteResultList is replaced,
     * or the list keeps the old height.
     */
    private void setAutoCompleteListHeight() {
        ViewGroup.LayoutParams lp = lvAutoComplete.getLayoutParams();
        if (autoCompleteResultList.size() > 0) {
            int height = autoCompleteResultList.size() * Convert.dpToPx(68) + (lvAutoComplete.getDividerHeight() * (autoCompleteResultList.size() - 1));
            lp.height = (int) height;
        } else {
            lp.height = (int) 0;
        }
        lvAutoComplete.setLayoutParams(lp);
    }

    /**
     * Builds a Places autocomplete query. When a location is known, results are biased to 50000 m
     * around it. country_code is split on commas: "us,ca" becomes
     * "&components=country:us|country:ca".
     */
    private void getAutocompleteResult(String searchString) {
        StringBuilder url = new StringBuilder("https://maps.googleapis.com/maps/api/place/autocomplete/json?key=" + MyApplication.getInstance().getApplicationContext().getString(R.string.google_browser_key));
        if (CurrentLocation.getInstance().getCurrentLocation() != null) {
            Location location = CurrentLocation.getInstance().getCurrentLocation();
            url.append("&location=");
            url.append(location.getLatitude());
            url.append(",");
            url.append(location.getLongitude());
            url.append("&radius=50000"); //50 km
        }
        if (!TAConfigurations.getConfigurations().getString("country_code", "").isEmpty()) {
            String[] countryCodes = TAConfigurations.getConfigurations().getString("country_code", "").split(",");
            url.append("&components=");
            for (int i = 0; i < countryCodes.length; i++) {
                url.append("country:");
                url.append(countryCodes[i]);
                url.append("|");
            }
            // Drops the trailing "|" left after the last country.
            url.deleteCharAt(url.length() - 1);
        }
        url.append("&language=" + Locale.getDefault().getLanguage());
        try {
            // If encoding fails, the input parameter is left out of the URL altogether.
            url.append("&input=" + URLEncoder.encode(searchString, "utf8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Only the latest autocomplete request is kept alive
        if (autocompleteStringRequest != null) {
            autocompleteStringRequest.cancel();
            autocompleteStringRequest = null;
        }
        // Volley does not deliver a response for a cancelled request, so only the newest query can
        // update the list.
        autocompleteStringRequest = ServerDelegate.volleyStringRequest(Request.Method.GET, url.toString(), "", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if (response != null) {
                    try {
                        JSONArray predsJsonArray = new JSONObject(response).getJSONArray("predictions");
                        // A new list object replaces the field. If a later getString throws, the
                        // field keeps only the predictions parsed so far, and neither the notify
                        // nor the height update runs.
                        autoCompleteResultList = new ArrayList<>(predsJsonArray.length());
                        for (int i = 0; i < predsJsonArray.length(); i++) {
                            com.zenneren.mobile.ta.android.json.Address address = new com.zenneren.mobile.ta.android.json.Address();
                            address.setAddress(predsJsonArray.getJSONObject(i).getString("description"));
                            address.setPlaceId(predsJsonArray.getJSONObject(i).getString("place_id"));
                            autoCompleteResultList.add(address);
                        }

                        if (autoCompleteListAdapter != null) {
                            autoCompleteListAdapter.notifyDataSetChanged();
                        }
                        setAutoCompleteListHeight();
                        // The recent list is refreshed only when one of the result views is
                        // hidden.
                        if (lvAutoComplete.getVisibility() == View.GONE || svSearchList.getVisibility() == View.GONE) {
                            refreshRecentList();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }, null);

    }

    private SavedRoutesListAdapter getSavedRoutesListAdapter() {
        ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < CurrentFavouriteLists.getInstance().getFavouriteRoutes().size(); i++) {

            // Every favourite route entry must be a RouteProfile, or this cast throws.
            RouteProfile routeProfile = (RouteProfile) CurrentFavouriteLists.getInstance().getFavouriteRoutes().get(i);

            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put("tv_address", routeProfile.getName());

            items.add(item);
        }
        // Each row maps the "tv_address" key to R.id.tv_address in item_search_list.
        return new SavedRoutesListAdapter(this, items, R.layout.item_search_list,
                new String[]{"tv_address"}, new int[]{R.id.tv_address});
    }

    private AutoCompleteListAdapter autoCompleteListAdapter;

    private AutoCompleteListAdapter getAutoCompleteListAdapter() {
        ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();

        for (int i = 0; i < autoCompleteResultList.size(); i++) {
            com.zenneren.mobile.ta.android.json.Address autoCompleteItem = autoCompleteResultList.get(i);

            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put("tv_address", autoCompleteItem.getAddress());
            items.add(item);
        }

        return new AutoCompleteListAdapter(this, items, R.layout.item_search_list, new String[]{"tv_address"}, new int[]{R.id.tv_address});
    }

    private RecentSearchListAdapter getRecentSearchListAdapter() {
        ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();

        ArrayList<DestinationProfile> recentlySearchedDestinations = CurrentFavouriteLists.getInstance().getRecentlySearchedDestinations();

        for (int i = 0; i < recentlySearchedDestinations.size(); i++) {
            DestinationProfile recentlySearchedDestinationsItem = recentlySearchedDestinations.get(i);

            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put("tv_address", recentlySearchedDestinationsItem.getAddress());
            items.add(item);
        }

        return new RecentSearchListAdapter(this, items, R.layout.item_search_list, new String[]{"tv_address"}, new int[]{R.id.tv_address});
    }

    /**
     * fetchListFromServer runs first because the adapters below copy the list contents when they
     * are built. atSearchOrigin, atSearchDestination and etAddRoute must already be assigned,
     * since they are used here and in hideKeyboard.
     */
    private void initRecentList() {
        fetchListFromServer();

        initRecentListData();
        autoCompleteListAdapter = getAutoCompleteListAdapter();

        lvAutoComplete = (ListView) findViewById(R.id.lv_auto_complete_list);
        lvAutoComplete.setAdapter(autoCompleteListAdapter);
        lvSavedRoutes = (ListView) findViewById(R.id.lv_saved_routes_list);
        savedRoutesListAdapter = getSavedRoutesListAdapter();
        lvSavedRoutes.setAdapter(savedRoutesListAdapter);
        setSavedRoutesListHeight();
        lvRecent = (ListView) findViewById(R.id.lv_recent_list);
        recentSearchListAdapter = getRecentSearchListAdapter();
        lvRecent.setAdapter(recentSearchListAdapter);
        setRecentSearchListHeight();

        llSavedRoutes = (LinearLayout) findViewById(R.id.ll_saved_routes);
        llRecent = (LinearLayout) findViewById(R.id.ll_recent);
        tvSavedRoutesTitle = findViewById(R.id.tv_saved_routes_title);
        tvRecentTitle = findViewById(R.id.tv_recent_title);
        svSearchList = findViewById(R.id.sv_search_list);

        lvAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position is checked against the live list because that list can change after
                // the adapter was built.
                if (position < autoCompleteResultList.size()) {
                    searchNewDestination(position);
                }
            }
        });


        lvRecent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (position < CurrentFavouriteLists.getInstance()
                        .getRecentlySearchedDestinations().size()) {

                    searchRecent(position);
                }
            }
        });

        lvSavedRoutes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (position < CurrentFavouriteLists.getInstance()
                        .getFavouriteRoutes().size()) {

                    activateRouteFromSavedRoutes((RouteProfile) CurrentFavouriteLists.getInstance()
                            .getFavouriteRoutes().get(position));
                }
            }
        });

        placesAutoCompleteAdapter = new PlacesAutoCompleteAdapter(MainActivity.this, R.layout.item_empty);
        atSearchOrigin.setThreshold(1);
        atSearchOrigin.setSelectAllOnFocus(true);
        atSearchOrigin.setAdapter(placesAutoCompleteAdapter);
        // On the IME search action with non-empty text, the first prediction is used. Returning
        // false otherwise lets the default editor handling run.
        atSearchOrigin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!(atSearchOrigin.getText().toString().equalsIgnoreCase(""))) {
                        if (autoCompleteResultList.size() >= 1) {
                            if (autoCompleteResultList.get(0) != null) {
                                searchNewDestination(0);
                                return true;
                            }
                        }
                    }
                }
                return false;
            }
        });

        // Both fields share one adapter, so it is re-filtered only when focus moves here from the
        // other field. Empty text filters with null. On the very first focus (atCurrentFocused
        // null), no filter runs.
        atSearchOrigin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (atCurrentFocused != null && !atCurrentFocused.equals(atSearchOrigin)) {
                        if (atSearchOrigin.getText().toString().isEmpty()) {
                            placesAutoCompleteAdapter.getFilter().filter(null);
                        } else {
                            placesAutoCompleteAdapter.getFilter().filter(atSearchOrigin.getText().toString());
                        }
                    }
                    atCurrentFocused = atSearchOrigin;
                    refreshRecentList();

                    // Posted so the scroll happens after refreshRecentList has changed the layout.
                    svSearchList.post(new Runnable() {
                        @Override
                        public void run() {
                            svSearchList.scrollTo(0, 0);
                        }
                    });
                }
            }
        });


        atSearchDestination.setThreshold(1);
        atSearchDestination.setSelectAllOnFocus(true);
        atSearchDestination.setAdapter(placesAutoCompleteAdapter);
        atSearchDestination.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!(atSearchDestination.getText().toString().equalsIgnoreCase(""))) {
                        if (autoCompleteResultList.size() >= 1) {
                            if (autoCompleteResultList.get(0) != null) {
                                searchNewDestination(0);
                                return true;
                            }
                        }
                    }
                }
                return false;
            }
        });

        atSearchDestination.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Mirrors the origin field: re-filter the shared adapter only when focus comes
                    // from the other field.
                    if (atCurrentFocused != null && !atCurrentFocused.equals(atSearchDestination)) {
                        if (atSearchDestination.getText().toString().isEmpty()) {
                            placesAutoCompleteAdapter.getFilter().filter(null);
                        } else {
                            placesAutoCompleteAdapter.getFilter().filter(atSearchDestination.getText().toString());
                        }
                    }
                    atCurrentFocused = atSearchDestination;
                    refreshRecentList();

                    svSearchList.post(new Runnable() {
                        @Override
                        public void run() {
                            svSearchList.scrollTo(0, 0);
                        }
                    });

                }
            }
        });
    }

    /**
     * Hides the keyboard from the focused view and from each input field. When nothing has focus,
     * a new unattached View stands in for it.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        if (imm != null) {
            View view = getCurrentFocus();
            if (view == null) {
                view = new View(this);
            }
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(atSearchDestination.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(atSearchOrigin.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(etAddRoute.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The keyboard is hidden but the event still goes to super, so normal back handling is
        // unchanged.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            hideKeyboard();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Spaces become "+", but no other characters are encoded. Only the first geocode result is
     * used. An empty results array throws a JSONException, which hides the progress bar and skips
     * the route search.
     */
    public void getLatLongFromGeocode(String address) {
        address = address.replaceAll(" ", "+");
        ServerDelegate.volleyStringRequest(Request.Method.GET, "https://maps.googleapis.com/maps/api/geocode/json?key=" + MyApplication.getInstance().getApplicationContext().getString(R.string.google_browser_key) + "&address=" + address, "", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if (response != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        double lon = jsonObj.getJSONArray("results").getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lng");
                        double lat = jsonObj.getJSONArray("results").getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lat");

                        // The coordinates go to the profile of the field that last had focus, and
                        // that profile is stamped and added to recent destinations. If no field
                        // has had focus, neither profile is updated, but the route search still
                        // runs.
                        if (atCurrentFocused != null) {
                            if (atCurrentFocused.equals(atSearchDestination)) {
                                if (destinationProfile != null) {
                                    destinationProfile.setLat(lat);
                                    destinationProfile.setLog(lon);
                                    destinationProfile.setRecentTime(System.currentTimeMillis());
                                    CurrentFavouriteLists.getInstance().addRecentlySearchedDestinations(destinationProfile);
                                }
                            } else {
                                if (startProfile != null) {
                                    startProfile.setLat(lat);
                                    startProfile.setLog(lon);
                                    startProfile.setRecentTime(System.currentTimeMillis());
                                    CurrentFavouriteLists.getInstance().addRecentlySearchedDestinations(startProfile);
                                }
                            }
                        }
                        // Waypoints from the previous route are discarded before the new route
                        // search.
                        consolidatedWayPoints.clear();

                        searchRoute();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        rlProgressBar.setVisibility(View.GONE);
                    }
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showFailedByGooglePlace();
            }
        });
    }
}
