/*
 * Robolectric tests of the configuration screen and of how analytics start, all reading and
 * writing the shared TAConfigurations store. The panel tests open ConfigurationActivity, click its
 * server rows, back control or reset button, then check the stored keys and which check-mark view
 * is visible. The default row also starts a new download from the local test server, which the
 * test awaits by comparing revisions. One test nulls the application's request queue by reflection
 * so that ConfigManager sends through a new queue against an HTTPS base URL. The analytics test
 * stores feature flags, reruns the application's onCreate and counts the Flurry events and Google
 * Analytics hits sent as a settings screen opens.
 */
package com.zenneren.mobile.ta.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.adobe.mobile.Config;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.Tracker;
import com.zenneren.mobile.ta.android.analytics.GATracker;
import com.zenneren.mobile.ta.android.managers.ConfigManager;
import com.zenneren.mobile.ta.android.setup.TAContext;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/**
 * The hidden configuration panel, and analytics started by the configuration's flags with
 * ClickStreamV2's fan-out to them.
 */
public class ConfigurationPanelTest extends AppTestCase {

    /**
     * Reads a stored configuration string and gives an empty string for an absent key, so the
     * asserts compare against "" and never against null.
     */
    private static String config(String key) {
        return TAConfigurations.getConfigurations().getString(key, "");
    }

    @Test
    public void panelShowsDeviceAndSwitchesConfigurationServer() {
        TAConfigurations.setString("device_token", "fcm-token-1");
        ConfigurationActivity a = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
        assertEquals(TAContext.getHashedDeviceID(), ((EditText) a.findViewById(R.id.txt_device_id)).getText().toString());
        assertEquals("fcm-token-1", ((TextView) a.findViewById(R.id.tv_device_token)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_default).getVisibility());

        // The staging row must store the selection and its URL at once: the asserts follow the
        // click with no wait.
        a.findViewById(R.id.ll_staging).performClick();
        assertEquals("staging", config("configuration_server_setting"));
        assertEquals("https://cfg-dev.example", config("config_url"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_staging).getVisibility());

        // Default: this machine's configuration server, downloaded again from scratch
        a.findViewById(R.id.ll_default).performClick();
        assertEquals(server().baseUrl() + "/config", config("config_url"));
        // A revision of "0" right after the click marks the stored configuration as stale. Waiting
        // until it equals the server's revision ensures that web_url below comes from the new
        // download and not from an earlier one.
        assertEquals("0", config("revision"));
        waitFor(() -> server().revision().equals(config("revision")));
        assertEquals(server().baseUrl() + "/web/", config("web_url"));
    }

    @Test
    public void requestsToAnHttpsIbi511ServerGoThroughThePinnedCertificate() throws ReflectiveOperationException {
        String https = server().httpsBaseUrl();
        TAConfigurations.setString("config_url", https + "/config");
        TAConfigurations.setString("base_url", https + "/ta/");
        // With the revision reset to "0" it differs from the server's, so the wait below ends only
        // after a download over HTTPS has stored the new one.
        TAConfigurations.setString("revision", "0");
        // the next start of the app: its request queue is made anew, with this base_url stored
        MyApplication.getInstance().getRequestQueue().stop();
        // Stopping the queue is not enough. The private field must also be null for a new queue,
        // built with the HTTPS base_url, to take the place of the stopped one.
        Field queue = MyApplication.class.getDeclaredField("mRequestQueue");
        queue.setAccessible(true);
        queue.set(MyApplication.getInstance(), null);

        ConfigManager.getInstance().start();
        waitFor(() -> server().revision().equals(config("revision")));
        assertEquals(https + "/web/", config("web_url"));
    }

    @Test
    public void backToDefaultRestoresTheBundledConfiguration() {
        // The test starts from production, and the production mark must show first, so the reset
        // below changes a choice that is not the default.
        TAConfigurations.setString("configuration_server_setting", "production");
        ConfigurationActivity a = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_production).getVisibility());

        a.findViewById(R.id.btn_back_to_default).performClick();
        assertEquals("default", config("configuration_server_setting"));
        // The bundled web_url is compared as a fixed literal and not against server(), since the
        // reset restores the packaged value.
        assertEquals("http://127.0.0.1:8511/web/", config("web_url"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_default).getVisibility());
    }

    @Test
    public void backSavesSimulatorFlagAndDeviceId() {
        ActivityController<ConfigurationActivity> c = Robolectric.buildActivity(ConfigurationActivity.class).setup();
        ConfigurationActivity a = c.get();
        ((CheckBox) a.findViewById(R.id.chckbx_use_prefix)).setChecked(true);
        ((EditText) a.findViewById(R.id.txt_device_id)).setText("test-device-7");

        // Saving is triggered by the back press. runFor(100) runs before the flag, the device id
        // and the finishing state are read, so saving need not finish within the press itself.
        a.onBackPressed();
        runFor(100);
        assertTrue(TAConfigurations.getConfigurations().getBoolean("enable_simulator", false));
        assertEquals("test-device-7", TAContext.getHashedDeviceID());
        assertTrue(a.isFinishing());
    }

    @Test
    public void analyticsStartByFlagsAndReceiveTheScreensEvents() {
        // Flurry's logged-event count is taken as a baseline, since earlier setup may already have
        // logged events; only the difference is asserted.
        int flurryBefore = FlurryAgent.getLoggedEventNames().size();
        Robolectric.buildActivity(SettingActivity.class).setup();
        assertEquals("all analytics off: nothing sent", flurryBefore, FlurryAgent.getLoggedEventNames().size());

        TAConfigurations.setBoolean("enable_feature_flurry_analytics", true);
        TAConfigurations.setString("flurry_key", "FLURRY-KEY");
        TAConfigurations.setBoolean("enable_feature_old_google_analytics", true);
        TAConfigurations.setBoolean("enable_omniture_analytics_v2", true);
        // the next start of the app, with these flags stored
        MyApplication.getInstance().onCreate();
        assertEquals("FLURRY-KEY", FlurryAgent.getApiKey());
        assertTrue(MyApplication.mSiteCatalystV2 != null);

        Tracker tracker = GATracker.getInstance(MyApplication.getInstance()).getTracker();
        // Hits are counted against this baseline, because the tracker instance is shared and may
        // already hold hits from earlier screens.
        int hitsBefore = tracker.getSentHits().size();
        Robolectric.buildActivity(SettingActivity.class).setup();
        assertTrue(FlurryAgent.getLoggedEventNames().contains("Page_Settings"));
        assertTrue(FlurryAgent.isSessionActive());
        // the page event and the screen view
        assertEquals(hitsBefore + 2, tracker.getSentHits().size());
        assertTrue(Config.isCollectingLifecycleData());
    }
}
