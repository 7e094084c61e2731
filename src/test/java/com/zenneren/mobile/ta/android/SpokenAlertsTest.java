/*
 * Tests for the spoken-alert queue. They pass AudioAlertElement objects to MainActivity.speakOut,
 * or feed GPS fixes that make the app queue alerts itself. Each test then reads the app's shared
 * state: audioAlertElementArray, alertPlaybackStatus and lastAudioAlertElement. The @Before method
 * installs a MediaPlayer info provider that gives every clip 3 s, records each app file it is
 * handed, and can make one IVR clip fail, so runFor steps can end clips at known times. Alerts
 * leave the queue once they are done, so collectSpoken gathers every alert it sees into a list
 * that only grows. Through these tests alertPlaybackStatus reads 1 while playing, 2 while paused
 * and 0 when nothing is playing.
 */
package com.zenneren.mobile.ta.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;
import android.view.View;

import com.zenneren.mobile.ta.android.cache.CurrentServerResponses;
import com.zenneren.mobile.ta.android.json.AudioAlertElement;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** The spoken-alert queue (IVR audio, else text-to-speech), its controls, and the alerts spoken on location updates. */
public class SpokenAlertsTest extends AppTestCase {

    /** The files the app's players were given, in order; each clip lasts 3 s. */
    private final List<String> played = new ArrayList<>();
    /**
     * A one-shot switch: a test sets it before queuing, and the provider clears it at the first
     * ivr_audio.mp3, so later IVR clips play normally.
     */
    private boolean failNextIvrClip;

