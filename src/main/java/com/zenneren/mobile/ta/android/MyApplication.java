/*
 * Process-wide application object that sets up configuration, the security provider, crash
 * reporting and optional analytics at startup, then serves as a shared hub for networking and
 * small stored user values. attachBaseContext gives TAContext the raw context and applies the
 * locale before onCreate runs TAContext.init and the feature-flagged analytics setup. The Volley
 * request queue, bitmap cache and image loader are created lazily on first use and then reused.
 * For an https base URL, the queue uses a custom HurlStack that makes connections to ibi511 URLs
 * trust only a bundled certificate. The remaining methods read and write values in two
 * SharedPreferences files, "ta_user_info" and "TAUserInfo", committing each write synchronously.
 */
package com.zenneren.mobile.ta.android;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.zenneren.mobile.ta.android.analytics.GATracker;
import com.zenneren.mobile.ta.android.analytics.GATracker2;
import com.zenneren.mobile.ta.android.analytics.SiteCatalyst;
import com.zenneren.mobile.ta.android.json.AudioAlertElement;
import com.zenneren.mobile.ta.android.json.My511Camera;
import com.zenneren.mobile.ta.android.json.Remote511Route;
import com.zenneren.mobile.ta.android.json.config.ConfigTheme;
import com.zenneren.mobile.ta.android.setup.TAContext;
import com.zenneren.mobile.ta.android.utilities.MyLifecycleHandler;
import com.zenneren.mobile.ta.android.utilities.Utilities;
import com.zenneren.mobile.ta.android.volley.LruBitmapCache;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class MyApplication extends Application {

    public static final String TAG = MyApplication.class.getSimpleName();

    private Thread.UncaughtExceptionHandler mOnRuntimeError;

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    /**
     * Assigned in onCreate, so getInstance returns null to anything that runs earlier in process
     * startup.
     */
    private static MyApplication mInstance;

    /**
     * Each stays null unless its configuration flag is on at startup, so callers must check for
     * null before use.
     */
    public static SiteCatalyst mSiteCatalyst;
    public static SiteCatalyst mSiteCatalystV2;

    private LruBitmapCache gLruBitmapCache;

    /**
     * Public mutable state that other screens reach through getInstance; nothing in this class
     * synchronizes access to it.
     */
    public ArrayList<String> cachedNotifications = new ArrayList<>();
    public AudioAlertElement lastAudioAlertElement = null;
    public ArrayList<AudioAlertElement> audioAlertElementArray = new ArrayList<>();

    /**
     * Starts null and is filled outside this class; PermissionsActivity reads it and falls back to
     * Utilities.reinitCurrentTheme when it is null.
     */
    public ConfigTheme configTheme;

    public int alertPlaybackStatus = 0;
    public int alertPlaybackTunnel = 0;

    public boolean publicModeActive = false;

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        try {
            // Runs before super.attachBaseContext so TAContext has a context as early as possible;
            // exceptions are printed and swallowed so startup continues.
            TAContext.setAppContext(base);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The framework receives the locale-adjusted context from Utilities, while TAContext above
        // holds the unadjusted base.
        super.attachBaseContext(Utilities.setLocaleOnAttach(base));
    }

    @Override
    public void onCreate() {
        try {
            // Runs before super.onCreate and before mInstance is set, so any code reached from
            // here that calls getInstance gets null.
            TAContext.init(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onCreate();
        mInstance = this;

        try {
            // Asks Google Play services to update the security provider, blocking the main thread;
            // any failure is printed and connections use the existing provider.
            ProviderInstaller.installIfNeeded(this);
        }catch (Exception e){
            e.printStackTrace();
        }

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        // Every integration is gated by a TAConfigurations boolean that defaults to false, so a
        // missing key leaves that integration off.
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_google_analytics", false)) {
            GATracker.getInstance(this);
        }

        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_google_analytics2", false)) {
            GATracker2.getInstance(this);
        }

        if (TAConfigurations.getConfigurations().getBoolean("enable_omniture_analytics", false)) {
            // A missing omniture_id yields an empty report suite id rather than skipping the
            // builder.
            mSiteCatalyst = new SiteCatalyst.Builder(this)
                    .reportSuiteIds(TAConfigurations.getConfigurations().getString("omniture_id", ""))
                    .build();
        }
        if (TAConfigurations.getConfigurations().getBoolean("enable_omniture_analytics_v2", false)) {
            mSiteCatalystV2 = new SiteCatalyst.Builder(this).build();

        }

        registerActivityLifecycleCallbacks(new MyLifecycleHandler());

        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_flurry_analytics", false)) {
            // Flurry starts with logging off; a missing flurry_key falls back to an empty string.
            new FlurryAgent
                .Builder()
                .withLogEnabled(false)
                .build(this, TAConfigurations.getConfigurations().getString("flurry_key", ""));
        }
    }

    public RequestQueue getRequestQueue() {

        // A new stack is built on every call, but it is used only on the call that creates the
        // queue; later calls discard it.
        HurlStack mHurlStack = new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                // A null URL or one whose protocol does not start with "https" gets the default
                // connection without any trust changes.
                if (url == null || !url.getProtocol().startsWith("https")) {
                    return super.createConnection(url);
                }
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection)super.createConnection(url);

                // Only URLs whose full text contains "ibi511" get the custom trust; other https
                // hosts keep the system defaults.
                if (url.toString().contains("ibi511")) {

                    CertificateFactory cf = null;
                    try {
                        cf = CertificateFactory.getInstance("X.509");
                        AssetManager assetManager = MyApplication.getInstance().getAssets();
                        // The certificate is read from the raw resource and parsed again for each
                        // matching connection.
                        InputStream caInput = MyApplication.getInstance().getResources().openRawResource(R.raw.ibi511);
                        Certificate ca;
                        try {
                            ca = cf.generateCertificate(caInput);
                            System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
                        } finally {
                            caInput.close();
                        }

                        // Create a KeyStore containing our trusted CAs
                        String keyStoreType = KeyStore.getDefaultType();
                        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
                        // Loading with nulls creates an empty keystore, so after
                        // setCertificateEntry the bundled certificate is the only trust anchor for
                        // these connections.
                        keyStore.load(null, null);
                        keyStore.setCertificateEntry("ca", ca);

                        // Create a TrustManager that trusts the CAs in our KeyStore
                        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
                        tmf.init(keyStore);

                        // Create an SSLContext that uses our TrustManager
                        SSLContext context = SSLContext.getInstance("TLS");
                        context.init(null, tmf.getTrustManagers(), new SecureRandom());

                        // Set before the connection is returned, so it is in place before Volley
                        // opens the socket.
                        httpsURLConnection.setSSLSocketFactory(context.getSocketFactory());

                    } catch (NoSuchAlgorithmException | KeyManagementException | CertificateException | IOException | KeyStoreException e) {
                        // On any of these failures the error is printed and the connection keeps
                        // its default socket factory, so system trust applies.
                        e.printStackTrace();
                    }
                }
                return httpsURLConnection;
            }
        };

        if (mRequestQueue == null) {
            if (TAConfigurations.getConfigurations().getString("base_url", "https://ta511.transit.example/ext_api/").contains("https://")) {

                mRequestQueue = Volley.newRequestQueue(getApplicationContext(), mHurlStack);

            } else {
                // Non-https base URLs use Volley's default stack with no certificate handling.
                mRequestQueue = Volley.newRequestQueue(getApplicationContext());
            }
        }

        return mRequestQueue;
    }

    public LruBitmapCache getLruBitmapCache() {
        if (gLruBitmapCache == null)
            gLruBitmapCache = new LruBitmapCache();
        return gLruBitmapCache;
    }

    public ImageLoader getImageLoader() {
        // Called for their side effects so that mRequestQueue and gLruBitmapCache are non-null
        // before the loader is built from the fields.
        getRequestQueue();
        getLruBitmapCache();
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(this.mRequestQueue,
                    gLruBitmapCache);
        }
        return this.mImageLoader;
    }

    /**
     * The tag is what cancelPendingRequests matches on; with a null or empty tag the request
     * shares TAG with the one-argument overload, so cancelling TAG cancels both groups.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // Does nothing if no request has ever created the queue.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * Returns an empty string when no token has been stored.
     */
    public String getToken() {
        SharedPreferences sharedPreferences = getSharedPreferences("ta_user_info",
                Context.MODE_PRIVATE);
        return sharedPreferences.getString("Token","");
    }

    public void setToken(String token) {
        SharedPreferences sharedPreferences = getSharedPreferences("ta_user_info",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("Token", token);
        // commit writes to disk synchronously on the calling thread; its success result is
        // ignored.
        editor.commit();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public boolean isShowedPermissionExplanation() {
        SharedPreferences sharedPreferences = getSharedPreferences("ta_user_info",
                Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("permission_explanation_showed",false);
    }

    public void setShowedPermissionExplanation(boolean showed) {
        SharedPreferences sharedPreferences = getSharedPreferences("ta_user_info",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("permission_explanation_showed", showed);
        editor.commit();
    }

    public boolean isShowedStoragePermissionExplanation() {
        SharedPreferences sharedPreferences = getSharedPreferences("ta_user_info",
                Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("storage_permission_explanation_showed",false);
    }

    public void setShowedStoragePermissionExplanation(boolean showed) {
        SharedPreferences sharedPreferences = getSharedPreferences("ta_user_info",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("storage_permission_explanation_showed", showed);
        editor.commit();
    }

    public String getUserName() {
        SharedPreferences sharedPreferences = getSharedPreferences("ta_user_info",
                Context.MODE_PRIVATE);
        return sharedPreferences.getString("UserName","");
    }

    public void setUserName(String userName) {
        SharedPreferences sharedPreferences = getSharedPreferences("ta_user_info",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("UserName", userName);
        editor.commit();
    }

    // Last Update Camera Time;
    public long getLastUpdateCameraTime() {
        // This file, "TAUserInfo", is separate from "ta_user_info", so the same key in the two
        // files refers to different values; 0 is returned when no time has been stored.
        SharedPreferences sharedPreferences = getSharedPreferences("TAUserInfo",
                Context.MODE_PRIVATE);
        return sharedPreferences.getLong("last_update_camera_time",0);
    }

    public void setLastUpdateCameraTime(long time) {
        SharedPreferences sharedPreferences = getSharedPreferences("TAUserInfo",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("last_update_camera_time", time);
        editor.commit();
    }

    // Last Update Route Time;
    public long getLastUpdateRouteTime() {
        SharedPreferences sharedPreferences = getSharedPreferences("TAUserInfo",
                Context.MODE_PRIVATE);
        return sharedPreferences.getLong("last_update_route_time",0);
    }

    public void setLastUpdateRouteTime(long time) {
        SharedPreferences sharedPreferences = getSharedPreferences("TAUserInfo",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("last_update_route_time", time);
        editor.commit();
    }

    // my 511 cameras
    public String getMy511Cameras() {
        SharedPreferences sharedPreferences = getSharedPreferences("TAUserInfo",
                Context.MODE_PRIVATE);
        // Defaults to "[]" so a caller that parses the value as JSON gets an empty array on first
        // run.
        return sharedPreferences.getString("my_511_cameras","[]");
    }

    public void setMy511Cameras(String cameras) {
        SharedPreferences sharedPreferences = getSharedPreferences("TAUserInfo",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("my_511_cameras", cameras);
        editor.commit();
    }

    // my 511 routes
    public String getMy511Routes() {
        SharedPreferences sharedPreferences = getSharedPreferences("TAUserInfo",
                Context.MODE_PRIVATE);
        return sharedPreferences.getString("my_511_routes","[]");
    }

    public void setMy511Routes(String routes) {
        SharedPreferences sharedPreferences = getSharedPreferences("TAUserInfo",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("my_511_routes", routes);
        editor.commit();
    }

    /**
     * A null list returns without writing, so the stored JSON keeps its previous value instead of
     * being cleared.
     */
    public void setMy511Cameras(ArrayList<My511Camera> cameras) {
        Gson gson = new Gson();

        if (cameras != null) {
            String camerasJsonArrayStr = gson.toJson(cameras);
            setMy511Cameras(camerasJsonArrayStr);
        }
    }

    /**
     * Same rule as the camera overload: Gson writes the list as a JSON array string, and null
     * leaves the stored routes unchanged.
     */
    public void setMy511Routes(ArrayList<Remote511Route> remoteCorridors) {
        Gson gson = new Gson();
        if (remoteCorridors != null) {
            String remoteCorridorsJsonArrayStr = gson.toJson(remoteCorridors);
            setMy511Routes(remoteCorridorsJsonArrayStr);
        }
    }

}
