package com.zenneren.mobile.ta.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.zenneren.mobile.ta.android.managers.ConfigManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.ReplacementServer;

/**
 * Base of the app's tests: the replacement server on a free port of this machine, and the app's
 * configuration pointed at it the way a run does it (bundled file, then config_url, then the download).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestCase {

    private static ReplacementServer server;

    protected static synchronized ReplacementServer server() {
        if (server == null) {
            try {
                server = ReplacementServer.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    @Before
    public void pointAppAtServer() {
        ConfigManager.loadConfigFileFromAsset();
        TAConfigurations.setString("config_url", server().baseUrl() + "/config");
        ConfigManager.getInstance().start();
        waitFor(() -> ReplacementServer.REVISION.equals(TAConfigurations.getConfigurations().getString("revision", "")));
    }

    protected static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Lets the app run (main looper and its clock, network replies) until the condition holds; fails after 15 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            runFor(50);
        }
    }

    /** Lets the app run for the given time of its clock. */
    protected static void runFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
