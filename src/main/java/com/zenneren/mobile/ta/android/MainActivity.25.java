package com.zenneren.mobile.ta.android;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.speech.tts.TextToSpeech;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zenneren.mobile.ta.android.json.AudioAlertElement;
import com.zenneren.mobile.ta.android.json.OverlappedMarkerData;
import com.zenneren.mobile.ta.android.json.RoadConditionDetail;
import com.zenneren.mobile.ta.android.json.config.ConfigTheme;
import com.zenneren.mobile.ta.android.utilities.Convert;
import com.zenneren.mobile.ta.android.utilities.Logger;
import com.zenneren.mobile.ta.android.utilities.MapUtilities;
import com.zenneren.mobile.ta.android.utilities.ServerDelegate;
import com.zenneren.mobile.ta.android.utilities.ToastHelper;
import com.zenneren.mobile.ta.android.utilities.Utilities;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Map screen that shows marker detail, web detail and overlapped-marker popups. It implements the
 * TextToSpeech init callback so alerts can be read aloud.
 */
public class MainActivity extends BaseActivity implements TextToSpeech.OnInitListener {
    private ImageView ivMarkerDetailClose, ivMarkerDetailIcon;
    private TextView tvMarkerDetailStop, tvMarkerDetailTitle, tvMarkerDetailDescription, tvMarkerDetailPause, tvMarkerDetailNext, tvMarkerDetailDate;
    private LinearLayout llMarkerDetailContent, llMarkerDetailAudioPanel;
    private RelativeLayout rlMarkerDetail, rlMarkerWebDetail, rlOverlappedMarkerListPopup, rlOverlappedMarkerList;
    private WebView wvMarkerWebDetail;
    private ImageView ivMarkerWebDetailClose, ivMarkerWebDetailIcon, ivOverlappedMarkerListClose;
    private TextView tvMarkerWebDetailTitle, tvOverlappedMarkerListTitle;
    private ListView lvOverlappedMarkerList;
    private OverlappedMarkerListAdapter overlappedMarkerListAdapter;
    private ArrayList<OverlappedMarkerData> overlappedMarkerDataArrayList = new ArrayList<>();

