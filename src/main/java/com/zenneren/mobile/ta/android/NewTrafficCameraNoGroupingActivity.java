/*
 * Shows one or more traffic-camera still images with optional live video streams, a per-view
 * description and a favourite toggle kept in step with a server. onCreate reads the launching
 * Intent in one of three shapes (JSON camera data, a pipe-separated id|name|url string, or a
 * pipe-separated latitude|longitude string) and fills parallel lists of image URLs, video URLs and
 * descriptions. It then starts image loading and wires eight thumbnail click handlers.
 * selectedImageIndex is the shared cursor into those lists: thumbnail k sets it to k-1, and every
 * video, description and main-image update reads it. The favourite button sends the JSON built by
 * populateFavParams to add or delete endpoints and updates CurrentFavouriteLists to match.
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
import android.view.Display;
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

/**
 * Overrides BaseActivity's theme, brand and feature hooks as no-ops; theming is applied once
 * through setupWidgets at the end of onCreate.
 */
public class NewTrafficCameraNoGroupingActivity extends BaseActivity {
    /**
     * Views looked up in onCreate and setUpFav. camera1..camera8 are thumbnail slots where
     * thumbnail k maps to list index k-1, and cameraShown is the large image that receives the
     * selected thumbnail's drawable.
     */
    private ImageView cameraShown, camera1, camera2, camera3, camera4, camera5, camera6, camera7, camera8, backButton, ivFav, ivVideoController;
    private Button btnVideoController;
    private TextView tvDescription, tvCameraProvider, tvCameraLocation, tvLoadingVideoInfo;
    private RelativeLayout rlVideoErrorBg, rlProgressBar;
    /**
     * Counts finished image loads, successes and failures alike, so checkingComplete knows when to
     * hide the spinner; loadImages resets it to zero before issuing requests.
     */
    private int imageLoadedCount = 0;
    /**
     * Makes the network-error toast appear at most once per activity instance, even when several
     * thumbnails fail.
     */
    private boolean errorShowed = false;
    /**
     * Set when any collected view has a non-empty video URL. onCreate shows the play control only
     * when this is set and the first view itself has a stream.
     */
    private boolean hasVideo = false;
    /**
     * True while the video view, not the still image, fills the main area. The play/pause control
     * flips it, and a thumbnail tap that lands on a view without a stream clears it.
     */
    private boolean videoViewIsShowing = false;
    /**
     * Screen metrics captured once in onCreate before any image loading; setSelectedCameraImage
     * and resizeImageView derive all their sizes from widthPixels.
     */
    private DisplayMetrics gDm = new DisplayMetrics();
    /**
     * Image URLs shifted by one slot: slot 0 feeds the large image and slots 1..n feed thumbnails
     * camera1..cameraN, so the first URL appears twice.
     */
    private String[] amaCameraNamesArray;
    /**
     * Zero-based cursor into amaCameraNames, amaVideoNames and cameraDescriptions. It starts at 0,
     * which is why camera1 is drawn highlighted at launch.
     */
    private int selectedImageIndex = 0;
    /**
     * The three lists below are kept parallel. Every branch of onCreate that adds an image URL
     * also adds exactly one video entry, which may be null or empty, and one description, which is
     * an empty string when absent.
     */
    private ArrayList<String> amaCameraNames;
    private ArrayList<String> amaVideoNames;
    private ArrayList<String> cameraDescriptions = new ArrayList<>();
    /**
     * Camera objects used for favourites. This list is not index-aligned with the lists above: id
     * or URL matches in the TrafficCameraInfo path are added here without an image URL, and a
     * grouped camera contributes only its parent.
     */
    private ArrayList<Cameras> camerasArray = new ArrayList<>();
    private LinearLayout llCameraDetail;
    private String cameraImageUrl;
    private ScalableVideoView videoView;
    /**
     * JSON array sent to the favourite add and delete endpoints. It is built after camerasArray is
     * filled in onCreate and rebuilt in the click handler if still null.
     */
    private String favParams = null;
    /**
     * Cleared when camera_data arrives empty. The not-available text then stays in tvDescription,
     * because onCreate skips showDescription in that case.
     */
    private boolean cameraDataAvailable = true;
    /**
     * Local favourite state that drives the button tint and decides whether a tap adds or asks to
     * remove. It is set from getFavStatus and from server responses, and forced false when there
     * is no login token.
     */
    private boolean isFav = false;
    /**
     * Request code for the login screen started from the favourite button; onActivityResult
     * matches it to reload favourites after a successful login.
     */
    private static int FAV_LOGIN_REQUEST_CODE = 9516;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the incoming context before handing it to the framework, so every resource lookup
        // in this activity, including the getString calls below, resolves against the locale
        // chosen by Utilities.
        super.attachBaseContext(Utilities.setLocaleOnAttach(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restarts a stream that onPause stopped, but only when the video view was the visible
        // surface. The loading text stays up until the prepared listener hides it.
        if (videoView.getVisibility() == View.VISIBLE && !videoView.isPlaying()) {
            tvLoadingVideoInfo.setVisibility(View.VISIBLE);
            videoView.start();
        }

        TAContext.setCurrentActivity(this);
        // Resumes the analytics session. onPause, onStart and onStop make the matching
        // ClickStreamV2 calls, so each session call has a counterpart in the lifecycle.
        ClickStreamV2.onResumeSession(this);
    }

    @Override
    protected void onPause() {
        // Pauses only a stream that is both visible and playing, so onResume can use the
        // visibility alone to decide whether to restart it.
        if (videoView.getVisibility() == View.VISIBLE && videoView.isPlaying()) {
            videoView.pause();
        }
        super.onPause();
        ClickStreamV2.onPauseSession(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ClickStreamV2.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ClickStreamV2.onEndSession(this);
    }

    /**
     * These three hooks are deliberately empty, so later theme, brand or feature updates do not
     * restyle this screen after setupWidgets has run.
     */
    @Override
    protected void onThemeChanged() {
    }

    @Override
    protected void onBrandInfoChanged() {
    }

    @Override
    protected void onFeatureChanged() {
    }

    @Override
    protected void setupWidgets() {
        // Falls back to reloading the theme once; if that fails the method returns early and the
        // widgets keep their layout defaults.
        ConfigTheme configTheme = MyApplication.getInstance().configTheme;
        if (configTheme == null) {
            if (!Utilities.reinitCurrentTheme())
                return;
            configTheme = MyApplication.getInstance().configTheme;
        }
        // All colours arrive as strings for Color.parseColor, which throws
        // IllegalArgumentException on a malformed value, so a bad theme entry fails here rather
        // than silently.
        String foregroundColor = configTheme.getColor().getForegroundColor();
        String cameraDetailTitleBrandInfoColor = configTheme.getColor().getCameraDetailTitleBrandInfoColor();
        String secondaryBackgroundColor = configTheme.getColor().getSecondaryBackgroundColor();
        String primaryBackgroundColor = configTheme.getColor().getPrimaryBackgroundColor();
        String primaryFontFamily = configTheme.getFont().getPrimaryFontFamily();
        int bodyFontSize = configTheme.getFont().getBodyFontSize();
        int titleFontSize = configTheme.getFont().getTitleFontSize();
        int footnoteFontSize = configTheme.getFont().getFootnoteFontSize();

        RelativeLayout rl_camera = (RelativeLayout) findViewById(R.id.rl_camera);
        // The root layout takes the primary background, while the detail panel below takes a
        // translucent secondary background.
        rl_camera.setBackgroundColor(Color.parseColor(primaryBackgroundColor));

        // Adds 0x4D000000 to the packed ARGB int. For an opaque colour such as #102030 the parse
        // yields 0xFF102030; adding gives 0x14C102030, and the carry past 32 bits is dropped,
        // leaving 0x4C102030, about 30 percent opacity. A colour parsed with zero alpha would end
        // at alpha 0x4D.
        llCameraDetail.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(secondaryBackgroundColor) + 0x4D000000));

        // Tints the back arrow with the same foreground colour as the title and description.
        backButton.setColorFilter(Color.parseColor(foregroundColor));

        tvCameraLocation.setTextColor(Color.parseColor(foregroundColor));
        // Loads the font from assets/fonts/<primaryFontFamily>.ttf on each call.
        // Typeface.createFromAsset throws when the file is absent, so the family name in the theme
        // must match a bundled file.
        tvCameraLocation.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + primaryFontFamily + ".ttf"), Typeface.BOLD);
        // Sizes use dip units so the theme's numbers scale with screen density.
        tvCameraLocation.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleFontSize);

        tvDescription.setTextColor(Color.parseColor(foregroundColor));
        tvDescription.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + primaryFontFamily + ".ttf"));
        tvDescription.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);


        // Only the provider label takes the brand-info colour and the footnote size; the title and
        // description use the foreground colour.
        tvCameraProvider.setTextColor(Color.parseColor(cameraDetailTitleBrandInfoColor));
        tvCameraProvider.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + primaryFontFamily + ".ttf"));
        tvCameraProvider.setTextSize(TypedValue.COMPLEX_UNIT_DIP, footnoteFontSize);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Keeps the display awake while the camera is being watched.
        Utilities.keepScreenOn(this);
        setContentView(R.layout.activity_traffic_camera);

        // Fills gDm before any sizing code runs; setSelectedCameraImage and resizeImageView read
        // widthPixels from it.
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(gDm);

        // Media Volume control
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        tvLoadingVideoInfo = (TextView) findViewById(R.id.tv_loading_video_info);

        llCameraDetail = (LinearLayout) findViewById(R.id.ll_camera_detail);
        tvCameraLocation = (TextView) findViewById(R.id.tv_camera_location);
        tvCameraProvider = (TextView) findViewById(R.id.tv_camera_provider);
        tvDescription = (TextView) findViewById(R.id.tv_description);
        backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        // The lists start empty for each creation, and the branches below append to them in step.
        amaCameraNames = new ArrayList<>();
        amaVideoNames = new ArrayList<>();
        cameraDescriptions.clear();

        // Three exclusive inputs, in this order: camera_id together with camera_data (JSON), else
        // TrafficCameraInfo, else TrafficCameraGeoLocation. If none is present the lists stay
        // empty, no image is requested and the spinner is hidden further down.
        Intent intent = getIntent();
        if (intent != null) {
            String cameraId = intent.getStringExtra("camera_id");
            String cameraData = intent.getStringExtra("camera_data");

            if (cameraId != null && cameraData != null) {
                // An empty payload means only the id is known. The title becomes generic, the
                // description shows the id inside the not-available string, and no list is filled.
                if (cameraData.isEmpty()) {
                    tvCameraLocation.setText(getString(R.string.camera_detail));
                    cameraDataAvailable = false;
                    tvDescription.setVisibility(View.VISIBLE);
                    tvDescription.setText(getString(R.string.camera_data_not_available, cameraId));
                } else {
                    // serializeNulls affects only output. During parsing, missing fields stay
                    // null, and the null checks below rely on that.
                    Gson gson = new GsonBuilder().serializeNulls().create();
                    // A leading bracket selects the list form, where each element becomes one
                    // view. Otherwise the payload is a single camera that may carry grouped views.
                    if (cameraData.startsWith("[")) {
                        Type type = new TypeToken<ArrayList<Cameras>>() {
                        }.getType();
                        ArrayList<Cameras> list = gson.fromJson(cameraData, type);

                        // Null elements are skipped, so the lists grow only for real cameras. The
                        // title is overwritten on each pass and ends up as the last camera's name.
                        for (Cameras camera : list) {
                            if (camera != null) {
                                String videoUrl = camera.getVideoUrl();
                                amaCameraNames.add(camera.getUrl());
                                amaVideoNames.add(videoUrl);
                                if (videoUrl != null && !videoUrl.isEmpty()) {
                                    hasVideo = true;
                                }
                                if (camera.getDescription() != null) {
                                    cameraDescriptions.add(camera.getDescription());
                                } else {
                                    cameraDescriptions.add("");
                                }
                                camerasArray.add(camera);
                                TextView camera_locationView = (TextView) findViewById(R.id.tv_camera_location);
                                camera_locationView.setText(camera.getName());
                            }
                        }
                    } else {
                        // A JSON null parses to null here, in which case nothing is added and the
                        // title keeps its layout default.
                        Cameras camera = gson.fromJson(cameraData, Cameras.class);
                        if (camera != null) {
                            String groupCameraName = "";
                            // With views, each view adds one entry to the parallel lists and only
                            // the parent is kept in camerasArray. Without views, the camera itself
                            // is the single entry.
                            if (camera.getViews() != null) {
                                ArrayList<GroupedCameras> groupedCameras = camera.getViews();
                                for (int i = 0; i < groupedCameras.size(); i++) {
                                    amaCameraNames.add(groupedCameras.get(i).getUrl());
                                    if (groupedCameras.get(i).getDescription() != null) {
                                        cameraDescriptions.add(groupedCameras.get(i).getDescription());
                                    } else {
                                        cameraDescriptions.add("");
                                    }
                                    // A null view video URL is stored as an empty string, so index
                                    // lookups still line up with the image list.
                                    if (groupedCameras.get(i).getVideoUrl() != null) {
                                        amaVideoNames.add(groupedCameras.get(i).getVideoUrl());
                                        String videoUrl = null;
                                        videoUrl = groupedCameras.get(i).getVideoUrl();
                                        if (videoUrl != null && !videoUrl.isEmpty()) {
                                            hasVideo = true;
                                        }
                                    } else {
                                        amaVideoNames.add("");

                                    }
                                    // Remembers the last non-null view name. It becomes the title
                                    // unless the parent name set below is non-null, which
                                    // overrides it.
                                    if (groupedCameras.get(i).getName() != null) {
                                        groupCameraName = groupedCameras.get(i).getName();
                                    }
                                }
                            } else {
                                // A camera without views contributes its own URL, video URL and
                                // description as the only view.
                                String videoUrl = camera.getVideoUrl();
                                amaCameraNames.add(camera.getUrl());
                                amaVideoNames.add(videoUrl);
                                if (videoUrl != null && !videoUrl.isEmpty()) {
                                    hasVideo = true;
                                }
                                if (camera.getDescription() != null) {
                                    cameraDescriptions.add(camera.getDescription());
                                } else {
                                    cameraDescriptions.add("");
                                }
                            }
                            if (groupCameraName != null && !groupCameraName.isEmpty()) {
                                TextView camera_locationView = (TextView) findViewById(R.id.tv_camera_location);
                                camera_locationView.setText(groupCameraName);
                            }
                            camerasArray.add(camera);
                            if (camera.getName() != null) {
                                TextView camera_locationView = (TextView) findViewById(R.id.tv_camera_location);
                                camera_locationView.setText(camera.getName());
                            }
                        }
                    }
                }
            } else {
                // Holds the last camera in the cached list matched by name, id or URL. It anchors
                // the coordinate search when no name match produced an image URL.
                Cameras neededCamera = null;
                String trafficCameraData = getIntent().getStringExtra("TrafficCameraInfo");
                if (trafficCameraData != null) {
                    String cameraInfo = getIntent().getStringExtra("TrafficCameraInfo");
                    // Expects id|name|url. split takes a regex, hence the escaped pipe. Fewer than
                    // three fields makes one of the index reads throw
                    // ArrayIndexOutOfBoundsException.
                    String amaArray[] = cameraInfo.split("\\|");
                    String amaCameraId = amaArray[0];
                    String amaCameraName = amaArray[1];
                    String amaCameraUrl = amaArray[2];

                    TextView camera_locationView = (TextView) findViewById(R.id.tv_camera_location);
                    // The title comes from the passed name, even when the camera is later found by
                    // id, URL or position.
                    camera_locationView.setText(amaCameraName);

                    // This config flag, defaulting to false, suppresses every use of the
                    // video-not-available label throughout the class.
                    if (!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)) {
                        TextView video_not_available = (TextView) findViewById(R.id.tv_video_not_available);
                        video_not_available.setText(R.string.Video_not_available);
                    }

                    // Scans every cached camera. A case-insensitive name match feeds the parallel
                    // lists; a null name is compared as the text null. An id or URL match only
                    // records the camera for favourites. Several cameras sharing a name give
                    // several views.
                    camerasArray.clear();
                    for (int c = 0; c < CurrentServerResponses.getInstance().getAmaCameras().size(); c++) {
                        Cameras camera = CurrentServerResponses.getInstance().getAmaCameras().get(c);
                        if (String.valueOf(camera.getName()).equalsIgnoreCase(amaCameraName)) {
                            String videoUrl = camera.getVideoUrl();
                            amaCameraNames.add(camera.getUrl());
                            amaVideoNames.add(videoUrl);
                            if (videoUrl != null && !videoUrl.isEmpty()) {
                                hasVideo = true;
                            }
                            if (camera.getDescription() != null) {
                                cameraDescriptions.add(camera.getDescription());
                            } else {
                                cameraDescriptions.add("");
                            }
                            camerasArray.add(camera);
                            neededCamera = camera;
                        } else if (camera.getId().equalsIgnoreCase(amaCameraId)) {
                            camerasArray.add(camera);
                            neededCamera = camera;
                        } else if (camera.getUrl().equalsIgnoreCase(amaCameraUrl)) {
                            camerasArray.add(camera);
                            neededCamera = camera;
                        }
                    }

                    // Fallback when no name matched: every cached camera within 0.00001 degrees of
                    // the matched camera's latitude and longitude, roughly a metre, becomes a
                    // view. camerasArray is reset so it holds exactly those cameras.
                    if (amaCameraNames.size() == 0 && neededCamera != null) {
                        double neededCameraLatitude = neededCamera.getLatitude();
                        double neededCameraLongitude = neededCamera.getLongitude();

                        camerasArray.clear();

                        for (int c = 0; c < CurrentServerResponses.getInstance().getAmaCameras().size(); c++) {
                            Cameras camera = CurrentServerResponses.getInstance().getAmaCameras().get(c);
                            // Absolute differences are compared instead of ==, so coordinates that
                            // differ only by floating-point noise still match. The anchor camera
                            // itself passes, because its differences are zero.
                            if ((Math.abs(camera.getLatitude() - neededCameraLatitude) < 0.00001) &&
                                    (Math.abs(camera.getLongitude() - neededCameraLongitude) < 0.00001)) {
                                String videoUrl = camera.getVideoUrl();
                                amaCameraNames.add(camera.getUrl());
                                amaVideoNames.add(videoUrl);
                                if (videoUrl != null && !videoUrl.isEmpty()) {
                                    hasVideo = true;
                                }
                                if (camera.getDescription() != null) {
                                    cameraDescriptions.add(camera.getDescription());
                                } else {
                                    cameraDescriptions.add("");
                                }
                                camerasArray.add(camera);
                            }
                        }
                    }
                } else {
                    // Last input form, checked only when TrafficCameraInfo is absent.
                    trafficCameraData = getIntent().getStringExtra("TrafficCameraGeoLocation");
                    if (trafficCameraData != null) {

                        String arrayStr = getIntent().getStringExtra("TrafficCameraGeoLocation");
                        // Expects lat|lon. Double.valueOf throws NumberFormatException on a
                        // non-numeric part. Every cached camera within 0.00001 degrees of both
                        // values becomes a view, and the last one found supplies the title.
                        String amaArray[] = arrayStr.split("\\|");
                        double amaCameraLatitude = Double.valueOf(amaArray[0]);
                        double amaCameraLongitude = Double.valueOf(amaArray[1]);

                        camerasArray.clear();
                        for (int i = 0; i < CurrentServerResponses.getInstance().getAmaCameras().size(); i++) {
                            Cameras camera = CurrentServerResponses.getInstance().getAmaCameras().get(i);
                            if ((Math.abs(camera.getLatitude() - amaCameraLatitude) < 0.00001) &&
                                    (Math.abs(camera.getLongitude() - amaCameraLongitude) < 0.00001)) {
                                String videoUrl = camera.getVideoUrl();
                                amaCameraNames.add(camera.getUrl());
                                amaVideoNames.add(videoUrl);
                                if (videoUrl != null && !videoUrl.isEmpty()) {
                                    hasVideo = true;
                                }
                                if (camera.getDescription() != null) {
                                    cameraDescriptions.add(camera.getDescription());
                                } else {
                                    cameraDescriptions.add("");
                                }
                                camerasArray.add(camera);
                                neededCamera = camera;
                            }
                        }

                        // With no camera at that position the lists stay empty and the title keeps
                        // its layout default.
                        if (neededCamera != null) {
                            TextView camera_locationView = (TextView) findViewById(R.id.tv_camera_location);
                            camera_locationView.setText(neededCamera.getName());
                        }
                    }
                }
            }
        }

        // The video surface starts hidden with no stream attached. A stream is set only by
        // playStream, after the user presses the play control or changes view while video is
        // showing.
        videoView = (ScalableVideoView) findViewById(R.id.vv_rtsp);

        btnVideoController = (Button) findViewById(R.id.btn_video_controller);
        rlVideoErrorBg = (RelativeLayout) findViewById(R.id.rl_video_error_bg);
        ivVideoController = (ImageView) findViewById(R.id.iv_video_controller);

        videoView.setVisibility(View.GONE);
        rlVideoErrorBg.setVisibility(View.GONE);

        videoViewIsShowing = false;

        // Only the first view (index 0) decides the initial control. hasVideo alone is not enough,
        // because another view may own the stream. The controller listeners are installed here and
        // again on each thumbnail tap that lands on a view with a stream.
        if (amaVideoNames.size() > 0 && hasVideo) {
            if (amaVideoNames.get(selectedImageIndex) != null && !amaVideoNames.get(selectedImageIndex).isEmpty()) {

                ivVideoController.setVisibility(View.VISIBLE);
                setupVideoViewLayout();
                setupVideoController();
                if (!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)) {
                    TextView video_not_available = (TextView) findViewById(R.id.tv_video_not_available);
                    video_not_available.setVisibility(View.GONE);
                }

            } else {

                ivVideoController.setVisibility(View.GONE);
                if (!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)) {
                    TextView videoNotAvailableLabel = (TextView) findViewById(R.id.tv_video_not_available);
                    videoNotAvailableLabel.setText(R.string.Video_not_available);
                }
            }
        } else {
            // No video anywhere: the control stays hidden and, unless disabled by config, the
            // label explains why.
            ivVideoController.setVisibility(View.GONE);
            if (!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)) {
                TextView videoNotAvailableLabel = (TextView) findViewById(R.id.tv_video_not_available);
                videoNotAvailableLabel.setText(R.string.Video_not_available);
            }
        }

        // Builds the shifted array. For example, names [A, B, C] give [A, A, B, C] of length 4, so
        // slot 0 fills the large image and slots 1 to 3 fill camera1 to camera3.
        if (amaCameraNames.size() > 0) {
            amaCameraNamesArray = new String[amaCameraNames.size() + 1];
            amaCameraNamesArray[0] = amaCameraNames.get(0);
            for (int i = 0; i < amaCameraNamesArray.length - 1; i++) {
                amaCameraNamesArray[i + 1] = amaCameraNames.get(i);
            }
            loadImages();
        } else {
            // No URLs means nothing will load, so the spinner is hidden at once.
            findViewById(R.id.progressBar2).setVisibility(View.GONE);
        }

        if(cameraDataAvailable){
            //show description
            showDescription();
        }

        // Thumbnail handlers: camera k sets selectedImageIndex to k-1. They are registered for
        // camera8 down to camera5, then camera1 to camera4, and the order has no effect. Each
        // reads amaVideoNames at the new index, which needs an entry there; loadImages makes a
        // thumbnail visible only for slots that have a URL.
        camera8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-tapping the current thumbnail skips the video logic but still refreshes the
                // description, main image and highlight below.
                if (selectedImageIndex != 7) {
                    selectedImageIndex = 7;

                    // While video is showing, switching to a view with a stream swaps the stream
                    // in place. Switching to one without a stream falls back to the still image
                    // and clears videoViewIsShowing.
                    if (videoViewIsShowing && amaVideoNames.get(selectedImageIndex) != null && !amaVideoNames.get(selectedImageIndex).isEmpty()) {
                        playStream();
                        videoView.setVisibility(View.VISIBLE);
                        ivVideoController.setVisibility(View.VISIBLE);
                        ivVideoController.setImageResource(R.drawable.btn_pause);
                        if (!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)) {
                            TextView video_not_available = (TextView) findViewById(R.id.tv_video_not_available);
                            video_not_available.setVisibility(View.GONE);
                        }
                    } else if (videoViewIsShowing) {
                        videoViewIsShowing = false;
                        ivVideoController.setImageResource(R.drawable.btn_play);
                        //Switching to image if currently video showing
                        if (videoView.isPlaying()) {
                            videoView.pause();
                        }
                        videoView.setVisibility(View.GONE);
                        rlVideoErrorBg.setVisibility(View.GONE);
                        cameraShown.setVisibility(View.VISIBLE);
                        ivVideoController.setVisibility(View.GONE);
                        if (!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)) {
                            TextView video_not_available = (TextView) findViewById(R.id.tv_video_not_available);
                            video_not_available.setVisibility(View.VISIBLE);
                            video_not_available.setText(R.string.Video_not_available);
                        }
                    }

                    // The block above clears videoViewIsShowing when it returns to the still image,
                    // so this runs whenever the still image is on screen. It offers the play control if the new view has a
                    // stream and shows the not-available text otherwise.
                    if (!videoViewIsShowing && amaVideoNames.get(selectedImageIndex) != null && !amaVideoNames.get(selectedImageIndex).isEmpty()) {
                        ivVideoController.setVisibility(View.VISIBLE);
                        setupVideoViewLayout();
                        setupVideoController();
                        if (!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)) {
                            TextView video_not_available = (TextView) findViewById(R.id.tv_video_not_available);
                            video_not_available.setVisibility(View.GONE);
                        }
                    } else if (!videoViewIsShowing) {
                        ivVideoController.setVisibility(View.GONE);
                        if (!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)) {
                            TextView video_not_available = (TextView) findViewById(R.id.tv_video_not_available);
                            video_not_available.setVisibility(View.VISIBLE);
                            video_not_available.setText(R.string.Video_not_available);
                        }
                    }
                }

                //show description
                showDescription();

                // Copies the thumbnail's current drawable into the large image, so a thumbnail
                // still loading or showing the failure placeholder appears that way. Exactly one
                // thumbnail gets full alpha and the rest are dimmed to half.
                setSelectedCameraImage(camera8.getDrawable());
                camera1.setAlpha(0.5f);
                camera2.setAlpha(0.5f);
                camera3.setAlpha(0.5f);
                camera4.setAlpha(0.5f);
                camera5.setAlpha(0.5f);
                camera6.setAlpha(0.5f);
                camera7.setAlpha(0.5f);
                camera8.setAlpha(1f);
            }
        });

        // Index 6 for camera7. Thumbnails camera5 to camera8 live in the second row, which
        // loadImages shows only when more than four cameras were collected.
        camera7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedImageIndex != 6) {
                    selectedImageIndex = 6;

                    // If playStream runs here, it first pauses the old stream and hides any error
                    // background before starting the new URL.
                    if (videoViewIsShowing && amaVideoNames.get(selectedImageIndex) != null && !amaVideoNames.get(selectedImageIndex).isEmpty()) {
                        playStream();
                        videoView.setVisibility(View.VISIBLE);
                        ivVideoController.setVisibility(View.VISIBLE);
                        ivVideoController.setImageResource(R.drawable.btn_pause);
                        if (!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)) {
                            TextView video_not_available = (TextView) findViewById(R.id.tv_video_not_available);
                            video_not_available.setVisibility(View.GONE);
                        }
                    } else if (videoViewIsShowing) {
                        // Clearing the flag here is what lets the next block offer the play
                        // control for the newly selected view.
                        videoViewIsShowing = false;
                        ivVideoController.setImageResource(R.drawable.btn_play);
                        //Switching to image if currently video showing
                        if (videoView.isPlaying()) {
                            videoView.pause();
                        }
                        videoView.setVisibility(View.GONE);
                        rlVideoErrorBg.setVisibility(View.GONE);
                        cameraShown.setVisibility(View.VISIBLE);
                        ivVideoController.setVisibility(View.GONE);
                        if (!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)) {
                            TextView video_not_available = (TextView) findViewById(R.id.tv_video_not_available);
                            video_not_available.setVisibility(View.VISIBLE);
                            video_not_available.setText(R.string.Video_not_available);
                        }
                    }

                    // Reached with the flag false either because video was never on or because the
                    // block above just cleared it. setupVideoController reinstalls the
                    // controller's click listener each time.
                    if (!videoViewIsShowing && amaVideoNames.get(selectedImageIndex) != null && !amaVideoNames.get(selectedImageIndex).isEmpty()) {
                        ivVideoController.setVisibility(View.VISIBLE);
                        setupVideoViewLayout();
                        setupVideoController();
                        if (!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)) {
                            TextView video_not_available = (TextView) findViewById(R.id.tv_video_not_available);
                            video_not_available.setVisibility(View.GONE);
                        }
                    } else if (!videoViewIsShowing) {
                        ivVideoController.setVisibility(View.GONE);
                        if (!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)) {
                            TextView video_not_available = (TextView) findViewById(R.id.tv_video_not_available);
                            video_not_available.setVisibility(View.VISIBLE);
                            video_not_available.setText(R.string.Video_not_available);
                        }
                    }
                }

                //show description
                showDescription();

                setSelectedCameraImage(camera7.getDrawable());
                camera1.setAlpha(0.5f);
                camera2.setAlpha(0.5f);
                camera3.setAlpha(0.5f);
                camera4.setAlpha(0.5f);
                camera5.setAlpha(0.5f);
                camera6.setAlpha(0.5f);
                camera7.setAlpha(1f);
                camera8.setAlpha(0.5f);
            }
        });

        // Index 5 for camera6; the flow matches the other handlers and only the index and
        // highlighted view differ.
        camera6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedImageIndex != 5) {
                    selectedImageIndex = 5;

                    // The condition reads amaVideoNames after the index has changed, so it tests
                    // the newly chosen view, not the one being left.
                    if (videoViewIsShowing && amaVideoNames.get(selectedImageIndex) != null && !amaVideoNames.get(selectedImageIndex).isEmpty()) {
                        playStream();
                        videoView.setVisibility(View.VISIBLE);
                        ivVideoController.setVisibility(View.VISIBLE);
                        ivVideoController.setImageResource(R.drawable.btn_pause);
                        if (!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)) {
                            TextView video_not_available = (TextView) findViewById(R.id.tv_video_not_available);
                            video_not_available.setVisibility(View.GONE);
                        }
                    } else if (videoViewIsShowing) {
                        // The stream is paused rather than released, and the video view is hidden,
                        // so the still image underneath becomes visible.
                        videoViewIsShowing = false;
                        ivVideoController.setImageResource(R.drawable.btn_play);
                        //Switching to image if currently video showing
                        if (videoView.isPlaying()) {
                            videoView.pause();
                        }
                        videoView.setVisibility(View.GONE);
                        rlVideoErrorBg.setVisibility(View.GONE);
                        cameraShown.setVisibility(View.VISIBLE);
                        ivVideoController.setVisibility(View.GONE);
                        if (!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)) {
                            TextView video_not_available = (TextView) findViewById(R.id.tv_video_not_available);
                            video_not_available.setVisibility(View.VISIBLE);
                            video_not_available.setText(R.string.Video_not_available);
                        }
                    }

                    // Without a stream on the new view, the play control is hidden so it cannot
                    // start a URL that is absent.
                    if (!videoViewIsShowing && amaVideoNames.get(selectedImageIndex) != null && !amaVideoNames.get(selectedImageIndex).isEmpty()) {
                        ivVideoController.setVisibility(View.VISIBLE);
                        setupVideoViewLayout();
                        setupVideoController();
                        if (!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)) {
                            TextView video_not_available = (TextView) findViewById(R.id.tv_video_not_available);
                            video_not_available.setVisibility(View.GONE);
                        }
                    } else if (!videoViewIsShowing) {
                        ivVideoController.setVisibility(View.GONE);
                        if (!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)) {
                            TextView video_not_available = (TextView) findViewById(R.id.tv_video_not_available);
                            video_not_available.setVisibility(View.VISIBLE);
                            video_not_available.setText(R.string.Video_not_available);
                        }
                    }
                }

                //show description
                showDescription();

                setSelectedCameraImage(camera6.getDrawable());
                camera1.setAlpha(0.5f);
                camera2.setAlpha(0.5f);
                camera3.setAlpha(0.5f);
                camera4.setAlpha(0.5f);
                camera5.setAlpha(0.5f);
                camera6.setAlpha(1f);
                camera7.setAlpha(0.5f);
                camera8.setAlpha(0.5f);
            }
        });

        // Index 4 for camera5, the first slot in the second thumbnail row.
        camera5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedImageIndex != 4) {
                    selectedImageIndex = 4;

                    // Keeps video mode across the switch: the pause icon stays because the new
                    // view starts playing immediately.
                    if (videoViewIsShowing && amaVideoNames.get(selectedImageIndex) != null && !amaVideoNames.get(selectedImageIndex).isEmpty()) {
                        playStream();
                        videoView.setVisibility(View.VISIBLE);
                        ivVideoController.setVisibility(View.VISIBLE);
                        ivVideoController.setImageResource(R.drawable.btn_pause);

                        if (!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)) {
                            TextView video_not_available = (TextView) findViewById(R.id.tv_video_not_available);
                            video_not_available.setVisibility(View.GONE);
                        }
                    } else if (videoViewIsShowing) {
                        // The error background is hidden too, so an error from the previous stream
                        // does not cover the still image.
                        videoViewIsShowing = false;
                        ivVideoController.setImageResource(R.drawable.btn_play);
                        //Switching to image if currently video showing
                        if (videoView.isPlaying()) {
                            videoView.pause();
                        }
                        videoView.setVisibility(View.GONE);
                        rlVideoErrorBg.setVisibility(View.GONE);
                        cameraShown.setVisibility(View.VISIBLE);
                        ivVideoController.setVisibility(View.GONE);
                        if (!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)) {
                            TextView video_not_available = (TextView) findViewById(R.id.tv_video_not_available);
                            video_not_available.setVisibility(View.VISIBLE);
                            video_not_available.setText(R.string.Video_not_available);
                        }

                    }
                    // setupVideoViewLayout is called before setupVideoController, so layout is
                    // settled before listeners are attached.
                    if (!videoViewIsShowing && amaVideoNames.get(selectedImageIndex) != null && !amaVideoNames.get(selectedImageIndex).isEmpty()) {
                        ivVideoController.setVisibility(View.VISIBLE);
                        setupVideoViewLayout();
                        setupVideoController();
                        if (!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)) {
                            TextView video_not_available = (TextView) findViewById(R.id.tv_video_not_available);
                            video_not_available.setVisibility(View.GONE);
                        }
                    } else if (!videoViewIsShowing) {
                        ivVideoController.setVisibility(View.GONE);
                        if (!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)) {
                            TextView video_not_available = (TextView) findViewById(R.id.tv_video_not_available);
                            video_not_available.setVisibility(View.VISIBLE);
                            video_not_available.setText(R.string.Video_not_available);
                        }
                    }
                }

                //show description
                showDescription();

                setSelectedCameraImage(camera5.getDrawable());
                camera1.setAlpha(0.5f);
                camera2.setAlpha(0.5f);
                camera3.setAlpha(0.5f);
                camera4.setAlpha(0.5f);
                camera5.setAlpha(1f);
                camera6.setAlpha(0.5f);
                camera7.setAlpha(0.5f);
                camera8.setAlpha(0.5f);
            }
        });


        // Index 0 is also the initial selection, so the first tap on camera1 after launch only
        // refreshes the description, image and highlight.
        camera1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedImageIndex != 0) {
                    selectedImageIndex = 0;

                    // Same in-place stream swap as the other handlers, here for the first view.
                    if (videoViewIsShowing && amaVideoNames.get(selectedImageIndex) != null && !amaVideoNames.get(selectedImageIndex).isEmpty()) {
                        playStream();
                        videoView.setVisibility(View.VISIBLE);
                        ivVideoController.setVisibility(View.VISIBLE);
                        ivVideoController.setImageResource(R.drawable.btn_pause);
                        if (!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)) {
                            TextView video_not_available = (TextView) findViewById(R.id.tv_video_not_available);
                            video_not_available.setVisibility(View.GONE);
                        }

                    } else if (videoViewIsShowing) {
                        // Falling back from video also resets the control icon to play before
                        // hiding the control.
                        videoViewIsShowing = false;
                        ivVideoController.setImageResource(R.drawable.btn_play);
                        //Switching to image if currently video showing
                        if (videoView.isPlaying()) {
                            videoView.pause();
                        }
                        videoView.setVisibility(View.GONE);
                        rlVideoErrorBg.setVisibility(View.GONE);
                        cameraShown.setVisibility(View.VISIBLE);
                        ivVideoController.setVisibility(View.GONE);
                        if (!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)) {
                            TextView video_not_available = (TextView) findViewById(R.id.tv_video_not_available);
                            video_not_available.setVisibility(View.VISIBLE);
                            video_not_available.setText(R.string.Video_not_available);
                        }
                    }


                    // This second check runs for every index change, whether or not video had been
                    // showing.
                    if (!videoViewIsShowing && amaVideoNames.get(selectedImageIndex) != null && !amaVideoNames.get(selectedImageIndex).isEmpty()) {
                        ivVideoController.setVisibility(View.VISIBLE);
                        setupVideoViewLayout();
                        setupVideoController();
                        if (!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)) {
                            TextView video_not_available = (TextView) findViewById(R.id.tv_video_not_available);
                            video_not_available.setVisibility(View.GONE);
                        }
                    } else if (!videoViewIsShowing) {
                        ivVideoController.setVisibility(View.GONE);
                        if (!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)) {
                            TextView video_not_available = (TextView) findViewById(R.id.tv_video_not_available);
                            video_not_available.setVisibility(View.VISIBLE);
                            video_not_available.setText(R.string.Video_not_available);
                        }
                    }

                }

                //show description
                showDescription();

                setSelectedCameraImage(camera1.getDrawable());
                camera1.setAlpha(1f);
                camera2.setAlpha(0.5f);
                camera3.setAlpha(0.5f);
                camera4.setAlpha(0.5f);
                camera5.setAlpha(0.5f);
                camera6.setAlpha(0.5f);
                camera7.setAlpha(0.5f);
                camera8.setAlpha(0.5f);
            }
        });

        // Index 1 for camera2.
        camera2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedImageIndex != 1) {
                    selectedImageIndex = 1;

                    // playStream is called before the video view is made visible, so the URI is
                    // already set when the surface appears.
                    if (videoViewIsShowing && amaVideoNames.get(selectedImageIndex) != null && !amaVideoNames.get(selectedImageIndex).isEmpty()) {
                        playStream();
                        videoView.setVisibility(View.VISIBLE);
                        ivVideoController.setVisibility(View.VISIBLE);
                        ivVideoController.setImageResource(R.drawable.btn_pause);
                        if (!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)) {
                            TextView video_not_available = (TextView) findViewById(R.id.tv_video_not_available);
                            video_not_available.setVisibility(View.GONE);
                        }
                    } else if (videoViewIsShowing) {
                        // Going back to the still image with video showing hides the control
                        // entirely if the new view has no stream.
                        videoViewIsShowing = false;
                        ivVideoController.setImageResource(R.drawable.btn_play);
                        //Switching to image if currently video showing
                        if (videoView.isPlaying()) {
                            videoView.pause();
                        }
                        videoView.setVisibility(View.GONE);
                        rlVideoErrorBg.setVisibility(View.GONE);
                        cameraShown.setVisibility(View.VISIBLE);
                        ivVideoController.setVisibility(View.GONE);
                        if (!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)) {
                            TextView video_not_available = (TextView) findViewById(R.id.tv_video_not_available);
                            video_not_available.setVisibility(View.VISIBLE);
                            video_not_available.setText(R.string.Video_not_available);
                        }
                    }

                    // The not-available label is hidden only when the new view can play a stream.
                    if (!videoViewIsShowing && amaVideoNames.get(selectedImageIndex) != null && !amaVideoNames.get(selectedImageIndex).isEmpty()) {
                        ivVideoController.setVisibility(View.VISIBLE);
                        setupVideoViewLayout();
                        setupVideoController();
                        if (!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)) {
                            TextView video_not_available = (TextView) findViewById(R.id.tv_video_not_available);
                            video_not_available.setVisibility(View.GONE);
                        }
                    } else if (!videoViewIsShowing) {
                        ivVideoController.setVisibility(View.GONE);
                        if (!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)) {
                            TextView video_not_available = (TextView) findViewById(R.id.tv_video_not_available);
                            video_not_available.setVisibility(View.VISIBLE);
                            video_not_available.setText(R.string.Video_not_available);
                        }
                    }

                }

                //show description
                showDescription();
                // The large image is updated after the video logic, so it always shows the newly
                // selected thumbnail even while video is on top.
                setSelectedCameraImage(camera2.getDrawable());

                camera1.setAlpha(0.5f);
                camera2.setAlpha(1f);
                camera3.setAlpha(0.5f);
                camera4.setAlpha(0.5f);
                camera5.setAlpha(0.5f);
                camera6.setAlpha(0.5f);
                camera7.setAlpha(0.5f);
                camera8.setAlpha(0.5f);
            }
        });

        // Index 2 for camera3.
        camera3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedImageIndex != 2) {
                    selectedImageIndex = 2;

                    // The stream for the new view replaces the current one without the user
                    // pressing play again.
                    if (videoViewIsShowing && amaVideoNames.get(selectedImageIndex) != null && !amaVideoNames.get(selectedImageIndex).isEmpty()) {
                        playStream();
                        videoView.setVisibility(View.VISIBLE);
                        ivVideoController.setVisibility(View.VISIBLE);
                        ivVideoController.setImageResource(R.drawable.btn_pause);
                        if (!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)) {
                            TextView video_not_available = (TextView) findViewById(R.id.tv_video_not_available);
                            video_not_available.setVisibility(View.GONE);
                        }
                    } else if (videoViewIsShowing) {
                        // Pausing only when playing avoids a pause call on a stream that had
                        // already stopped or failed.
                        videoViewIsShowing = false;
                        ivVideoController.setImageResource(R.drawable.btn_play);
                        //Switching to image if currently video showing
                        if (videoView.isPlaying()) {
                            videoView.pause();
                        }
                        videoView.setVisibility(View.GONE);
                        rlVideoErrorBg.setVisibility(View.GONE);
                        cameraShown.setVisibility(View.VISIBLE);
                        ivVideoController.setVisibility(View.GONE);
                        if (!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)) {
                            TextView video_not_available = (TextView) findViewById(R.id.tv_video_not_available);
                            video_not_available.setVisibility(View.VISIBLE);
                            video_not_available.setText(R.string.Video_not_available);
                        }
                    }

                    // Shows the play control for a view that has a stream while the still image is
                    // on screen.
                    if (!videoViewIsShowing && amaVideoNames.get(selectedImageIndex) != null && !amaVideoNames.get(selectedImageIndex).isEmpty()) {
                        ivVideoController.setVisibility(View.VISIBLE);
                        setupVideoViewLayout();
                        setupVideoController();
                        if (!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)) {
                            TextView video_not_available = (TextView) findViewById(R.id.tv_video_not_available);
                            video_not_available.setVisibility(View.GONE);
                        }
                    } else if (!videoViewIsShowing) {
                        ivVideoController.setVisibility(View.GONE);
                        if (!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)) {
                            TextView video_not_available = (TextView) findViewById(R.id.tv_video_not_available);
                            video_not_available.setVisibility(View.VISIBLE);
                            video_not_available.setText(R.string.Video_not_available);
                        }
                    }

                }

                //show description
                showDescription();
                setSelectedCameraImage(camera3.getDrawable());

                camera1.setAlpha(0.5f);
                camera2.setAlpha(0.5f);
                camera3.setAlpha(1f);
                camera4.setAlpha(0.5f);
                camera5.setAlpha(0.5f);
                camera6.setAlpha(0.5f);
                camera7.setAlpha(0.5f);
                camera8.setAlpha(0.5f);
            }
        });
        // Index 3 for camera4, the last slot in the first thumbnail row.
        camera4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedImageIndex != 3) {
                    selectedImageIndex = 3;

                    // As in the other handlers, video mode carries over to the new view when it
                    // has a stream.
                    if (videoViewIsShowing && amaVideoNames.get(selectedImageIndex) != null && !amaVideoNames.get(selectedImageIndex).isEmpty()) {
                        playStream();
                        videoView.setVisibility(View.VISIBLE);
                        ivVideoController.setVisibility(View.VISIBLE);
                        ivVideoController.setImageResource(R.drawable.btn_pause);
                        if (!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)) {
                            TextView video_not_available = (TextView) findViewById(R.id.tv_video_not_available);
                            video_not_available.setVisibility(View.GONE);
                        }
                    } else if (videoViewIsShowing) {
                        // The flag is cleared before the second check below so that check treats
                        // the screen as showing the still image.
                        videoViewIsShowing = false;
                        ivVideoController.setImageResource(R.drawable.btn_play);
                        //Switching to image if currently video showing
                        if (videoView.isPlaying()) {
                            videoView.pause();
                        }
                        videoView.setVisibility(View.GONE);
                        rlVideoErrorBg.setVisibility(View.GONE);
                        cameraShown.setVisibility(View.VISIBLE);
                        ivVideoController.setVisibility(View.GONE);
                        if (!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)) {
                            TextView video_not_available = (TextView) findViewById(R.id.tv_video_not_available);
                            video_not_available.setVisibility(View.VISIBLE);
                            video_not_available.setText(R.string.Video_not_available);
                        }
                    }


                    // Same control update as the other handlers, for index 3.
                    if (!videoViewIsShowing && amaVideoNames.get(selectedImageIndex) != null && !amaVideoNames.get(selectedImageIndex).isEmpty()) {
                        ivVideoController.setVisibility(View.VISIBLE);
                        setupVideoViewLayout();
                        setupVideoController();
                        if (!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)) {
                            TextView video_not_available = (TextView) findViewById(R.id.tv_video_not_available);
                            video_not_available.setVisibility(View.GONE);
                        }
                    } else if (!videoViewIsShowing) {
                        ivVideoController.setVisibility(View.GONE);
                        if (!TAConfigurations.getConfigurations().getBoolean("DisableVideoNotAvailableText", false)) {
                            TextView video_not_available = (TextView) findViewById(R.id.tv_video_not_available);
                            video_not_available.setVisibility(View.VISIBLE);
                            video_not_available.setText(R.string.Video_not_available);
                        }
                    }
                }

                //show description
                showDescription();
                setSelectedCameraImage(camera4.getDrawable());

                camera1.setAlpha(0.5f);
                camera2.setAlpha(0.5f);
                camera3.setAlpha(0.5f);
                camera4.setAlpha(1f);
                camera5.setAlpha(0.5f);
                camera6.setAlpha(0.5f);
                camera7.setAlpha(0.5f);
                camera8.setAlpha(0.5f);
            }
        });

        // Favourite setup must follow the Intent parsing, because getFavStatus and
        // populateFavParams read camerasArray. setupWidgets comes last because it styles views
        // looked up earlier, including llCameraDetail and backButton.
        setUpFav();
        favParams = populateFavParams();

        setupWidgets();
    }

    /**
     * Reports whether the first collected camera's id appears, case-insensitively, among the
     * cached favourites. Only index 0 is checked, so with several cameras the state follows the
     * first one; an empty camerasArray or a null id gives false.
     */
    private boolean getFavStatus() {
        if (camerasArray.size() > 0) {
            Cameras camera = camerasArray.get(0);
            if (camera != null) {
                String id = camera.getId();
                if (id != null) {
                    for (My511Camera myCamera : CurrentFavouriteLists.getInstance().getMy511Cameras()) {
                        if (myCamera.getId().equalsIgnoreCase(id)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Takes the text after the last double hyphen as the agency id: a--b--7 gives 7, and a null id
     * or one without the separator gives 1. The suffix is not checked for digits here;
     * populateFavParams handles a non-numeric one.
     */
    private String parsingAgentID(String id) {
        if (id == null) {
            return "1";
        }

        int idx = id.lastIndexOf("--");
        if (idx != -1) {
            return id.substring(idx + 2);
        }

        return "1";
    }

    /**
     * Serialises one FavCamera per entry in camerasArray, with its id and a numeric agency id.
     * When Integer.valueOf rejects the suffix, for example x--abc, the agency id falls back to 1.
     * An empty camerasArray yields an empty JSON array.
     */
    private String populateFavParams() {
        ArrayList<FavCamera> favCameraArray = new ArrayList<FavCamera>();
        Gson gson = new Gson();

        for (Cameras camera : camerasArray) {
            FavCamera favCamera = new FavCamera();
            favCamera.setId(camera.getId());
            String agencyID = parsingAgentID(camera.getId());
            try {
                favCamera.setAgencyId(Integer.valueOf(agencyID));
            } catch (Exception ex) {
                ex.printStackTrace();
                favCamera.setAgencyId(1);
            }
            favCameraArray.add(favCamera);
        }
        return gson.toJson(favCameraArray);
    }

    /**
     * Only a successful return from the login screen started by the favourite button triggers a
     * reload, which refreshes the cache and then the button state.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == FAV_LOGIN_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                loadMy511Cameras();
            }
        }
    }

    /**
     * Sizes the large image to screen width minus 60 dp with a 4:3 height, so 900 px wide gives
     * 675 px high. The same LayoutParams object goes to the video view, so both surfaces occupy
     * the same box. A null drawable leaves size and image unchanged, but rounded clipping is still
     * applied.
     */
    private void setSelectedCameraImage(Drawable selectedCameraDrawable) {
        if (selectedCameraDrawable != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cameraShown.getLayoutParams();
            layoutParams.width = gDm.widthPixels - Convert.dpToPx(60);
            layoutParams.height = layoutParams.width * 3 / 4;
            cameraShown.setLayoutParams(layoutParams);

            cameraShown.setImageDrawable(selectedCameraDrawable);
            videoView.setLayoutParams(layoutParams);
        }

        // Outline clipping needs API 21, so on older devices the corners stay square. The outline
        // reads the view's size whenever it is computed, so it follows later size changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cameraShown.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    int left = 0;
                    int top = 0;
                    int right = view.getWidth();
                    int bottom = view.getHeight();
                    float radius = Convert.dpToPx(16);
                    outline.setRoundRect(left, top, right, bottom, radius);
                }
            });
            cameraShown.setClipToOutline(true);

            videoView.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    int left = 0;
                    int top = 0;
                    int right = view.getWidth();
                    int bottom = view.getHeight();
                    float radius = Convert.dpToPx(16);
                    outline.setRoundRect(left, top, right, bottom, radius);
                }
            });
            videoView.setClipToOutline(true);
        }
    }

    /**
     * Tints the favourite icon and sets its accessibility text: primary colour with the
     * unfavourite label when isFav, secondary background with the favourite label otherwise. Does
     * nothing until both the theme and ivFav exist, so it must run after setUpFav has found the
     * view.
     */
    private void setFilterToFavButton() {
        ConfigTheme configTheme = MyApplication.getInstance().configTheme;
        if (configTheme == null) {
            return;
        }

        if (ivFav == null) {
            return;
        }

        String secondaryBackgroundColor = configTheme.getColor().getSecondaryBackgroundColor();
        String primaryColor = configTheme.getColor().getPrimaryColor();

        if (isFav) {
            ivFav.setColorFilter(Color.parseColor(primaryColor));
            ivFav.setContentDescription(getString(R.string.unfavourite));
        } else {
            ivFav.setColorFilter(Color.parseColor(secondaryBackgroundColor));
            ivFav.setContentDescription(getString(R.string.favourite));
        }
    }

    /**
     * Shows the favourite button only when the my_511 feature flag is on; otherwise the title
     * regains the left margin the button would occupy. Without a login token the button starts
     * unfavourited, and a tap opens login instead of calling the server.
     */
    private void setUpFav() {
        ivFav = (ImageView) findViewById(R.id.iv_fav);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvCameraLocation.getLayoutParams();
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_my_511", false)) {
            ivFav.setVisibility(View.VISIBLE);
            layoutParams.leftMargin = 0;
            tvCameraLocation.setLayoutParams(layoutParams);
            if (MyApplication.getInstance().getToken().isEmpty()) {
                isFav = false;
                setFilterToFavButton();
            } else {
                isFav = getFavStatus();
                setFilterToFavButton();
            }
            ivFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The token is checked again at tap time, because the user may have logged in
                    // or out since the button was set up.
                    if (MyApplication.getInstance().getToken().isEmpty()) {
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivityForResult(intent, FAV_LOGIN_REQUEST_CODE);
                    } else {
                        // favParams is normally set right after setUpFav returns; this covers a
                        // tap that arrives before that.
                        if (favParams == null) {
                            favParams = populateFavParams();
                        }

                        // Removal asks for confirmation first, while adding goes straight to the
                        // server.
                        if (isFav) {
                            showDialog("", getString(R.string.remove_fav_camera_confirmation, tvCameraLocation.getText().toString())
                                    , Html.fromHtml(getString(R.string.yes))
                                    , new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            showProgressDialog();

                                            String params = favParams;

                                            // Normalises web_url to end in a slash and writes it
                                            // back to configuration, so later reads skip this
                                            // step. With web_url x, the default request goes to
                                            // x/api/my511/DeleteUserCamera; the path itself is
                                            // configurable.
                                            String webUrl = TAConfigurations.getConfigurations().getString("web_url", "");
                                            if (webUrl != null && !webUrl.endsWith("/")) {
                                                webUrl = webUrl + "/";
                                                TAConfigurations.setString("web_url", webUrl);
                                            }

                                            String url = webUrl + TAConfigurations.getConfigurations().getString("delete_user_camera_url", "api/my511/DeleteUserCamera");
                                            ServerDelegate.favMy511CamerasRequest(
                                                    url
                                                    , params
                                                    , new Response.Listener<String>() {
                                                        @Override
                                                        public void onResponse(String response) {
                                                            closeProgressDialog();
                                                            showDialog(getString(R.string.attention), getString(R.string.remove_fav_camera_successfully, tvCameraLocation.getText().toString())
                                                                    , getString(R.string.OK)
                                                                    , null, false);
                                                            // State changes only after the server confirms: the
                                                            // button flips to unfavourited, the current cameras
                                                            // are dropped from the cached list right away, and a
                                                            // fresh list is fetched in the background.
                                                            isFav = false;
                                                            setFilterToFavButton();
                                                            removeCurrentCamerasFromLocal();
                                                            refreshMy511Cameras();
                                                        }
                                                    }
                                                    , new Response.ErrorListener() {
                                                        @Override
                                                        public void onErrorResponse(VolleyError error) {
                                                            closeProgressDialog();
                                                            // The spinner is hidden before the error toast so a
                                                            // failed request does not leave the overlay up;
                                                            // isFav stays as it was.
                                                            errorHandler(error);
                                                        }
                                                    }
                                            );

                                        }
                                    }
                                    , Html.fromHtml(getString(R.string.no))
                                    , new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }
                                    , false
                            );

                        } else {
                            // Add path with no confirmation dialog. The spinner stays until one of
                            // the two listeners runs.
                            showProgressDialog();

                            String params = favParams;

                            String webUrl = TAConfigurations.getConfigurations().getString("web_url", "");
                            if (webUrl != null && !webUrl.endsWith("/")) {
                                webUrl = webUrl + "/";
                                TAConfigurations.setString("web_url", webUrl);
                            }

                            String url = webUrl + TAConfigurations.getConfigurations().getString("add_user_camera_url", "api/my511/AddUserCamera");
                            ServerDelegate.favMy511CamerasRequest(
                                    url
                                    , params
                                    , new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            closeProgressDialog();
                                            // On success only the flag and tint change locally;
                                            // the cached list picks up the new camera when
                                            // refreshMy511Cameras completes.
                                            isFav = true;
                                            setFilterToFavButton();
                                            refreshMy511Cameras();
                                        }
                                    }
                                    , new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            closeProgressDialog();
                                            errorHandler(error);
                                        }
                                    }
                            );
                        }
                    }
                }
            });
        } else {
            // Feature off: the button is removed from layout and the title is indented by margin_3
            // instead.
            ivFav.setVisibility(View.GONE);
            layoutParams.leftMargin = (int) getResources().getDimension(R.dimen.margin_3);
            tvCameraLocation.setLayoutParams(layoutParams);
        }
    }

    /**
     * Stamps the current wall-clock time as the last camera update in the application object,
     * after a successful favourites fetch.
     */
    private void refreshLastUpdatedCamera() {
        long lastUpdatedTime = System.currentTimeMillis();
        MyApplication.getInstance().setLastUpdateCameraTime(lastUpdatedTime);
    }

    /**
     * Fetches the user's favourites and replaces the cache. Unlike loadMy511Cameras, it records
     * the update time and leaves isFav alone, since the caller has already set it. Failures are
     * dropped, and the cache keeps its previous contents.
     */
    private void refreshMy511Cameras() {
        String webUrl = TAConfigurations.getConfigurations().getString("web_url", "");
        if (webUrl != null && !webUrl.endsWith("/")) {
            webUrl = webUrl + "/";
            TAConfigurations.setString("web_url", webUrl);
        }

        String url = webUrl + TAConfigurations.getConfigurations().getString("get_user_cameras_url", "api/my511/GetUserCameras");
        ServerDelegate.getMy511CamerasRequest(
                url
                , ""
                , new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        refreshLastUpdatedCamera();
                        Gson gson = new Gson();
                        Type type = new TypeToken<ArrayList<My511Camera>>() {
                        }.getType();
                        ArrayList<My511Camera> list = gson.fromJson(response, type);
                        // A body that Gson parses to null, such as an empty string, leaves the
                        // cached list untouched.
                        if (list != null) {
                            CurrentFavouriteLists.getInstance().setMy511Cameras(list);
                        }
                    }
                }
                , new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        );
    }

    /**
     * For each collected camera, removes one cached favourite with a matching id. The scan runs
     * from the end, so the last duplicate goes first, and break stops after one removal per
     * camera. Cameras with null ids are skipped.
     */
    private void removeCurrentCamerasFromLocal() {
        for (Cameras camera : camerasArray) {
            if (camera != null) {
                String id = camera.getId();
                if (id != null) {
                    ArrayList<My511Camera> list = CurrentFavouriteLists.getInstance().getMy511Cameras();
                    for (int i = list.size() - 1; i >= 0; i--) {
                        My511Camera listCamera = list.get(i);
                        if (listCamera.getId().equalsIgnoreCase(id)) {
                            list.remove(i);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Prefers the server's response body decoded as UTF-8, then the exception message, then a
     * generic retry string. A null error shows nothing. Every Java platform must support UTF-8, so
     * the catch below is not reached for this charset.
     */
    private void errorHandler(VolleyError error) {
        if (error != null) {
            Log.d("511Cameras", "Error: " + error.getMessage());
            if (error.networkResponse != null) {
                try {
                    showToastMessage(new String(error.networkResponse.data, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    // ignore the error
                }
            } else if (error.getMessage() != null) {
                showToastMessage(error.getMessage());
            } else {
                showToastMessage(getString(R.string.network_error_retry));
            }
        }
    }

    /**
     * Long-duration toast, used for both network errors and server messages.
     */
    public void showToastMessage(String message) {
        ToastHelper.showLongDurationToast(this, message);
    }

    /**
     * Looks up the overlay on first use. closeProgressDialog does the same lookup, so either may
     * run first.
     */
    private void showProgressDialog() {
        if (rlProgressBar == null) {
            rlProgressBar = (RelativeLayout) findViewById(R.id.rl_progress_bar);
        }
        rlProgressBar.setVisibility(View.VISIBLE);
    }

    private void closeProgressDialog() {
        if (rlProgressBar == null) {
            rlProgressBar = (RelativeLayout) findViewById(R.id.rl_progress_bar);
        }
        rlProgressBar.setVisibility(View.GONE);
    }

    /**
     * Show Dialog with an empty title and positive onClick action. Cancelable is false.
     *
     * @param messageID               - Message Strings ID.
     * @param positiveTextID          - Positive button text Strings ID.
     * @param positiveBtnOnClickEvent - Positive Button onClick Action.
     */
    public void showDialog(int messageID, int positiveTextID, android.content.DialogInterface.OnClickListener positiveBtnOnClickEvent) {
        showDialog("", getString(messageID), getString(positiveTextID), positiveBtnOnClickEvent, false);
    }

    /**
     * Show Dialog with positive onClick action. Cancelable can be set false.
     *
     * @param title                   - Title.
     * @param message                 - Message.
     * @param positiveText            - Positive button text.
     * @param positiveBtnOnClickEvent - Positive Button onClick Action.
     * @param isCancelable            - isCancelable can be set.
     */
    public void showDialog(String title, String message, String positiveText, android.content.DialogInterface.OnClickListener positiveBtnOnClickEvent, boolean isCancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setCancelable(isCancelable);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, positiveBtnOnClickEvent);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Two-button variant. The favourite removal uses it with Html-formatted yes and no labels and
     * isCancelable false, so the user must pick a button to close it.
     */
    public void showDialog(String title, String message, CharSequence positiveText, android.content.DialogInterface.OnClickListener positiveBtnOnClickEvent, CharSequence negativeText, android.content.DialogInterface.OnClickListener negativeBtnOnClickEvent, boolean isCancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setCancelable(isCancelable);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, positiveBtnOnClickEvent);
        builder.setNegativeButton(negativeText, negativeBtnOnClickEvent);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Called after login: refetches favourites, replaces the cache when the body parses to a list,
     * then recomputes isFav and the tint. If parsing yields null, the old cache stays, but isFav
     * is still recomputed against it. Failures leave the button as it was.
     */
    private void loadMy511Cameras() {
        String webUrl = TAConfigurations.getConfigurations().getString("web_url", "");
        if (webUrl != null && !webUrl.endsWith("/")) {
            webUrl = webUrl + "/";
            TAConfigurations.setString("web_url", webUrl);
        }

        String url = webUrl + TAConfigurations.getConfigurations().getString("get_user_cameras_url", "api/my511/GetUserCameras");
        ServerDelegate.getMy511CamerasRequest(
                url
                , ""
                , new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<ArrayList<My511Camera>>() {
                        }.getType();
                        ArrayList<My511Camera> list = gson.fromJson(response, type);
                        if (list != null) {
                            CurrentFavouriteLists.getInstance().setMy511Cameras(list);
                        }
                        isFav = getFavStatus();
                        setFilterToFavButton();
                    }
                }
                , new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        );
    }

    /**
     * Shows the description for selectedImageIndex when the feature flag, default true, allows it.
     * An index past the list or an empty string hides the label. With the flag off the label keeps
     * whatever it last showed.
     */
    private void showDescription() {
        if (TAConfigurations.getConfigurations().getBoolean("enable_camera_description", true)) {
            String desc = null;
            if (selectedImageIndex < cameraDescriptions.size()) {
                desc = cameraDescriptions.get(selectedImageIndex);
            }
            if (desc != null && !desc.isEmpty()) {
                tvDescription.setText(desc);
                tvDescription.setVisibility(View.VISIBLE);
            } else {
                tvDescription.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Installs the stream listeners and the play/pause toggle. It is called each time a view with
     * a stream is selected; the click listener on ivVideoController is replaced each time, since a
     * View holds one click listener.
     */
    private void setupVideoController() {
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Preparation finishing is the signal that the stream is ready, so the loading
                // text is removed here.
                tvLoadingVideoInfo.setVisibility(View.GONE);
            }
        });
        // When a stream ends it is started again, giving continuous playback; the loading text
        // reappears until preparation finishes again.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (!videoView.isPlaying()) {
                    tvLoadingVideoInfo.setVisibility(View.VISIBLE);
                    videoView.start();
                }
            }
        });
        // On a player error, the error background covers the video area and the codes are logged.
        // playStream hides it again on the next attempt.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                rlVideoErrorBg.setVisibility(View.VISIBLE);
                Log.i("camera", "onError,what:" + what + ",extra:" + extra);
                return false;
            }
        });

        // Toggles between still image and stream. Going to video calls playStream, which sets the
        // URL for selectedImageIndex again each time, so pressing play reloads the stream rather
        // than resuming where it paused.
        ivVideoController.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoViewIsShowing) {
                    //Switching to image if currently video showing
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
                // Flipped after either branch, so the flag always describes the surface just made
                // visible.
                videoViewIsShowing = !videoViewIsShowing;
            }
        });
    }

    private void setupVideoViewLayout() {
    }

    /**
     * Loads and starts the stream at selectedImageIndex. An index past the list does nothing. A
     * null or empty URL still pauses current playback and clears the error background, but starts
     * nothing.
     */
    private void playStream() {
        if (selectedImageIndex < amaVideoNames.size()) {

            String videoURL = amaVideoNames.get(selectedImageIndex);

            // Pausing the old stream first keeps two URLs from playing through the same view
            // during the switch.
            if (videoView.isPlaying()) {
                videoView.pause();
            }
            rlVideoErrorBg.setVisibility(View.GONE);
            if (videoURL != null && !videoURL.isEmpty()) {
                videoView.setVideoURI(Uri.parse(videoURL));
                tvLoadingVideoInfo.setVisibility(View.VISIBLE);
                videoView.start();
            }
        }
    }


    /**
     * Fetches every URL one after another on a background thread, then fills the large image and
     * thumbnails in onPostExecute using the same slot layout as loadImages.
     */
    private class DownloadImagesTask extends AsyncTask<String, Void, Bitmap[]> {

        ImageView cameraShown;
        ImageView camera1;
        ImageView camera2;
        ImageView camera3;
        ImageView camera4;
        ImageView camera5;
        ImageView camera6;
        ImageView camera7;
        ImageView camera8;


        public DownloadImagesTask(ImageView cameraShown, ImageView camera1, ImageView camera2, ImageView camera3, ImageView camera4, ImageView camera5, ImageView camera6, ImageView camera7, ImageView camera8) {
            this.cameraShown = cameraShown;
            this.camera1 = camera1;
            this.camera2 = camera2;
            this.camera3 = camera3;
            this.camera4 = camera4;
            this.camera5 = camera5;
            this.camera6 = camera6;
            this.camera7 = camera7;
            this.camera8 = camera8;

        }

        // Make HTTP requests from the network in the background
        @Override
        protected Bitmap[] doInBackground(String... urls) {
            // A failed download leaves that slot null, and setImageBitmap(null) later clears that
            // view; one bad URL does not stop the rest.
            Bitmap[] bitmaps = new Bitmap[urls.length];
            for (int i = 0; i < urls.length; i++) {
                try {
                    InputStream in = new URL(urls[i]).openStream();
                    bitmaps[i] = BitmapFactory.decodeStream(in);
                } catch (Exception ex) {
                    Logger.e("Error", ex.getMessage());
                    ex.printStackTrace();
                }
            }

            return bitmaps;
        }

        // Handle processed response
        @Override
        protected void onPostExecute(Bitmap[] bitmaps) {
            if (bitmaps != null) {
                findViewById(R.id.progressBar2).setVisibility(View.GONE);
                // Slot 0 goes to the large image and slot i to thumbnail i. With exactly two
                // slots, meaning one camera, both thumbnail rows are hidden.
                cameraShown.setImageBitmap(bitmaps[0]);
                for (int i = 1; i < bitmaps.length; i++) {
                    if (i == 1) {
                        camera1.setImageBitmap(bitmaps[i]);
                        if (bitmaps.length > 2) {
                            camera1.setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.cameraThumbnailLayout).setVisibility(View.GONE);
                            findViewById(R.id.cameraThumbnailLayoutTwo).setVisibility(View.GONE);
                        }
                    } else if (i == 2) {
                        camera2.setImageBitmap(bitmaps[i]);
                        camera2.setVisibility(View.VISIBLE);
                    } else if (i == 3) {
                        camera3.setImageBitmap(bitmaps[i]);
                        camera3.setVisibility(View.VISIBLE);
                    } else if (i == 4) {
                        camera4.setImageBitmap(bitmaps[i]);
                        camera4.setVisibility(View.VISIBLE);
                    } else if (i == 5) {
                        camera5.setImageBitmap(bitmaps[i]);
                        camera5.setVisibility(View.VISIBLE);
                    } else if (i == 6) {
                        camera6.setImageBitmap(bitmaps[i]);
                        camera6.setVisibility(View.VISIBLE);
                    } else if (i == 7) {
                        camera7.setImageBitmap(bitmaps[i]);
                        camera7.setVisibility(View.VISIBLE);
                    } else if (i == 8) {
                        camera8.setImageBitmap(bitmaps[i]);
                        camera8.setVisibility(View.VISIBLE);
                    }

                }
                // Resets the highlight to camera1 to match the initial selection at index 0.
                camera1.setAlpha(1f);
                camera2.setAlpha(0.5f);
                camera3.setAlpha(0.5f);
                camera4.setAlpha(0.5f);
                camera5.setAlpha(0.5f);
                camera6.setAlpha(0.5f);
                camera7.setAlpha(0.5f);
                camera8.setAlpha(0.5f);
            }
        }
    }


    /**
     * Counts a finished load and hides the spinner once every requested load has reported.
     * loadImages requests at most nine images, slot 0 plus thumbnails 1 to 8, hence the cap. Three
     * cameras give an array of 4, so the spinner goes after 4 callbacks; 12 cameras give 13 slots
     * but only 9 loads. Cancelled loads do not call this.
     */
    private void checkingComplete() {
        imageLoadedCount++;
        if (imageLoadedCount >= Math.min(amaCameraNamesArray.length, 9)) {
            Log.i("camera", "Loaded!");
            findViewById(R.id.progressBar2).setVisibility(View.GONE);
        }
    }

    /**
     * Configures the shared ImageLoader with download timeouts, then asks it to fill the large
     * image and one thumbnail per remaining slot, revealing and sizing each thumbnail as it goes.
     */
    private void loadImages() {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .imageDownloader(new BaseImageDownloader(this, 25 * 1000, 30 * 1000)) // connectTimeout (25 s), readTimeout (30 s)
                .build();
        ImageLoader.getInstance().init(config);

        // Reset before the requests go out, so callbacks from this round are counted from zero.
        imageLoadedCount = 0;
        findViewById(R.id.progressBar2).setVisibility(View.VISIBLE);
        ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Failures count toward completion so the spinner still disappears. The failing
                // view gets a placeholder image, and the toast appears only for the first failure.
                checkingComplete();
                if (!errorShowed) {
                    errorShowed = true;
                    showToastMessage(getString(R.string.network_error_retry));
                }
                try {
                    // The listener receives a plain View; the cast is guarded because the
                    // placeholder can only be set on an ImageView.
                    ImageView imageView = (ImageView) view;
                    imageView.setImageResource(R.drawable.img_no_live_camera);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onLoadingComplete(final String imageUri, final View loadedImage, Bitmap loadedImageBitmap) {
                checkingComplete();
                // Only the large image triggers resizing and clipping here; thumbnails are sized
                // before loading by resizeImageView.
                if (loadedImage == cameraShown) {
                    setSelectedCameraImage(cameraShown.getDrawable());
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                //nothing
            }
        };
        // Slots past 8 are ignored, so at most eight thumbnails are shown even when more cameras
        // were collected.
        ImageLoader.getInstance().displayImage(amaCameraNamesArray[0], cameraShown, imageLoadingListener);
        for (int i = 1; i < amaCameraNamesArray.length; i++) {
            if (i == 1) {
                ImageLoader.getInstance().displayImage(amaCameraNamesArray[i], camera1, imageLoadingListener);
                // With a single camera the array has length 2, so the thumbnail rows are hidden
                // and only the large image remains.
                if (amaCameraNamesArray.length > 2) {
                    resizeImageView(camera1);
                    camera1.setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.cameraThumbnailLayout).setVisibility(View.GONE);
                    findViewById(R.id.cameraThumbnailLayoutTwo).setVisibility(View.GONE);
                }
            } else if (i == 2) {
                ImageLoader.getInstance().displayImage(amaCameraNamesArray[i], camera2, imageLoadingListener);
                resizeImageView(camera2);
                camera2.setVisibility(View.VISIBLE);
            } else if (i == 3) {
                ImageLoader.getInstance().displayImage(amaCameraNamesArray[i], camera3, imageLoadingListener);
                resizeImageView(camera3);
                camera3.setVisibility(View.VISIBLE);
            } else if (i == 4) {
                ImageLoader.getInstance().displayImage(amaCameraNamesArray[i], camera4, imageLoadingListener);
                resizeImageView(camera4);
                camera4.setVisibility(View.VISIBLE);
            } else if (i == 5) {
                ImageLoader.getInstance().displayImage(amaCameraNamesArray[i], camera5, imageLoadingListener);
                resizeImageView(camera5);
                camera5.setVisibility(View.VISIBLE);
            } else if (i == 6) {
                ImageLoader.getInstance().displayImage(amaCameraNamesArray[i], camera6, imageLoadingListener);
                resizeImageView(camera6);
                camera6.setVisibility(View.VISIBLE);
            } else if (i == 7) {
                ImageLoader.getInstance().displayImage(amaCameraNamesArray[i], camera7, imageLoadingListener);
                resizeImageView(camera7);
                camera7.setVisibility(View.VISIBLE);
            } else if (i == 8) {
                ImageLoader.getInstance().displayImage(amaCameraNamesArray[i], camera8, imageLoadingListener);
                resizeImageView(camera8);
                camera8.setVisibility(View.VISIBLE);
            }
        }

        // The second row holds thumbnails 5 to 8 and is needed only with more than four cameras,
        // that is, an array length above 5.
        if (amaCameraNamesArray.length > 5) {
            findViewById(R.id.cameraThumbnailLayoutTwo).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.cameraThumbnailLayoutTwo).setVisibility(View.GONE);
        }
        // Highlights camera1 to match selectedImageIndex 0.
        camera1.setAlpha(1f);
        camera2.setAlpha(0.5f);
        camera3.setAlpha(0.5f);
        camera4.setAlpha(0.5f);
        camera5.setAlpha(0.5f);
        camera6.setAlpha(0.5f);
        camera7.setAlpha(0.5f);
        camera8.setAlpha(0.5f);
    }

    /**
     * Splits the main image width (screen minus 60 dp) among the thumbnails in one row, with 20 dp
     * gaps, and keeps a 4:3 height. With 900 px available and 60 px gaps, 3 cameras give count 3
     * and width (900-120)/3 = 260, height 195; 6 cameras cap the count at 4, giving width
     * (900-180)/4 = 180 and height 135.
     */
    private void resizeImageView(View imageView) {
        if (imageView != null) {
            int screenWidth = gDm.widthPixels - Convert.dpToPx(60);
            int padding = Convert.dpToPx(20);
            // Default of a quarter width applies only when the array has at most one slot, which
            // loadImages never passes here.
            int width = screenWidth / 4;
            if (amaCameraNamesArray.length > 1) {
                int count = amaCameraNamesArray.length - 1;
                // more than four thumbnails wrap into a second row of four
                if (amaCameraNamesArray.length > 5) {
                    count = 4;
                }
                width = (screenWidth - (count - 1) * padding) / (count);
            }
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = layoutParams.width * 3 / 4;

            imageView.setLayoutParams(layoutParams);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                imageView.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        int left = 0;
                        int top = 0;
                        int right = view.getWidth();
                        int bottom = view.getHeight();
                        // Thumbnails get a 6 dp corner radius, against 16 dp on the large image.
                        float radius = Convert.dpToPx(6);
                        outline.setRoundRect(left, top, right, bottom, radius);
                    }
                });
                imageView.setClipToOutline(true);
            }
        }
    }
}
