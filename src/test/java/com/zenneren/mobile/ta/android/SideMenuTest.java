/*
 * Robolectric tests that open the map screen, open its left drawer and tap rows by their shown
 * title. They check the intent each tap starts, or the overlay it shows on the map instead.
 * openMap sets the shared main and menu fields, so it must run before tap. Other tests cover the
 * logged-in row and logout, the control panel reached through ten footer taps and a code,
 * analytics hits sent to both Google Analytics trackers, the Feedback screen, and how the web view
 * screen handles links and Back.
 */
package com.zenneren.mobile.ta.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.zenneren.mobile.ta.android.analytics.GATracker;
import com.zenneren.mobile.ta.android.analytics.GATracker2;
import com.zenneren.mobile.ta.android.cache.CurrentFavouriteLists;
import com.zenneren.mobile.ta.android.json.My511Camera;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * The side menu and the hidden control panel, Feedback, the web view screen, and the menu's
 * analytics (ClickStreamV2's fan-out to both Google Analytics properties).
 */
public class SideMenuTest extends AppTestCase {

    private MainActivity main;
    private ListView menu;

    private void openMap() {
        // startMap returns the map screen; the left_drawer list inside it holds the menu rows.
        main = startMap();
        menu = main.findViewById(R.id.left_drawer);
    }

    /** Taps the menu row with this title; returns the screen or app it started, if any. */
    private Intent tap(String title) {
        // Each row is taken from the adapter instead of the list's laid-out children, so rows that
        // are off screen can still be found.
        ListAdapter adapter = menu.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, menu);
            TextView name = row.findViewById(R.id.tv_menu_name);
            // Rows without a tv_menu_name view, such as the footer, are skipped. The title has to
            // match the shown text exactly.
            if (name != null && title.equals(name.getText().toString())) {
                // performItemClick runs the list's item click listener with this row's position
                // and id, as a real tap on the row would.
                menu.performItemClick(row, i, adapter.getItemId(i));
                return shadowOf(main).getNextStartedActivity();
            }
        }
        // A missing title fails the test rather than returning null, so a null from tap always
        // means the row started nothing.
        throw new AssertionError("no menu row " + title);
    }

    @Test
    public void menuRowsDoTheirActions() {
        // An empty token means no one is logged in, so the menu offers "Log in".
        MyApplication.getInstance().setToken("");
        openMap();
        // Opens the drawer before any row is tapped.
        main.findViewById(R.id.iv_show_menu_layout).performClick();

        assertEquals(LoginActivity.class.getName(), tap("Log in").getComponent().getClassName());
        Intent call = tap("Call 511");
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:511", call.getDataString());
        Intent about = tap("About Traffic 511");
        assertEquals(WebViewActivity.class.getName(), about.getComponent().getClassName());
        assertEquals("About Traffic 511", about.getStringExtra("title"));
        assertEquals(server().baseUrl() + "/web/pages/about", about.getStringExtra("url"));
        Intent tips = tap("Winter Travel Tips");
        assertEquals(Intent.ACTION_VIEW, tips.getAction());
        // The travel tips page is opened in an outside app, and lang=en, from the current
        // language, is added to its URL.
        assertEquals(server().baseUrl() + "/web/pages/travel-tips?lang=en", tips.getDataString());
        assertEquals(FeedbackActivity.class.getName(), tap("Feedback").getComponent().getClassName());
        assertEquals(SettingActivity.class.getName(), tap("Settings").getComponent().getClassName());

        // App Tips and Drive Mode start no screen; each one shows an overlay on the map instead.
        assertNull(tap("App Tips"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_tips).getVisibility());
        assertNull(tap("Drive Mode"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_drive_mode).getVisibility());
    }

    @Test
    public void menuTapIsReportedToBothGoogleAnalyticsProperties() {
        // Both properties are switched on and each gets its own ID, so each tracker exists and can
        // be checked on its own.
        TAConfigurations.setBoolean("enable_feature_google_analytics", true);
        TAConfigurations.setBoolean("enable_feature_google_analytics2", true);
        TAConfigurations.setString("google_analytics_id", "UA-511-1");
        TAConfigurations.setString("google_analytics2_id", "UA-511-2");
        openMap();
        Tracker first = GATracker.getInstance(main).getTracker();
        Tracker second = GATracker2.getInstance(main).getTracker();
        // The hit counts are taken after the map opens, so only hits caused by the menu click are
        // compared.
        int firstBefore = first.getSentHits().size();
        int secondBefore = second.getSentHits().size();

        main.findViewById(R.id.iv_show_menu_layout).performClick();
        assertEquals(firstBefore + 1, first.getSentHits().size());
        assertEquals(secondBefore + 1, second.getSentHits().size());
        // The first new hit on the second tracker is a screen view, and "&cd" holds the screen
        // name in an Analytics hit.
        assertEquals("/app/traffic/map-view", second.getSentHits().get(secondBefore).get("&cd"));
    }

    @Test
    public void loggedInRowShowsTheUserAndLogsOut() {
        // A logged-in user with one saved camera, so the test can see logout clear the favourites.
        MyApplication.getInstance().setToken("t0k3n");
        MyApplication.getInstance().setUserName("driver");
        ArrayList<My511Camera> cameras = new ArrayList<>();
        cameras.add(new My511Camera());
        CurrentFavouriteLists.getInstance().setMy511Cameras(cameras);
        openMap();

        // Row 0 is the user row: it shows the logout control and the user's name.
        View row = menu.getAdapter().getView(0, null, menu);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_logout).getVisibility());
        assertEquals("driver", ((TextView) row.findViewById(R.id.tv_user_name)).getText().toString());

        menu.performItemClick(row, 0, 0);
        assertEquals("", MyApplication.getInstance().getToken());
        assertTrue(CurrentFavouriteLists.getInstance().getMy511Cameras().isEmpty());
        // Logging out leaves the user on the map and starts no screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void tenTapsOnTheFooterAndTheCodeOpenTheControlPanel() {
        openMap();
        // the footer is the list's last row, after the menu items
        View footer = menu.getAdapter().getView(menu.getAdapter().getCount() - 1, null, menu);

        // Nine taps open no dialog; the tenth opens the code dialog.
        for (int i = 0; i < 9; i++) footer.performClick();
        assertNull(ShadowAlertDialog.getLatestDialog());
        footer.performClick();
        enterCode("1234");
        assertNull(shadowOf(main).getNextStartedActivity());
        // A wrong code shows the incorrect-password toast and starts nothing.
        assertEquals(main.getString(R.string.incorrect_password), ShadowToast.getTextOfLatestToast());

        // After a wrong code, another ten taps open the dialog again, and the right code then
        // starts ConfigurationActivity.
        for (int i = 0; i < 10; i++) footer.performClick();
        enterCode("511511");
        assertEquals(ConfigurationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static void enterCode(String code) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog's custom view is the code field itself.
        EditText input = (EditText) shadowOf(dialog).getView();
        input.setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the app time to check the code and to start a screen or show a toast.
        runFor(50);
    }

    @Test
    public void feedbackScreenOpensStoreReportLinkAndShowsItsText() {
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();

        a.findViewById(R.id.btn_i_like_the_app).performClick();
        Intent store = shadowOf(a).getNextStartedActivity();
        // The store link is a market: URI built from the app's own package name.
        assertEquals("market://details?id=" + a.getPackageName(), store.getDataString());

        a.findViewById(R.id.btn_there_is_a_problem).performClick();
        assertEquals(server().baseUrl() + "/web/pages/report-problem", shadowOf(a).getNextStartedActivity().getDataString());

        WebView blurb = a.findViewById(R.id.wv_feedback);
        assertEquals(View.VISIBLE, blurb.getVisibility());
        // The blurb is loaded as HTML data, not as a URL, so the test reads the last data passed
        // to loadDataWithBaseURL.
        String html = shadowOf(blurb).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<a href='" + server().baseUrl() + "/web/pages/feedback'>"));
        assertTrue(html.contains("width:100%;"));
    }

    @Test
    public void webViewScreenShowsTitleAndPageAndKeepsLinksInside() {
        String url = server().baseUrl() + "/web/pages/about";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("title", "About Traffic 511").putExtra("url", url);
        WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

        assertEquals("About Traffic 511", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        WebView web = a.findViewById(R.id.wv_content);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        String link = server().baseUrl() + "/web/pages/privacy";
        // Returning true while loading the link into the same WebView, and starting no activity,
        // is what keeps links inside the screen.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(a).getNextStartedActivity());

        // Back walks the page history first (the WebView's own record of the two pages)
        shadowOf(web).pushEntryToHistory(url);
        // With two pages in its history the WebView can go back, so Back calls goBack once and
        // does not finish the screen.
        shadowOf(web).pushEntryToHistory(link);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(a.isFinishing());
    }
}