    /**
     * Wires Next, Pause and Stop on the marker detail popup. The text views must already be
     * assigned by setupMarkerDetailPopup, or these calls fail on null.
     */
    private void setupMapViewPlaybackButtonsListeners() {
        tvMarkerDetailNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playNextIncidentAlert();
            }
        });

        tvMarkerDetailPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // status 2 means playback is paused
                if (MyApplication.getInstance().alertPlaybackStatus == 2) {
                    resumeIncidentAlert();
                } else {
                    pauseIncidentAlert();
                }
            }
        });

        tvMarkerDetailStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Stop button's label holds its state: "Play" means nothing from this popup is
                // playing, and any other label means playback is running.
                if(tvMarkerDetailStop.getText().toString().equals(getString(R.string.play))){
                    // stop all incidents if any
                    if(MyApplication.getInstance().audioAlertElementArray.size() > 0){
                        stopIncidentAlert();
                    }
                    // The tag holds the alert for the marker currently shown. If no alert was
                    // attached, the click only stops other playback.
                    AudioAlertElement ale = (AudioAlertElement)tvMarkerDetailStop.getTag();
                    if(ale != null){
                        // While one alert plays there is nothing to skip to, so Next is hidden and
                        // only Pause is offered.
                        tvMarkerDetailStop.setText(getString(R.string.stop));
                        tvMarkerDetailNext.setVisibility(View.GONE);
                        tvMarkerDetailPause.setVisibility(View.VISIBLE);
                        speakOut(ale);
                    }
                }else {
                    // Stopping returns the popup to its idle state: label back to "Play", with
                    // Pause and Next hidden.
                    stopIncidentAlert();
                    tvMarkerDetailStop.setText(getString(R.string.play));
                    tvMarkerDetailNext.setVisibility(View.GONE);
                    tvMarkerDetailPause.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Starts with an empty list. The single key "tv_overlapped_marker_description" maps to the one
     * text view in each row, so rows must supply that key.
     */
    private OverlappedMarkerListAdapter getOverlappedMarkerListAdapter(){
        ArrayList<HashMap<String, String>> temp = new ArrayList<>();
        OverlappedMarkerListAdapter adapter = new OverlappedMarkerListAdapter(this, temp, R.layout.item_overlapped_marker, new String[]{"tv_overlapped_marker_description"}, new int[]{R.id.tv_overlapped_marker_description});
        return adapter;
    }

    private void initOverlappedMarkerPopup(){
        rlOverlappedMarkerListPopup = (RelativeLayout) findViewById(R.id.rl_overlapped_marker_list_popup);
        ivOverlappedMarkerListClose = (ImageView) findViewById(R.id.iv_overlapped_marker_list_close);
        tvOverlappedMarkerListTitle = (TextView) findViewById(R.id.tv_overlapped_marker_list_title);
        rlOverlappedMarkerList = (RelativeLayout)findViewById(R.id.rl_overlapped_marker_list);

        ivOverlappedMarkerListClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlOverlappedMarkerListPopup.setVisibility(View.GONE);
                // Pairs with disableAccessibilityForPopUpOrSlideUp when a popup opens. Every close
                // path must call this, or the views behind the popup stay inaccessible.
                enableAccessibilityForPopUpOrSlideUp();
            }
        });

        lvOverlappedMarkerList = (ListView) findViewById(R.id.lv_overlapped_marker_list);
        overlappedMarkerListAdapter = getOverlappedMarkerListAdapter();

        lvOverlappedMarkerList.setAdapter(overlappedMarkerListAdapter);
        lvOverlappedMarkerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                rlOverlappedMarkerListPopup.setVisibility(View.GONE);

                // The click position indexes overlappedMarkerDataArrayList directly, so that list
                // must stay in the same order as the adapter rows. The bounds check ignores clicks
                // on rows with no matching data.
                if(overlappedMarkerDataArrayList != null && position < overlappedMarkerDataArrayList.size()){
                    OverlappedMarkerData data = overlappedMarkerDataArrayList.get(position);
                    if(data != null){
                        String url = MapUtilities.getMarkerContentUrl(data.getMarkerGroup());
                        String dataUrl = data.getData();
                        // A non-empty content URL for the marker group means the detail is fetched
                        // from the server. An empty URL means it is built locally or opens another
                        // screen.
                        if(url.isEmpty() == false){
                            if(dataUrl != null) {
                                getMarkerDetailAndShow(dataUrl, url, data.getMarkerGroup());
                            }
                        }else{
                            if(data.getMarkerGroup() == 10) { // ama camera marker
                                Log.i("map2", "is ama camera marker");

                                // A missing flag defaults to false, which selects the camera
                                // screen without grouping.
                                boolean enableFeatureGroupCamera = TAConfigurations.getConfigurations().getBoolean("enable_feature_group_camera", false);
                                final Intent intent;
                                if(enableFeatureGroupCamera){
                                    intent = new Intent(MainActivity.this, NewTrafficCameraActivity.class);
                                }else{
                                    intent = new Intent(MainActivity.this, NewTrafficCameraNoGroupingActivity.class);
                                }
                                // The receiving camera screen gets the location as one string in
                                // the form "lat|lng", e.g. "53.54|-113.49".
                                intent.putExtra("TrafficCameraGeoLocation", "" + data.getLatitude() + "|" + data.getLongitude());
                                startActivity(intent);
                            }else{
                                if(dataUrl != null) {
                                    showMarkerDetail(data.getMarkerGroup(), dataUrl);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Applies theme colours and fonts to the overlapped-marker popup. Run it after
     * initOverlappedMarkerPopup, which assigns the views styled here.
     */
    private void setupOverlappedMarkerPopup(){
        ConfigTheme configTheme = MyApplication.getInstance().configTheme;
        if (configTheme == null) {
            if (!Utilities.reinitCurrentTheme()) {
                return;
            }
        }

        String foregroundColor = configTheme.getColor().getForegroundColor();
        String primaryBackgroundColor = configTheme.getColor().getPrimaryBackgroundColor();

        String fontFamily = configTheme.getFont().getPrimaryFontFamily();

        int titleFontSize = configTheme.getFont().getTitleFontSize();

        // Color.parseColor throws IllegalArgumentException on a colour string it cannot parse, so
        // theme colours must be valid "#RRGGBB" or "#AARRGGBB" values.
        tvOverlappedMarkerListTitle.setTextColor(Color.parseColor(foregroundColor));
        // The font must exist in assets as fonts/<family>.ttf. Typeface.createFromAsset throws if
        // it is missing.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/" + fontFamily + ".ttf");
        tvOverlappedMarkerListTitle.setTypeface(tf, Typeface.BOLD);
        tvOverlappedMarkerListTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleFontSize);

        ivOverlappedMarkerListClose.setColorFilter(Color.parseColor(foregroundColor));

        rlOverlappedMarkerList.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(primaryBackgroundColor)));
    }

    /**
     * Finds the marker detail views, styles them from the theme and attaches the playback
     * listeners.
     */
    private void setupMarkerDetailPopup() {
        rlMarkerDetail = (RelativeLayout) findViewById(R.id.rl_marker_detail);
        ivMarkerDetailClose = (ImageView) findViewById(R.id.iv_marker_detail_close);
        ivMarkerDetailIcon = (ImageView) findViewById(R.id.iv_marker_detail_icon);
        tvMarkerDetailTitle = (TextView) findViewById(R.id.tv_marker_detail_title);
        tvMarkerDetailDescription = (TextView) findViewById(R.id.tv_marker_detail_description);
        tvMarkerDetailPause = (TextView) findViewById(R.id.tv_marker_detail_pause);
        tvMarkerDetailStop = (TextView) findViewById(R.id.tv_marker_detail_stop);
        tvMarkerDetailNext = (TextView) findViewById(R.id.tv_marker_detail_next);
        tvMarkerDetailDate = (TextView) findViewById(R.id.tv_marker_detail_date);
        llMarkerDetailContent = (LinearLayout)findViewById(R.id.ll_marker_detail_content);
        llMarkerDetailAudioPanel = (LinearLayout)findViewById(R.id.ll_marker_detail_audio_panel);
        RelativeLayout rlMarkerDetailPopup = (RelativeLayout)findViewById(R.id.rl_marker_detail_popup);

        ivMarkerDetailClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlMarkerDetail.setVisibility(View.GONE);
                enableAccessibilityForPopUpOrSlideUp();
            }
        });

        ConfigTheme configTheme = MyApplication.getInstance().configTheme;
        if (configTheme == null) {
            if (!Utilities.reinitCurrentTheme()) {
                return;
            }
        }

        configTheme.getColor().getPrimaryColor();
        String auxiliaryColor = configTheme.getColor().getSecondaryColor();

        String foregroundColor = configTheme.getColor().getForegroundColor();
        String primaryBackgroundColor = configTheme.getColor().getPrimaryBackgroundColor();
        String secondaryBackgroundColor = configTheme.getColor().getSecondaryBackgroundColor();

        String fontFamily = configTheme.getFont().getPrimaryFontFamily();

        int bodyFontSize = configTheme.getFont().getBodyFontSize();
        int titleFontSize = configTheme.getFont().getTitleFontSize();
        int footnoteFontSize = configTheme.getFont().getFootnoteFontSize();

        tvMarkerDetailTitle.setTextColor(Color.parseColor(foregroundColor));
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/" + fontFamily + ".ttf");
        tvMarkerDetailTitle.setTypeface(tf);
        tvMarkerDetailTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleFontSize);

        tvMarkerDetailDescription.setTextColor(Color.parseColor(foregroundColor));
        tf = Typeface.createFromAsset(getAssets(), "fonts/" + fontFamily + ".ttf");
        tvMarkerDetailDescription.setTypeface(tf);
        tvMarkerDetailDescription.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

        tvMarkerDetailDescription.setMovementMethod(ScrollingMovementMethod.getInstance());

        ImageView ivDate = (ImageView)findViewById(R.id.iv_marker_detail_date);
        if(ivDate != null) {
            ivDate.setColorFilter(Color.parseColor(foregroundColor));
        }

        tvMarkerDetailDate.setTextColor(Color.parseColor(secondaryBackgroundColor));
        tf = Typeface.createFromAsset(getAssets(), "fonts/" + fontFamily + ".ttf");
        tvMarkerDetailDate.setTypeface(tf);
        tvMarkerDetailDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, footnoteFontSize);

        // This adds to the packed ARGB int instead of setting the alpha byte. For a six-digit
        // colour the alpha is 0xFF, and 0xFF + 0x4D wraps to 0x4C. For example, #336699 becomes
        // 0x4C336699, about 30% opaque. With a smaller alpha the result changes differently.
        llMarkerDetailContent.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(secondaryBackgroundColor) + 0x4D000000));

        rlMarkerDetailPopup.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(primaryBackgroundColor)));

        GradientDrawable pauseButtonBackgroundDrawable = new GradientDrawable();
        pauseButtonBackgroundDrawable.setColor(Color.TRANSPARENT);
        pauseButtonBackgroundDrawable.setStroke(Convert.dpToPx(2), Color.parseColor(secondaryBackgroundColor)); //Marker detail button border width 2dp
        pauseButtonBackgroundDrawable.setCornerRadius(Convert.dpToPx(6));
        tvMarkerDetailPause.setBackground(pauseButtonBackgroundDrawable);

        tvMarkerDetailPause.setTextColor(Color.parseColor(secondaryBackgroundColor));
        tf = Typeface.createFromAsset(getAssets(), "fonts/" + fontFamily + ".ttf");
        tvMarkerDetailPause.setTypeface(tf);
        tvMarkerDetailPause.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

        GradientDrawable nextButtonBackgroundDrawable = new GradientDrawable();
        nextButtonBackgroundDrawable.setColor(Color.TRANSPARENT);
        nextButtonBackgroundDrawable.setStroke(Convert.dpToPx(2), Color.parseColor(auxiliaryColor)); //Marker detail button border width 2dp
        nextButtonBackgroundDrawable.setCornerRadius(Convert.dpToPx(6));
        tvMarkerDetailNext.setBackground(nextButtonBackgroundDrawable);

        tvMarkerDetailNext.setTextColor(Color.parseColor(secondaryBackgroundColor));
        tf = Typeface.createFromAsset(getAssets(), "fonts/" + fontFamily + ".ttf");
        tvMarkerDetailNext.setTypeface(tf);
        tvMarkerDetailNext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

        GradientDrawable stopButtonBackgroundDrawable = new GradientDrawable();
        stopButtonBackgroundDrawable.setColor(Color.TRANSPARENT);
        stopButtonBackgroundDrawable.setStroke(Convert.dpToPx(2), getResources().getColor(R.color.marker_detail_stop)); //Marker detail button border width 2dp
        stopButtonBackgroundDrawable.setCornerRadius(Convert.dpToPx(6));
        tvMarkerDetailStop.setBackground(stopButtonBackgroundDrawable);

        tvMarkerDetailStop.setTextColor(getResources().getColor(R.color.marker_detail_stop));
        tf = Typeface.createFromAsset(getAssets(), "fonts/" + fontFamily + ".ttf");
        tvMarkerDetailStop.setTypeface(tf);
        tvMarkerDetailStop.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

        ivMarkerDetailClose.setColorFilter(Color.parseColor(foregroundColor));

        // Attached last, after the theme styling above; it relies on the text views assigned at
        // the top of this method.
        setupMapViewPlaybackButtonsListeners();
    }

    /**
     * Sets up the popup that shows HTML detail in a WebView, such as road conditions.
     */
    private void setupMarkerWebDetailPopup(){
        ivMarkerWebDetailClose = (ImageView) findViewById(R.id.iv_marker_web_detail_close);
        ivMarkerWebDetailIcon = (ImageView) findViewById(R.id.iv_marker_web_detail_icon);
        rlMarkerWebDetail = (RelativeLayout)findViewById(R.id.rl_marker_web_detail);
        tvMarkerWebDetailTitle = (TextView)findViewById(R.id.tv_marker_web_detail_title);
        wvMarkerWebDetail = (WebView)findViewById(R.id.wv_marker_web_detail);
        WebSettings wvMarkerWebDetailSettings = wvMarkerWebDetail.getSettings();
        // The road condition template receives its data as a JavaScript string literal, so script
        // must run for the page to render it.
        wvMarkerWebDetailSettings.setJavaScriptEnabled(true);
        wvMarkerWebDetailSettings.setBuiltInZoomControls(false);
        wvMarkerWebDetailSettings.setSupportZoom( false );
        wvMarkerWebDetailSettings.setLoadWithOverviewMode(true);
        wvMarkerWebDetailSettings.setUseWideViewPort(false);

        ivMarkerWebDetailClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(rlMarkerWebDetail != null) {
                    rlMarkerWebDetail.setVisibility(View.GONE);
                    enableAccessibilityForPopUpOrSlideUp();
                }
            }
        });

        ConfigTheme configTheme = MyApplication.getInstance().configTheme;
        if (configTheme == null) {
            if (!Utilities.reinitCurrentTheme()) {
                return;
            }
        }

        String foregroundColor = configTheme.getColor().getForegroundColor();
        String primaryBackgroundColor = configTheme.getColor().getPrimaryBackgroundColor();

        String fontFamily = configTheme.getFont().getPrimaryFontFamily();

        int titleFontSize = configTheme.getFont().getTitleFontSize();

        RelativeLayout rl = (RelativeLayout)findViewById(R.id.rl_marker_web_detail_popup);
        rl.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(primaryBackgroundColor)));

        tvMarkerWebDetailTitle.setTextColor(Color.parseColor(foregroundColor));
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/" + fontFamily + ".ttf");
        tvMarkerWebDetailTitle.setTypeface(tf);
        tvMarkerWebDetailTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleFontSize);

        ivMarkerWebDetailClose.setColorFilter(Color.parseColor(foregroundColor));
    }

    private void showRoadConditionEmptyPopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setMessage(getString(R.string.empty_road_condition))
            .setCancelable(false)
            .setPositiveButton(getString(R.string.OK), null);

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Injects the raw road condition JSON into the HTML template and shows the web popup. The
     * popup is made visible even when the string is null or the template fails to load.
     */
    private void populateRoadConditionDetail(String roadConditionDetailString) {
        if(roadConditionDetailString != null){
            try{
                String html = Utilities.loadDataFromAsset(this,
                        "template/road_condition.html");

                ivMarkerWebDetailIcon.setImageResource(R.drawable.ic_layer_road_condition);
                tvMarkerWebDetailTitle.setText(getString(R.string.road_condition_pop_up_title));
                // Backslashes must be doubled before quotes are escaped. In the other order, the
                // backslashes added for the quotes would be doubled too. Example: a"b\c becomes
                // "a\"b\\c".
                roadConditionDetailString = roadConditionDetailString.replace("\\", "\\\\");

                if (html != null) {

                    // The placeholder is replaced together with its surrounding single quotes, and
                    // the value is wrapped in double quotes instead.
                    html = html.replace("'$<ITEM>'", "\"" + roadConditionDetailString.replace("\"", "\\\"") + "\"");

                    // The template may use any of three placeholder spellings for the language, so
                    // all three are replaced.
                    html = html.replace("$<lang_code>", Utilities.getCurrentLanguageCode());
                    html = html.replace("[langCode]", Utilities.getCurrentLanguageCode());
                    html = html.replace("$<LANG>", Utilities.getCurrentLanguageCode());

                    if (wvMarkerWebDetail != null) {
                        // A null base URL means relative links in the template do not resolve to
                        // any server.
                        wvMarkerWebDetail.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                    }
                }
            } catch(Exception e){
                e.printStackTrace();
            }
        }

        // show the road condition status
        if(rlMarkerWebDetail != null) {
            rlMarkerWebDetail.setVisibility(View.VISIBLE);
            // Marks the popup as open for accessibility. It is undone by the close button through
            // enableAccessibilityForPopUpOrSlideUp.
            disableAccessibilityForPopUpOrSlideUp();
        }
    }

    /**
     * Requests road conditions near a point. On success it shows the detail popup; on empty or
     * unparsable data it shows a dialog; on error it shows a toast and writes a report log.
     */
    private void checkRoadConditionAndShowPopUp(double latitude, double longitude, float zoom) {
        Response.Listener<String> roadConditionDetailListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(response != null){

                    try{
                        Gson gson = new Gson();
                        // Parsing only checks that the response is usable JSON; the raw string,
                        // not the parsed object, is passed on. Gson returns null for empty input,
                        // which leads to the empty-condition dialog. Malformed JSON throws and
                        // reaches the catch below.
                        RoadConditionDetail roadConditionDetail = gson.fromJson(response, RoadConditionDetail.class);
                        if(roadConditionDetail != null){
                            populateRoadConditionDetail(response);
                        }else{
                            showRoadConditionEmptyPopup();
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                        showRoadConditionEmptyPopup();
                    }
                }else{
                    showRoadConditionEmptyPopup();
                }
            }
        };
        Response.ErrorListener roadConditionDetailErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorMessage = null;
                if (error != null) {
                    Logger.d("road condition", "Error: " + error.getMessage());
                    errorMessage = error.getMessage();

                    //Handle the Volley error
                    if(error.networkResponse != null) {
                        try {
                            // The body is decoded as UTF-8 and shown as a toast. It is used as the
                            // logged message only when Volley gave no message.
                            String responseBody = new String(error.networkResponse.data, "utf-8");
                            if (errorMessage == null || errorMessage.isEmpty()) {
                                errorMessage = responseBody;
                            }
                            ToastHelper.showShortDurationToast(getApplicationContext(), responseBody);
                        } catch (JsonSyntaxException | UnsupportedEncodingException e1) {
                        }
                    } else{
                        showNetworkErrorToast();
                    }
                }

                // The report log records the unformatted URL template, not the request URL with
                // coordinates.
                String dataUrl = TAConfigurations.getConfigurations().getString("road_condition_detail_url",
                        "https://511.alberta.ca/api/GetWinterRoadConditionByLatLng?format=json&lat=%f&lng=%f&distance=200&z=%d&key=roadcondition");
                Utilities.writeReportLogToFile(MainActivity.this, dataUrl);
                // Exactly one reason follows the URL in the log: the error text if any, otherwise
                // "Timeout" for a TimeoutError, otherwise "Network issue".
                if(errorMessage != null && errorMessage.isEmpty() == false){
                    Utilities.writeReportLogToFile(MainActivity.this, errorMessage);
                }else{
                    if(error instanceof TimeoutError) {
                        Utilities.writeReportLogToFile(MainActivity.this, "Timeout");
                    }else{
                        Utilities.writeReportLogToFile(MainActivity.this, "Network issue");
                    }
                }
            }
        };

        try {
            // If building the request throws, neither listener runs, so the user sees no popup or
            // toast.
            getRoadConditionDetailResponse(latitude, longitude, zoom, roadConditionDetailListener, roadConditionDetailErrorListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the road condition URL from the configured template and queues a GET request.
     */
    private void getRoadConditionDetailResponse(double latitude, double longitude, float zoom, Response.Listener listener, Response.ErrorListener errorListener) throws Exception {
        String requestUrl = TAConfigurations.getConfigurations().getString("road_condition_detail_url", "https://511.alberta.ca/api/GetWinterRoadConditionByLatLng?format=json&lat=%f&lng=%f&distance=200&z=%d&key=roadcondition");
        requestUrl = Utilities.reconstructWebUrl(requestUrl);
        // Locale.ENGLISH keeps "." as the decimal separator for %f. Zoom is cast to int because %d
        // rejects a float. Example: 53.5, -113.5, zoom 12.7 gives
        // lat=53.500000&lng=-113.500000&z=12.
        requestUrl = String.format(Locale.ENGLISH, requestUrl, latitude, longitude, (int)zoom);

        ServerDelegate.volleyStringRequest(Request.Method.GET, requestUrl, "", listener, errorListener);
    }

}
