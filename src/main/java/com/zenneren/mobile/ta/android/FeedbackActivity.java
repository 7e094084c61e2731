/*
 * Shows a themed feedback screen with a back arrow, a button that opens the store listing, a
 * button that reports a problem, and an optional web view with a configured message. onCreate
 * binds the views and click listeners, then calls setupWidgets to apply theme colors and fonts,
 * and setupWebView, which renders HTML only when a feedback link is configured. onThemeChanged
 * reruns setupWidgets so the styling follows later theme changes. The lifecycle callbacks pass
 * start, resume, pause and stop to ClickStreamV2 session tracking, and page and button events are
 * logged along the way.
 */
package com.zenneren.mobile.ta.android;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zenneren.mobile.ta.android.analytics.ClickStreamV2;
import com.zenneren.mobile.ta.android.json.config.ConfigTheme;
import com.zenneren.mobile.ta.android.managers.AdManager;
import com.zenneren.mobile.ta.android.setup.TAContext;
import com.zenneren.mobile.ta.android.utilities.Convert;
import com.zenneren.mobile.ta.android.utilities.Utilities;

public class FeedbackActivity extends BaseActivity {

    /**
     * Holds this activity, set in onCreate, so the anonymous click listeners can pass the activity
     * where a plain this would mean the listener.
     */
    FragmentActivity activity;
    private ImageView backButton;
    private Button iLikeTheAppButton;
    private Button thereIsAProblemButton;
    private LinearLayout llFeedback;
    private TextView tvFeedbackTitle;
    private WebView wvFeedback;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is replaced by the one Utilities.setLocaleOnAttach returns before super
        // runs, so resource lookups such as the string in loadWebContent resolve against it.
        super.attachBaseContext(Utilities.setLocaleOnAttach(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registers this screen as the current activity every time it returns to the foreground,
        // before the ad is set up.
        TAContext.setCurrentActivity(this);
        AdManager.setupAd(this);

        ClickStreamV2.onResumeSession(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        ClickStreamV2.onPauseSession(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ClickStreamV2.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        ClickStreamV2.onEndSession(this);
    }

    @Override
    protected void setupWidgets() {
        ConfigTheme configTheme = MyApplication.getInstance().configTheme;
        // With no theme loaded, one reinit is tried; if that fails the method returns and every
        // widget keeps its layout defaults.
        if (configTheme == null) {
            if (Utilities.reinitCurrentTheme() == false) {
                return;
            }
            configTheme = MyApplication.getInstance().configTheme;
        }

        // Getting the colors
        String primaryColor = configTheme.getColor().getPrimaryColor();
        String secondaryColor = configTheme.getColor().getSecondaryColor();
        String tertiaryColor = configTheme.getColor().getTertiaryColor();
        String foregroundColor = configTheme.getColor().getForegroundColor();
        String secondaryBackgroundColor = configTheme.getColor().getSecondaryBackgroundColor();
        String primaryBackgroundColor = configTheme.getColor().getPrimaryBackgroundColor();

        // Getting the fonts
        String primaryFont = configTheme.getFont().getPrimaryFontFamily();
        int bodyFontSize = configTheme.getFont().getBodyFontSize();
        int titleFontSize = configTheme.getFont().getTitleFontSize();
        int footnoteFontSize = configTheme.getFont().getFootnoteFontSize();

        // Setting the colors
        RelativeLayout rlFeedback = (RelativeLayout) findViewById(R.id.rl_feedback);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so every
        // theme color must be in a form such as "#RRGGBB".
        rlFeedback.setBackgroundColor(Color.parseColor(primaryBackgroundColor));
        // Adding 0x4D000000 changes only the alpha byte: for an opaque color such as 0xFF112233,
        // 0xFF + 0x4D = 0x14C, the carry falls off the int, and the result is 0x4C112233, a tint
        // at about 30% opacity.
        llFeedback.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(secondaryBackgroundColor) + 0x4D000000));
        backButton.setColorFilter(Color.parseColor(foregroundColor));
        tvFeedbackTitle.setTextColor(Color.parseColor(primaryColor));

        // Setting the fonts
        tvFeedbackTitle.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/"+ primaryFont + ".ttf"), Typeface.BOLD);
        // Font sizes from the theme are read as density-independent pixels.
        tvFeedbackTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleFontSize);

        // Styling the primary button
        GradientDrawable primaryButtonDrawable = new GradientDrawable();
        primaryButtonDrawable.setColor(Color.TRANSPARENT);
        primaryButtonDrawable.setStroke(Convert.dpToPx(2), Color.parseColor(primaryColor));
        primaryButtonDrawable.setCornerRadius(Convert.dpToPx(6));

        iLikeTheAppButton.setBackground(primaryButtonDrawable);
        iLikeTheAppButton.setTextColor(Color.parseColor(primaryColor));

        // Setting the fonts
        iLikeTheAppButton.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/"+ primaryFont + ".ttf"), Typeface.BOLD);
        iLikeTheAppButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

        // Styling the secondary button
        GradientDrawable secondaryButtonDrawable = new GradientDrawable();
        secondaryButtonDrawable.setColor(Color.TRANSPARENT);
        secondaryButtonDrawable.setStroke(Convert.dpToPx(2), Color.parseColor(tertiaryColor));
        secondaryButtonDrawable.setCornerRadius(Convert.dpToPx(6));

        thereIsAProblemButton.setBackground(secondaryButtonDrawable);
        thereIsAProblemButton.setTextColor(Color.parseColor(tertiaryColor));

        // Setting the fonts
        thereIsAProblemButton.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/"+ primaryFont + ".ttf"));
        thereIsAProblemButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);
    }

    /*
    * Everything related to the theme should go here
    * */
    @Override
    protected void onThemeChanged() {
        // Restyling is the only reaction to a theme change; the web view HTML is not rebuilt here.
        setupWidgets();
    }

    /**
     * Feature and brand info changes need no handling on this screen.
     */
    @Override
    protected void onFeatureChanged() {

    }

    @Override
    protected void onBrandInfoChanged() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utilities.keepScreenOn(this);

        // The layout must be set before any findViewById call, or the lookups below return null.
        setContentView(R.layout.activity_feedback);

        ClickStreamV2.logEvent("Page_Feedback");

        // Volume keys on this screen adjust the media stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        activity = this;

        // Map back button
        backButton = (ImageView) findViewById(R.id.btn_back);

        // Map the like the app button
        iLikeTheAppButton = (Button) findViewById(R.id.btn_i_like_the_app);

        // Map the there is a problem button
        thereIsAProblemButton = (Button) findViewById(R.id.btn_there_is_a_problem);

        // Map the ll feedback
        llFeedback = (LinearLayout) findViewById(R.id.ll_feedback);

        // Map tv feedback title
        tvFeedbackTitle = (TextView) findViewById(R.id.tv_feedback_title);

        /*
        * Open the previous activity
        * */
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Logged with source App, unlike the device back key, which onBackPressed logs as
                // Device.
                ClickStreamV2.logEvent("Feedback - [Back]", "Pressed From:", "App");

                finish();
            }
        });

        /*
        * Open the market
        * */
        iLikeTheAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ClickStreamV2.logEvent("Feedback - [I like the app]");

                Utilities.openMarket(activity);
            }
        });

        /*
        * Report a problem by mail or through the configured link
        * */
        thereIsAProblemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ClickStreamV2.logEvent("Feedback - [There is a problem]");

                // An empty string is the default, so a missing or empty link falls back to sending
                // feedback through Utilities.sendFeedback; otherwise the link is opened.
                String reportProblemLink = TAConfigurations.getConfigurations().getString("report_problem_link", "");

                if(reportProblemLink.isEmpty()) { // No problem link is set
                    Utilities.sendFeedback(activity);
                } else {
                    Utilities.GotoTheUrl(FeedbackActivity.this, reportProblemLink);
                }
            }
        });

        // Both setup calls must come after the fields are bound, since they dereference them.
        setupWidgets();
        setupWebView();
    }

    private void setupWebView() {
        wvFeedback = (WebView)findViewById(R.id.wv_feedback);

        // JavaScript is enabled, zoom is off, and overview mode and wide viewport are off, so the
        // page lays out at device width as the meta viewport tag asks.
        wvFeedback.getSettings().setJavaScriptEnabled(true);
        wvFeedback.getSettings().setBuiltInZoomControls(false);
        wvFeedback.getSettings().setSupportZoom(false);
        wvFeedback.getSettings().setLoadWithOverviewMode(false);
        wvFeedback.getSettings().setUseWideViewPort(false);

        // A transparent background lets the screen color set in setupWidgets show behind the text.
        wvFeedback.setBackgroundColor(Color.TRANSPARENT);

        wvFeedback.setLayerType(View.LAYER_TYPE_SOFTWARE,null);

        // The link value serves only as a switch here: if it is non-empty the content is loaded
        // and shown, and if it is empty the view is GONE and takes no layout space.
        String feedbackLink = TAConfigurations.getConfigurations().getString("feedback_web_link", "");
        if( !feedbackLink.isEmpty() ) {
            loadWebContent();
            wvFeedback.setVisibility(View.VISIBLE);
        } else {
            wvFeedback.setVisibility(View.GONE);
        }
    }

    private void loadWebContent() {
        ConfigTheme configTheme = MyApplication.getInstance().configTheme;
        // Without a theme nothing is loaded, but setupWebView still makes the view visible, so it
        // shows empty.
        if (configTheme == null) {
            return;
        }
        String foregroundColor = configTheme.getColor().getForegroundColor();
        String secondaryColor = configTheme.getColor().getSecondaryColor();
        int bodyFontSize = configTheme.getFont().getBodyFontSize();
        String feedbackText;

        // In the default language the configured feedback_web_link value itself becomes the body
        // text; in other languages the localized string resource of the same name is used.
        if( Utilities.isCurrentLanguageDefault() ) {
            feedbackText = TAConfigurations.getConfigurations().getString("feedback_web_link", "");
        } else {
            feedbackText = getString(R.string.feedback_web_link);
        }

        // The text is inserted into the span without escaping, so it may hold HTML such as
        // anchors, which the a: rules color with the secondary color; the flex div with an
        // auto-margin span centers it.
        String htmlData = "<html style='margin:0px;'>" +
                "<meta name='viewport' content='width=device-width, initial-scale=1'>" +  //scale the page by default when loaded
                "<style>" +
                // Colorize the hyperLink
                "a:link{color:" + secondaryColor + "} " +
                "a:hover{color:" + secondaryColor + "} " +
                "a:active{color:" + secondaryColor + "} " +
                "a:visited{color:" + secondaryColor + "}" +
                "</style>" +
                "<body>" +
                "<div style='" +
                "width:100%;" +
                "font-size:" + bodyFontSize + "px;" +
                "font-family:helvetica;" +
                "color: " + foregroundColor + ";" +
                "overflow:hidden;" +
                "line-height:20px;" +
                "padding-top:0px;" +
                "margin-top:0px;" +
                "height:auto;" +
                "display:flex;" +
                "font-weight:bold;" +
                "text-align:center;" +
                "'><span style='margin:auto;'>"+ feedbackText+"</span></div>" +
                "</body></html>";
        // With a null base URL, WebView loads the page as about:blank, and the HTML is read as
        // UTF-8.
        wvFeedback.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8", null);
    }

    public void onBackPressed() {
        // super runs first and finishes the activity; the Device-sourced back event is logged
        // afterwards.
        super.onBackPressed();

        ClickStreamV2.logEvent("Feedback - [Back]", "Pressed From:", "Device");
    }
}
