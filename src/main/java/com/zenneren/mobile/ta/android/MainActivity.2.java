package com.zenneren.mobile.ta.android;

import android.content.Context;
import android.content.ServiceConnection;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.androidmapsextensions.Polyline;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenneren.mobile.ta.android.json.Address;
import com.zenneren.mobile.ta.android.json.AudioAlertElement;
import com.zenneren.mobile.ta.android.json.CombineRoute;
import com.zenneren.mobile.ta.android.json.My511Camera;
import com.zenneren.mobile.ta.android.json.NotificationData;
import com.zenneren.mobile.ta.android.json.OverlappedMarkerData;
import com.zenneren.mobile.ta.android.json.TTSMap;
import com.zenneren.mobile.ta.android.json.WayPoints;
import com.zenneren.mobile.ta.android.json.config.GroupLayer;
import com.zenneren.mobile.ta.android.json.config.LayerFeature;
import com.zenneren.mobile.ta.android.json.config.MenuItem;
import com.zenneren.mobile.ta.android.managers.LocationUpdatesService;
import com.zenneren.mobile.ta.android.managers.WeatherAlertManager;
import com.zenneren.mobile.ta.android.managers.WeatherIncidentManager;
import com.zenneren.mobile.ta.android.utilities.Logger;
import com.zenneren.mobile.ta.android.utilities.Utilities;
import com.zenneren.mobile.ta.android.volley.InputStreamVolleyRequest;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Main screen. As the TTS init listener it picks the speech language. It also plays queued audio
 * alerts, first as downloaded IVR audio and then as TTS.
 */
public class MainActivity extends BaseActivity implements TextToSpeech.OnInitListener {

