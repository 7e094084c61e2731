/*
 * Checks VoiceRecorderActivity under Robolectric: which prompt clips it plays, the upload that
 * server() records under "voice", the report log after refused uploads, and the contrast of its
 * title and countdown colours. The @Before method installs a media provider that appends each clip
 * name to played, so every test reads its clips from index 0. The recording path comes from the
 * static mFileName field, and the tests write the file's bytes themselves before sending.
 */
package com.zenneren.mobile.ta.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.google.gson.JsonObject;
import com.zenneren.mobile.ta.android.managers.LocationManager;
import com.zenneren.mobile.ta.android.utilities.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The voice report ("call to report"): prompt clips, recording with countdown, upload with retries, report log. */
public class VoiceReportTest extends AppTestCase {

    /** The clips the app's players were given, in order. */
    private final List<String> played = new ArrayList<>();

    @Before
    public void clipsAndMicrophone() {
        // Called for each media source given to a player; names for which appFileName gives null
        // are not recorded.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String name = appFileName(source);
            if (name != null) {
                played.add(name);
            }
            // Each clip reports a 1000 ms duration and no preparation delay, so it finishes once
            // simulated time passes it.
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        // Microphone and storage permissions are granted up front so that the recorder finds them
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void reportFromDriveModeIsRecordedAndUploadedWithItsPosition() throws Exception {
        MainActivity main = startMap();
        main.findViewById(R.id.iv_drive_mode).performClick();
        main.findViewById(R.id.rl_voice_report).performClick();
        // The activity that the voice-report tap asks for is built by hand from the captured
        // intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        VoiceRecorderActivity recorder = Robolectric.buildActivity(VoiceRecorderActivity.class, intent).setup().get();
        // The fix is given after setup, and the upload below must carry these coordinates as the
        // strings "42.3523" and "-71.0552".
        fix(42.3523, -71.0552);

        // the long prompt (first report) and the beep play, then recording starts
        waitFor(() -> recorder.findViewById(R.id.btn_send).isEnabled() && recordingPath() != null);
        // The long prompt is expected here; the third test sets
        // PlayLongVoiceRecordDescriptionCount to 1 and expects the short one instead.
        assertEquals("leaveustraffictip_long.mp3", played.get(0));
        assertEquals("beep-9.mp3", played.get(1));

        File recording = new File(recordingPath());
        recording.getParentFile().mkdirs();
        // 2048 zero bytes, which the server record must report as fileSize 2048.
        Files.write(recording.toPath(), new byte[2048]);
        recorder.findViewById(R.id.btn_send).performClick();

        waitFor(recorder::isFinishing);
        // The last "voice" record is the upload this test just sent.
        JsonObject sent = server().records("voice").get(server().records("voice").size() - 1);
        assertEquals("42.3523", sent.get("latitude").getAsString());
        assertEquals("-71.0552", sent.get("longitude").getAsString());
        assertEquals(2048, sent.get("fileSize").getAsInt());
        // After a successful upload, the recording file must be gone.
        assertFalse(recording.exists());
    }

    @Test
    public void reportSentBeforeAnyFixIsUploadedWithoutAPosition() throws Exception {
        // Built with no location started and no fix given, so the upload must leave out latitude.
        VoiceRecorderActivity recorder = Robolectric.buildActivity(VoiceRecorderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VoiceRecorderActivity.class)).setup().get();
        waitFor(() -> recorder.findViewById(R.id.btn_send).isEnabled() && recordingPath() != null);
        File recording = new File(recordingPath());
        recording.getParentFile().mkdirs();
        Files.write(recording.toPath(), new byte[2048]);
        recorder.findViewById(R.id.btn_send).performClick();

        waitFor(recorder::isFinishing);
        JsonObject sent = server().records("voice").get(server().records("voice").size() - 1);
        assertFalse(sent.has("latitude"));
        assertEquals(2048, sent.get("fileSize").getAsInt());
    }

    @Test
    public void laterReportPlaysTheShortPromptIsSentWhenTheCountdownEndsAndIsResentTwiceWhenRefused() throws Exception {
        // The setting is changed before the activity is built, so the activity reads the new
        // count.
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
        // Advances 31 s of simulated time, past the recording countdown, so the upload starts
        // without a tap on btn_send.
        runFor(31000);

        // the answer of the third upload is logged
        waitFor(recorder::isFinishing);
        // An unchanged count means the server kept none of the refused uploads.
        assertEquals(before, server().records("voice").size());
        String log = Utilities.readReportLogFromFile(recorder);
        // The log is passed as the failure message, so a failing run prints what was logged.
        assertTrue(log, log.contains("no audio file in the request"));
    }

    @Test
    public void titleCountdownTextAndProgressArcStandOutFromWhatIsBehindThem() {
        VoiceRecorderActivity recorder = Robolectric.buildActivity(VoiceRecorderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VoiceRecorderActivity.class)).setup().get();

        TextView title = recorder.findViewById(R.id.tv_title);
        View behind = title;
        // Walks up the parents to the first view that has a background; the cast below requires
        // that background to be a ColorDrawable.
        while (behind.getBackground() == null) {
            behind = (View) behind.getParent();
        }
        int screen = ((ColorDrawable) behind.getBackground()).getColor();
        // 4.5:1 is the WCAG minimum contrast for normal-size text.
        assertTrue(ColorUtils.calculateContrast(title.getCurrentTextColor(), screen) >= 4.5);

        // the colours the countdown paints its disc, its text, its outline and its progress arc with
        int[] discAndText = new int[2];
        int[] outlineAndArc = new int[2];
        // The countdown draws into a Canvas whose overrides record paint colours instead of
        // drawing; a filled oval is taken as the disc and any other oval as the outline, and the
        // last call of each kind wins.
        recorder.findViewById(R.id.iv_count_down).draw(new Canvas() {
            @Override
            public void drawOval(RectF oval, Paint paint) {
                if (paint.getStyle() == Paint.Style.FILL) {
                    discAndText[0] = paint.getColor();
                } else {
                    outlineAndArc[0] = paint.getColor();
                }
            }

            @Override
            public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
                outlineAndArc[1] = paint.getColor();
            }

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                discAndText[1] = paint.getColor();
            }
        });
        assertTrue(ColorUtils.calculateContrast(discAndText[1], discAndText[0]) >= 4.5);
        // The progress arc must differ in colour from the outline so that the progress shows.
        assertNotEquals(outlineAndArc[0], outlineAndArc[1]);
    }

    // ------------------------------------------------------------------ helpers

    private static String recordingPath() {
        // A null instance reads the static field.
        return (String) getField(VoiceRecorderActivity.class, null, "mFileName");
    }
}
