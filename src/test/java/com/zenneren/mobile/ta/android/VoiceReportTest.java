package com.zenneren.mobile.ta.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.SystemClock;

import com.google.gson.JsonObject;
import com.zenneren.mobile.ta.android.managers.AlertsManager;
import com.zenneren.mobile.ta.android.managers.LocationManager;
import com.zenneren.mobile.ta.android.managers.LocationUpdatesService;
import com.zenneren.mobile.ta.android.utilities.Utilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Job 31: the voice report ("call to report"): prompt clips, recording with countdown, upload with retries, report log. */
public class VoiceReportTest extends AppTestCase {

    /** The clips the app's players were given, in order. */
    private final List<String> played = new ArrayList<>();

    @Before
    public void freshProcessState() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String name = fileName(source);
            if (name != null) {
                played.add(name);
            }
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        // singletons of the app's process, which a new test's application must not inherit
        freshProcess();
        setStatic(VoiceRecorderActivity.class, "mFileName", null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Nothing of this test's app answers in the next test: its pending network replies are dropped. */
    @After
    public void dropPendingReplies() {
        MyApplication.getInstance().getRequestQueue().cancelAll(request -> true);
    }

    @Test
    public void reportFromDriveModeIsRecordedAndUploadedWithItsPosition() throws Exception {
        MainActivity main = launchMain();
        main.findViewById(R.id.iv_drive_mode).performClick();
        main.findViewById(R.id.rl_voice_report).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        VoiceRecorderActivity recorder = Robolectric.buildActivity(VoiceRecorderActivity.class, intent).setup().get();
        fix(42.3523, -71.0552);

        // the long prompt (first report) and the beep play, then recording starts
        waitFor(() -> recorder.findViewById(R.id.btn_send).isEnabled() && recordingPath() != null);
        assertEquals("leaveustraffictip_long.mp3", played.get(0));
        assertEquals("beep-9.mp3", played.get(1));

        File recording = new File(recordingPath());
        recording.getParentFile().mkdirs();
        Files.write(recording.toPath(), new byte[2048]);
        recorder.findViewById(R.id.btn_send).performClick();

        waitFor(recorder::isFinishing);
        JsonObject sent = server().records("voice").get(server().records("voice").size() - 1);
        assertEquals("42.3523", sent.get("latitude").getAsString());
        assertEquals("-71.0552", sent.get("longitude").getAsString());
        assertEquals(2048, sent.get("fileSize").getAsInt());
        assertFalse(recording.exists());
    }

    @Test
    public void laterReportPlaysTheShortPromptIsSentWhenTheCountdownEndsAndIsResentTwiceWhenRefused() throws Exception {
        TAConfigurations.setInt("PlayLongVoiceRecordDescriptionCount", 1);
        grantLocation();
        LocationManager.getInstance(RuntimeEnvironment.getApplication()).start();
        VoiceRecorderActivity recorder = Robolectric.buildActivity(VoiceRecorderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VoiceRecorderActivity.class)).setup().get();
        fix(42.3601, -71.0589);

        waitFor(() -> recorder.findViewById(R.id.btn_send).isEnabled() && recordingPath() != null);
        assertEquals("leaveustraffictip_short.mp3", played.get(0));

        // a recording with no sound in it: the server answers "Failed"
        File recording = new File(recordingPath());
        recording.getParentFile().mkdirs();
        Files.write(recording.toPath(), new byte[0]);
        int before = server().records("voice").size();
        runFor(31000);

        // the answer of the third upload is logged
        waitFor(recorder::isFinishing);
        assertEquals(before, server().records("voice").size());
        String log = Utilities.readReportLogFromFile(recorder);
        assertTrue(log, log.contains("no audio file in the request"));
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

    /** The name of the app's file (its files, or its cached clips) that a player was given; null for any other. */
    private static String fileName(DataSource source) {
        Context context = RuntimeEnvironment.getApplication();
        for (File dir : new File[]{context.getFilesDir(), new File(context.getCacheDir(), "mp3")}) {
            File[] files = dir.listFiles();
            for (File f : files != null ? files : new File[0]) {
                if (DataSource.toDataSource(f.getAbsolutePath()).equals(source)) {
                    return f.getName();
                }
            }
        }
        return null;
    }

    private static String recordingPath() {
        try {
            Field f = VoiceRecorderActivity.class.getDeclaredField("mFileName");
            f.setAccessible(true);
            return (String) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** MainActivity as WelcomeActivity starts it, location granted and the location service bound by the system. */
    private static MainActivity launchMain() {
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

    private static void fix(double lat, double lng) {
        grantLocation();
        runFor(2000);
        Location l = new Location(android.location.LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        android.location.LocationManager lm = (android.location.LocationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(l);
        runFor(100);
    }
}