    private AudioManager.OnAudioFocusChangeListener afChangeListener;
    private AudioManager am;
    private MediaPlayer mediaPlayer;
    private TextView tvMy511RouteDetailDestination;
    private TextView tvMy511RouteDetailDestinationAddress;
    private TextView tvMy511RouteDetailName;
    private TextView tvMy511RouteDetailOrin;
    private TextView tvMy511RouteDetailOrinAddress;
    private TextView tvMy511RouteDetailTime;
    private TextView tvMy511RouteDetailTimeContent;
    private TextView tvMy511RoutesTab;
    private TextView tvOverlappedMarkerListTitle;
    private TextView tvProgress;
    private TextView tvRecentAlertContent;
    private TextView tvRecentAlertFromDate;
    private TextView tvRecentAlertHeaderTitle;
    private TextView tvRecentAlertTips;
    private TextView tvRecentAlertToDate;
    private TextView tvRecentTitle;
    private TextView tvRepeatDivider;
    private TextView tvRepeatFriday;
    private TextView tvRepeatMonday;
    private TextView tvRepeatSaturday;
    private TextView tvRepeatSunday;
    private TextView tvRepeatThursday;
    private TextView tvRepeatTitle;
    private TextView tvRepeatTuesday;
    private TextView tvRepeatWednesday;
    private TextView tvRoadConditionTips;
    private TextView tvRouteAddsOn;
    private TextView tvRouteAddsOnAddText;
    private TextView tvRouteAddsOnEmptyText;
    private TextView tvSavedRoutesTitle;
    private TextView tvTipsAutoAlert;
    private TextView tvTipsAutoAlertHint;
    private TextView tvTipsAutoDim;
    private TextView tvTipsAutoDimHint;
    private TextView tvTipsAutoDrive;
    private TextView tvTipsAutoDriveHint;
    private Button tvTipsConfirm;
    private Button tvTipsOK;
    private TextView tvWayPointAdd;
    private TextView tvWayPointClose;
    private TextView tvWayPointDescription;
    private WeatherAlertManager.WeatherAlertListener weatherAlertListener;
    private SwitchCompat weatherAlertsToggleButton;
    private WeatherIncidentManager.WeatherIncidentListener weatherIncidentListener;
    private SwitchCompat weatherIncidentToggleButton;
    private WebView wvMarkerWebDetail;
    private DisplayMetrics gDm = new DisplayMetrics();
    private LocationUpdatesService mService = null;
    private boolean mBound = false;
    private long autoDriveModeCounter = 0L;
    private Location previousLocationForAutoDriveMode = null;
    private Location currentLocation = null;
    private com.zenneren.mobile.ta.android.json.Location preCheckedLocation = null;
    private com.zenneren.mobile.ta.android.json.Location preCheckedLocationForTruckRestArea = null;
    private com.zenneren.mobile.ta.android.json.Location preCheckedLocationForWeatherAlert = null;
    private long lastPlaySnowplowTimestamp = 0L;
    private Runnable controllerAnimationRunnable = null;
    private Handler controllerAnimationHandler = new Handler();
    private ArrayList<MenuItem> menuItems = new ArrayList<>();
    private boolean softKeyboardShown = false;
    private ArrayList<WayPoints> consolidatedWayPoints = new ArrayList<>();
    private ArrayList<String> currentLegsInstructions = null;
    private int selectedRouteIndex = 0;
    private int currentRouteId = -1;
    private JsonObjectRequest searchRouteRequest = null;
    private int currentMode = 0;
    private Polyline routePolyline = null;
    private Polyline routePolylineOnWayPoint = null;
    private Handler movingProgressHandler = null;
    private Runnable movingProgressRunnable = null;
    private Handler mapPanRefreshHandler = null;
    private Runnable mapPanRefreshRunnable = null;
    private LatLng mapPanAndRefreshTarget = null;
    private ArrayList<GroupLayer> groupLayers = new ArrayList<>();
    private int currentGroupLayerIndex = 0;
    private ArrayList<LayerFeature> layerFeatures = new ArrayList<>();
    private ServiceConnection mServiceConnection = null;
    private int routeIDFromNotification = -1;
    private int currentAnimationMenuItemIndex = 0;
    private Runnable gRunnable = null;
    private Handler gHandler = new Handler();
    private int animationDelay = 30;
    private boolean stopAnimation = false;
    private int currentRecentAlertIndex = 0;
    private int currentRecentAlertStatus = 0;
    private ArrayList<Address> autoCompleteResultList = new ArrayList<>();
    private StringRequest autocompleteStringRequest = null;
    private int etaRequestCount = 0;
    private int etaRequestFinishCount = 0;
    private ArrayList<ArrayList<My511Camera>> my511CameraArrays = new ArrayList<>();
    private ArrayList<Integer> my511CameraIndexArray = new ArrayList<>();
    private View.OnClickListener unFavCameraClickListener = null;
    private View.OnClickListener showCameraDetailListener = null;
    private View.OnClickListener unFavRouteClickListener = null;
    private View.OnClickListener showMy511RouteDetailClickListener = null;
    private int unFavRoutePosition = 0;
    private ArrayList<CombineRoute> combineRoutes = new ArrayList<>();
    private CombineRoute currentCombineRoute = null;
    private ArrayList<NotificationData> currentRouteNotificationData = new ArrayList<>();
    private NotificationData currentNotificationData = null;
    private ArrayList<OverlappedMarkerData> overlappedMarkerDataArrayList = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context returned by Utilities.setLocaleOnAttach becomes the base context, so it must
        // be wrapped before super is called.
        super.attachBaseContext(Utilities.setLocaleOnAttach(newBase));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The device locale is used only if two conditions hold. Its language code must appear in
     * support_language, which is a substring test, so "en,fr" accepts "fr". The engine must also
     * report it available. Otherwise default_language with DefaultCountry is tried, but only when
     * it is exactly LANG_AVAILABLE.
     */
    @Override
    public void onInit(int status) {
        try {
            if (status == TextToSpeech.SUCCESS) {
                int result = -1;

                String confLanguage = TAConfigurations.getConfigurations().getString("support_language", "en");
                String confLanguage2 = TAConfigurations.getConfigurations().getString("default_language", "en");
                String confCountry = TAConfigurations.getConfigurations().getString("DefaultCountry", "ca");
                Locale loc = Locale.getDefault();
                if ((confLanguage != null && confLanguage.contains(loc.getLanguage())) && (tts.isLanguageAvailable(loc) == TextToSpeech.LANG_AVAILABLE || TextToSpeech.LANG_COUNTRY_AVAILABLE == tts.isLanguageAvailable(loc))) {
                    result = tts.setLanguage(loc);
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Logger.e("TTS", "This Language is not supported");
                    } else {
                        // 1 serves as the success marker here, so the fallback below is skipped.
                        result = 1;
                    }
                } else {
                    Logger.e("TTS", "This Language is not supported");
                }
                // Also reached when setLanguage failed. If the fallback locale is not available
                // either, no language is set here.
                if (result != 1) {
                    Locale loc2 = new Locale(confLanguage2, confCountry);
                    if (tts.isLanguageAvailable(loc2) == TextToSpeech.LANG_AVAILABLE) {
                        tts.setLanguage(loc2);
                    }

                }
            } else {
                Logger.e("TTS", "Initilization Failed!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private TextToSpeech tts;
    private UtteranceProgressListener utteranceProgressListener;
    /**
     * Transient focus is tried first. If refused, a duckable transient request follows, which lets
     * other audio keep playing at lower volume. Returns true when either is granted.
     */
    private boolean requestAudioFocus() {
        //set audiomanager focus
        int result = am.requestAudioFocus(afChangeListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        int streamVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        Logger.d("audio_focus", "Request audio focus result:"+result);
        if(result== AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
            Logger.d("audiotag", "AudioManager.AUDIOFOCUS_REQUEST_GRANTED");
            // Sets the music stream to its current level with flags 0, so no volume UI is shown.
            am.setStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    streamVolume,
                    0);
            return true;
        }else{
            Logger.d("audiotag", "denied audio focus gain...");
            int result2 = am.requestAudioFocus(afChangeListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
            Logger.d("audio_focus", "Second Request audio focus result:"+result2);
            if(result2 == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
                am.setStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        streamVolume,
                        0);
                Logger.d("audiotag", "second try: AudioManager.AUDIOFOCUS_REQUEST_GRANTED");
                return true;
            }else{
                return false;
            }
        }
    }

    private void abandonAudioFocus() {
        am.abandonAudioFocus(afChangeListener);
    }

    /**
     * Expands table abbreviations and unit suffixes, then synthesizes into tts_audio.mp3. Playback
     * starts from the listener's onDone. Null text or a missing engine does nothing.
     */
    private void speakTTS(String strIn) {

        if (null == strIn) {
            return;
        }
        if (tts != null) {
            // Upper-casing lets upper-case table keys match regardless of the input's case.
            strIn = " " + strIn.toUpperCase();
            String table = Utilities.loadTTSTable(this);
            Gson gson = new Gson();
            try {
                if (table != null) {
                    Type listType = new TypeToken<List<TTSMap>>() {
                    }.getType();
                    ArrayList<TTSMap> ttsTable = gson.fromJson(table, listType);
                    if (ttsTable != null) {
                        String[] strArray = strIn.split(" ");
                        StringBuilder sb = new StringBuilder();
                        for (String str : strArray) {
                            boolean matchedElement = false;
                            // Table order decides. The first entry whose key equals the word, or
                            // starts it followed by ",", "." or "-", replaces it. A key merely
                            // contained inside a word does not match, and the search goes on. For
                            // example, key "HWY" with value "highway" turns "HWY," into
                            // "highway,", while "HWYS" stays.
                            for (TTSMap elementTTSMap : ttsTable) {
                                String key = elementTTSMap.getKey();
                                if (str.contains(key)) {
                                    String value = elementTTSMap.getValue();
                                    if (str.equals(key)) {
                                        matchedElement = true;
                                        sb.append(" ");
                                        sb.append(value);
                                        break;
                                    } else if (str.startsWith(key + ",")) {
                                        matchedElement = true;
                                        str = str.replace(key + ",", value + ",");
                                        sb.append(" ");
                                        sb.append(str);
                                        break;
                                    } else if (str.startsWith(key + ".")) {
                                        matchedElement = true;
                                        str = str.replace(key + ".", value + ".");
                                        sb.append(" ");
                                        sb.append(str);
                                        break;
                                    } else if (str.startsWith(key + "-")) {
                                        matchedElement = true;
                                        str = str.replace(key + "-", value + "-");
                                        sb.append(" ");
                                        sb.append(str);
                                        break;
                                    }

                                }
                            }
                            // Words with no table match are kept as they are.
                            if (!matchedElement) {
                                sb.append(" ");
                                sb.append(str);
                            }
                        }

                        strIn = sb.toString();
                    }
                }

                // Only the digit right before the unit is matched, so "12FT" becomes "12 feet".
                if (strIn.contains("FT")) {
                    strIn = strIn.replace("0FT", "0 feet");
                    strIn = strIn.replace("1FT", "1 feet");
                    strIn = strIn.replace("2FT", "2 feet");
                    strIn = strIn.replace("3FT", "3 feet");
                    strIn = strIn.replace("4FT", "4 feet");
                    strIn = strIn.replace("5FT", "5 feet");
                    strIn = strIn.replace("6FT", "6 feet");
                    strIn = strIn.replace("7FT", "7 feet");
                    strIn = strIn.replace("8FT", "8 feet");
                    strIn = strIn.replace("9FT", "9 feet");
                }

                // MPH must be expanded before the digit-M rules below. Otherwise "5MPH" would
                // become "5 metersPH".
                if (strIn.contains("MPH")) {
                    strIn = strIn.replace("0MPH", "0 miles per hour");
                    strIn = strIn.replace("1MPH", "1 miles per hour");
                    strIn = strIn.replace("2MPH", "2 miles per hour");
                    strIn = strIn.replace("3MPH", "3 miles per hour");
                    strIn = strIn.replace("4MPH", "4 miles per hour");
                    strIn = strIn.replace("5MPH", "5 miles per hour");
                    strIn = strIn.replace("6MPH", "6 miles per hour");
                    strIn = strIn.replace("7MPH", "7 miles per hour");
                    strIn = strIn.replace("8MPH", "8 miles per hour");
                    strIn = strIn.replace("9MPH", "9 miles per hour");
                }
                strIn = strIn.replace("KM/HR", "kilometer per hour");

                // These run on every text, so any digit directly followed by M is read as meters.
                // For example, "300M" becomes "300 meters".
                strIn = strIn.replace("0M", "0 meters");
                strIn = strIn.replace("1M", "1 meters");
                strIn = strIn.replace("2M", "2 meters");
                strIn = strIn.replace("3M", "3 meters");
                strIn = strIn.replace("4M", "4 meters");
                strIn = strIn.replace("5M", "5 meters");
                strIn = strIn.replace("6M", "6 meters");
                strIn = strIn.replace("7M", "7 meters");
                strIn = strIn.replace("8M", "8 meters");
                strIn = strIn.replace("9M", "9 meters");


                // Built once and reused for every later utterance.
                if(utteranceProgressListener == null){
                    utteranceProgressListener = new UtteranceProgressListener() {
                        @Override
                        public void onStart(String id) {
                            Logger.d("audio_focus", "onStart! utteranceId:"+id);
                        }

                        @Override
                        public void onDone(String id) {
                            // Synthesis into tts_audio.mp3 has finished. The file now plays
                            // through MediaPlayer, so its completion advances the alert queue.
                            Logger.d("audio_focus", "onDone! utteranceId:"+id);
                            abandonAudioFocus();
                            playTTSAudio();
                        }

                        @Override
                        public void onError(String id) {
                            Logger.d("audio_focus", "onError! utteranceId:"+id);
                            // On a synthesis error the file is not played.
                            abandonAudioFocus();
                        }
                    };
                }

                // The result is ignored, so synthesis goes ahead even when focus is denied.
                requestAudioFocus();

                tts.setOnUtteranceProgressListener(utteranceProgressListener);
                HashMap<String, String> map = new HashMap<>();
                // The spoken text itself serves as the utterance ID, so the listener logs show
                // which text started or finished.
                map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, strIn);
                File f = getFileStreamPath("tts_audio.mp3");
                // Clears the previous clip so the file only ever holds the current text.
                if(f.exists()){
                    f.delete();
                }
                // The text is synthesized to a file rather than spoken. This sends TTS output
                // through the same MediaPlayer, pause/resume and completion path as IVR audio.
                int ret = tts.synthesizeToFile(strIn, map, f.getAbsolutePath());
                Logger.d("TTS", "status:" + ret);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    private void getIVRAudioFile(AudioAlertElement element) {

        String ivrUrl = TAConfigurations.getConfigurations().getString("ivr_url", "");
        // Without an IVR endpoint, the head alert is read with TTS straight away and the download
        // is skipped.
        if(ivrUrl.isEmpty()){
            if(MyApplication.getInstance().audioAlertElementArray.size()>0){
                // read it directly on alert and repeat alert
                MyApplication.getInstance().alertPlaybackTunnel = 1;
                speakTTS(MyApplication.getInstance().audioAlertElementArray.get(0).getDescription());
            }
            return;
        }
        // ivr_url is a format pattern, and the alert ID fills its placeholder. For example, a
        // pattern ending in "/%s" with ID 42 ends in "/42".
        ivrUrl = String.format(ivrUrl, element.getAlertID());
        if(null != ivrUrl && !ivrUrl.isEmpty()) {
            InputStreamVolleyRequest jsonObjectRequest = new InputStreamVolleyRequest(
                    Request.Method.GET,
                    ivrUrl,
                    new Response.Listener<byte[]>() {
                        @Override
                        public void onResponse(byte[] response) {
                            if (null != response) {
                                try {
                                    // The clip is saved as ivr_audio.mp3, the name playIVRAudio
                                    // reads back.
                                    Utilities.writeToFile(MyApplication.getInstance().getApplicationContext(), response, "ivr_audio.mp3", true);
                                    playIVRAudio();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Logger.e("ivr", "Get ivr audio failed:" + error.toString());
                            if(MyApplication.getInstance().audioAlertElementArray.size()>0){
                                // read it directly on alert and repeat alert
                                MyApplication.getInstance().alertPlaybackTunnel = 1;
                                speakTTS(MyApplication.getInstance().audioAlertElementArray.get(0).getDescription());
                            }
                        }
                    },
                    null);

            // 500000 ms timeout, no retries, backoff multiplier 1. A slow download is waited out
            // once, and any error falls back to TTS.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    500000,
                    0,
                    1));
            MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
        }
    }

    private void playTTSAudio() {
        try {
            File f = getFileStreamPath("tts_audio.mp3");
            Logger.d("TTS", "play tts audio file name:" + f.getAbsolutePath());

            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            // reset returns the player to the idle state, which setDataSource needs after a
            // previous clip or a stop.
            mediaPlayer.reset();

            mediaPlayer.setDataSource(f.getAbsolutePath());

            mediaPlayer.prepare();
            mediaPlayer.start();

        } catch (Exception e) {
            e.printStackTrace();
            // TTS is the last fallback, so a failed TTS clip drops the head alert and moves on to
            // the next one.
            if(MyApplication.getInstance().audioAlertElementArray.size()>0){
                MyApplication.getInstance().audioAlertElementArray.remove(0);
            }
            playIncidentAlert();
            refreshAudioPlaybackButtons();
        }
    }
    private void refreshAudioPlaybackButtons() {
        refreshDriveModePlayBackButtons();
        refreshMapViewPlaybackButtons();
    }

    private void playIVRAudio() {
        try {
            File f = getFileStreamPath("ivr_audio.mp3");
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            mediaPlayer.reset();

            mediaPlayer.setDataSource(f.getAbsolutePath());

            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            // read it directly
            if(MyApplication.getInstance().audioAlertElementArray.size()>0){
                // Tunnel 1 marks the TTS attempt, so a further player error drops this alert
                // instead of retrying it.
                MyApplication.getInstance().alertPlaybackTunnel = 1;
                speakTTS(MyApplication.getInstance().audioAlertElementArray.get(0).getDescription());
            }
        }
    }

    /**
     * Status values used here are 0 idle, 1 playing and 2 paused. Tunnel is reset to 0 so each
     * alert tries the IVR audio before TTS.
     */
    private void playIncidentAlert() {
        if(MyApplication.getInstance().audioAlertElementArray.size()>0){
            MyApplication.getInstance().alertPlaybackTunnel = 0;
            MyApplication.getInstance().alertPlaybackStatus = 1;
            getIVRAudioFile(MyApplication.getInstance().audioAlertElementArray.get(0));
        }else{
            MyApplication.getInstance().alertPlaybackStatus = 0;
        }

        refreshAudioPlaybackButtons();
    }

    /**
     * Pauses the current clip and marks status 2. The queue is kept, so resume continues the same
     * alert.
     */
    public void pauseIncidentAlert(){
        if(mediaPlayer!=null){
            mediaPlayer.pause();
        }
        MyApplication.getInstance().alertPlaybackStatus = 2;
        refreshAudioPlaybackButtons();
    }
    public void resumeIncidentAlert(){
        if(mediaPlayer!=null){
            mediaPlayer.start();
        }

        MyApplication.getInstance().alertPlaybackStatus = 1;
        refreshAudioPlaybackButtons();
    }

    /**
     * Stops playback and drops every queued alert, not only the current one.
     */
    public void stopIncidentAlert(){
        if(mediaPlayer!=null){
            mediaPlayer.stop();
        }
        MyApplication.getInstance().audioAlertElementArray.clear();
        MyApplication.getInstance().alertPlaybackStatus = 0;
        refreshAudioPlaybackButtons();
    }

    /**
     * Skips the current alert by dropping the head. The next one starts, or status goes to 0 if
     * none remain.
     */
    public void playNextIncidentAlert(){
        if(null!=mediaPlayer){
            mediaPlayer.stop();
        }
        if(MyApplication.getInstance().audioAlertElementArray.size()>0){
            MyApplication.getInstance().audioAlertElementArray.remove(0);
        }
        playIncidentAlert();
    }

    /**
     * Enqueues an alert for audio playback and records it as the last one received. A null alert
     * is ignored.
     */
    public void speakOut(AudioAlertElement audioAlertElement) {
        if (audioAlertElement == null) {
            return;
        }

        MyApplication.getInstance().lastAudioAlertElement = audioAlertElement;
        // The player and its listeners are created once, on the first alert, and reused for every
        // later clip.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Tunnel 0 means the IVR clip was playing, so the same alert is retried as
                    // TTS. Tunnel 1 means TTS already failed, so the alert is dropped.
                    if (MyApplication.getInstance().alertPlaybackTunnel == 0) {
                        //repeat the alert directly with TTS
                        if (MyApplication.getInstance().audioAlertElementArray.size() > 0) {
                            MyApplication.getInstance().alertPlaybackTunnel = 1;
                            speakTTS(MyApplication.getInstance().audioAlertElementArray.get(0).getDescription());
                        }
                    } else {
                        //ignore it and jump to next alert
                        if (MyApplication.getInstance().audioAlertElementArray.size() > 0) {
                            MyApplication.getInstance().audioAlertElementArray.remove(0);
                            playIncidentAlert();
                        }
                    }
                    // Returning false makes MediaPlayer also call the completion listener below,
                    // which removes the head alert and starts the next one.
                    return false;
                }
            });

            // Each finished clip, IVR or TTS, removes its alert from the queue head and plays the
            // next one. An empty queue sets status back to 0.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (MyApplication.getInstance().audioAlertElementArray.size() > 0) {
                        MyApplication.getInstance().audioAlertElementArray.remove(0);
                    }
                    playIncidentAlert();
                }
            });
        }

        // The head of audioAlertElementArray is always the alert being played. New alerts join the
        // tail and wait their turn.
        MyApplication.getInstance().audioAlertElementArray.add(audioAlertElement);

        // Playback starts only when this alert is the sole entry and nothing is playing or paused
        // (status 0). Otherwise the completion chain reaches it later.
        if (MyApplication.getInstance().audioAlertElementArray.size() == 1 && MyApplication.getInstance().alertPlaybackStatus == 0) {
            playIncidentAlert();
        }
        refreshAudioPlaybackButtons();
    }

    /**
     * Stops the TTS engine only. A clip already handed to MediaPlayer keeps playing.
     */
    public void stopTTS() {
        if (tts != null) {
            tts.stop();
        }
    }

    private WayPointListAdapter wayPointListAdapter;

}
