/*
 * Shows a first-run screen that the user must accept before reaching the permissions screen or the
 * main screen, with optional links that open the disclaimer, privacy policy or terms of use in an
 * embedded web view. The screen has two states: the initial description state, and a web state
 * that shows the back icon and the web container. The link listeners enter the web state, and
 * goBackToInitState, the back icon and the hardware back key leave it. onCreate binds the views,
 * wires the listeners, then calls initData, setupWebView and setupWidgets in that order, and
 * onThemeChanged restyles the same bound views again.
 */
package com.zenneren.mobile.ta.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.zenneren.mobile.ta.android.analytics.ClickStreamV2;
import com.zenneren.mobile.ta.android.json.DisclaimerDetail;
import com.zenneren.mobile.ta.android.json.config.ConfigTheme;
import com.zenneren.mobile.ta.android.managers.AdManager;
import com.zenneren.mobile.ta.android.setup.TAContext;
import com.zenneren.mobile.ta.android.utilities.Convert;
import com.zenneren.mobile.ta.android.utilities.Utilities;

import java.util.HashMap;
import java.util.Map;

/**
 * Activity which displays Disclaimer, Privacy Policy and Terms of use
 */
public class DisclaimerActivity extends BaseActivity {
    
    private LinearLayout llDisclaimer;
    private LinearLayout llDisclaimerDescription;
    private TextView tvTitle;
    private TextView tvDisclaimerDescription;
    private TextView tvDisclaimer;
    private TextView tvDisclaimerDivider;
    private TextView tvPrivacy;
    private TextView tvPrivacyDivider;
    private TextView tvTerms;
    private TextView tvTermsDivider;
    private Button tvDisagree;
    private Button tvAgree;
    private RelativeLayout rlWebContainer;
    private ImageView ivBack;

    private ProgressBar pbWeb;
    private WebView wvInternal;

    FragmentActivity activity;

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with the app's chosen locale so that every getString call in this
        // activity returns the localized text.
        super.attachBaseContext(Utilities.setLocaleOnAttach(base));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set the current activity
        TAContext.setCurrentActivity(this);
        AdManager.setupAd(this);
        // Resume session for ClickstreamV2 logging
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

