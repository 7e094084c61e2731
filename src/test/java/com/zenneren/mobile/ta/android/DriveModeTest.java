/*
 * Robolectric tests of drive mode on the map screen: opening its panel by a button or by simulated
 * driving, stepping through its tips, and its auto-alert, auto-dim and call controls. Each test
 * starts the map, drives the UI through clicks or location fixes, then checks views, window flags,
 * the started intent and the values the switches store in TAConfigurations.
 */
package com.zenneren.mobile.ta.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zenneren.mobile.ta.android.cache.CurrentServerResponses;

import org.junit.Test;


/** Drive mode (panel and tips, auto drive / alert / dim switches, call the traffic centre); its voice report button: VoiceReportTest. */
public class DriveModeTest extends AppTestCase {

    @Test
    public void driveModeOpensWithItsTipsWhichStepThroughToTheEnd() {
        MainActivity main = startMap();
        main.findViewById(R.id.iv_drive_mode).performClick();
        // runFor(1000) gives the panel time to open before its visibility is read.
        runFor(1000);

        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_drive_mode).getVisibility());
        View tips = main.findViewById(R.id.rl_drive_mode_tips);
        assertEquals(View.VISIBLE, tips.getVisibility());
        TextView confirm = main.findViewById(R.id.tv_tips_confirm);
        // Three confirm clicks walk through the tips. After the second the button reads OK, and
        // the third hides the tips and stores status 3.
        confirm.performClick();
        confirm.performClick();
        assertEquals(main.getString(R.string.ok), confirm.getText().toString());
        confirm.performClick();
        assertEquals(View.GONE, tips.getVisibility());
        assertEquals(3, TAConfigurations.getConfigurations().getInt("drive_mode_tips_status", 0));
    }

    @Test
    public void driveModePanelIsDrawnOverTheMapsLegendAndDestinationBox() {
        MainActivity main = startMap();
        main.findViewById(R.id.iv_drive_mode).performClick();
        runFor(1000);

        View panel = main.findViewById(R.id.rl_drive_mode);
        ViewGroup parent = (ViewGroup) panel.getParent();
        for (int id : new int[] {R.id.layout_legend_traffic, R.id.at_search_destination}) {
            View control = main.findViewById(id);
            // Climbs from the control to its ancestor that shares the panel's parent. Only
            // siblings can be ordered by elevation and child index.
            while (control.getParent() != parent) {
                control = (View) control.getParent();
            }
            // siblings are drawn by elevation, equal ones in the order of the layout: the later on top
            assertTrue(panel.getZ() > control.getZ()
                    || panel.getZ() == control.getZ() && parent.indexOfChild(panel) > parent.indexOfChild(control));
        }
    }

    @Test
    public void drivingFasterThan15KmhFor20SecondsOpensDriveModeByItself() {
        MainActivity main = startMap();
        // Eleven fixes step north by 0.0005 degrees of latitude each, with 10f as the third
        // argument. The test expects these to amount to driving faster than 15 km/h for 20
        // seconds, with no button pressed.
        for (int i = 0; i < 11; i++) {
            fix(42.300 + i * 0.0005, -71.06, 10f);
        }
        runFor(1000);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_drive_mode).getVisibility());
    }

    @Test
    public void autoAlertSwitchedOffSilencesAlertsOnTheRoadAndAutoDimLetsTheScreenDim() {
        MainActivity main = startMap();
        main.findViewById(R.id.iv_drive_mode).performClick();
        // Incidents must be loaded first. Otherwise no alert could play anyway, and the silence
        // checked below would prove nothing.
        waitFor(() -> !CurrentServerResponses.getInstance().getIncidents().isEmpty());

        ((CompoundButton) main.findViewById(R.id.tb_auto_alert)).performClick();
        assertFalse(TAConfigurations.getConfigurations().getBoolean("enable_auto_alert_mode", true));
        // towards INC-1001 on I-93 northbound, which is otherwise announced
        fix(42.270, -71.0405, 25f);
        fix(42.275, -71.0405, 25f);
        // A null last audio alert means nothing was announced while approaching the incident.
        assertNull(MyApplication.getInstance().lastAudioAlertElement);

        ((CompoundButton) main.findViewById(R.id.tb_auto_dim)).performClick();
        assertTrue(TAConfigurations.getConfigurations().getBoolean("enable_auto_dim_mode", false));
        // With auto dim on, the window's keep-screen-on bit must be cleared so the screen may dim.
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void callButtonDialsTheTrafficCentre() {
        MainActivity main = startMap();
        main.findViewById(R.id.iv_drive_mode).performClick();

        main.findViewById(R.id.iv_call_traffic_center).performClick();
        // The dial intent is read from the shadow's queue of started activities; ACTION_DIAL only
        // opens the dialer with the number filled in.
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:511", call.getData().toString());
    }
}
