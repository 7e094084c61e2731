/*
 * Shows one traffic camera location: a large still image, up to eight thumbnails for its views, an
 * optional live stream, a description, a weather sensor table and a favourite toggle. onCreate
 * reads one of three intent extras (inline camera JSON, an id key, or a latitude|longitude pair)
 * and fills parallel lists: image URLs, stream URLs and descriptions get one entry per view, while
 * sensor rows get one per matched camera. It then starts image loads, wires the thumbnail clicks
 * and the favourite button, and applies the theme last. selectedImageIndex is the shared cursor:
 * each thumbnail click sets it, and showDescription, showSensorData and playStream read the lists
 * at that index. Favourite changes go through server requests and then refresh the cached
 * favourite list.
 */
package com.zenneren.mobile.ta.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zenneren.mobile.ta.android.analytics.ClickStreamV2;
import com.zenneren.mobile.ta.android.cache.CurrentFavouriteLists;
import com.zenneren.mobile.ta.android.cache.CurrentServerResponses;
import com.zenneren.mobile.ta.android.customviews.ScalableVideoView;
import com.zenneren.mobile.ta.android.json.Cameras;
import com.zenneren.mobile.ta.android.json.FavCamera;
import com.zenneren.mobile.ta.android.json.GroupedCameras;
import com.zenneren.mobile.ta.android.json.My511Camera;
import com.zenneren.mobile.ta.android.json.config.ConfigTheme;
import com.zenneren.mobile.ta.android.setup.TAContext;
import com.zenneren.mobile.ta.android.utilities.Convert;
import com.zenneren.mobile.ta.android.utilities.Logger;
import com.zenneren.mobile.ta.android.utilities.ServerDelegate;
import com.zenneren.mobile.ta.android.utilities.ToastHelper;
import com.zenneren.mobile.ta.android.utilities.Utilities;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class NewTrafficCameraActivity extends BaseActivity {

    /**
     * Looked up lazily by showProgressDialog and closeProgressDialog, so it stays null until the
     * first favourite request shows or hides the overlay.
     */
    private RelativeLayout rlProgressBar;
    private TextView tvDescription;
    /**
     * cameraShown is the large image; camera1 to camera8 are thumbnails where cameraN shows view
     * N-1; ivVideoController is the play/pause toggle that switches between the still image and
     * the stream.
     */
    private ImageView cameraShown, camera1, camera2, camera3, camera4, camera5, camera6, camera7, camera8, ivVideoController;
    private ImageView backButton;
    private ScalableVideoView videoView;
    private Button btnVideoController;
    /**
     * Counts image-load callbacks, success or failure, since the last loadImages call;
     * checkingComplete compares it with the number of images requested to know when to hide the
     * spinner.
     */
    private int imageLoadedCount = 0;
    /**
     * Latched true after the first failed image load, so a batch of failures raises the network
     * toast once rather than once per image.
     */
    private boolean errorShowed = false;
    /**
     * True when at least one collected view has a non-empty stream URL; onCreate combines it with
     * view 0's URL to decide whether the play control appears at start.
     */
    private boolean hasVideo = false;
    /**
     * True while the live stream replaces the still image. The controller click flips it, and a
     * thumbnail click clears it when the newly selected view has no stream.
     */
    private boolean videoViewIsShowing = false;
    private RelativeLayout rlVideoErrorBg;
    private TextView tvLoadingVideoInfo;
    /**
     * Filled with the default display's metrics in onCreate; widthPixels is the base for sizing
     * both the large image and the thumbnails.
     */
    private DisplayMetrics dm = new DisplayMetrics();
    /**
     * Index of the selected view, shared by the thumbnail handlers and every per-view lookup;
     * thumbnail cameraN sets it to N-1. It starts at 0, which matches loadImages highlighting
     * camera1.
     */
    private int selectedImageIndex = 0;
    /**
     * Still-image URLs, one per collected view, in the order the views were read from the camera
     * data.
     */
    private ArrayList<String> amaCameraNames;
    /**
     * Stream URLs aligned with amaCameraNames. The grouped-view paths store an empty string for a
     * view without a stream; the position fallback path stores the camera's value as is, which may
     * be null.
     */
    private ArrayList<String> amaVideoNames;
    /**
     * Image URLs handed to loadImages: slot 0 feeds the large image and slots 1 onward the
     * thumbnails, so it is one longer than amaCameraNames and its first two slots hold the same
     * URL.
     */
    private String[] amaCameraNamesArray;
    /**
     * Descriptions aligned with amaCameraNames; a view without one gets an empty string so later
     * indexes still line up with their images.
     */
    private ArrayList<String> cameraDescriptions = new ArrayList<>();
    /**
     * Sensor rows for showSensorData, one list per matched camera rather than per view; a camera
     * without sensor data stores null so positions still line up with cameras.
     */
    private ArrayList<ArrayList<HashMap<String, String>>> cameraSensorData = new ArrayList<>();

    private LinearLayout llCameraDetail;
    private TextView tvCameraLocation;
    private TextView tvCameraProvider;
    private LinearLayout cameraSensorTable;
    private TextView tvTemperature;
    private TextView tvDewpoint;
    private TextView tvRelativeHumidity;
    private TextView tvWindSpeed;
    private TextView tvDirection;
    private TextView tvCameraLastUpdated;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the incoming context with the app's locale before the activity uses it, so strings
        // fetched later through getString resolve in that locale.
        super.attachBaseContext(Utilities.setLocaleOnAttach(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes a stream that onPause paused: the stream view stays VISIBLE while the still
        // image is hidden, so its visibility alone tells that video was on screen. The loading
        // text is shown again while playback restarts.
        if (videoView.getVisibility() == View.VISIBLE && !videoView.isPlaying()) {
            tvLoadingVideoInfo.setVisibility(View.VISIBLE);
            videoView.start();
        }

        // Registers this screen as the current activity and resumes the analytics session after
        // any video restart.
        TAContext.setCurrentActivity(this);
        ClickStreamV2.onResumeSession(this);
    }

    @Override
    protected void onPause() {
        // Pauses playback before the superclass call so the stream does not keep running while the
        // screen is not in front; onResume restarts it under the same visibility test.
        if (videoView.getVisibility() == View.VISIBLE && videoView.isPlaying()) {
            videoView.pause();
        }
        super.onPause();
        ClickStreamV2.onPauseSession(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the analytics session that onStop ends.
        ClickStreamV2.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ends the analytics session opened in onStart.
        ClickStreamV2.onEndSession(this);
    }

    /**
     * Applies the configured theme colours, font family and sizes to every themed view. It uses
     * view fields bound in onCreate, which is why onCreate calls it last; if no theme is loaded
     * and reinitCurrentTheme cannot load one, it returns and the layout defaults remain.
     */
    @Override
    protected void setupWidgets() {
        // Reads the theme from MyApplication; reinitCurrentTheme gets one chance to load it when
        // it is missing, and the theme is read again only if that succeeds.
        ConfigTheme configTheme = (MyApplication.getInstance()).configTheme;
        if(configTheme == null){
            if(!Utilities.reinitCurrentTheme()){
                return;
            }
            configTheme = MyApplication.getInstance().configTheme;
        }

        // Colour values are strings passed to Color.parseColor, which accepts forms such as
        // #RRGGBB or #AARRGGBB and throws IllegalArgumentException for text it cannot parse.
        String color_primary = configTheme.getColor().getPrimaryColor();
        String color_secondary = configTheme.getColor().getSecondaryColor();
        String color_foreground = configTheme.getColor().getForegroundColor();

        String color_textOnColor = configTheme.getColor().getCameraDetailTitleBrandInfoColor();
        String color_binders = configTheme.getColor().getSecondaryBackgroundColor();
        String color_background = configTheme.getColor().getPrimaryBackgroundColor();

        // The font family names an asset file: each setTypeface below builds a fresh Typeface from
        // fonts/ followed by that family and .ttf in the app assets.
        String text_primaryFontFamily = configTheme.getFont().getPrimaryFontFamily();
        int text_bodySize = configTheme.getFont().getBodyFontSize();
        int text_titleSize = configTheme.getFont().getTitleFontSize();
        int text_footnoteSize = configTheme.getFont().getFootnoteFontSize();

        // The root layout takes the primary background colour.
        RelativeLayout rlCamera = (RelativeLayout) findViewById(R.id.rl_camera);
        rlCamera.setBackgroundColor(Color.parseColor(color_background));

        // Adding 0x4D000000 changes only the alpha byte, with wraparound: an opaque #RRGGBB colour
        // has alpha 0xFF, and 0xFF + 0x4D = 0x14C keeps 0x4C, so the tint ends up at about 30%
        // opacity.
        llCameraDetail.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(color_binders) + 0x4D000000) );

        backButton.setColorFilter(Color.parseColor(color_foreground));

        tvCameraLocation.setTextColor(Color.parseColor(color_foreground));
        tvCameraLocation.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + text_primaryFontFamily + ".ttf"), Typeface.BOLD);
        // Sizes are set in dp units taken straight from the theme, so a title size of 20 means 20
        // density-independent pixels on any screen.
        tvCameraLocation.setTextSize(TypedValue.COMPLEX_UNIT_DIP, text_titleSize);

        tvDescription.setTextColor(Color.parseColor(color_foreground));
        tvDescription.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + text_primaryFontFamily + ".ttf"));
        tvDescription.setTextSize(TypedValue.COMPLEX_UNIT_DIP, text_bodySize);

        // The provider line uses the brand-info text colour and the footnote size, unlike the
        // title and description, which use the foreground colour.
        tvCameraProvider.setTextColor(Color.parseColor(color_textOnColor));
        tvCameraProvider.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + text_primaryFontFamily + ".ttf"));
        tvCameraProvider.setTextSize(TypedValue.COMPLEX_UNIT_DIP, text_footnoteSize);

        // The loading text over the stream area uses the primary colour and body size.
        tvLoadingVideoInfo.setTextColor(Color.parseColor(color_primary));
        tvLoadingVideoInfo.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + text_primaryFontFamily + ".ttf"));
        tvLoadingVideoInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, text_bodySize);

        //border + corner of data table
        GradientDrawable cameraSensorBorder = new GradientDrawable();
        // Stroke width 3dp and corner radius 6dp are converted to pixels by Convert.dpToPx, since
        // GradientDrawable takes pixel values.
        cameraSensorBorder.setStroke(Convert.dpToPx(3), Color.parseColor(color_secondary));
        cameraSensorBorder.setCornerRadius(Convert.dpToPx(6));
        cameraSensorTable.setBackground(cameraSensorBorder);

        // Captions are looked up locally because only their style is set here; the value views
        // beside them are fields because showSensorData writes their text.
        TextView tvTemperatureCaption = (TextView)findViewById(R.id.tv_temperature_caption);
        TextView tvDewpointCaption = (TextView)findViewById(R.id.tv_dewpoint_caption);
        TextView tvRelativelyHumidityCaption = (TextView)findViewById(R.id.tv_relatively_humidity_caption);
        TextView tvWindSpeedCaption = (TextView)findViewById(R.id.tv_wind_speed_caption);
        TextView tvMaxWindDirectionCaption = (TextView)findViewById(R.id.tv_max_wind_direction_caption);

        //caption style
        tvTemperatureCaption.setTextColor(Color.parseColor(color_foreground));
        tvTemperatureCaption.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + text_primaryFontFamily + ".ttf"), Typeface.BOLD);
        tvTemperatureCaption.setTextSize(TypedValue.COMPLEX_UNIT_DIP, text_bodySize);

        tvDewpointCaption.setTextColor(Color.parseColor(color_foreground));
        tvDewpointCaption.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + text_primaryFontFamily + ".ttf"), Typeface.BOLD);
        tvDewpointCaption.setTextSize(TypedValue.COMPLEX_UNIT_DIP, text_bodySize);

        tvRelativelyHumidityCaption.setTextColor(Color.parseColor(color_foreground));
        tvRelativelyHumidityCaption.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + text_primaryFontFamily + ".ttf"), Typeface.BOLD);
        tvRelativelyHumidityCaption.setTextSize(TypedValue.COMPLEX_UNIT_DIP, text_bodySize);

        tvWindSpeedCaption.setTextColor(Color.parseColor(color_foreground));
        tvWindSpeedCaption.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + text_primaryFontFamily + ".ttf"), Typeface.BOLD);
        tvWindSpeedCaption.setTextSize(TypedValue.COMPLEX_UNIT_DIP, text_bodySize);

        tvMaxWindDirectionCaption.setTextColor(Color.parseColor(color_foreground));
        tvMaxWindDirectionCaption.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + text_primaryFontFamily + ".ttf"), Typeface.BOLD);
        tvMaxWindDirectionCaption.setTextSize(TypedValue.COMPLEX_UNIT_DIP, text_bodySize);

        //value style
        tvTemperature.setTextColor(Color.parseColor(color_foreground));
        tvTemperature.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + text_primaryFontFamily + ".ttf"));
        tvTemperature.setTextSize(TypedValue.COMPLEX_UNIT_DIP, text_bodySize);

        tvDewpoint.setTextColor(Color.parseColor(color_foreground));
        tvDewpoint.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + text_primaryFontFamily + ".ttf"));
        tvDewpoint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, text_bodySize);

        tvRelativeHumidity.setTextColor(Color.parseColor(color_foreground));
        tvRelativeHumidity.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + text_primaryFontFamily + ".ttf"));
        tvRelativeHumidity.setTextSize(TypedValue.COMPLEX_UNIT_DIP, text_bodySize);

        tvWindSpeed.setTextColor(Color.parseColor(color_foreground));
        tvWindSpeed.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + text_primaryFontFamily + ".ttf"));
        tvWindSpeed.setTextSize(TypedValue.COMPLEX_UNIT_DIP, text_bodySize);

        tvDirection.setTextColor(Color.parseColor(color_foreground));
        tvDirection.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + text_primaryFontFamily + ".ttf"));
        tvDirection.setTextSize(TypedValue.COMPLEX_UNIT_DIP, text_bodySize);

        // Divider views only have their background colour themed, all with the secondary colour.
        TextView tvTemperatureDivider = (TextView)findViewById(R.id.tv_temperature_divider);
        TextView tvDewPointDivider = (TextView)findViewById(R.id.tv_dewpoint_divider);
        TextView tvRelativelyHumidityDivider = (TextView)findViewById(R.id.tv_relatively_humidity_divider);
        TextView tvWindSpeedDivider = (TextView)findViewById(R.id.tv_wind_speed_divider);
        TextView tvMaxWindDirectionDivider = (TextView)findViewById(R.id.tv_max_wind_direction_divider);

        //divider style
        tvTemperatureDivider.setBackgroundColor(Color.parseColor(color_secondary));
        tvDewPointDivider.setBackgroundColor(Color.parseColor(color_secondary));
        tvRelativelyHumidityDivider.setBackgroundColor(Color.parseColor(color_secondary));
        tvWindSpeedDivider.setBackgroundColor(Color.parseColor(color_secondary));
        tvMaxWindDirectionDivider.setBackgroundColor(Color.parseColor(color_secondary));

        RelativeLayout rlCameraUpdatedTime = (RelativeLayout) findViewById(R.id.rl_rwis_last_updated_time);
        GradientDrawable updateGd = new GradientDrawable();
        // Same alpha wraparound as the tint above: opaque alpha 0xFF plus 0x7F gives 0x17E, which
        // keeps 0x7E, roughly half opacity.
        updateGd.setColor(Color.parseColor(color_secondary) + 0x7f000000);
        float rad = Convert.dpToPx(6);
        // The eight radii are x/y pairs for top-left, top-right, bottom-right and bottom-left, so
        // only the bottom two corners of this strip are rounded.
        updateGd.setCornerRadii(new float[]{0, 0, 0, 0, rad, rad, rad, rad});
        rlCameraUpdatedTime.setBackground(updateGd);

        // The last-updated caption and value keep their layout text colour; only font and size are
        // themed for them.
        TextView camLastUpdateTime = (TextView) findViewById(R.id.tv_rwis_last_updated_time_caption);
        camLastUpdateTime.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + text_primaryFontFamily + ".ttf"));
        camLastUpdateTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, text_footnoteSize);

        //tvTime style
        tvCameraLastUpdated.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + text_primaryFontFamily + ".ttf"));
        tvCameraLastUpdated.setTextSize(TypedValue.COMPLEX_UNIT_DIP, text_footnoteSize);
    }
    
    /**
     * The brand, theme and feature change hooks do nothing here, so such updates do not restyle
     * this screen while it is open.
     */
    @Override
    protected void onBrandInfoChanged() {}
    
    @Override
    protected void onThemeChanged() {}
    
    @Override
    protected void onFeatureChanged() {}

    /**
     * Cameras backing the screen, in match order; getFavStatus reads only its first entry, while
     * populateFavParams and removeCurrentCamerasFromLocal walk all of them.
     */
    private ArrayList<Cameras> camerasArray = new ArrayList<>();
    /**
     * JSON body for the favourite add and delete requests, built in onCreate from camerasArray and
     * rebuilt on click only if it is still null.
     */
    private String favParams = null;
    /**
     * Request code that pairs the login launch in setUpFav with the check in onActivityResult.
     */
    private static int FAV_LOGIN_REQUEST_CODE = 9516;
    /**
     * Set false when the intent carries an empty camera_data string; it stops showDescription from
     * hiding the not-available message onCreate writes into tvDescription.
     */
    private boolean cameraDataAvailable = true;
    /**
     * Builds the screen: binds views, collects view data from the intent, sets up the video
     * control, starts image loads, wires thumbnails and favourites, and styles everything last.
     * Data collection must finish first, because loadImages, showDescription, showSensorData and
     * the favourite code all read the lists and camerasArray it fills.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    	Utilities.keepScreenOn(this);
        setContentView(R.layout.activity_traffic_camera);

        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Routes the hardware volume keys to the media stream so they adjust the video sound while
        // this screen is open.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // All view fields are bound before the intent is read, because the parsing paths write
        // titles and messages straight into them.
        tvLoadingVideoInfo = (TextView) findViewById(R.id.tv_loading_video_info);

        llCameraDetail = (LinearLayout) findViewById(R.id.ll_camera_detail);
        tvCameraLocation = (TextView) findViewById(R.id.tv_camera_location);
        tvCameraProvider = (TextView) findViewById(R.id.tv_camera_provider);
        tvDescription = (TextView) findViewById(R.id.tv_description);

        tvTemperature = (TextView)findViewById(R.id.tv_temperature);
        tvDewpoint = (TextView)findViewById(R.id.tv_dewpoint);
        tvRelativeHumidity = (TextView)findViewById(R.id.tv_relatively_humidity);
        tvWindSpeed = (TextView)findViewById(R.id.tv_wind_speed);
        tvDirection = (TextView)findViewById(R.id.tv_max_wind_direction);
        tvCameraLastUpdated = (TextView)findViewById(R.id.tv_rwis_last_updated_time);
        cameraSensorTable = (LinearLayout) findViewById(R.id.ll_rwis_data);

        backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                    finish();
            }
        });

        cameraShown = (ImageView) findViewById(R.id.iv_camera_shown);
        camera1 = (ImageView) findViewById(R.id.iv_camera_1);
        camera2 = (ImageView) findViewById(R.id.iv_camera_2);
        camera3 = (ImageView) findViewById(R.id.iv_camera_3);
        camera4 = (ImageView) findViewById(R.id.iv_camera_4);
        camera5 = (ImageView) findViewById(R.id.iv_camera_5);
        camera6 = (ImageView) findViewById(R.id.iv_camera_6);
        camera7 = (ImageView) findViewById(R.id.iv_camera_7);
        camera8 = (ImageView) findViewById(R.id.iv_camera_8);

        amaCameraNames = new ArrayList<String>();
        amaVideoNames = new ArrayList<String>();

        // Emptied before collection so every list starts at index 0 and stays aligned with
        // amaCameraNames.
        cameraDescriptions.clear();
        cameraSensorData.clear();

        // Only the first matching extra is used: inline JSON, then TrafficCameraInfo, then
        // TrafficCameraGeoLocation. With none of them the lists stay empty, the spinner is hidden
        // and no thumbnails appear.
        Intent i = getIntent();
        if(i != null){
            // Path one: the caller passes the camera inline as JSON, plus its id for the
            // not-available message. Both extras must be present; otherwise the other two extras
            // are tried in turn.
            if(i.getStringExtra("camera_id") != null && i.getStringExtra("camera_data") != null){
                final String camera_id = i.getStringExtra("camera_id");
                final String cameraData = i.getStringExtra("camera_data");
                // An empty payload means no data: the title falls back to a generic label and the
                // description view shows the id inside the not-available string.
                if(cameraData.isEmpty()){
                    tvCameraLocation.setText(getString(R.string.camera_detail));
                    cameraDataAvailable = false;
                    tvDescription.setVisibility(View.VISIBLE);
                    tvDescription.setText(getString(R.string.camera_data_not_available, camera_id));
                }else{
                    // serializeNulls affects only output; when parsing, fields absent from the
                    // JSON stay null, which the null checks below cover.
                    Gson gson = new GsonBuilder().
                            serializeNulls().create();
                    Cameras camera = gson.fromJson(cameraData, Cameras.class);

                    // A null parse result leaves every list empty, so no images load and the
                    // camera title keeps its layout text.
                    if(camera != null){
                        ArrayList<GroupedCameras> views = camera.getViews();
                        String cameraName = "";

                        // Each view adds one image URL, one description and one stream entry,
                        // keeping the three lists the same length so one index selects all three.
                        for(int j = 0; j < views.size(); j++){

                            amaCameraNames.add(views.get(j).getUrl());
                            if(views.get(j).getDescription() != null){
                                cameraDescriptions.add(views.get(j).getDescription());
                            }else{
                                cameraDescriptions.add("");
                            }
                            
                            // A null stream URL becomes an empty string to keep the list aligned;
                            // hasVideo turns true only for a non-empty URL.
                            if (views.get(j).getVideoUrl() != null) {
                                amaVideoNames.add(views.get(j).getVideoUrl());

                                if (views.get(j).getVideoUrl() != null && !views.get(j).getVideoUrl().isEmpty()) {
                                    hasVideo = true;
                                }
                            } else {
                                amaVideoNames.add("");
                            }

                            // Keeps the last non-null view name; an empty name still overwrites an
                            // earlier one, and the emptiness check below then leaves the title
                            // alone.
                            if(views.get(j).getName() != null){
                                cameraName = views.get(j).getName();
                            }
                        }

                        // Sensor data is added once for the whole camera, so on this path only
                        // index 0 of cameraSensorData is filled; for later indexes showSensorData
                        // leaves the table as it was.
                        if(camera.getSensorData() != null){
                            cameraSensorData.add(camera.getSensorData());
                        }else{
                            cameraSensorData.add(null);
                        }

                        // The parsed camera is the only entry in camerasArray on this path, so
                        // favourites act on its views.
                        camerasArray.add(camera);

                        // Sets the title from the last view's name first; the block below may
                        // replace it with the first view's name.
                        if(cameraName != null && !cameraName.isEmpty()){
                            tvCameraLocation.setText(cameraName);
                        }

                        // the first view's name takes precedence as the location title
                        if (camera != null && camera.getViews() != null && camera.getViews().size() > 0 && camera.getViews().get(0) != null) {
                            String camName = camera.getViews().get(0).getName();
                            if (camName != null && !camName.isEmpty()) {
                                tvCameraLocation.setText(camera.getViews().get(0).getName());
                            }
                        }
                    }
                }
            }
            else if(i.getStringExtra("TrafficCameraInfo") != null){
                // Path two: a dollar-separated string whose first three fields are the camera key,
                // a name and a description; the dollar is escaped because split takes a regex.
                // Fewer than three fields raise ArrayIndexOutOfBoundsException at the indexing
                // below.
                String trafficCameraInfo = i.getStringExtra("TrafficCameraInfo");
                String[] trafficCameraInfoArray = trafficCameraInfo.split("\\$");

                String key = trafficCameraInfoArray[0];
                String cameraName = trafficCameraInfoArray[1];
                String description = trafficCameraInfoArray[2];

                // Unless the config flag disables it, the not-available text is set up front; the
                // video setup after the intent paths hides it when view 0 has a stream.
                if(!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)){
                    TextView videoNotAvailableText = (TextView) findViewById(R.id.tv_video_not_available);
                    videoNotAvailableText.setText(R.string.Video_not_available);
                }

                camerasArray.clear();
                Cameras camera = null;

                // Scans the cached camera list in CurrentServerResponses and keeps every camera
                // whose id, as text, equals the key ignoring case; camera ends up holding the last
                // match.
                for (int j = 0; j < CurrentServerResponses.getInstance().getAmaCameras().size(); j++) {

                    Cameras rwis_camera = CurrentServerResponses.getInstance().getAmaCameras().get(j);
                    if (String.valueOf(rwis_camera.getId()).equalsIgnoreCase(key)) {
                        ArrayList<GroupedCameras> views = rwis_camera.getViews();

                        for (int k = 0; k < views.size(); k++) {

                            // Same per-view collection as path one: one image URL, description and
                            // stream entry per view, with empty strings standing in for nulls.
                            amaCameraNames.add(views.get(k).getUrl());
                            if(views.get(k).getDescription() != null){
                                cameraDescriptions.add(views.get(k).getDescription());
                            }else{
                                cameraDescriptions.add("");
                            }

                            if (views.get(k).getVideoUrl() != null) {
                                amaVideoNames.add(views.get(k).getVideoUrl());

                                if (views.get(k).getVideoUrl() != null && !views.get(k).getVideoUrl().isEmpty()) {
                                    hasVideo = true;
                                }
                            } else {
                                amaVideoNames.add("");
                            }

                            if(views.get(k).getName() != null){
                                cameraName = views.get(k).getName();
                            }
                        }
                        if(rwis_camera.getSensorData() != null){
                            cameraSensorData.add(rwis_camera.getSensorData());
                        }else{
                            cameraSensorData.add(null);
                        }

                        // Each key match is stored in camerasArray, and camera keeps the last one
                        // for the position fallback below.
                        camerasArray.add(rwis_camera);
                        camera = rwis_camera;
                    }
                }

                // The name from the extra is the default title, replaced by the last non-null view
                // name when any matched view has one.
                if(cameraName != null && !cameraName.isEmpty()){
                    tvCameraLocation.setText(cameraName);
                }

                // no grouped views: collect every camera at the same position
                if (amaCameraNames.size() == 0 && camera != null) {
                    // Matching uses an absolute difference under 0.00001 degrees on each axis,
                    // roughly a metre of latitude, so cameras stored at the same coordinates group
                    // together. This path reads the camera-level URL, stream and description
                    // because the matched camera has no views.
                    double lat = camera.getLatitude();
                    double lng = camera.getLongitude();
                    // camerasArray is rebuilt from the position matches, so favourites act on
                    // them; the key match is within tolerance of itself and is included again.
                    camerasArray.clear();

                    for (int j = 0; j < CurrentServerResponses.getInstance().getAmaCameras().size(); j++) {
                        Cameras cam = CurrentServerResponses.getInstance().getAmaCameras().get(j);
                        if (Math.abs(cam.getLatitude() - lat) < 0.00001 && Math.abs(cam.getLongitude() - lng) < 0.00001) {
                            String videoUrl = cam.getVideoUrl();
                            amaCameraNames.add(cam.getUrl());
                            // Unlike the grouped paths, the stream URL is stored as is; playStream
                            // and the click handlers test for null as well as empty before using
                            // it.
                            amaVideoNames.add(videoUrl);
                            if (videoUrl != null && !videoUrl.isEmpty()) {
                                hasVideo = true;
                            }

                            if(cam.getDescription() != null){
                                cameraDescriptions.add(cam.getDescription());
                            }else{
                                cameraDescriptions.add("");
                            }

                            if(cam.getSensorData() != null){
                                cameraSensorData.add(cam.getSensorData());
                            }else{
                                cameraSensorData.add(null);
                            }

                            camerasArray.add(cam);
                        }
                    }
                }

            }

            else if (i.getStringExtra("TrafficCameraGeoLocation") != null) {

                // Path three: latitude and longitude as text separated by a pipe, split on an
                // escaped pipe since split takes a regex. Double.valueOf throws
                // NumberFormatException for a non-numeric part.
                String trafficCameraInfo = i.getStringExtra("TrafficCameraGeoLocation");
                String[] trafficCameraInfoArray = trafficCameraInfo.split("\\|");
                double lat = Double.valueOf(trafficCameraInfoArray[0]);
                double lng = Double.valueOf(trafficCameraInfoArray[1]);
                camerasArray.clear();

                Cameras camera = null;
                String cameraName = "";
                // Every cached camera within 0.00001 degrees on both axes contributes all of its
                // views; a camera with null views adds no images but still adds its sensor entry
                // and joins camerasArray.
                for (int j = 0; j < CurrentServerResponses.getInstance().getAmaCameras().size(); j++) {
                    Cameras cam = CurrentServerResponses.getInstance().getAmaCameras().get(j);
                    if (Math.abs(cam.getLatitude() - lat) < 0.00001 && Math.abs(cam.getLongitude() - lng) < 0.00001) {
                        String videoUrl = cam.getVideoUrl();
                        ArrayList<GroupedCameras> groupedCameras = cam.getViews();
                        if (groupedCameras != null) {
                            for (int k = 0; k < groupedCameras.size(); k++) {

                                amaCameraNames.add(groupedCameras.get(k).getUrl());
                                if(groupedCameras.get(k).getDescription() != null){
                                    cameraDescriptions.add(groupedCameras.get(k).getDescription());
                                }else{
                                    cameraDescriptions.add("");
                                }

                                if (groupedCameras.get(k).getVideoUrl() != null) {
                                    amaVideoNames.add(groupedCameras.get(k).getVideoUrl());

                                    if (groupedCameras.get(k).getVideoUrl() != null && !groupedCameras.get(k).getVideoUrl().isEmpty()) {
                                        hasVideo = true;
                                    }
                                } else {
                                    amaVideoNames.add("");
                                }

                                if(groupedCameras.get(k).getName() != null){
                                    cameraName = groupedCameras.get(k).getName();
                                }
                            }
                        }

                        if(cam.getSensorData() != null){
                            cameraSensorData.add(cam.getSensorData());
                        }else{
                            cameraSensorData.add(null);
                        }

                        // camerasArray gets every position match, and camera keeps the last one
                        // for the title check below.
                        camerasArray.add(cam);
                        camera = cam;
                    }
                }

                // The last non-null view name across all matches is the first title choice; the
                // block below prefers the first view of the last matched camera.
                if(cameraName != null && !cameraName.isEmpty()){
                    tvCameraLocation.setText(cameraName);
                }

                // the first view's name takes precedence as the location title
                if (camera != null && camera.getViews() != null && camera.getViews().size() > 0 && camera.getViews().get(0) != null) {
                    String camName = camera.getViews().get(0).getName();
                    if (camName != null && !camName.isEmpty()) {
                        tvCameraLocation.setText(camera.getViews().get(0).getName());
                    }
                }
            }
        }

        // Video widgets are bound after data collection; the stream view starts hidden and the
        // still image is the default.
        videoView = (ScalableVideoView) findViewById(R.id.vv_rtsp);
        btnVideoController = (Button) findViewById(R.id.btn_video_controller);
        rlVideoErrorBg = (RelativeLayout) findViewById(R.id.rl_video_error_bg);
        ivVideoController = (ImageView) findViewById(R.id.iv_video_controller);

        // The stream view and error backdrop start hidden regardless of data, and clearing
        // videoViewIsShowing keeps the flag in step with that.
        videoView.setVisibility(View.GONE);
        rlVideoErrorBg.setVisibility(View.GONE);
        videoViewIsShowing = false;

        // Decides the initial control state from view 0, which is selected at start: if it has a
        // stream, the play control shows and gets its listeners; otherwise the control is hidden
        // and the not-available text is set.
        if(amaVideoNames.size() > 0 && hasVideo){
            if(amaVideoNames.get(selectedImageIndex) == null || amaVideoNames.get(selectedImageIndex).isEmpty()){
                ivVideoController.setVisibility(View.GONE);
                if(!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)){
                    TextView videoNotAvailableText = (TextView) findViewById(R.id.tv_video_not_available);
                    videoNotAvailableText.setText(R.string.Video_not_available);
                }
            }else {
                ivVideoController.setVisibility(View.VISIBLE);
                setupVideoViewLayout();
                setupVideoController();
                if(!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)){
                    TextView videoNotAvailableText = (TextView) findViewById(R.id.tv_video_not_available);
                    videoNotAvailableText.setVisibility(View.GONE);
                }
            }
        }else{
            ivVideoController.setVisibility(View.GONE);
            if(!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)){
                TextView videoNotAvailableText = (TextView) findViewById(R.id.tv_video_not_available);
                videoNotAvailableText.setText(R.string.Video_not_available);
            }
        }

        // Builds the loadImages array with the first URL twice. Example: views A, B, C give [A, A,
        // B, C], so the large image shows A and thumbnails camera1 to camera3 show A, B and C.
        if(amaCameraNames.size() > 0){
            amaCameraNamesArray = new String[amaCameraNames.size() + 1];
            amaCameraNamesArray[0] = amaCameraNames.get(0);
            for(int j = 0; j < amaCameraNamesArray.length - 1; j++){
                amaCameraNamesArray[j + 1] = amaCameraNames.get(j);
            }

            loadImages();
        }else{
            // With no image URLs nothing loads and checkingComplete never runs, so the spinner is
            // hidden directly.
            findViewById(R.id.progressBar2).setVisibility(View.GONE);
        }

        if (cameraDataAvailable) {
            showDescription();
        }
        // showSensorData runs on every path; when cameraSensorData is empty, index 0 is out of
        // range and it does nothing.
        showSensorData();

        // Click handler for the eighth thumbnail, index 7. The seven other thumbnail handlers
        // below repeat this body with their own index and highlight. Only a change of selection
        // touches the video state; a repeat click just refreshes the text, sensor table, large
        // image and highlight.
        camera8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selectedImageIndex != 7){
                    selectedImageIndex = 7;
                    // A stream is showing and the new view has one: switch streams in place.
                    // playStream pauses the old stream, loads the new URL and shows the loading
                    // text, and the icon stays on pause.
                    if(videoViewIsShowing && amaVideoNames.get(selectedImageIndex) != null && !amaVideoNames.get(selectedImageIndex).isEmpty()){
                        playStream();

                        videoView.setVisibility(View.VISIBLE);
                        ivVideoController.setVisibility(View.VISIBLE);
                        ivVideoController.setImageResource(R.drawable.btn_pause);
                        // The not-available text is hidden whenever a stream is on screen, unless
                        // the config flag turns that text off altogether.
                        if(!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)){
                            TextView videoNotAvailableText = (TextView) findViewById(R.id.tv_video_not_available);
                            videoNotAvailableText.setVisibility(View.GONE);
                        }
                    }else if(videoViewIsShowing){
                        videoViewIsShowing = false;
                        ivVideoController.setImageResource(R.drawable.btn_play);
                        if(videoView.isPlaying()){
                            videoView.pause();
                        }

                        videoView.setVisibility(View.GONE);
                        rlVideoErrorBg.setVisibility(View.GONE);
                        cameraShown.setVisibility(View.VISIBLE);
                        ivVideoController.setVisibility(View.GONE);
                        if(!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)) {
                            TextView videoNotAvailableText = (TextView) findViewById(R.id.tv_video_not_available);
                            videoNotAvailableText.setVisibility(View.VISIBLE);
                            videoNotAvailableText.setText(R.string.Video_not_available);
                        }
                    }

                    // This runs whenever the still image is showing, as the block above clears the
                    // flag when it returns to it. It offers the play control for views with a stream
                    // and hides it for the rest.
                    if(!videoViewIsShowing && amaVideoNames.get(selectedImageIndex) != null && !amaVideoNames.get(selectedImageIndex).isEmpty()){
                        ivVideoController.setVisibility(View.VISIBLE);
                        setupVideoViewLayout();
                        setupVideoController();
                        if(!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)){
                            TextView videoNotAvailableText = (TextView) findViewById(R.id.tv_video_not_available);
                            videoNotAvailableText.setVisibility(View.GONE);
                        }
                    }else if(!videoViewIsShowing){
                        ivVideoController.setVisibility(View.GONE);
                        if(!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)){
                            TextView videoNotAvailableText = (TextView) findViewById(R.id.tv_video_not_available);
                            videoNotAvailableText.setVisibility(View.VISIBLE);
                            videoNotAvailableText.setText(R.string.Video_not_available);
                        }
                    }
                }
                // These run even when the same thumbnail is clicked again, re-reading the
                // description and sensor rows for the current index.
                showDescription();
                showSensorData();
                // Copies the thumbnail's already loaded drawable into the large image instead of
                // fetching the URL again; before the thumbnail has loaded the drawable may be
                // null, and the large image keeps its content.
                setSelectedCameraImage(camera8.getDrawable());

                // Full opacity marks the selected thumbnail; the other seven are dimmed to half.
                camera1.setAlpha((float) 0.5);
                camera2.setAlpha((float) 0.5);
                camera3.setAlpha((float) 0.5);
                camera4.setAlpha((float) 0.5);
                camera5.setAlpha((float) 0.5);
                camera6.setAlpha((float) 0.5);
                camera7.setAlpha((float) 0.5);
                camera8.setAlpha((float) 1);
            }
        });

        // Same flow as the camera8 handler, for the seventh thumbnail at index 6, which shows
        // amaCameraNamesArray[7].
        camera7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selectedImageIndex != 6){
                    selectedImageIndex = 6;
                    if(videoViewIsShowing && amaVideoNames.get(selectedImageIndex) != null && !amaVideoNames.get(selectedImageIndex).isEmpty()){
                        playStream();

                        videoView.setVisibility(View.VISIBLE);
                        ivVideoController.setVisibility(View.VISIBLE);
                        ivVideoController.setImageResource(R.drawable.btn_pause);
                        if(!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)){
                            TextView videoNotAvailableText = (TextView) findViewById(R.id.tv_video_not_available);
                            videoNotAvailableText.setVisibility(View.GONE);
                        }
                    }else if(videoViewIsShowing){
                        videoViewIsShowing = false;
                        ivVideoController.setImageResource(R.drawable.btn_play);
                        if(videoView.isPlaying()){
                            videoView.pause();
                        }

                        videoView.setVisibility(View.GONE);
                        rlVideoErrorBg.setVisibility(View.GONE);
                        cameraShown.setVisibility(View.VISIBLE);
                        ivVideoController.setVisibility(View.GONE);
                        if(!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)){
                            TextView videoNotAvailableText = (TextView) findViewById(R.id.tv_video_not_available);
                            videoNotAvailableText.setVisibility(View.VISIBLE);
                            videoNotAvailableText.setText(R.string.Video_not_available);
                        }
                    }

                    // With the still image showing, a view with a stream gets a fresh play control
                    // and listeners; a view without one hides the control.
                    if(!videoViewIsShowing && amaVideoNames.get(selectedImageIndex) != null && !amaVideoNames.get(selectedImageIndex).isEmpty()){
                        ivVideoController.setVisibility(View.VISIBLE);
                        setupVideoViewLayout();
                        setupVideoController();
                        if(!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)){
                            TextView videoNotAvailableText = (TextView) findViewById(R.id.tv_video_not_available);
                            videoNotAvailableText.setVisibility(View.GONE);
                        }
                    }else if(!videoViewIsShowing){
                        ivVideoController.setVisibility(View.GONE);
                        if(!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)){
                            TextView videoNotAvailableText = (TextView) findViewById(R.id.tv_video_not_available);
                            videoNotAvailableText.setVisibility(View.VISIBLE);
                            videoNotAvailableText.setText(R.string.Video_not_available);
                        }
                    }
                }
                showDescription();
                showSensorData();
                setSelectedCameraImage(camera7.getDrawable());

                camera1.setAlpha((float) 0.5);
                camera2.setAlpha((float) 0.5);
                camera3.setAlpha((float) 0.5);
                camera4.setAlpha((float) 0.5);
                camera5.setAlpha((float) 0.5);
                camera6.setAlpha((float) 0.5);
                camera7.setAlpha((float) 1);
                camera8.setAlpha((float) 0.5);
            }
        });

        // Same flow as the camera8 handler, for the sixth thumbnail at index 5.
        camera6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selectedImageIndex != 5){
                    selectedImageIndex = 5;
                    if(videoViewIsShowing && amaVideoNames.get(selectedImageIndex) != null && !amaVideoNames.get(selectedImageIndex).isEmpty()){
                        playStream();

                        videoView.setVisibility(View.VISIBLE);
                        ivVideoController.setVisibility(View.VISIBLE);
                        ivVideoController.setImageResource(R.drawable.btn_pause);
                        if(!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)){
                            TextView videoNotAvailableText = (TextView) findViewById(R.id.tv_video_not_available);
                            videoNotAvailableText.setVisibility(View.GONE);
                        }
                    }else if(videoViewIsShowing){
                        videoViewIsShowing = false;
                        ivVideoController.setImageResource(R.drawable.btn_play);
                        if(videoView.isPlaying()){
                            videoView.pause();
                        }

                        videoView.setVisibility(View.GONE);
                        rlVideoErrorBg.setVisibility(View.GONE);
                        cameraShown.setVisibility(View.VISIBLE);
                        ivVideoController.setVisibility(View.GONE);
                        if(!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)){
                            TextView videoNotAvailableText = (TextView) findViewById(R.id.tv_video_not_available);
                            videoNotAvailableText.setVisibility(View.VISIBLE);
                            videoNotAvailableText.setText(R.string.Video_not_available);
                        }
                    }

                    if(!videoViewIsShowing && amaVideoNames.get(selectedImageIndex) != null && !amaVideoNames.get(selectedImageIndex).isEmpty()){
                        ivVideoController.setVisibility(View.VISIBLE);
                        setupVideoViewLayout();
                        setupVideoController();
                        if(!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)){
                            TextView videoNotAvailableText = (TextView) findViewById(R.id.tv_video_not_available);
                            videoNotAvailableText.setVisibility(View.GONE);
                        }
                    }else if(!videoViewIsShowing){
                        ivVideoController.setVisibility(View.GONE);
                        if(!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)){
                            TextView videoNotAvailableText = (TextView) findViewById(R.id.tv_video_not_available);
                            videoNotAvailableText.setVisibility(View.VISIBLE);
                            videoNotAvailableText.setText(R.string.Video_not_available);
                        }
                    }
                }
                showDescription();
                showSensorData();
                setSelectedCameraImage(camera6.getDrawable());

                camera1.setAlpha((float) 0.5);
                camera2.setAlpha((float) 0.5);
                camera3.setAlpha((float) 0.5);
                camera4.setAlpha((float) 0.5);
                camera5.setAlpha((float) 0.5);
                camera6.setAlpha((float) 1);
                camera7.setAlpha((float) 0.5);
                camera8.setAlpha((float) 0.5);
            }
        });

        // Same flow as the camera8 handler, for the fifth thumbnail at index 4, the first one in
        // the second thumbnail row.
        camera5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selectedImageIndex != 4){
                    selectedImageIndex = 4;
                    if(videoViewIsShowing && amaVideoNames.get(selectedImageIndex) != null && !amaVideoNames.get(selectedImageIndex).isEmpty()){
                        playStream();

                        videoView.setVisibility(View.VISIBLE);
                        ivVideoController.setVisibility(View.VISIBLE);
                        ivVideoController.setImageResource(R.drawable.btn_pause);
                        if(!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)){
                            TextView videoNotAvailableText = (TextView) findViewById(R.id.tv_video_not_available);
                            videoNotAvailableText.setVisibility(View.GONE);
                        }
                    }else if(videoViewIsShowing){
                        videoViewIsShowing = false;
                        ivVideoController.setImageResource(R.drawable.btn_play);
                        if(videoView.isPlaying()){
                            videoView.pause();
                        }

                        videoView.setVisibility(View.GONE);
                        rlVideoErrorBg.setVisibility(View.GONE);
                        cameraShown.setVisibility(View.VISIBLE);
                        ivVideoController.setVisibility(View.GONE);
                        if(!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)){
                            TextView videoNotAvailableText = (TextView) findViewById(R.id.tv_video_not_available);
                            videoNotAvailableText.setVisibility(View.VISIBLE);
                            videoNotAvailableText.setText(R.string.Video_not_available);
                        }
                    }

                    if(!videoViewIsShowing && amaVideoNames.get(selectedImageIndex) != null && !amaVideoNames.get(selectedImageIndex).isEmpty()){
                        ivVideoController.setVisibility(View.VISIBLE);
                        setupVideoViewLayout();
                        setupVideoController();
                        if(!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)){
                            TextView videoNotAvailableText = (TextView) findViewById(R.id.tv_video_not_available);
                            videoNotAvailableText.setVisibility(View.GONE);
                        }
                    }else if(!videoViewIsShowing){
                        ivVideoController.setVisibility(View.GONE);
                        if(!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)){
                            TextView videoNotAvailableText = (TextView) findViewById(R.id.tv_video_not_available);
                            videoNotAvailableText.setVisibility(View.VISIBLE);
                            videoNotAvailableText.setText(R.string.Video_not_available);
                        }
                    }
                }
                showDescription();
                showSensorData();

                setSelectedCameraImage(camera5.getDrawable());
                camera1.setAlpha((float) 0.5);
                camera2.setAlpha((float) 0.5);
                camera3.setAlpha((float) 0.5);
                camera4.setAlpha((float) 0.5);
                camera5.setAlpha((float) 1);
                camera6.setAlpha((float) 0.5);
                camera7.setAlpha((float) 0.5);
                camera8.setAlpha((float) 0.5);
            }
        });

        // Handler for the first thumbnail, index 0. Since selectedImageIndex starts at 0, a first
        // click on camera1 skips the video branch and only refreshes the description, sensor
        // table, large image and highlight.
        camera1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selectedImageIndex != 0){
                    selectedImageIndex = 0;
                    if(videoViewIsShowing && amaVideoNames.get(selectedImageIndex) != null && !amaVideoNames.get(selectedImageIndex).isEmpty()){
                        playStream();

                        videoView.setVisibility(View.VISIBLE);
                        ivVideoController.setVisibility(View.VISIBLE);
                        ivVideoController.setImageResource(R.drawable.btn_pause);
                        if(!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)){
                            TextView videoNotAvailableText = (TextView) findViewById(R.id.tv_video_not_available);
                            videoNotAvailableText.setVisibility(View.GONE);
                        }
                    }else if(videoViewIsShowing){
                        videoViewIsShowing = false;
                        ivVideoController.setImageResource(R.drawable.btn_play);
                        if(videoView.isPlaying()){
                            videoView.pause();
                        }

                        videoView.setVisibility(View.GONE);
                        rlVideoErrorBg.setVisibility(View.GONE);
                        cameraShown.setVisibility(View.VISIBLE);

                        ivVideoController.setVisibility(View.GONE);
                        if(!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)){
                            TextView videoNotAvailableText = (TextView) findViewById(R.id.tv_video_not_available);
                            videoNotAvailableText.setVisibility(View.VISIBLE);
                            videoNotAvailableText.setText(R.string.Video_not_available);
                        }
                    }

                    if(!videoViewIsShowing && amaVideoNames.get(selectedImageIndex) != null && !amaVideoNames.get(selectedImageIndex).isEmpty()){
                        ivVideoController.setVisibility(View.VISIBLE);
                        setupVideoViewLayout();
                        setupVideoController();
                        if(!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)){
                            TextView videoNotAvailableText = (TextView) findViewById(R.id.tv_video_not_available);
                            videoNotAvailableText.setVisibility(View.GONE);
                        }
                    }else if(!videoViewIsShowing){
                        ivVideoController.setVisibility(View.GONE);
                        if(!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)){
                            TextView videoNotAvailableText = (TextView) findViewById(R.id.tv_video_not_available);
                            videoNotAvailableText.setVisibility(View.VISIBLE);
                            videoNotAvailableText.setText(R.string.Video_not_available);
                        }
                    }
                }
                showDescription();
                showSensorData();
                setSelectedCameraImage(camera1.getDrawable());

                camera1.setAlpha((float) 1);
                camera2.setAlpha((float) 0.5);
                camera3.setAlpha((float) 0.5);
                camera4.setAlpha((float) 0.5);
                camera5.setAlpha((float) 0.5);
                camera6.setAlpha((float) 0.5);
                camera7.setAlpha((float) 0.5);
                camera8.setAlpha((float) 0.5);
            }
        });

        // Index 1 handler: camera2 shows amaCameraNamesArray[2], which is amaCameraNames[1], so
        // index 1 also picks the matching stream, description and sensor row.
        camera2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selectedImageIndex != 1){
                    selectedImageIndex = 1;
                    if(videoViewIsShowing && amaVideoNames.get(selectedImageIndex) != null && !amaVideoNames.get(selectedImageIndex).isEmpty()){
                        playStream();

                        videoView.setVisibility(View.VISIBLE);
                        ivVideoController.setVisibility(View.VISIBLE);
                        ivVideoController.setImageResource(R.drawable.btn_pause);
                        if(!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)){
                            TextView videoNotAvailableText = (TextView) findViewById(R.id.tv_video_not_available);
                            videoNotAvailableText.setVisibility(View.GONE);
                        }
                    }else if(videoViewIsShowing){
                        videoViewIsShowing = false;
                        ivVideoController.setImageResource(R.drawable.btn_play);
                        if(videoView.isPlaying()){
                            videoView.pause();
                        }

                        videoView.setVisibility(View.GONE);
                        rlVideoErrorBg.setVisibility(View.GONE);
                        cameraShown.setVisibility(View.VISIBLE);
                        ivVideoController.setVisibility(View.GONE);
                        if(!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)){
                            TextView videoNotAvailableText = (TextView) findViewById(R.id.tv_video_not_available);
                            videoNotAvailableText.setVisibility(View.VISIBLE);
                            videoNotAvailableText.setText(R.string.Video_not_available);
                        }
                    }

                    if(!videoViewIsShowing && amaVideoNames.get(selectedImageIndex) != null && !amaVideoNames.get(selectedImageIndex).isEmpty()){
                        ivVideoController.setVisibility(View.VISIBLE);
                        setupVideoViewLayout();
                        setupVideoController();
                        if(!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)){
                            TextView videoNotAvailableText = (TextView) findViewById(R.id.tv_video_not_available);
                            videoNotAvailableText.setVisibility(View.GONE);
                        }
                    }else if(!videoViewIsShowing){
                        ivVideoController.setVisibility(View.GONE);
                        if(!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)){
                            TextView videoNotAvailableText = (TextView) findViewById(R.id.tv_video_not_available);
                            videoNotAvailableText.setVisibility(View.VISIBLE);
                            videoNotAvailableText.setText(R.string.Video_not_available);
                        }
                    }
                }
                showDescription();
                showSensorData();
                setSelectedCameraImage(camera2.getDrawable());

                camera1.setAlpha((float) 0.5);
                camera2.setAlpha((float) 1);
                camera3.setAlpha((float) 0.5);
                camera4.setAlpha((float) 0.5);
                camera5.setAlpha((float) 0.5);
                camera6.setAlpha((float) 0.5);
                camera7.setAlpha((float) 0.5);
                camera8.setAlpha((float) 0.5);
            }
        });

        // Same flow as the camera8 handler, for the third thumbnail at index 2.
        camera3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selectedImageIndex != 2){
                    selectedImageIndex = 2;
                    if(videoViewIsShowing && amaVideoNames.get(selectedImageIndex) != null && !amaVideoNames.get(selectedImageIndex).isEmpty()){
                        playStream();

                        videoView.setVisibility(View.VISIBLE);
                        ivVideoController.setVisibility(View.VISIBLE);
                        ivVideoController.setImageResource(R.drawable.btn_pause);
                        if(!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)){
                            TextView videoNotAvailableText = (TextView) findViewById(R.id.tv_video_not_available);
                            videoNotAvailableText.setVisibility(View.GONE);
                        }
                    }else if(videoViewIsShowing){
                        videoViewIsShowing = false;
                        ivVideoController.setImageResource(R.drawable.btn_play);
                        if(videoView.isPlaying()){
                            videoView.pause();
                        }

                        videoView.setVisibility(View.GONE);
                        rlVideoErrorBg.setVisibility(View.GONE);
                        cameraShown.setVisibility(View.VISIBLE);
                        ivVideoController.setVisibility(View.GONE);
                        if(!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)){
                            TextView videoNotAvailableText = (TextView) findViewById(R.id.tv_video_not_available);
                            videoNotAvailableText.setVisibility(View.VISIBLE);
                            videoNotAvailableText.setText(R.string.Video_not_available);
                        }
                    }

                    if(!videoViewIsShowing && amaVideoNames.get(selectedImageIndex) != null && !amaVideoNames.get(selectedImageIndex).isEmpty()){
                        ivVideoController.setVisibility(View.VISIBLE);
                        setupVideoViewLayout();
                        setupVideoController();
                        if(!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)){
                            TextView videoNotAvailableText = (TextView) findViewById(R.id.tv_video_not_available);
                            videoNotAvailableText.setVisibility(View.GONE);
                        }
                    }else if(!videoViewIsShowing){
                        ivVideoController.setVisibility(View.GONE);
                        if(!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)){
                            TextView videoNotAvailableText = (TextView) findViewById(R.id.tv_video_not_available);
                            videoNotAvailableText.setVisibility(View.VISIBLE);
                            videoNotAvailableText.setText(R.string.Video_not_available);
                        }
                    }
                }
                showDescription();
                showSensorData();
                setSelectedCameraImage(camera3.getDrawable());

                camera1.setAlpha((float) 0.5);
                camera2.setAlpha((float) 0.5);
                camera3.setAlpha((float) 1);
                camera4.setAlpha((float) 0.5);
                camera5.setAlpha((float) 0.5);
                camera6.setAlpha((float) 0.5);
                camera7.setAlpha((float) 0.5);
                camera8.setAlpha((float) 0.5);
            }
        });

        // Same flow as the camera8 handler, for the fourth thumbnail at index 3, the last one in
        // the first row.
        camera4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selectedImageIndex != 3){
                    selectedImageIndex = 3;
                    if(videoViewIsShowing && amaVideoNames.get(selectedImageIndex) != null && !amaVideoNames.get(selectedImageIndex).isEmpty()){
                        playStream();

                        videoView.setVisibility(View.VISIBLE);
                        ivVideoController.setVisibility(View.VISIBLE);
                        ivVideoController.setImageResource(R.drawable.btn_pause);
                        if(!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)){
                            TextView videoNotAvailableText = (TextView) findViewById(R.id.tv_video_not_available);
                            videoNotAvailableText.setVisibility(View.GONE);
                        }
                    }else if(videoViewIsShowing){
                        videoViewIsShowing = false;
                        ivVideoController.setImageResource(R.drawable.btn_play);
                        if(videoView.isPlaying()){
                            videoView.pause();
                        }

                        videoView.setVisibility(View.GONE);
                        rlVideoErrorBg.setVisibility(View.GONE);
                        cameraShown.setVisibility(View.VISIBLE);
                        ivVideoController.setVisibility(View.GONE);
                        if(!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)){
                            TextView videoNotAvailableText = (TextView) findViewById(R.id.tv_video_not_available);
                            videoNotAvailableText.setVisibility(View.VISIBLE);
                            videoNotAvailableText.setText(R.string.Video_not_available);
                        }
                    }

                    if(!videoViewIsShowing && amaVideoNames.get(selectedImageIndex) != null && !amaVideoNames.get(selectedImageIndex).isEmpty()){
                        ivVideoController.setVisibility(View.VISIBLE);
                        setupVideoViewLayout();
                        setupVideoController();
                        if(!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)){
                            TextView videoNotAvailableText = (TextView) findViewById(R.id.tv_video_not_available);
                            videoNotAvailableText.setVisibility(View.GONE);
                        }
                    }else if(!videoViewIsShowing){
                        ivVideoController.setVisibility(View.GONE);
                        if(!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)){
                            TextView videoNotAvailableText = (TextView) findViewById(R.id.tv_video_not_available);
                            videoNotAvailableText.setVisibility(View.VISIBLE);
                            videoNotAvailableText.setText(R.string.Video_not_available);
                        }
                    }
                }
                showDescription();
                showSensorData();
                setSelectedCameraImage(camera4.getDrawable());

                camera1.setAlpha((float) 0.5);
                camera2.setAlpha((float) 0.5);
                camera3.setAlpha((float) 0.5);
                camera4.setAlpha((float) 1);
                camera5.setAlpha((float) 0.5);
                camera6.setAlpha((float) 0.5);
                camera7.setAlpha((float) 0.5);
                camera8.setAlpha((float) 0.5);
            }
        });

        // Favourite wiring runs after camerasArray is final, since getFavStatus and
        // populateFavParams both read it.
        setUpFav();
        favParams = populateFavParams();

        setupWidgets();
    }

    /**
     * Sizes the large image to the screen width minus 60dp at a 4:3 ratio and shows the given
     * drawable. Example: with 1080 pixels of width and 60dp equal to 180 pixels, the image is 900
     * by 675. The same params object is set on the stream view so the video fills the same box. A
     * null drawable skips sizing but still installs the rounded outlines.
     */
    private void setSelectedCameraImage(Drawable drawable){
        if(drawable != null){

            RelativeLayout.LayoutParams cameraShownLayoutParams = (RelativeLayout.LayoutParams) cameraShown.getLayoutParams();
            cameraShownLayoutParams.width = dm.widthPixels - Convert.dpToPx(60);
            cameraShownLayoutParams.height = cameraShownLayoutParams.width * 3 / 4;

            cameraShown.setLayoutParams(cameraShownLayoutParams);
            cameraShown.setImageDrawable(drawable);

            videoView.setLayoutParams(cameraShownLayoutParams);
        }

        // Outline clipping needs API 21 or later; older devices show the images and stream with
        // square corners.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //Show rounded corner images
            cameraShown.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), Convert.dpToPx(16));
                }
            });
            cameraShown.setClipToOutline(true);

            videoView.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), Convert.dpToPx(16));
                }
            });
            videoView.setClipToOutline(true);
        }
    }


    /**
     * Reports whether any view of the first camera in camerasArray has its id in the cached
     * favourites, compared ignoring case. Later cameras are not checked and views with a null id
     * are skipped. The inner break ends the favourites scan and the outer break ends the view scan
     * at the first hit.
     */
    private boolean getFavStatus() {
        boolean result = false;

        if (camerasArray.size() > 0) {
            Cameras camera = camerasArray.get(0);
            if(camera!=null){
                ArrayList<GroupedCameras> views = camera.getViews();
                if(views != null && views.size() > 0){
                    for(GroupedCameras c : views) {
                        String id = c.getId();
                        if (id != null) {
                            for (My511Camera fc : CurrentFavouriteLists.getInstance().getMy511Cameras()) {
                                if (fc.getId().equalsIgnoreCase(id)) {
                                    result = true;
                                    break;
                                }
                            }

                            if (result) {
                                break;
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns the text after the last -- in a camera id, or 1 when the id is null or has no --.
     * Example: an id ending in --7 gives 7, and one with two separators uses only the part after
     * the second; populateFavParams parses the result as an integer.
     */
    private String parsingAgentID(String cameraId) {
        String agentID = "1";

        if (cameraId == null) {
            return agentID;
        }

        int lastIndex = cameraId.lastIndexOf("--");
        if (lastIndex != -1) {
            agentID = cameraId.substring(lastIndex + 2);
        }

        return agentID;
    }

    /**
     * Builds the favourite request body: one FavCamera per view of every camera in camerasArray,
     * with the agency id taken from the view id. Cameras with null views add nothing, and with no
     * views at all Gson serialises an empty JSON array.
     */
    private String populateFavParams() {

        ArrayList<FavCamera> paramCameras = new ArrayList<>();

        Gson gson = new Gson();
        ArrayList<GroupedCameras> groupedCameras = null;

        for (Cameras camera : camerasArray) {
            groupedCameras = null;
            if (camera.getViews() != null) {
                groupedCameras = camera.getViews();
            }


            if (groupedCameras != null) {
                for (GroupedCameras c : groupedCameras) {
                    FavCamera fc = new FavCamera();
                    fc.setId(c.getId());
                    String temp = parsingAgentID(c.getId());
                    // Integer.valueOf throws NumberFormatException for a suffix that is not a
                    // whole number, which lands here and sets the agency to 1.
                    try {
                        fc.setAgencyId(Integer.valueOf(temp));
                    } catch (Exception e) {
                        e.printStackTrace();
                        fc.setAgencyId(1);
                    }

                    paramCameras.add(fc);
                }
            }

        }

        return gson.toJson(paramCameras);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a login started from the favourite button succeeds, fetches the user's favourites
        // and recolours the button; other results, including a cancelled login, change nothing.
        if(requestCode == FAV_LOGIN_REQUEST_CODE && resultCode == RESULT_OK){
            loadMy511Cameras();
        }
    }

    /**
     * Favourite toggle; stays null until setUpFav binds it, and setFilterToFavButton returns early
     * while it is null.
     */
    private ImageView ivFav;
    /**
     * Whether this camera is currently a favourite; it decides the icon tint, its spoken label,
     * and whether a click adds or removes.
     */
    private boolean isFav = false;

    /**
     * Tints the favourite icon and sets its spoken label: the primary colour with the unfavourite
     * label when isFav is true, the secondary background colour with the favourite label
     * otherwise. The label names the action a tap would take. Each change to isFav here is
     * followed by a call to this method.
     */
    private void setFilterToFavButton() {
        // set filter
        ConfigTheme configTheme = (MyApplication.getInstance()).configTheme;
        if(configTheme == null || ivFav == null){
            return;
        }

        String color_binders = configTheme.getColor().getSecondaryBackgroundColor();
        String colorPrimary = configTheme.getColor().getPrimaryColor();
        int fillColor;
        if (isFav) {
            fillColor = Color.parseColor(colorPrimary);
            ivFav.setColorFilter(fillColor);
            ivFav.setContentDescription(getString(R.string.unfavourite));
        } else {
            fillColor = Color.parseColor(color_binders);
            ivFav.setColorFilter(fillColor);
            ivFav.setContentDescription(getString(R.string.favourite));
        }
    }

    /**
     * Shows the favourite button only when the enable_feature_my_511 config flag is set; otherwise
     * it hides the button and gives the title a left margin from margin_3. tvCameraLocation's
     * params are cast to LinearLayout.LayoutParams, so its parent must be a LinearLayout.
     */
    private void setUpFav() {
        ivFav = (ImageView) findViewById(R.id.iv_fav);
        LinearLayout.LayoutParams traffiCameraTextViewLayoutParams = (LinearLayout.LayoutParams) tvCameraLocation.getLayoutParams();
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_my_511", false)) {
            ivFav.setVisibility(View.VISIBLE);
            traffiCameraTextViewLayoutParams.leftMargin = 0;
            tvCameraLocation.setLayoutParams(traffiCameraTextViewLayoutParams);

            // An empty token means nobody is logged in, so the button starts unfilled without
            // consulting the cached favourites.
            if (MyApplication.getInstance().getToken().isEmpty()) {
                isFav = false;
                setFilterToFavButton();
            } else {
                isFav = getFavStatus();
                setFilterToFavButton();
            }

            ivFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click while logged out launches login for a result instead of changing
                    // anything; onActivityResult then reloads favourites and the button state.
                    if (MyApplication.getInstance().getToken().isEmpty()) {
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivityForResult(intent, FAV_LOGIN_REQUEST_CODE);
                    } else {
                        if (favParams == null) {
                            favParams = populateFavParams();
                        }

                        // Removal asks for confirmation in a dialog with HTML-formatted Yes and No
                        // labels; adding below goes straight to the request.
                        if (isFav) {
                            showDialog("", getString(R.string.remove_fav_camera_confirmation, tvCameraLocation.getText().toString()),
                                    Html.fromHtml(getString(R.string.yes)), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The dialog is dismissed before the request starts so
                                            // the progress overlay is visible while it runs.
                                            dialog.dismiss();
                                            showProgressDialog();
                                            final String jsonParams = favParams;
                                            // Appends a trailing slash to the configured base URL
                                            // when missing and stores it back, so relative
                                            // endpoint paths join correctly; the same step repeats
                                            // before every favourites request in this class.
                                            String baseUrl = TAConfigurations.getConfigurations().getString("web_url", "");
                                            if (baseUrl != null && !baseUrl.endsWith("/")) {
                                                baseUrl += "/";
                                                TAConfigurations.setString("web_url", baseUrl);
                                            }
                                            // The delete endpoint path comes from config with a
                                            // default; the same favParams body is sent for both
                                            // add and delete.
                                            ServerDelegate.favMy511CamerasRequest(baseUrl + TAConfigurations.getConfigurations().getString("delete_user_camera_url", "api/my511/DeleteUserCamera"), jsonParams, new Response.Listener<String>() {

                                                        @Override
                                                        public void onResponse(String response) {
                                                            // On success the local state changes before the
                                                            // server list is refetched: the button is
                                                            // recoloured, this screen's cameras are removed from
                                                            // the cached favourites, then refreshMy511Cameras
                                                            // replaces the cache with the server's list.
                                                            closeProgressDialog();
                                                            showDialog(getString(R.string.attention),
                                                                    getString(R.string.remove_fav_camera_successfully, tvCameraLocation.getText().toString()),
                                                                    getString(R.string.OK), null, false);
                                                            isFav = false;
                                                            setFilterToFavButton();
                                                            removeCurrentCamerasFromLocal();
                                                            refreshMy511Cameras();
                                                        }
                                                    }, new Response.ErrorListener() {

                                                        @Override
                                                        public void onErrorResponse(VolleyError error) {
                                                            // Failure leaves isFav and the button unchanged and
                                                            // reports the error text through errorHandler.
                                                            closeProgressDialog();
                                                            errorHandler(error);
                                                        }
                                                    });
                                        }
                                    }, Html.fromHtml(getString(R.string.no)), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }, false);

                        } else {
                            // add favourite
                            showProgressDialog();
                            final String jsonParams = favParams;
                            String baseUrl = TAConfigurations.getConfigurations().getString("web_url", "");
                            if (baseUrl != null && !baseUrl.endsWith("/")) {
                                baseUrl += "/";
                                TAConfigurations.setString("web_url", baseUrl);
                            }
                            ServerDelegate.favMy511CamerasRequest(baseUrl + TAConfigurations.getConfigurations().getString("add_user_camera_url", "api/my511/AddUserCamera"), jsonParams, new Response.Listener<String>() {

                                        @Override
                                        public void onResponse(String response) {
                                            // Adding marks the camera as a favourite as soon as
                                            // the server accepts it, with no confirmation dialog,
                                            // then refetches the list.
                                            closeProgressDialog();
                                            isFav = true;
                                            setFilterToFavButton();
                                            refreshMy511Cameras();
                                        }
                                    }, new Response.ErrorListener() {

                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            // As with removal, a failed add keeps the button as it
                                            // was and shows the error text.
                                            closeProgressDialog();
                                            errorHandler(error);
                                        }
                                    });
                        }
                    }
                }
            });
        } else {
            ivFav.setVisibility(View.GONE);
            traffiCameraTextViewLayoutParams.leftMargin = (int) getResources().getDimension(R.dimen.margin_3);
            tvCameraLocation.setLayoutParams(traffiCameraTextViewLayoutParams);
        }
    }

    /**
     * Records the current time as the last favourites update in MyApplication; refreshMy511Cameras
     * calls it on each successful fetch.
     */
    private void refreshLastUpdatedCamera(){
        long lastUpdateTime = System.currentTimeMillis();
        MyApplication.getInstance().setLastUpdateCameraTime(lastUpdateTime);
    }

    /**
     * Refetches the user's favourites and replaces the cached list when the response parses to a
     * non-null list. Unlike loadMy511Cameras it records the update time and leaves isFav alone,
     * since its callers have already set it. Errors are ignored and the old cache stays.
     */
    private void refreshMy511Cameras() {
        //get favourite cameras from server.
        String baseUrl = TAConfigurations.getConfigurations().getString("web_url", "");
        if (baseUrl != null && !baseUrl.endsWith("/")) {
            baseUrl += "/";
            TAConfigurations.setString("web_url", baseUrl);
        }
        ServerDelegate.getMy511CamerasRequest(baseUrl + TAConfigurations.getConfigurations().getString("get_user_cameras_url", "api/my511/GetUserCameras"), "", new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        refreshLastUpdatedCamera();

                        Gson gson = new Gson();
                        Type type = new TypeToken<ArrayList<My511Camera>>() {
                        }.getType();

                        // Gson returns null for an empty response body, in which case the
                        // previously cached list is kept.
                        ArrayList<My511Camera> fl = gson.fromJson(response, type);
                        if (fl != null) {
                            CurrentFavouriteLists.getInstance().setMy511Cameras(fl);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
    }

    /**
     * For each camera in camerasArray, removes at most one favourite whose id matches the camera's
     * id ignoring case, scanning from the end so the match nearest the end is the one removed. It
     * calls remove on the list returned by getMy511Cameras.
     */
    private void removeCurrentCamerasFromLocal() {
        for (Cameras camera : camerasArray) {
            if (camera != null) {
                String id = camera.getId();

                if (id != null) {

                    ArrayList<My511Camera> my511Cameras = CurrentFavouriteLists.getInstance().getMy511Cameras();
                    for (int i = my511Cameras.size() - 1; i >= 0; i--) {
                        My511Camera my511Camera = my511Cameras.get(i);
                        if (my511Camera.getId().equalsIgnoreCase(id)) {
                            my511Cameras.remove(i);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Chooses the most specific text for a failed request: the server's response body decoded as
     * UTF-8, then the error's message, then a generic retry string. A null error shows nothing.
     */
    private void errorHandler(VolleyError error) {
        if (error != null) {
            Log.d("511Cameras", "Error: " + error.getMessage());

            if (error.networkResponse != null) {
                try {
                    // Every Java platform must support UTF-8, so the UnsupportedEncodingException
                    // catch below is not reached in practice.
                    String dataString = new String(error.networkResponse.data, "utf-8");
                    showToastMessage(dataString);
                } catch (UnsupportedEncodingException e) {
                }
            } else if (error.getMessage() != null) {
                showToastMessage(error.getMessage());
            } else {
                showToastMessage(getString(R.string.network_error_retry));
            }
        }
    }

    /**
     * Shows the message as a long-duration toast on this activity.
     */
    public void showToastMessage(String message) {
        ToastHelper.showLongDurationToast(this, message);
    }

    /**
     * Shows the full-screen progress overlay, looking it up on first use.
     */
    private void showProgressDialog() {
        if (rlProgressBar == null) {
            rlProgressBar = (RelativeLayout) findViewById(R.id.rl_progress_bar);
        }

        rlProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the progress overlay, looking it up first if showProgressDialog has not run yet.
     */
    private void closeProgressDialog() {
        if (rlProgressBar == null) {
            rlProgressBar = (RelativeLayout) findViewById(R.id.rl_progress_bar);
        }

        rlProgressBar.setVisibility(View.GONE);
    }

    /**
     * Single-button dialog built from resource ids, with an empty title and no dismissal by back
     * press or outside tap.
     */
    public void showDialog(int msgID, int okID, DialogInterface.OnClickListener listener) {
        showDialog("", getString(msgID), getString(okID), listener, false);
    }

    /**
     * One-button dialog; canCancel false means back and outside taps do not close it, so only the
     * button does. A null listener just lets the button dismiss the dialog.
     */
    public void showDialog(String title, String msg, String ok, DialogInterface.OnClickListener listener, boolean canCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setCancelable(canCancel);
        builder.setMessage(msg);
        builder.setPositiveButton(ok, listener);
        builder.create().show();
    }

    /**
     * Two-button variant used for the removal confirmation; the button labels are CharSequence so
     * HTML-formatted text can be passed.
     */
    public void showDialog(String title, String msg, CharSequence ok, DialogInterface.OnClickListener onClickListener,
                           CharSequence cancel, DialogInterface.OnClickListener onCancelClickListener,
                           boolean canCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setCancelable(canCancel);
        builder.setMessage(msg);
        builder.setPositiveButton(ok, onClickListener);
        builder.setNegativeButton(cancel, onCancelClickListener);
        builder.create().show();
    }

    /**
     * Fetches the favourites after login, replaces the cache when the response parses, then
     * recomputes isFav from the cache and recolours the button. The status check runs even when
     * parsing yields null, using whatever list was cached before. Errors are ignored.
     */
    private void loadMy511Cameras() {
        //get favourite cameras from server
        String baseUrl = TAConfigurations.getConfigurations().getString("web_url", "");
        if (baseUrl != null && !baseUrl.endsWith("/")) {
            baseUrl += "/";
            TAConfigurations.setString("web_url", baseUrl);
        }
        ServerDelegate.getMy511CamerasRequest(baseUrl + TAConfigurations.getConfigurations().getString("get_user_cameras_url", "api/my511/GetUserCameras"), "", new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<ArrayList<My511Camera>>() {
                        }.getType();

                        ArrayList<My511Camera> fl = gson.fromJson(response, type);
                        if (fl != null) {
                            CurrentFavouriteLists.getInstance().setMy511Cameras(fl);
                        }

                        isFav = getFavStatus();
                        setFilterToFavButton();
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
    }

    /**
     * Shows the selected view's description, or hides the view when there is none. The config flag
     * enable_camera_description, on by default, turns the feature off, in which case tvDescription
     * keeps its current state.
     */
    private void showDescription() {
        if(!TAConfigurations.getConfigurations().getBoolean("enable_camera_description", true)){
            return;
        }

        String desc = null;
        // The bounds check covers indexes past the collected views: selecting index 4 with three
        // descriptions leaves desc null and hides the text.
        if(selectedImageIndex < cameraDescriptions.size()){
            desc = cameraDescriptions.get(selectedImageIndex);
        }

        if(desc == null || desc.isEmpty()){
            tvDescription.setVisibility(View.GONE);
        }else{
            tvDescription.setText(desc);
            tvDescription.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the weather table from the selected camera's sensor list. Each map in the list may set
     * any of six values; a later map overwrites what an earlier one set, and values no map sets
     * keep their previous text. An index past the list leaves the table as it was.
     */
    private void showSensorData(){
        if(selectedImageIndex < cameraSensorData.size()){
            ArrayList<HashMap<String, String>> sensorData = cameraSensorData.get(selectedImageIndex);
            if(sensorData == null || sensorData.size() == 0){
                cameraSensorTable.setVisibility(View.GONE);
            }else{
                cameraSensorTable.setVisibility(View.VISIBLE);
                for(int i = 0; i < sensorData.size(); i++){
                    HashMap<String, String> sensor = sensorData.get(i);
                    // Temperature and dewpoint go through Html.fromHtml so markup in the value,
                    // such as a degree entity, renders; the other values are set as plain text.
                    if(sensor.get("Temperature") != null && !sensor.get("Temperature").isEmpty()){
                        tvTemperature.setText(Html.fromHtml(sensor.get("Temperature")));
                        tvTemperature.setVisibility(View.VISIBLE);
                        cameraSensorTable.setVisibility(View.VISIBLE);
                    }

                    if(sensor.get("Dewpoint") != null && !sensor.get("Dewpoint").isEmpty()){
                        tvDewpoint.setText(Html.fromHtml(sensor.get("Dewpoint")));
                        tvDewpoint.setVisibility(View.VISIBLE);
                        cameraSensorTable.setVisibility(View.VISIBLE);
                    }

                    if(sensor.get("Relative Humidity") != null && !sensor.get("Relative Humidity").isEmpty()){
                        tvRelativeHumidity.setText(sensor.get("Relative Humidity"));
                        tvRelativeHumidity.setVisibility(View.VISIBLE);
                        cameraSensorTable.setVisibility(View.VISIBLE);
                    }

                    if(sensor.get("Wind Speed") != null && !sensor.get("Wind Speed").isEmpty()){
                        tvWindSpeed.setText(sensor.get("Wind Speed"));
                        tvWindSpeed.setVisibility(View.VISIBLE);
                        cameraSensorTable.setVisibility(View.VISIBLE);
                    }

                    if(sensor.get("Max Wind Direction") != null && !sensor.get("Max Wind Direction").isEmpty()){
                        tvDirection.setText(sensor.get("Max Wind Direction"));
                        tvDirection.setVisibility(View.VISIBLE);
                        cameraSensorTable.setVisibility(View.VISIBLE);
                    }

                    // This check also governs the whole table: after the loop it stays visible
                    // only if the last map has a non-empty Last Updated value.
                    if(sensor.get("Last Updated") != null && !sensor.get("Last Updated").isEmpty()){
                        tvCameraLastUpdated.setText(sensor.get("Last Updated"));
                        tvCameraLastUpdated.setVisibility(View.VISIBLE);
                        cameraSensorTable.setVisibility(View.VISIBLE);
                    }else{
                        cameraSensorTable.setVisibility(View.GONE);
                    }
                }
            }

        }
    }

    private void setupVideoViewLayout() {
    }

    /**
     * Installs the stream listeners and the play/pause toggle. It runs whenever the selected view
     * has a stream and the still image is showing; each call replaces the previous listeners,
     * since these setters hold one listener each.
     */
    private void setupVideoController() {
        // Hides the loading text that playStream and onResume show, once the player reports it is
        // prepared.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Video started
                tvLoadingVideoInfo.setVisibility(View.GONE);
            }
        });

        // When playback ends, the stream is started again with the loading text shown, so playback
        // loops while the stream view is up.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Video finished
                if(!videoView.isPlaying()){
                    tvLoadingVideoInfo.setVisibility(View.VISIBLE);
                    videoView.start();
                }
            }
        });

        // Shows the error backdrop over the stream area and logs the two MediaPlayer codes;
        // playStream hides the backdrop on the next attempt. Returning false reports the error to
        // the player as not handled.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer player, int arg1, int arg2) {
                rlVideoErrorBg.setVisibility(View.VISIBLE);
                Log.i("camera", "onError,what:" + arg1 + ",extra:" + arg2);
                return false;
            }
        });

        ivVideoController.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the stream pauses it and clears the error backdrop so a failed stream's
                // overlay does not cover the still image; showing it restarts the selected view's
                // URL through playStream. The flag flips after either branch to match what is on
                // screen.
                if (videoViewIsShowing) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                    }
                    videoView.setVisibility(View.GONE);
                    rlVideoErrorBg.setVisibility(View.GONE);
                    cameraShown.setVisibility(View.VISIBLE);
                    ivVideoController.setImageResource(R.drawable.btn_play);
                } else {
                    videoView.setVisibility(View.VISIBLE);
                    cameraShown.setVisibility(View.GONE);
                    playStream();
                    ivVideoController.setImageResource(R.drawable.btn_pause);
                }
                videoViewIsShowing = !videoViewIsShowing;
            }
        });
    }

    /**
     * Loads and starts the stream for selectedImageIndex. An index beyond the list does nothing;
     * otherwise it pauses current playback and clears the error backdrop, then, for a non-empty
     * URL, sets the new URI and shows the loading text until the prepared listener hides it.
     */
    private void playStream() {
        if(selectedImageIndex < amaVideoNames.size()){
            String url = amaVideoNames.get(selectedImageIndex);
            if (videoView.isPlaying()) {
                videoView.pause();
            }
            rlVideoErrorBg.setVisibility(View.GONE);
            if(url != null && !url.isEmpty()){
                videoView.setVideoURI(Uri.parse(url));
                tvLoadingVideoInfo.setVisibility(View.VISIBLE);
                videoView.start();
            }
        }
    }

    /**
     * Example: three views give an array of length 4, so the spinner hides at the fourth callback;
     * twelve views give length 13, but only slots 0 to 8 are requested, so the cap of 9 applies.
     */
    private void checkingComplete() {
        this.imageLoadedCount++;
        // Success and failure callbacks both count. The spinner hides only after every loaded slot
        // (the large image in slot 0 and at most eight thumbnails) has reported once.
        if (this.imageLoadedCount >= Math.min(this.amaCameraNamesArray.length, 9)) {
            Log.i("camera", "Loaded!");
            findViewById(R.id.progressBar2).setVisibility(View.GONE);
        }
    }

    /**
     * Starts asynchronous loads for the large image and up to eight thumbnails with Universal
     * Image Loader, using a 25 second connect timeout and a 30 second read timeout, and lays out
     * the thumbnail rows. All loads share one listener that counts callbacks for the spinner and
     * swaps in a placeholder on failure.
     */
    private void loadImages() {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).imageDownloader(new BaseImageDownloader(this, 25000, 30000)).build();
        ImageLoader.getInstance().init(config);

        this.imageLoadedCount = 0;
        findViewById(R.id.progressBar2).setVisibility(View.VISIBLE);
        ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
            public void onLoadingStarted(String arg0, View arg1) {
            }

            public void onLoadingFailed(String imageUrl, View view, FailReason arg2) {
                NewTrafficCameraActivity.this.checkingComplete();
                // errorShowed is only ever set to true, so just the first failed load in this
                // activity shows the toast.
                if (!NewTrafficCameraActivity.this.errorShowed) {
                    NewTrafficCameraActivity.this.errorShowed = true;
                    NewTrafficCameraActivity.this.showToastMessage(NewTrafficCameraActivity.this.getString(R.string.network_error_retry));
                }
                // The failed view gets the no-live-camera placeholder; the loader passes the
                // target as a plain View, so it is cast first.
                try {
                    ((ImageView) view).setImageResource(R.drawable.img_no_live_camera);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            public void onLoadingComplete(String imageUrl, View view, Bitmap arg2) {
                NewTrafficCameraActivity.this.checkingComplete();
                // The large image is re-sized once its bitmap arrives, since
                // setSelectedCameraImage skips sizing while the drawable is null.
                if (view == cameraShown) {
                    setSelectedCameraImage(cameraShown.getDrawable());
                }
            }

            public void onLoadingCancelled(String arg0, View arg1) {
            }
        };

        // Slot 0 goes to the large image; the loop then maps slot i to thumbnail camera i, and
        // slots past 8 are skipped.
        ImageLoader.getInstance().displayImage(amaCameraNamesArray[0], this.cameraShown, imageLoadingListener);
        for(int i = 1; i < this.amaCameraNamesArray.length; i++){
            // camera1 is loaded even when it stays hidden: with a single view the array has length
            // 2 and the spinner waits for two callbacks, the large image and this one. With only
            // one view both thumbnail rows are hidden.
            if(i == 1){
                ImageLoader.getInstance().displayImage(amaCameraNamesArray[i], this.camera1, imageLoadingListener);

                if(amaCameraNamesArray.length > 2){
                    resizeImageView(camera1);
                    this.camera1.setVisibility(View.VISIBLE);
                }else{
                    findViewById(R.id.cameraThumbnailLayout).setVisibility(View.GONE);
                    findViewById(R.id.cameraThumbnailLayoutTwo).setVisibility(View.GONE);
                }
            }else if(i == 2){
                ImageLoader.getInstance().displayImage(amaCameraNamesArray[i], this.camera2, imageLoadingListener);
                resizeImageView(camera2);
                this.camera2.setVisibility(View.VISIBLE);
            }else if(i == 3){
                ImageLoader.getInstance().displayImage(amaCameraNamesArray[i], this.camera3, imageLoadingListener);
                resizeImageView(camera3);
                this.camera3.setVisibility(View.VISIBLE);
            }else if(i == 4){
                ImageLoader.getInstance().displayImage(amaCameraNamesArray[i], this.camera4, imageLoadingListener);
                resizeImageView(camera4);
                this.camera4.setVisibility(View.VISIBLE);
            }else if(i == 5){
                ImageLoader.getInstance().displayImage(amaCameraNamesArray[i], this.camera5, imageLoadingListener);
                resizeImageView(camera5);
                this.camera5.setVisibility(View.VISIBLE);
            }else if(i == 6){
                ImageLoader.getInstance().displayImage(amaCameraNamesArray[i], this.camera6, imageLoadingListener);
                resizeImageView(camera6);
                this.camera6.setVisibility(View.VISIBLE);
            }else if(i == 7){
                ImageLoader.getInstance().displayImage(amaCameraNamesArray[i], this.camera7, imageLoadingListener);
                resizeImageView(camera7);
                this.camera7.setVisibility(View.VISIBLE);
            }else if(i == 8){
                ImageLoader.getInstance().displayImage(amaCameraNamesArray[i], this.camera8, imageLoadingListener);
                resizeImageView(camera8);
                this.camera8.setVisibility(View.VISIBLE);
            }
        }

        // The second row holds camera5 to camera8, so it appears only with five or more views,
        // which makes the array longer than 5.
        if(this.amaCameraNamesArray.length > 5){
            findViewById(R.id.cameraThumbnailLayoutTwo).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.cameraThumbnailLayoutTwo).setVisibility(View.GONE);
        }

        // camera1 starts highlighted to match selectedImageIndex 0.
        camera1.setAlpha((float) 1);
        camera2.setAlpha((float) 0.5);
        camera3.setAlpha((float) 0.5);
        camera4.setAlpha((float) 0.5);
        camera5.setAlpha((float) 0.5);
        camera6.setAlpha((float) 0.5);
        camera7.setAlpha((float) 0.5);
        camera8.setAlpha((float) 0.5);
    }

    /**
     * Sizes a thumbnail so a row spans the same width as the large image with 20dp gaps: four per
     * row with five or more views, otherwise the views share one row. Example, with 1080 pixels of
     * width and one dp as three pixels: the container is 900, three views give (900 - 2*60) / 3 =
     * 260 by 195, and five views give (900 - 3*60) / 4 = 180 by 135.
     */
    private void resizeImageView(View vIcon) {
        if(vIcon != null) {
            int containerWidth = dm.widthPixels - Convert.dpToPx(60);
            int imageWidth = containerWidth / 4;
            if(amaCameraNamesArray.length > 1){
                if(amaCameraNamesArray.length > 5){
                    imageWidth = (containerWidth - Convert.dpToPx(20) * 3) / 4;
                } else {
                    imageWidth = (containerWidth - Convert.dpToPx(20) * (amaCameraNamesArray.length - 2)) / (amaCameraNamesArray.length - 1);
                }
            }

            // The cast requires each thumbnail's parent to be a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) vIcon.getLayoutParams();
            layoutParams.width = imageWidth;
            layoutParams.height = layoutParams.width * 3 / 4;

            vIcon.setLayoutParams(layoutParams);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //Show rounded corner images
                vIcon.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        // Thumbnails use a 6dp corner radius, smaller than the 16dp of the large
                        // image and stream.
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), Convert.dpToPx(6));
                    }
                });
                vIcon.setClipToOutline(true);
            }
        }
    }



    /**
     * Downloads each URL in order on a background thread and decodes it to a Bitmap; a failed URL
     * leaves a null slot and is logged. onPostExecute then places the bitmaps on the main thread,
     * using the same slot-to-thumbnail mapping as loadImages.
     */
    private class DownloadImagesTask extends AsyncTask<String, Void, Bitmap[]> {
        /**
         * Holds its own references to the target views, passed in by the constructor, separate
         * from the activity's fields of the same names.
         */
        ImageView cameraShown, camera1, camera2, camera3, camera4, camera5, camera6, camera7, camera8;

        public DownloadImagesTask(ImageView ivCamera, ImageView ivCamera1, ImageView ivCamera2, ImageView ivCamera3, ImageView ivCamera4, ImageView ivCamera5, ImageView ivCamera6, ImageView ivCamera7, ImageView ivCamera8) {
            cameraShown = ivCamera;
            camera1 = ivCamera1;
            camera2 = ivCamera2;
            camera3 = ivCamera3;
            camera4 = ivCamera4;
            camera5 = ivCamera5;
            camera6 = ivCamera6;
            camera7 = ivCamera7;
            camera8 = ivCamera8;
        }

        @Override
        protected Bitmap[] doInBackground(String... urls) {

            // The result has one slot per URL, so slot i stays aligned with urls[i] even when a
            // download fails.
            Bitmap[] result = new Bitmap[urls.length];
            for (int i = 0; i < urls.length; i++) {
                try {
                    URL url = new URL(urls[i]);
                    InputStream in = url.openStream();
                    Bitmap b = BitmapFactory.decodeStream(in);

                    result[i] = b;
                } catch (Exception e) {
                    Logger.e("Error", e.getMessage());
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Bitmap[] result) {
            if (result != null) {
            	// Unlike loadImages, the spinner is hidden once for the whole batch rather than
            	// counted per image callback.
            	findViewById(R.id.progressBar2).setVisibility(View.GONE);

                cameraShown.setImageBitmap(result[0]);
                for (int i = 1; i < result.length; i++) {
                    if(i == 1){
                        camera1.setImageBitmap(result[i]);
                        // A batch of two images or fewer means one view, so both thumbnail rows
                        // are hidden, as in loadImages.
                        if(result.length > 2){
                            camera1.setVisibility(View.VISIBLE);
                        }else{
                            findViewById(R.id.cameraThumbnailLayout).setVisibility(View.GONE);
                            findViewById(R.id.cameraThumbnailLayoutTwo).setVisibility(View.GONE);
                        }

                    }else if(i == 2){
                        camera2.setImageBitmap(result[i]);
                        camera2.setVisibility(View.VISIBLE);
                    }else if(i == 3){
                        camera3.setImageBitmap(result[i]);
                        camera3.setVisibility(View.VISIBLE);
                    }else if(i == 4){
                        camera4.setImageBitmap(result[i]);
                        camera4.setVisibility(View.VISIBLE);
                    }else if(i == 5){
                        camera5.setImageBitmap(result[i]);
                        camera5.setVisibility(View.VISIBLE);
                    }else if(i == 6){
                        camera6.setImageBitmap(result[i]);
                        camera6.setVisibility(View.VISIBLE);
                    }else if(i == 7){
                        camera7.setImageBitmap(result[i]);
                        camera7.setVisibility(View.VISIBLE);
                    }else if(i == 8){
                        camera8.setImageBitmap(result[i]);
                        camera8.setVisibility(View.VISIBLE);
                    }
                }

                // Resets the highlight to the first thumbnail, matching a selection at index 0.
                camera1.setAlpha((float) 1);
                camera2.setAlpha((float) 0.5);
                camera3.setAlpha((float) 0.5);
                camera4.setAlpha((float) 0.5);
                camera5.setAlpha((float) 0.5);
                camera6.setAlpha((float) 0.5);
                camera7.setAlpha((float) 0.5);
                camera8.setAlpha((float) 0.5);
            }
        }
    }
}