    /**
     * Set the attributes for views
     */
    @Override
    protected void setupWidgets() {

        ConfigTheme theme = MyApplication.getInstance().configTheme;
        if (theme == null) {
            if (!Utilities.reinitCurrentTheme()) {
                return;
            }
            theme = MyApplication.getInstance().configTheme;
        }

        String colorTertiary = theme.getColor().getTertiaryColor();
        // Despite the local name, this holds the theme's secondary color, which tints both
        // containers and the agree button.
        String colorPrimary = theme.getColor().getSecondaryColor();
        String colorForeground = theme.getColor().getForegroundColor();
        String colorBackground = theme.getColor().getPrimaryBackgroundColor();

        String font = theme.getFont().getPrimaryFontFamily();
        int bodyFontSize = theme.getFont().getBodyFontSize();
        int titleFontSize = theme.getFont().getTitleFontSize();

        llDisclaimer.setBackgroundColor(Color.parseColor(colorBackground));

        // Disclaimer Description Container with background color
        GradientDrawable gd = new GradientDrawable();
        // Adding 0x7F000000 to a parsed opaque color overflows the alpha byte. For example,
        // "#FF0000" parses to 0xFFFF0000, plus 0x7F000000 gives 0x17EFF0000, and int truncation
        // keeps 0x7EFF0000, an alpha of 0x7E. A color whose alpha is not 0xFF ends up with a
        // different alpha.
        gd.setColor(Color.parseColor(colorPrimary) + (0x7F << 24)); // Changes this drawable to use a single color with roughly half alpha
        gd.setCornerRadius(Convert.dpToPx(6));
        llDisclaimerDescription.setBackground(gd);

        // Web Container with background color
        gd = new GradientDrawable();
        gd.setColor(Color.parseColor(colorPrimary) + (0x7F << 24)); // Changes this drawable to use a single color with roughly half alpha
        gd.setCornerRadius(Convert.dpToPx(6));
        rlWebContainer.setBackground(gd);

        // Title
        tvTitle.setTextColor(Color.parseColor(colorTertiary));
        // The font file is loaded from assets as fonts/<family>.ttf for every styled view, so the
        // theme's font family name must match an asset file name.
        tvTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + font + ".ttf"), Typeface.BOLD);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleFontSize);

        ivBack.setColorFilter(Color.parseColor(colorForeground));

        tvDisclaimerDescription.setTextColor(Color.parseColor(colorForeground));
        tvDisclaimerDescription.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + font + ".ttf"));
        tvDisclaimerDescription.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

        tvDisclaimer.setTextColor(Color.parseColor(colorForeground));
        tvDisclaimer.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + font + ".ttf"));
        tvDisclaimer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

        tvPrivacy.setTextColor(Color.parseColor(colorForeground));
        tvPrivacy.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + font + ".ttf"));
        tvPrivacy.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

        tvTerms.setTextColor(Color.parseColor(colorForeground));
        tvTerms.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + font + ".ttf"));
        tvTerms.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

        // Each link label is wrapped in an underlined font tag that uses the raw theme color
        // string and is padded with spaces on both sides, then rendered through Html.fromHtml.
        String disclaimer = "<font color=" + colorForeground + ">  <u>" + getString(R.string.disclaimer) + "</u>  </font>";
        tvDisclaimer.setText(Html.fromHtml(disclaimer));
        String privacy = "<font color=" + colorForeground + ">  <u>" + getString(R.string.privacy) + "</u>  </font>";
        tvPrivacy.setText(Html.fromHtml(privacy));
        String terms = "<font color=" + colorForeground + ">  <u>" + getString(R.string.terms_of_use) + "</u>  </font>";
        tvTerms.setText(Html.fromHtml(terms));

        // Disagree button (outline)
        gd = new GradientDrawable();
        gd.setColor(Color.TRANSPARENT);
        gd.setStroke(Convert.dpToPx(2), Color.parseColor(colorForeground));
        gd.setCornerRadius(Convert.dpToPx(6));
        tvDisagree.setBackground(gd);

        tvDisagree.setTextColor(Color.parseColor(colorForeground));
        tvDisagree.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + font + ".ttf"));
        tvDisagree.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

        // Agree button with background color
        gd = new GradientDrawable();
        gd.setColor(Color.parseColor(colorPrimary) + (0x7F << 24)); // Changes this drawable to use a single color with roughly half alpha
        gd.setStroke(Convert.dpToPx(2), Color.parseColor(colorForeground));
        gd.setCornerRadius(Convert.dpToPx(6));
        tvAgree.setBackground(gd);

        tvAgree.setTextColor(Color.parseColor(colorForeground));
        tvAgree.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + font + ".ttf"));
        tvAgree.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);
    }

    @Override
    protected void onThemeChanged() {
        setupWidgets();
    }

    @Override
    protected void onFeatureChanged() {

    }

    @Override
    protected void onBrandInfoChanged() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this activity is shown, and routes the volume keys to the
        // music stream.
        Utilities.keepScreenOn(this);

        setContentView(R.layout.activity_disclaimer);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        activity = this;

        llDisclaimer = (LinearLayout) findViewById(R.id.ll_disclaimer);
        llDisclaimerDescription = (LinearLayout) findViewById(R.id.ll_disclaimer_description);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvDisclaimerDescription = (TextView) findViewById(R.id.tv_disclaimer_description);
        tvDisclaimer = (TextView) findViewById(R.id.tv_disclaimer);
        tvDisclaimerDivider = (TextView) findViewById(R.id.tv_disclaimer_divider);
        tvPrivacy = (TextView) findViewById(R.id.tv_privacy);
        tvPrivacyDivider = (TextView) findViewById(R.id.tv_privacy_divider);
        tvTerms = (TextView) findViewById(R.id.tv_terms);
        tvTermsDivider = (TextView) findViewById(R.id.tv_terms_divider);
        tvDisagree = (Button) findViewById(R.id.tv_disagree);
        tvAgree = (Button) findViewById(R.id.tv_agree);
        rlWebContainer = (RelativeLayout) findViewById(R.id.rl_web_container);
        ivBack = (ImageView) findViewById(R.id.iv_back);

        wvInternal = (WebView) findViewById(R.id.wv_internal);
        pbWeb = (ProgressBar) findViewById(R.id.pb_web);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns from the web state to the description state.
                goBackToInitState();
            }
        });

        tvDisclaimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivBack.setVisibility(View.VISIBLE);
                llDisclaimerDescription.setVisibility(View.GONE);
                rlWebContainer.setVisibility(View.VISIBLE);
                tvTitle.setText(getString(R.string.all_cap_disclaimer));
                String disclaimerUrl = TAConfigurations.getConfigurations().getString("disclaimer_url", "");
                wvInternal.loadUrl(Utilities.reconstructWebUrl(disclaimerUrl));
                pbWeb.setVisibility(View.VISIBLE);
            }
        });

        tvPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivBack.setVisibility(View.VISIBLE);
                llDisclaimerDescription.setVisibility(View.GONE);
                rlWebContainer.setVisibility(View.VISIBLE);
                tvTitle.setText(getString(R.string.all_cap_privacy));
                String privacyUrl = TAConfigurations.getConfigurations().getString("privacy_url", "");
                wvInternal.loadUrl(Utilities.reconstructWebUrl(privacyUrl));
                pbWeb.setVisibility(View.VISIBLE);
            }
        });

        tvTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivBack.setVisibility(View.VISIBLE);
                llDisclaimerDescription.setVisibility(View.GONE);
                rlWebContainer.setVisibility(View.VISIBLE);
                tvTitle.setText(getString(R.string.all_cap_terms_of_use));
                String termUrl = TAConfigurations.getConfigurations().getString("terms_of_use_url", "");
                wvInternal.loadUrl(Utilities.reconstructWebUrl(termUrl));
                pbWeb.setVisibility(View.VISIBLE);
            }
        });

        tvAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the agreement before navigating. The next screen is PermissionsActivity
                // until the "permission_requested" flag is set, and MainActivity after that.
                TAConfigurations.setBoolean("disclaimer_agreed", true);

                Intent intent;

                if (!TAConfigurations.getConfigurations().getBoolean("permission_requested", false)) {
                    intent = new Intent(getApplicationContext(), PermissionsActivity.class);
                } else {
                    intent = new Intent(getApplicationContext(), MainActivity.class);
                }
                startActivity(intent);
                // Finishing removes this screen from the back stack, so back from the next screen
                // does not return here.
                finish();
            }
        });

        tvDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disagreeing only shows a non-cancelable notice with a single OK button that does
                // nothing more, so the user stays on this screen.
                showDisagreePopup();
            }
        });

        // initData must run after the views are bound because it changes their visibility and
        // text.
        initData();
        setupWebView();
        setupWidgets();
    }

    private void showDisagreePopup() {
        // Passing null as the positive listener lets the button simply dismiss the dialog.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(getString(R.string.disagree_disclaimer_popup_message))
             .setCancelable(false)
             .setPositiveButton(getString(R.string.OK), null);
        AlertDialog dialog = alert.create();
        dialog.show();
    }

    /**
     * Go back first init state
     */
    private void goBackToInitState() {
        // Hiding the back icon also marks the description state for onKeyDown, which checks the
        // icon's visibility.
        ivBack.setVisibility(View.GONE);
        tvTitle.setText(getString(R.string.all_cap_attention));
        llDisclaimerDescription.setVisibility(View.VISIBLE);
        rlWebContainer.setVisibility(View.GONE);
    }

    /**
     * Intialize parameter data
     */
    private void initData() {
        // Set data for disclaimer
        final String dataFeature = TAConfigurations.getConfigurations().getString("disclaimer_feature_data", "");
        Gson gson = new Gson();
        // Gson yields null for an empty string, so when no feature data is stored the links and
        // description keep their layout defaults.
        DisclaimerDetail disclaimerDetail = gson.fromJson(dataFeature, DisclaimerDetail.class);
        if (disclaimerDetail != null) {
            final String disclaimerLink = TAConfigurations.getConfigurations().getString("disclaimer_url", "");
            final String privacyLink = TAConfigurations.getConfigurations().getString("privacy_url", "");
            final String termsOfUseLink = TAConfigurations.getConfigurations().getString("terms_of_use_url", "");
            // Update display for disclaimer features
            if (disclaimerLink != null && disclaimerDetail.isDisplayDisclaimerLink() && !disclaimerLink.isEmpty()) {
                tvDisclaimer.setVisibility(View.VISIBLE);
                tvDisclaimerDivider.setVisibility(View.VISIBLE);
            } else {
                tvDisclaimer.setVisibility(View.GONE);
                tvDisclaimerDivider.setVisibility(View.GONE);
            }
            if (privacyLink != null && disclaimerDetail.isDisplayPrivacyLink() && !privacyLink.isEmpty()) {
                tvPrivacy.setVisibility(View.VISIBLE);
                tvPrivacyDivider.setVisibility(View.VISIBLE);
            } else {
                tvPrivacy.setVisibility(View.GONE);
                tvPrivacyDivider.setVisibility(View.GONE);
            }
            if (termsOfUseLink != null && disclaimerDetail.isDisplayTermsLink() && !termsOfUseLink.isEmpty()) {
                tvTerms.setVisibility(View.VISIBLE);
                tvTermsDivider.setVisibility(View.VISIBLE);
            } else {
                tvTerms.setVisibility(View.GONE);
                tvTermsDivider.setVisibility(View.GONE);
            }
            // In the default language the description text from the feature data is used as is. In
            // other languages it is replaced only when that exact text is a key of
            // disclaimerStringMapping; any other text leaves the layout's description unchanged.
            if (disclaimerDetail.getDisclaimerDescription() != null) {
                if(Utilities.isCurrentLanguageDefault()) {
                    tvDisclaimerDescription.setText(disclaimerDetail.getDisclaimerDescription());
                } else {
                    if (disclaimerStringMapping.containsKey(disclaimerDetail.getDisclaimerDescription())) {
                        tvDisclaimerDescription.setText(disclaimerStringMapping.get(disclaimerDetail.getDisclaimerDescription()));
                    }
                }
            }
        }
    }

    /**
     * Setup internal web browser
     */
    private void setupWebView() {
        wvInternal = (WebView) findViewById(R.id.wv_internal);
        // JavaScript is enabled for the loaded pages. Zoom support is off even though built-in
        // zoom controls are requested.
        wvInternal.getSettings().setJavaScriptEnabled(true);
        wvInternal.getSettings().setBuiltInZoomControls(true);
        wvInternal.getSettings().setSupportZoom(false);
        wvInternal.getSettings().setLoadWithOverviewMode(true);
        wvInternal.getSettings().setUseWideViewPort(false);
        wvInternal.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the progress bar that a link listener showed when it started the load.
                pbWeb.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the web state is shown (back icon visible), the back key returns to the
        // description state and is consumed. In the description state it falls through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (ivBack.getVisibility() == View.VISIBLE) {
                goBackToInitState();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Maps the default-language disclaimer description text to the string resource used for other
     * languages. initData looks up keys by exact string match.
     */
    static final Map<String, Integer> disclaimerStringMapping;

    static {
        // The anonymous HashMap subclass fills the map in its instance initializer as it is
        // created.
        disclaimerStringMapping = new HashMap<String, Integer>() {{
            put("This travel app is designed to deliver traffic, road conditions and other information by audio so that you do not have to interact with your phone while driving. Please obey all traffic laws, drive safely and only set up and configure your app when you are safely parked or out of your vehicles. By using this app you consent to our use of your location information which may be displayed in anonymous or aggregate form to others.",
                    R.string.attention_page_description);
        }};
    }
}
