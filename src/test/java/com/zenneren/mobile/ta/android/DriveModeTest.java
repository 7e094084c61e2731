package com.zenneren.mobile.ta.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zenneren.mobile.ta.android.cache.CurrentServerResponses;
import com.zenneren.mobile.ta.android.managers.LocationManager;
import com.zenneren.mobile.ta.android.managers.AlertsManager;
import com.zenneren.mobile.ta.android.managers.LocationUpdatesService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;

/** Job 24: drive mode (panel and tips, auto drive / alert / dim switches, call the traffic centre); its voice report button: VoiceReportTest. */
public class DriveModeTest extends AppTestCase {

    /** Nothing of this test's app answers in the next test: its pending network replies are dropped. */
    @After
    public void dropPendingReplies() {
        MyApplication.getInstance().getRequestQueue().cancelAll(request -> true);
    }

    @Test
    public void driveModeOpensWithItsTipsWhichStepThroughToTheEnd() {
        MainActivity main = launchMain();
        main.findViewById(R.id.iv_drive_mode).performClick();
        runFor(1000);

        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_drive_mode).getVisibility());
        View tips = main.findViewById(R.id.rl_drive_mode_tips);
        assertEquals(View.VISIBLE, tips.getVisibility());
        TextView confirm = main.findViewById(R.id.tv_tips_confirm);
        confirm.performClick();
        confirm.performClick();
        assertEquals(main.getString(R.string.ok), confirm.getText().toString());
        confirm.performClick();
        assertEquals(View.GONE, tips.getVisibility());
        assertEquals(3, TAConfigurations.getConfigurations().getInt("drive_mode_tips_status", 0));

    }

    @Test
    public void drivingFasterThan15KmhFor20SecondsOpensDriveModeByItself() {
        MainActivity main = launchMain();
        for (int i = 0; i < 11; i++) {
            drive(42.300 + i * 0.0005, -71.06, 10f);
        }
        runFor(1000);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_drive_mode).getVisibility());
    }

    @Test
    public void autoAlertSwitchedOffSilencesAlertsOnTheRoadAndAutoDimLetsTheScreenDim() {
        MainActivity main = launchMain();
        main.findViewById(R.id.iv_drive_mode).performClick();
        waitFor(() -> !CurrentServerResponses.getInstance().getIncidents().isEmpty());

        ((CompoundButton) main.findViewById(R.id.tb_auto_alert)).performClick();
        assertFalse(TAConfigurations.getConfigurations().getBoolean("enable_auto_alert_mode", true));
        // towards INC-1001 on I-93 northbound, which is otherwise announced
        drive(42.270, -71.0405, 25f);
        drive(42.275, -71.0405, 25f);
        assertNull(MyApplication.getInstance().lastAudioAlertElement);

        ((CompoundButton) main.findViewById(R.id.tb_auto_dim)).performClick();
        assertTrue(TAConfigurations.getConfigurations().getBoolean("enable_auto_dim_mode", false));
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void callButtonDialsTheTrafficCentre() {
        MainActivity main = launchMain();
        main.findViewById(R.id.iv_drive_mode).performClick();

        main.findViewById(R.id.iv_call_traffic_center).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:511", call.getData().toString());
    }

    // ------------------------------------------------------------------ helpers

    /** A new process: the app's singletons of an earlier test (its application, its screens' receivers) are gone. */
    private static void freshProcess() {
        try {
            for (Object[] f : new Object[][]{{LocationManager.class, "instance"}, {AlertsManager.class, "instance"},
                    {androidx.localbroadcastmanager.content.LocalBroadcastManager.class, "mInstance"}}) {
                Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private long clockBase;

    /** MainActivity as WelcomeActivity starts it, location granted and the location service bound by the system. */
    private static MainActivity launchMain() {
        freshProcess();
        grantLocation();
        Application app = RuntimeEnvironment.getApplication();
        LocationUpdatesService service = Robolectric.buildService(LocationUpdatesService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LocationUpdatesService.class), service.onBind(new Intent(app, LocationUpdatesService.class)));
        // frames only as the clock moves: the recent-alert badge pulses for ever
        ShadowChoreographer.setPaused(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        runFor(1000);
        return main;
    }

    /** A GPS fix at this point and speed (m/s), 2 s after the one before. */
    private void drive(double lat, double lng, float speed) {
        runFor(2000);
        if (clockBase == 0) {
            clockBase = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        }
        Location l = new Location(android.location.LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setSpeed(speed);
        l.setAccuracy(5);
        l.setTime(clockBase + SystemClock.elapsedRealtime());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        android.location.LocationManager lm = (android.location.LocationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(l);
        runFor(100);
    }
}
