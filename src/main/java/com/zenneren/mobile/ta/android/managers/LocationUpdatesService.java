/*
 * Foreground-capable Android service that connects a GoogleApiClient to the fused location
 * provider and rebroadcasts each location fix inside the app through LocalBroadcastManager under
 * ACTION_BROADCAST, with the Location in EXTRA_LOCATION. onCreate() enters the foreground, builds
 * the client, callback and request, then connects; onConnected() calls requestLocationUpdates(),
 * which also starts the service so it outlives its bound clients. Binding drops the foreground
 * notification, and the last unbind restores it when updates are still requested and no
 * configuration change is under way. onDestroy() removes updates, disconnects and cancels the
 * notifications.
 */
package com.zenneren.mobile.ta.android.managers;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.zenneren.mobile.ta.android.MainActivity;
import com.zenneren.mobile.ta.android.MyApplication;
import com.zenneren.mobile.ta.android.WelcomeActivity;
import com.zenneren.mobile.ta.android.setup.TAContext;
import com.zenneren.mobile.ta.android.utilities.Logger;
import com.zenneren.mobile.ta.android.utilities.NotificationHelper;

public class LocationUpdatesService extends Service implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Read once at class initialization, so MyApplication.getInstance() must already return the
     * application before this class is first touched.
     */
    private static final String PACKAGE_NAME =
            MyApplication.getInstance().getPackageName();

    private static final String TAG = LocationUpdatesService.class.getSimpleName();

    private static LocationUpdatesService instance;

    private static final String CHANNEL_ID = "channel_01";

    public static final String ACTION_BROADCAST = PACKAGE_NAME + ".broadcast";

    public static final String EXTRA_LOCATION = PACKAGE_NAME + ".location";

    private static final String EXTRA_STARTED_FROM_NOTIFICATION = PACKAGE_NAME +
            ".started_from_notification";

    private final IBinder mBinder = new LocalBinder();

    /**
     * Desired update interval of 2 s; fixes may still arrive as often as the 1 s fastest interval
     * below when other apps request them.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 2000;
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 1000;

    private static final int NOTIFICATION_ID = 12345678;

    // Set on configuration change so that an unbind caused by it can be told apart from a real one.
    private boolean mChangingConfiguration = false;

    private NotificationManager mNotificationManager;

    private LocationRequest mLocationRequest;

    private FusedLocationProviderApi mFusedLocationClient;

    private LocationCallback mLocationCallback;

    /**
     * Runs on its own HandlerThread started in onCreate(); onDestroy() clears its queue and quits
     * that thread.
     */
    private Handler mServiceHandler;

    /**
     * Last fix passed to onNewLocation().
     */
    private Location mLocation;

    GoogleApiClient mGoogleApiClient;

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Swiping the task away cancels the notifications posted under ids 2 and 9096, leaves the
        // foreground and stops the service, so it does not keep running without the task.
        super.onTaskRemoved(rootIntent);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            Logger.d("location_service", "cancel notification on onTaskRemoved");
            manager.cancel(2);
            manager.cancel(9096);
        }
        stopForeground(true);
        stopSelf();
    }

    public class LocalBinder extends Binder {
        public LocationUpdatesService getService() {
            return LocationUpdatesService.this;
        }
    }

    public LocationUpdatesService() {
    }

    @Override
    public void onCreate() {

        // Foreground is entered before any other setup.
        startForegroundNotification();


        // The client and callback must exist before start() at the end of onCreate(), since a
        // connection leads to onConnected() and requestLocationUpdates(), which use both.
        mFusedLocationClient = LocationServices.FusedLocationApi;

        mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();

        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                onNewLocation(locationResult.getLastLocation());
            }

        };

        createLocationRequest();

        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        mServiceHandler = new Handler(handlerThread.getLooper());
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        instance = this;

        start();
    }

    /**
     * Up to and including O a bare Notification is used; above O a channel-based one is used. If
     * the bare call throws, the channel path is tried instead.
     */
    private void startForegroundNotification() {
        try {

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
                startForeground(2, new Notification());
            } else {
                startServiceWithChannel();
            }

        } catch (Exception e){

            // The fallback builds a notification only on O and above, so a failure below O leaves
            // the service out of the foreground.
            startServiceWithChannel();
        }
    }

    private void startServiceWithChannel() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            Intent notificationIntent = null;
            // Tapping the notification opens WelcomeActivity when no activity is current,
            // otherwise MainActivity.
            if (TAContext.getCurrentActivity() == null) {
                notificationIntent = new Intent(this, WelcomeActivity.class);
            } else {
                notificationIntent = new Intent(this, MainActivity.class);
            }

            // FLAG_UPDATE_CURRENT lets a later call with the same request code replace the extras
            // of the existing PendingIntent instead of creating a new one.
            PendingIntent pendingIntent = PendingIntent.getActivity(this,
                    2017, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification.Builder builder = NotificationHelper.getNotification2
                    (getApplicationInfo().loadLabel(getPackageManager()).toString(), "", pendingIntent
                    );

            // When the helper returns no builder the service simply stays in the background.
            if (builder != null) {
                startForeground(2, builder.build());

            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.i(TAG, "Service started");

        // We got here because the user decided to remove location updates from the notification.
        if (intent.getBooleanExtra(EXTRA_STARTED_FROM_NOTIFICATION,
                false)) {
            removeLocationUpdates();
            stopSelf();
        }

        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // until it is started again.
        return START_NOT_STICKY;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mChangingConfiguration = true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.i(TAG, "in onBind()");
        // While a client is bound the notification is removed; onUnbind() decides whether to
        // restore it.
        stopForeground(true);
        mChangingConfiguration = false;
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        Logger.i(TAG, "in onRebind()");
        stopForeground(true);
        mChangingConfiguration = false;
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.i(TAG, "Last client unbound from service");

        if (!mChangingConfiguration && Utils.requestingLocationUpdates(this)) {
            Logger.i(TAG, "Starting foreground service");
            startForegroundNotification();
        }
        // Returning true makes the system call onRebind() instead of onBind() when a client binds
        // again.
        return true;
    }

    @Override
    public void onDestroy() {
        // Queued work is dropped and the worker thread's looper quit before the location client is
        // touched.
        mServiceHandler.removeCallbacksAndMessages(null);
        mServiceHandler.getLooper().quit();

        // The fused API removes updates only through a connected client; otherwise the client is
        // just disconnected by stop().
        if (mGoogleApiClient.isConnected()) {
            mFusedLocationClient.removeLocationUpdates(mGoogleApiClient, mLocationCallback);
        }
        stop();

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            Logger.d("location_service", "cancel notification on destroy");
            manager.cancel(2);
            manager.cancel(9096);
        }
        stopForeground(true);
    }

    public void requestLocationUpdates() {
        Logger.i(TAG, "Requesting location updates");
        // The flag is set before asking and reverted only on SecurityException; an
        // IllegalStateException, such as from an unconnected client, is printed and leaves it set.
        Utils.setRequestingLocationUpdates(this, true);
        try {
            // Starting the service alongside binding keeps it alive after the last client unbinds,
            // which is when onUnbind() brings back the foreground notification.
            startService(new Intent(this, LocationUpdatesService.class));
            // Callbacks are delivered on the Looper of the thread that calls this method.
            mFusedLocationClient.requestLocationUpdates(mGoogleApiClient, mLocationRequest, mLocationCallback, Looper.myLooper());
        } catch (SecurityException unlikely) {
            Utils.setRequestingLocationUpdates(this, false);
            Logger.e(TAG, "Lost location permission. Could not request updates. " + unlikely);
        } catch (IllegalStateException illegalStateException) {
            illegalStateException.printStackTrace();
        }
    }

    public void removeLocationUpdates() {
        Logger.i(TAG, "Removing location updates");
        try {
            mFusedLocationClient.removeLocationUpdates(mGoogleApiClient, mLocationCallback);
            // The flag is cleared and the service stopped only after removal succeeds; a
            // SecurityException keeps the flag set.
            Utils.setRequestingLocationUpdates(this, false);
            stopSelf();
        } catch (SecurityException unlikely) {
            Utils.setRequestingLocationUpdates(this, true);
            Logger.e(TAG, "Lost location permission. Could not remove updates. " + unlikely);
        }
    }

    private void onNewLocation(Location location) {
        Logger.i(TAG, "New location: " + location);
        mLocation = location;

        // The broadcast stays within this app's process, so only receivers registered with
        // LocalBroadcastManager see the fix.
        Intent intent = new Intent(ACTION_BROADCAST);
        intent.putExtra(EXTRA_LOCATION, location);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

    }

    private void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        // High-accuracy priority favours the most precise fixes at the cost of battery.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public void onConnected(Bundle bundle) {
        requestLocationUpdates();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    public void start() {
        if (mGoogleApiClient != null) {
            // An existing or pending connection is restarted rather than opened twice; each
            // successful connection triggers onConnected() and so a fresh update request.
            if (mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.reconnect();
            } else {
                mGoogleApiClient.connect();
            }
        }
    }

    public void stop() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Returns true if this is a foreground service.
     *
     * @param context The {@link Context}.
     */
    public boolean serviceIsRunningInForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        // Services are matched by class name; false is returned when none of the listed entries
        // for this class is in the foreground.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (getClass().getName().equals(service.service.getClassName())) {
                if (service.foreground) {
                    return true;
                }
            }
        }
        return false;
    }
}