    @Before
    public void clips() {
        // The provider is asked for each data source a MediaPlayer prepares. MediaInfo(3000, 0)
        // means a 3000 ms clip with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String name = appFileName(source);
            // Sources for which appFileName gives null still get a clip, so their players do not
            // fail, but they are not recorded in played.
            if (name == null) {
                // a file of an earlier test's application (its late network replies)
                return new ShadowMediaPlayer.MediaInfo(3000, 0);
            }
            played.add(name);
            ShadowMediaPlayer.MediaInfo clip = new ShadowMediaPlayer.MediaInfo(3000, 0);
            if (failNextIvrClip && name.equals("ivr_audio.mp3")) {
                failNextIvrClip = false;
                // The error fires 1000 ms into the 3000 ms clip.
                clip.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
            return clip;
        });
    }

    @Test
    public void queuedAlertsPlayTheirIvrAudioOneAfterAnother() {
        MainActivity main = startMap();
        main.speakOut(alert("INC-1001", "Crash on I-93"));
        main.speakOut(alert("INC-1002", "Disabled vehicle on I-90"));

        waitFor(() -> played.size() >= 1);
        assertEquals("ivr_audio.mp3", played.get(0));
        assertEquals(1, MyApplication.getInstance().alertPlaybackStatus);
        // The alert being played stays at the head of the queue until its clip ends, so both
        // alerts are still queued.
        assertEquals(2, queue().size());

        // 3500 ms is longer than the 3000 ms clip, so the first alert ends and the second one
        // starts.
        runFor(3500);
        waitFor(() -> played.size() >= 2);
        assertEquals(1, queue().size());

        runFor(3500);
        assertEquals(0, queue().size());
        assertEquals(0, MyApplication.getInstance().alertPlaybackStatus);
    }

    @Test
    public void alertWithoutIvrAudioIsSpokenWithItsUnitsReadOut() {
        MainActivity main = startMap();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Synthesis succeeds, so the app gets tts_audio.mp3 to play.
        shadowOf(tts).simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);

        // "NO-SUCH-ALERT" has no IVR audio, so it falls back to text-to-speech.
        main.speakOut(alert("NO-SUCH-ALERT", "Lane closed 300M ahead, limit 40MPH"));

        waitFor(() -> "tts_audio.mp3".equals(nowPlaying(main)));
        String spoken = shadowOf(tts).getLastSynthesizeToFileText();
        // The units are spoken in full: "300M" becomes "300 meters" and "40MPH" becomes "40 miles
        // per hour".
        assertTrue(spoken, spoken.contains("300 meters") && spoken.contains("40 miles per hour"));
        assertTrue(played.isEmpty());
    }

    @Test
    public void ivrClipThatFailsWhilePlayingIsSpokenInsteadAndTheNextAlertStillFollows() {
        MainActivity main = startMap();
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
        failNextIvrClip = true;
        main.speakOut(alert("INC-1001", "Crash on I-93"));
        main.speakOut(alert("INC-1002", "Disabled vehicle on I-90"));
        waitFor(() -> played.size() >= 1);

        // the clip breaks off after 1 s: the same alert is read with text-to-speech, nothing is dropped
        runFor(1500);
        assertEquals("tts_audio.mp3", nowPlaying(main));
        assertEquals(2, queue().size());
        assertEquals("INC-1001", queue().get(0).getAlertID());

        // 3000 ms lets the 3 s text-to-speech clip finish, so the next alert's IVR clip starts.
        runFor(3000);
        waitFor(() -> played.size() >= 2);
        assertEquals("ivr_audio.mp3", played.get(1));
        assertEquals("INC-1002", queue().get(0).getAlertID());
    }

    @Test
    public void driveModeButtonsPauseResumeSkipStopAndReplayTheLastAlert() {
        MainActivity main = startMap();
        // Drive mode shows the playback controls, including the skip button checked below.
        main.findViewById(R.id.iv_drive_mode).performClick();
        main.speakOut(alert("INC-1001", "Crash on I-93"));
        main.speakOut(alert("INC-1002", "Disabled vehicle on I-90"));
        main.speakOut(alert("INC-1003", "Crash on Route 2"));
        waitFor(() -> played.size() >= 1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_alert_next).getVisibility());

        View pauseResume = main.findViewById(R.id.iv_alert_pause_resume);
        pauseResume.performClick();
        assertEquals(2, MyApplication.getInstance().alertPlaybackStatus);
        // 5000 ms is longer than a clip, but a paused clip never ends, so all three alerts stay
        // queued.
        runFor(5000);
        assertEquals("a paused clip does not end", 3, queue().size());
        pauseResume.performClick();
        assertEquals(1, MyApplication.getInstance().alertPlaybackStatus);

        // Skip drops the alert being played and starts the next one.
        main.findViewById(R.id.iv_alert_next).performClick();
        waitFor(() -> played.size() >= 2);
        assertEquals(2, queue().size());

        main.findViewById(R.id.iv_alert_clear_all).performClick();
        assertEquals(0, queue().size());
        assertEquals(0, MyApplication.getInstance().alertPlaybackStatus);
        View playLast = main.findViewById(R.id.btn_play_last_alert);
        assertEquals(View.VISIBLE, playLast.getVisibility());

        // The replayed alert is INC-1003, the last one queued, even though clear-all removed it
        // before it played.
        playLast.performClick();
        waitFor(() -> played.size() >= 3);
        assertEquals("INC-1003", queue().get(0).getAlertID());
    }

    @Test
    public void incidentAheadOnTheRoadIsAnnouncedOnceWhenDrivingTowardsIt() {
        startMap();
        // No alert can come from a fix until the incidents have loaded.
        waitFor(() -> !CurrentServerResponses.getInstance().getIncidents().isEmpty());

        // northbound on I-93, about 2 km south of INC-1001 (northbound lanes), at 90 km/h
        drive(42.270, -71.0405, 25f);
        // The two fixes are 0.005° of latitude apart, about 556 m northward, which gives a
        // heading. 25 m/s is 90 km/h.
        drive(42.275, -71.0405, 25f);
        waitFor(() -> spokenIds().contains("INC-1001"));
        assertTrue(spokenTexts().stream().anyMatch(t -> t.contains("Crash on I-93 northbound")));

        drive(42.280, -71.0405, 25f);
        // A third fix even closer to the incident does not queue it again. The count is taken over
        // every alert collected so far.
        assertEquals(1, spokenIds().stream().filter("INC-1001"::equals).count());
    }

    @Test
    public void snowplowWarningIsSpokenOnceInItsQuietPeriod() {
        startMap();
        waitFor(() -> !CurrentServerResponses.getInstance().getSnowPlows().isEmpty());

        // next to PLOW-34 on I-93
        drive(42.268, -71.034, 20f);
        waitFor(() -> spokenIds().contains("PLOW-34"));
        assertTrue(spokenTexts().contains("Warning. Maintenance vehicles are currently active in the area."));

        // A second fix near the plow during its quiet period does not repeat the warning.
        drive(42.269, -71.033, 20f);
        assertEquals(1, spokenIds().stream().filter("PLOW-34"::equals).count());
    }

    @Test
    public void openRestAreaAheadIsAnnounced() {
        MainActivity main = startMap();
        waitFor(() -> !CurrentServerResponses.getInstance().getPublicRests().isEmpty());

        // northbound on I-93, 2 km before the Milton rest area (open, northbound side)
        drive(42.205, -71.07, 25f);
        drive(42.210, -71.07, 25f);
        waitFor(() -> spokenTexts().contains(main.getString(R.string.public_rest_area_ahead)));
    }

    @Test
    public void weatherWarningNearbyIsAnnouncedWithItsPriorityAndPlace() {
        startMap();
        waitFor(() -> !CurrentServerResponses.getInstance().getWeatherAlerts().isEmpty());

        // driving into Boston, where a winter storm warning is in force
        drive(42.345, -71.0589, 20f);
        drive(42.350, -71.0589, 20f);
        waitFor(() -> spokenTexts().stream().anyMatch(t -> t.contains("Boston,Suffolk")));
        String text = spokenTexts().stream().filter(t -> t.contains("Boston,Suffolk")).findFirst().get();
        // The weather text starts with its priority, "high", and then names the warning and the
        // place.
        assertTrue(text, text.startsWith("high ") && text.contains("Winter storm warning"));
    }

    // ------------------------------------------------------------------ helpers

    /** The file the map screen's alert player is playing, or null. */
    private static String nowPlaying(MainActivity main) {
        // Reads the private mediaPlayer field by reflection.
        MediaPlayer player = (MediaPlayer) getField(MainActivity.class, main, "mediaPlayer");
        // Returns null when there is no player or the player is not playing.
        return player == null || !player.isPlaying() ? null : appFileName(shadowOf(player).getDataSource());
    }

    /** Every alert handed to the queue so far (queued, playing, or last). */
    private final List<AudioAlertElement> spoken = new ArrayList<>();

    private List<String> spokenIds() {
        collectSpoken();
        return spoken.stream().map(AudioAlertElement::getAlertID).collect(Collectors.toList());
    }

    private List<String> spokenTexts() {
        collectSpoken();
        return spoken.stream().map(AudioAlertElement::getDescription).collect(Collectors.toList());
    }

    private void collectSpoken() {
        // Works on a copy, so later changes to the app's queue cannot affect this pass.
        List<AudioAlertElement> now = new ArrayList<>(queue());
        // Alerts that were already played have left the queue, so the last alert is added as well.
        if (MyApplication.getInstance().lastAudioAlertElement != null) {
            now.add(MyApplication.getInstance().lastAudioAlertElement);
        }
        for (AudioAlertElement e : now) {
            // Compares by identity, so an alert seen in several passes is kept only once, while a
            // second alert object with the same ID is kept too. This is how repeats show up in the
            // counts.
            if (spoken.stream().noneMatch(s -> s == e)) {
                spoken.add(e);
            }
        }
    }

    private static List<AudioAlertElement> queue() {
        return MyApplication.getInstance().audioAlertElementArray;
    }

    private static AudioAlertElement alert(String id, String text) {
        AudioAlertElement element = new AudioAlertElement();
        element.setAlertID(id);
        element.setDescription(text);
        return element;
    }

    /** A GPS fix at this point and speed (m/s), 2 s after the one before; the alerts it brings are noted. */
    private void drive(double lat, double lng, float speed) {
        fix(lat, lng, speed);
        // Collecting right after each fix catches alerts before they finish and leave the queue.
        collectSpoken();
    }
}
