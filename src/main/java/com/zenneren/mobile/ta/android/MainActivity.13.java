package com.zenneren.mobile.ta.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.speech.tts.TextToSpeech;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.SupportMapFragment;
import com.androidmapsextensions.TileOverlay;
import com.androidmapsextensions.TileOverlayOptions;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenneren.mobile.ta.android.analytics.ClickStreamV2;
import com.zenneren.mobile.ta.android.cache.CurrentMapObjects;
import com.zenneren.mobile.ta.android.cache.CurrentServerResponses;
import com.zenneren.mobile.ta.android.json.config.ConfigTheme;
import com.zenneren.mobile.ta.android.json.config.MenuItem;
import com.zenneren.mobile.ta.android.utilities.CanvasTileProvider;
import com.zenneren.mobile.ta.android.utilities.Logger;
import com.zenneren.mobile.ta.android.utilities.MapUtilities;
import com.zenneren.mobile.ta.android.utilities.TileProjection;
import com.zenneren.mobile.ta.android.utilities.ToastHelper;
import com.zenneren.mobile.ta.android.utilities.Utilities;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import org.json.JSONObject;

public class MainActivity extends BaseActivity
        implements TextToSpeech.OnInitListener
{

    public DrawerLayout mDrawerLayout;
    public ListView mDrawerList;
    private SupportMapFragment mapFragment;
    private GoogleMap mapView;
    private TileOverlay trafficTileOverlay;
    private TileOverlay roadConditionTileOverlay;
    private TileOverlay milepostOverlay;
    private TileOverlay snowPlowTileOverlay;
    private View mapCompassView;
    private ImageView ivShowMenuLayout;
    private View footerView;


    private AutoCompleteTextView atSearchOrigin, atSearchDestination;

    private DisplayMetrics gDm = new DisplayMetrics();
    private MenuListAdapter menuListAdapter;
    private ArrayList<MenuItem> menuItems = new ArrayList<>();
    /**
     * Index of the next row to reveal; showMenuAnimation resets it to 0 for each opening.
     */
    private int currentAnimationMenuItemIndex = 0;
    private Runnable gRunnable = null;
    /**
     * Created with the activity, so its posts run on the thread that created it.
     */
    private Handler gHandler = new Handler();
    /**
     * Delay in milliseconds between revealing two menu rows.
     */
    private int animationDelay = 30;


    private RelativeLayout rlSearchDestinationContent;

    private void setupTrafficTile() {

        if (TAConfigurations.getConfigurations().getBoolean("enable_map_tiles", false) &&
                TAConfigurations.getConfigurations().getBoolean("enable_feature_traffic", false)) {

            final UrlTileProvider trafficTileProvider = new UrlTileProvider(256, 256) {
                @Override
                public URL getTileUrl(int x, int y, int z) {

                    // The URL is read from the configuration on every tile request, so a changed
                    // value affects tiles requested after the change.
                    String url = TAConfigurations.getConfigurations().getString("android_traffic_tiles_url", "https://tiles.example/Geoservice/GetTrafficTile?x=%d&y=%d&z=%d");
                    url = Utilities.reconstructWebUrl(url);
                    // Returning null tells the map there is no tile at this coordinate. This
                    // happens for an empty URL and for a layer that is switched off.
                    if (url.isEmpty()) return null;

                    // The URL template must hold exactly three %d placeholders, filled in the
                    // order x, y, zoom. Locale.ENGLISH keeps the digits ASCII. For example,
                    // "%d/%d/%d" with x=301, y=384, z=10 gives "301/384/10".
                    final String data = String.format(Locale.ENGLISH,
                            url, x, y, z);

                    if (!checkTileExists(x, y, z)) {
                        return null;
                    }

                    try {
                        return new URL(data);
                    } catch (MalformedURLException e) {
                        // A malformed URL is thrown as an error out of the provider rather than
                        // returned as null, so it is not treated as a missing tile.
                        throw new AssertionError(e);
                    }
                }

                // Tiles are only served while the layer is toggled on and belongs to the current group.
                private boolean checkTileExists(int x, int y, int zoom) {
                    boolean trafficDefaultSetting = TAConfigurations.getConfigurations().getBoolean("layer_traffic_toggle_default", true);
                    return TAConfigurations.getConfigurations().getBoolean("layer_traffic_toggle", trafficDefaultSetting) &&
                            isInsideCurrentGroupLayer("traffic");

                }
            };

            // The built-in traffic layer is switched off so that only this tile layer shows
            // traffic. A z-index of 1 draws it above the snow plow overlay, which uses 0.
            this.trafficTileOverlay = mapView.addTileOverlay(new TileOverlayOptions().tileProvider(trafficTileProvider));
            mapView.setTrafficEnabled(false);
            this.trafficTileOverlay.setZIndex(1);
        }else {
            // A null overlay means the feature is off; anything using this field has to check for
            // null.
            this.trafficTileOverlay = null;
        }
    }

    private void setupRoadConditionTile() {

        if (TAConfigurations.getConfigurations().getBoolean("enable_map_tiles", false) &&
                TAConfigurations.getConfigurations().getBoolean("enable_feature_road_conditions", false)) {

            UrlTileProvider tileProvider = new UrlTileProvider(256, 256) {
                @Override
                public URL getTileUrl(int x, int y, int z) {

                    String url =  TAConfigurations.getConfigurations().getString("android_road_condition_tiles_url", "https://roadconditions.example/map/mapWta/%d/%d/%d");
                    url = Utilities.reconstructWebUrl(url);

                    if (url.isEmpty()) return null;

                    final String data = String.format(Locale.ENGLISH,
                            url, x, y, z);

                    if (!checkTileExists(x, y, z)) {
                        return null;
                    }

                    try {
                        return new URL(data);
                    } catch (MalformedURLException e) {
                        throw new AssertionError(e);
                    }
                }

                // Tiles are only served while the layer is toggled on and belongs to the current group.
                private boolean checkTileExists(int x, int y, int zoom) {
                    boolean roadConditionDefaultSetting = TAConfigurations.getConfigurations().getBoolean("layer_road_condition_toggle_default", true);
                    return TAConfigurations.getConfigurations().getBoolean("layer_road_condition_toggle", roadConditionDefaultSetting) &&
                            isInsideCurrentGroupLayer("road_condition");
                }
            };
            roadConditionTileOverlay = mapView.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider));
            roadConditionTileOverlay.setZIndex(1);
        }
        else {
            roadConditionTileOverlay = null;
        }
    }

    private void setupMilePostTile() {

        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_milepost", false)) {

            UrlTileProvider tileProvider = new UrlTileProvider(256, 256) {
                @Override
                public URL getTileUrl(int x, int y, int z) {

                    String url = TAConfigurations.getConfigurations().getString("android_milepost_tiles_url", "https://mileposts.example/map/mapWMS/MileMarkers/%d/%d/%d");
                    url = Utilities.reconstructWebUrl(url);

                    if (url.isEmpty()) return null;

                    final String data = String.format(Locale.ENGLISH,
                            url, x, y, z);

                    if (!checkTileExists(x, y, z)) {
                        return null;
                    }

                    try {
                        return new URL(data);
                    } catch (MalformedURLException e) {
                        throw new AssertionError(e);
                    }
                }

                // Tiles are only served while the layer is toggled on and belongs to the current group.
                private boolean checkTileExists(int x, int y, int zoom) {
                    boolean milepostDefaultSetting = TAConfigurations.getConfigurations().getBoolean("layer_milepost_toggle_default", true);
                    return TAConfigurations.getConfigurations().getBoolean("layer_milepost_toggle", milepostDefaultSetting) &&
                            isInsideCurrentGroupLayer("milepost");
                }
            };
            milepostOverlay = mapView.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider));
            // Drops any cached tiles, so every tile is requested again through getTileUrl.
            milepostOverlay.clearTileCache();
        }
        else {
            milepostOverlay = null;
        }

    }

    private void setupSnowPlowTileOverlay() {

        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_track_my_plow", false)) {

            CanvasTileProvider tileProvider = new CanvasTileProvider() {
                @Override
                public void onDraw(Canvas canvas, TileProjection projection) {

                    if (CurrentMapObjects.getInstance().getCurrentSnowPlowBreadCrumbData() != null) {
                        MapUtilities.drawDetailSnowPlowTrack(MainActivity.this,
                                canvas,
                                projection,
                                CurrentServerResponses.getInstance().getTrackMyPlows(),
                                CurrentMapObjects.getInstance().getCurrentSnowPlowBreadCrumbData());
                    }

                }
            };

            snowPlowTileOverlay = mapView.addTileOverlay(new TileOverlayOptions().fadeIn(true).tileProvider(tileProvider));
            // A z-index of 0 keeps the plow track below the traffic and road condition layers,
            // which use 1.
            snowPlowTileOverlay.setZIndex(0);

        }
    }

    /**
     * Frames a square of span degrees around the configured centre. With the defaults (span 0.5,
     * so delta 0.25), the bounds run from latitude 43.4546 to 43.9546 and longitude -79.8056 to
     * -79.3056. gDm supplies the view size in pixels; its fields start at zero, so it must be
     * filled before this runs.
     */
    private void moveToDefaultLocation() {
        Logger.d("map", " Setup map, route is not active!");
        LatLngBounds.Builder builder = LatLngBounds.builder();
        double defaultLatitude = TAConfigurations.getConfigurations().getFloat("default_lat", 43.7046F);
        double defaultLongitude = TAConfigurations.getConfigurations().getFloat("default_lon", -79.5556F);
        double defaultMapSpan = TAConfigurations.getConfigurations().getFloat("default_span_of_map", 0.5F);
        double deltaInLatLon = defaultMapSpan / 2;

        builder.include(new LatLng(defaultLatitude + deltaInLatLon, defaultLongitude + deltaInLatLon));
        builder.include(new LatLng(defaultLatitude - deltaInLatLon, defaultLongitude - deltaInLatLon));
        mapView.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), gDm.widthPixels, gDm.heightPixels, 0));
    }


    /**
     * Moves the map's compass to the bottom-right corner. The compass is found as child 4 of the
     * my-location button's parent, so this relies on the map view's internal layout. Any exception
     * is printed and swallowed, so a different layout simply leaves the compass where it is.
     */
    private void setupCompass() {

        try {
            final ViewGroup parent;
            View view = (View) mapFragment.getView().findViewWithTag("GoogleMapMyLocationButton").getParent();
            if (view == null) return; else parent = (ViewGroup) view;
            if (parent != null) {
                // Posted so it runs after layout; before that, getHeight() on the compass is still
                // 0 and the new square size would be 0 by 0.
                parent.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Resources r = getResources();
                            // Converts dp to pixels for the current density; on a density of 2.0,
                            // 100 dp gives 200 px and 10 dp gives 20 px.
                            int bottomMarginInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, r.getDisplayMetrics());
                            int rightMarginInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics());
                            mapCompassView = parent.getChildAt(4);
                            if (mapCompassView != null) {
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mapCompassView.getHeight(), mapCompassView.getHeight());
                                // Passing 0 clears any left and top alignment the compass already
                                // had, so only the right and bottom rules take effect.
                                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                params.setMargins(0, 0, rightMarginInPx, bottomMarginInPx);
                                mapCompassView.setLayoutParams(params);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Rebuilds menuItems from the "menu_feature_data" JSON. Its "items" value may be an object or
     * a string holding one; each entry becomes a MenuItem. Only items that are on are kept, and
     * the login item is kept only when my_511 is enabled. An exception stops the loop and leaves
     * whatever was added up to that point.
     */
    private void initMenuItemsData() {
        String menuData = TAConfigurations.getConfigurations().getString("menu_feature_data", "");
        if (menuData == null || menuData.isEmpty()){
            return;
        }

        try {
            String itemJSON = new JSONObject(menuData).optString("items", "");
            if (itemJSON.isEmpty()) return;

            JSONObject jsonItems = new JSONObject(itemJSON);
            Iterator<String> element = jsonItems.keys();

            Gson googleJson = new GsonBuilder().serializeNulls().create();

            // Cleared so that calling setupMenu again does not duplicate entries.
            menuItems.clear();
            while (element.hasNext()) {
                Object obj = jsonItems.get(element.next());
                MenuItem item = googleJson.fromJson(obj.toString(), MenuItem.class);
                if (item == null) continue;
                if (item.isOn()) {
                    if (item.getAction().equalsIgnoreCase("trigger login") && !TAConfigurations.getConfigurations().getBoolean("enable_feature_my_511", false)) {
                        continue;
                    }
                    menuItems.add(item);
                }

                // The app tips flag follows this item's on or off state whether or not the item
                // was added to the menu.
                if (item.getAction().equalsIgnoreCase("trigger app tips")){
                    if (item.isOn()) {
                        TAConfigurations.setBoolean("enable_feature_tips", true);
                    }else{
                        TAConfigurations.setBoolean("enable_feature_tips", false);
                    }
                }
            }

            // Ascending by order. Collections.sort is stable, so items with equal order keep the
            // order in which the JSON keys were iterated.
            Collections.sort(menuItems, new Comparator<MenuItem>() {
                @Override
                public int compare(MenuItem o1, MenuItem o2) {
                    return (o1.getOrder() - o2.getOrder());
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Row i of the adapter is menuItems[i]. The click handler depends on this match, so the
     * adapter must be rebuilt whenever menuItems changes.
     */
    private MenuListAdapter getMenuListAdapter() {
        ArrayList<HashMap<String, String>> arrData = new ArrayList<>();
        HashMap<String, String> data;

        for (int i = 0; i < menuItems.size(); i++) {
            MenuItem item = menuItems.get(i);
            data = new HashMap<>();
            data.put("tv_menu_name", item.getTitle());
            arrData.add(data);
        }

        return new MenuListAdapter(this, arrData,
                R.layout.item_menu,
                new String[]{"tv_menu_name"},
                new int[]{R.id.tv_menu_name});
    }


    /**
     * Returns "name(code)", for example "2.3(45)", or an empty string if the package info cannot
     * be read.
     */
    private String getVersion() {

        String packageVersion = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int versionCode = pInfo.versionCode;
            packageVersion = pInfo.versionName + "(" + versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return packageVersion;
    }


    /**
     * footerView is kept in a field so that setupMenu can remove it before adding a new one.
     */
    private void addFooterViewToMenu() {
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.menu_footer, null, false);

        ImageView portlandLogo = (ImageView) footerView.findViewById(R.id.iv_menu_logo);
        TextView tvVersion = (TextView) footerView.findViewById(R.id.tv_menu_version);

        String version = getVersion();
        ConfigTheme configTheme = MyApplication.getInstance().configTheme;

        String menuVersionTextColor = configTheme.getColor().getForegroundColor();
        String imageLogoColor = configTheme.getColor().getMenuLogoColor();
        String primaryFontFamily = configTheme.getFont().getPrimaryFontFamily();
        int footnoteFontSize = configTheme.getFont().getFootnoteFontSize();

        if (tvVersion != null) {
            tvVersion.setText(version);
            tvVersion.setTextColor(Color.parseColor(menuVersionTextColor));
            tvVersion.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + primaryFontFamily + ".ttf"));
            tvVersion.setTextSize(TypedValue.COMPLEX_UNIT_DIP, footnoteFontSize);
        }

        if (TAConfigurations.getConfigurations().getBoolean("show_logo_on_menu", true)) {
            portlandLogo.setVisibility(View.VISIBLE);

            // The value "#000001" leaves the logo without a color filter, as does a null color.
            if (imageLogoColor != null && !imageLogoColor.equals("#000001")) {
                portlandLogo.setColorFilter(Color.parseColor(imageLogoColor));
            }

        } else {
            portlandLogo.setVisibility(View.INVISIBLE);
        }


        // Every tenth tap on the footer asks for the control panel code.
        footerView.setOnClickListener(new View.OnClickListener() {
            // The count belongs to this listener. The next setupMenu creates a new footer and
            // listener, so the count starts again from zero; within one footer the dialog appears
            // at 10, 20, 30 taps and so on.
            private int count = 0;
            @Override
            public void onClick(View v) {
                count++;
                if (count % 10 == 0) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setCancelable(false);
                    builder.setTitle(getString(R.string.advanced_settings));
                    final EditText input = new EditText(MainActivity.this);
                    input.setHint("Enter password...");
                    input.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
                    builder.setView(input);

                    builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Case is ignored. The code is compared against the configured
                            // "control_panel_code", or the literal default when that key is
                            // absent.
                            if (input.getText().toString().equalsIgnoreCase(TAConfigurations.getConfigurations().getString("control_panel_code", "CONTROL_PANEL_CODE"))) {
                                Intent configIntent = new Intent(MainActivity.this, ConfigurationActivity.class);
                                startActivity(configIntent);
                            } else {
                                ToastHelper.showShortDurationToast(MainActivity.this, getString(R.string.incorrect_password));
                            }
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.show();
                }
            }
        });
        mDrawerList.addFooterView(footerView);
    }

    /**
     * Only acts while the panel is visible. Clearing focus on both fields stops either of them
     * from keeping the keyboard open.
     */
    private void hideSearchContent() {
        if (rlSearchDestinationContent.getVisibility() == View.VISIBLE) {
            rlSearchDestinationContent.setVisibility(View.GONE);
            hideKeyboard();
            atSearchDestination.clearFocus();
            atSearchOrigin.clearFocus();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState){
        super.onSaveInstanceState(outState,outPersistentState);
        // The current theme goes into the bundle under "config_theme".
        outState.putSerializable("config_theme", MyApplication.getInstance().configTheme);

    }

    /**
     * Can run more than once. It removes the old footer, reloads the items and the adapter, and
     * then adds a fresh footer.
     */
    private void setupMenu() {
        ConfigTheme mConfigTheme = MyApplication.getInstance().configTheme;
        if (mConfigTheme == null) {
            boolean ok = Utilities.reinitCurrentTheme();
            if (ok == false) return;
        }
        String backgroundMenuColor = mConfigTheme.getColor().getPrimaryBackgroundColor();
        String menuListTextColor = mConfigTheme.getColor().getTertiaryColor();
        ivShowMenuLayout = (ImageView) findViewById(R.id.iv_show_menu_layout);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        // Without this removal, each call would stack one more footer under the list.
        if (footerView != null)
            mDrawerList.removeFooterView(footerView);

        initMenuItemsData();
        menuListAdapter = getMenuListAdapter();
        mDrawerList.setAdapter(menuListAdapter);

        ivShowMenuLayout.setColorFilter(Color.parseColor(menuListTextColor));

        ivShowMenuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickStreamV2.logEvent("Map View - [Menu...]", "Gesture:", "Tap");
                ClickStreamV2.logGoogleAnalyticEvent(ClickStreamV2.app_map_view_hamburger_menu);
                // The rows are hidden before the drawer opens so that showMenuAnimation can reveal
                // them one by one from a hidden state.
                hideSearchContent();
                hideAllMenuItem();
                mDrawerLayout.openDrawer(mDrawerList);
                showMenuAnimation();
            }
        });

        mDrawerList.setBackgroundColor(Color.parseColor(backgroundMenuColor));

        addFooterViewToMenu();

        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // The drawer closes on every tap. Only positions below menuItems.size() are menu
                // rows; the footer row sits at position menuItems.size() and is ignored here.
                mDrawerLayout.closeDrawer(mDrawerList);
                if (position >= menuItems.size()) {
                    return;
                }

                MenuItem menuItem = menuItems.get(position);
                if (menuItem == null || menuItem.getAction() == null) {
                    return;
                }

                if (menuItem.getAction().equalsIgnoreCase("trigger login")) {
                    loginAction();
                } else if (menuItem.getAction().equalsIgnoreCase("trigger phone call")) {
                    Utilities.makeACall(MainActivity.this, menuItem.getValue());
                } else if (menuItem.getAction().equalsIgnoreCase("trigger internal web")) {

                    String title = menuItem.getTitle();
                    // The title is translated only in a non-default language, and only when it is
                    // a key in stringMapping; otherwise the configured title is used.
                    if (!Utilities.isCurrentLanguageDefault()){
                        if (title != null && stringMapping.containsKey(menuItem.getTitle())) {
                            title = getString(stringMapping.get(menuItem.getTitle()));
                        }
                    }
                    internalWebAction(menuItem.getValue(), title);

                } else if (menuItem.getAction().equalsIgnoreCase("trigger external web")) {
                    externalWebAction(menuItem.getValue());
                } else if (menuItem.getAction().equalsIgnoreCase("trigger feedback")) {
                    Intent feedbackIntent = new Intent(getApplicationContext(), FeedbackActivity.class);
                    startActivity(feedbackIntent);
                } else if (menuItem.getAction().equalsIgnoreCase("trigger drive mode")) {
                    if (TAConfigurations.getConfigurations().getBoolean("enable_feature_drive_mode", true) == true) {
                        driveModeShowUpAnimation();
                    }
                } else if (menuItem.getAction().equalsIgnoreCase("trigger app tips")) {
                    showTooltips();
                    TAConfigurations.setInt("drive_mode_tips_status", 0);
                } else if (menuItem.getAction().equalsIgnoreCase("trigger setting page")) {
                    Intent settingIntent = new Intent(getApplicationContext(), SettingActivity.class);
                    startActivity(settingIntent);
                }
            }
        });

        // Created last; showMenuItemAnimation posts it, so menu taps must not happen before
        // setupMenu has run.
        gRunnable = new Runnable() {
            @Override
            public void run() {
                showMenuItemAnimation();
            }
        };

    }

    /**
     * Works only on the child views currently attached to the list, which are the visible rows and
     * the footer if it is on screen.
     */
    private void hideAllMenuItem() {
        if (mDrawerList != null) {
            for (int i = 0; i < mDrawerList.getChildCount(); i++) {
                mDrawerList.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }

    private void showMenuAnimation() {
        currentAnimationMenuItemIndex = 0;
        showMenuItemAnimation();
    }

    // Reveals the menu rows one after another, each after a short delay.
    private void showMenuItemAnimation() {
        if (mDrawerList == null) return;

        // getChildCount counts only attached rows, so the chain stops after the last visible row.
        if (currentAnimationMenuItemIndex >= mDrawerList.getChildCount()) {
            return;
        }

        Animation zoominAnimation = AnimationUtils.loadAnimation(this,
                R.anim.enter_from_right);

        mDrawerList.getChildAt(currentAnimationMenuItemIndex).startAnimation(zoominAnimation);
        mDrawerList.getChildAt(currentAnimationMenuItemIndex).setVisibility(View.VISIBLE);

        currentAnimationMenuItemIndex++;
        if (currentAnimationMenuItemIndex < mDrawerList.getChildCount()) {
            // Each row waits animationDelay ms after the previous one. With 30 ms and 8 visible
            // rows, the last row starts about 210 ms after the first.
            gHandler.postDelayed(gRunnable, animationDelay);
        }

    }
}
