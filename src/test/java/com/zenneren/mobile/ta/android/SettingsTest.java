/*
 * Robolectric tests that build the Settings screen and other screens, click their views, and check
 * what lands in TAConfigurations, which screens are started and which dialogs appear. Stored
 * settings outlive a single activity, so a screen built later in the same test reads what an
 * earlier one wrote. The language test follows two dialogs in turn: it chooses a language and
 * confirms, then accepts the restart, which starts WelcomeActivity. The last test clears the
 * in-memory theme before building each screen, so every screen has to load its theme itself.
 */
package com.zenneren.mobile.ta.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The Settings screen (switches, alert filter, push channels, language with restart); and
 * how Settings, the web view and the camera screens get their theme.
 */
public class SettingsTest extends AppTestCase {

    private static SettingActivity open() {
        // setup() takes the activity through create, start and resume, so its views exist and
        // their listeners are bound. Each call builds a new instance that reads the settings
        // stored at that moment.
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void switchesAreStoredAndAutoDimLetsTheScreenSleep() {
        SettingActivity a = open();
        SwitchCompat autoDrive = a.findViewById(R.id.tb_auto_drive);
        SwitchCompat autoAlert = a.findViewById(R.id.tb_auto_alert);
        SwitchCompat autoDim = a.findViewById(R.id.tb_auto_dim);
        // These three checks pin the defaults: auto drive and auto alert start on, and auto dim
        // starts off.
        assertTrue(autoDrive.isChecked());
        assertTrue(autoAlert.isChecked());
        assertFalse(autoDim.isChecked());

        autoDrive.performClick();
        autoAlert.performClick();
        autoDim.performClick();
        // Each read below uses the opposite of the expected value as its default, so an assertion
        // only passes if the click really stored a value.
        assertFalse(TAConfigurations.getConfigurations().getBoolean("enable_auto_drive_mode", true));
        assertFalse(TAConfigurations.getConfigurations().getBoolean("enable_auto_alert_mode", true));
        assertTrue(TAConfigurations.getConfigurations().getBoolean("enable_auto_dim_mode", false));
        // Once auto dim is on, FLAG_KEEP_SCREEN_ON is cleared from the window, so masking the
        // flags with it gives 0.
        assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // a new Settings screen shows what was stored
        assertFalse(((SwitchCompat) open().findViewById(R.id.tb_auto_drive)).isChecked());
    }

    @Test
    public void rowsOpenAlertFilterAndPushChannels() {
        SettingActivity a = open();
        a.findViewById(R.id.ll_alerts_filter).performClick();
        // getNextStartedActivity removes the intent it returns, so the next check sees only the
        // screen started by the second click.
        assertEquals(AutoAlertFilterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.ll_choose_push_channels).performClick();
        assertEquals(ChoosePushChannelsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chosenLanguageIsStoredAndTheAppRestartsInIt() {
        SettingActivity a = open();
        assertEquals("[English]", ((TextView) a.findViewById(R.id.tv_current_language)).getText().toString());

        a.findViewById(R.id.rl_language_setting).performClick();
        AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Item 1 is the second entry in the language list, and the stored value checked below
        // shows that it is French.
        shadowOf(choice).clickOnItem(1);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the app time to handle the confirm click before the stored value is read.
        runFor(10);
        assertEquals("fr", TAConfigurations.getConfigurations().getString("language_setting", ""));

        // Saving the language opens a second dialog, which offers the restart.
        AlertDialog restart = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        restart.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runFor(10);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        // This is an exact match, so the restart intent must carry clear-task and new-task and no
        // other flag.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());

        SettingActivity reopened = open();
        // A newly built screen takes its locale from the stored language, so its resource strings
        // come out in French.
        assertEquals("fr", reopened.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("[Français]", ((TextView) reopened.findViewById(R.id.tv_current_language)).getText().toString());
        assertEquals("Paramètres", text(reopened, R.id.tv_setting_title));
        ArrayList<View> back = new ArrayList<>();
        // Exactly one view on the French screen carries the back label.
        reopened.getWindow().getDecorView().findViewsWithText(back, "Retour", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, back.size());
    }

    @Test
    public void screensReloadTheThemeWhenTheProcessStartsOnThem() {
        // a process restarted by the system on these screens has no theme in memory yet
        MyApplication.getInstance().configTheme = null;
        // If none of these builds throws, every screen has loaded a theme for itself.
        open();
        MyApplication.getInstance().configTheme = null;
        Intent web = new Intent().putExtra("title", "About").putExtra("url", server().baseUrl() + "/web/pages/about");
        WebViewActivity w = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        assertEquals("About", ((TextView) w.findViewById(R.id.tv_title)).getText().toString());
        // The camera screens take a single "lat|lng" string as their location.
        Intent camera = new Intent().putExtra("TrafficCameraGeoLocation", "42.3688|-71.062");
        MyApplication.getInstance().configTheme = null;
        Robolectric.buildActivity(NewTrafficCameraActivity.class, camera).setup();
        MyApplication.getInstance().configTheme = null;
        Robolectric.buildActivity(NewTrafficCameraNoGroupingActivity.class, camera).setup();
        for (Class<? extends Activity> onboarding : Arrays.asList(DisclaimerActivity.class, AutoAlertFilterActivity.class,
                ChoosePushChannelsActivity.class, LoginActivity.class)) {
            MyApplication.getInstance().configTheme = null;
            Robolectric.buildActivity(onboarding).setup();
        }
    }
}
