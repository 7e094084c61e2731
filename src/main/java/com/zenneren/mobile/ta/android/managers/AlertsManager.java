package com.zenneren.mobile.ta.android.managers;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.zenneren.mobile.ta.android.json.Mp3;
import com.zenneren.mobile.ta.android.setup.TAContext;
import com.zenneren.mobile.ta.android.utilities.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;

/**
 * Plays the app's bundled mp3 clips (voice prompts, beeps) one after another. Clips are queued by
 * processMp3 and played in order on the main thread; stopAndClearPlayer silences the current clip
 * and drops the queue. Both may be called from any thread.
 */
public class AlertsManager {

    private static final String TAG = "AlertsManager";

    /**
     * The clips are copied from the assets into this folder of the cache, so the player reads a
     * plain file.
     */
    private static final String CLIP_FOLDER = "mp3";

    private static AlertsManager instance;

    private final Object lock = new Object();
    private final LinkedList<Mp3> queue = new LinkedList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The player of the clip now playing; null while idle.
     */
    private MediaPlayer mediaPlayer;

    private final Runnable playNextIfIdle = new Runnable() {
        @Override
        public void run() {
            synchronized (lock) {
                if (mediaPlayer == null) {
                    playNextLocked();
                }
            }
        }
    };

    public static AlertsManager getInstance() {
        if (instance == null) {
            synchronized (AlertsManager.class) {
                if (instance == null) {
                    instance = new AlertsManager();
                }
            }
        }
        return instance;
    }

    private AlertsManager() {
    }

    /**
     * Queues the clip; it starts at once when nothing is playing, else after the clips before it.
     */
    public void processMp3(Mp3 mp3) {
        if (mp3 == null || mp3.getFileName() == null || mp3.getFileName().isEmpty()) {
            return;
        }
        synchronized (lock) {
            queue.add(mp3);
        }
        mainHandler.post(playNextIfIdle);
    }

    /**
     * Stops the clip being played, if any, and drops every queued clip.
     */
    public void stopAndClearPlayer() {
        synchronized (lock) {
            queue.clear();
            releasePlayerLocked();
        }
    }

    private void releasePlayerLocked() {
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Takes clips off the queue until one starts. A clip that cannot be read or played is
     * skipped.
     */
    private void playNextLocked() {
        while (!queue.isEmpty()) {
            Mp3 mp3 = queue.removeFirst();
            MediaPlayer player = new MediaPlayer();
            try {
                File clip = getClipFile(mp3.getFileName());
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setDataSource(clip.getAbsolutePath());
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        onClipEnded(mp);
                    }
                });
                player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        Logger.e(TAG, "clip failed: " + what + "," + extra);
                        onClipEnded(mp);
                        // Handled here, so the completion listener is not called as well.
                        return true;
                    }
                });
                player.prepare();
                player.start();
                mediaPlayer = player;
                Logger.d(TAG, "playing " + mp3.getFileName());
                return;
            } catch (Exception e) {
                Logger.e(TAG, "cannot play " + mp3.getFileName() + ": " + e);
                player.release();
            }
        }
    }

    private void onClipEnded(MediaPlayer player) {
        synchronized (lock) {
            // A player already released by stopAndClearPlayer is no longer the current one.
            if (player != mediaPlayer) {
                return;
            }
            releasePlayerLocked();
            playNextLocked();
        }
    }

    /**
     * The clip named fileName from the app's assets, copied once into the cache.
     */
    private File getClipFile(String fileName) throws Exception {
        Context context = TAContext.getAppContext();
        File folder = new File(context.getCacheDir(), CLIP_FOLDER);
        File clip = new File(folder, fileName);
        if (!clip.exists() || clip.length() == 0) {
            if (!folder.exists() && !folder.mkdirs()) {
                throw new Exception("cannot create " + folder);
            }
            InputStream in = context.getAssets().open(fileName);
            File part = new File(folder, fileName + ".part");
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                in.close();
                out.close();
            }
            if (!part.renameTo(clip)) {
                throw new Exception("cannot write " + clip);
            }
        }
        return clip;
    }
}
