/*
 * Shows a web page named by the launching intent's "url" extra, under a themed header whose title
 * comes from the "title" extra. onCreate first inflates the layout. setupWidgets then colours the
 * header from the app theme and sets its font, and setupWebView configures the WebView and its
 * client. Only after both steps are the extras applied, because those steps fill the fields the
 * extras are written into. Links open inside the same WebView, and the hardware back key walks its
 * history before closing the screen.
 */
package com.zenneren.mobile.ta.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenneren.mobile.ta.android.analytics.ClickStreamV2;
import com.zenneren.mobile.ta.android.json.config.ConfigTheme;
import com.zenneren.mobile.ta.android.managers.AdManager;
import com.zenneren.mobile.ta.android.setup.TAContext;
import com.zenneren.mobile.ta.android.utilities.Utilities;

public class WebViewActivity extends BaseActivity {

    private WebView mWebView;
    private ImageView backButton;
    private TextView titleTextView;

    /**
     * Wraps the base context with the app's locale before the activity uses it, so its resources
     * resolve in that locale.
     */
    protected void attachBaseContext(Context base){
        super.attachBaseContext(Utilities.setLocaleOnAttach(base));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen as the current activity and sets up the ad for it each time it
        // returns to the foreground.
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
        // Session start and end go to ClickStreamV2 from onStart and onStop, while onResume and
        // onPause report the foreground periods in between.
        ClickStreamV2.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ClickStreamV2.onEndSession(this);
    }


    @Override
    protected void onThemeChanged() {
    }

    @Override
    protected void onFeatureChanged() {
    }

    @Override
    protected void onBrandInfoChanged() {
    }

    @Override
    protected void setupWidgets() {
        ConfigTheme ct = MyApplication.getInstance().configTheme;
        // Looked up before the theme check so that onCreate can still set the title when no theme
        // is available and this method returns early.
        titleTextView = (TextView) findViewById(R.id.tv_title);
        // When no theme is loaded and reinitCurrentTheme() fails, the back button and header stay
        // unstyled and backButton keeps its null value.
        if (ct == null && !Utilities.reinitCurrentTheme())
            return;
        ct = MyApplication.getInstance().configTheme;

        String secondaryColor = ct.getColor().getSecondaryColor();
        ct.getColor().getTertiaryColor();
        String foregroundColor = ct.getColor().getForegroundColor();
        String bgColorStr = ct.getColor().getPrimaryBackgroundColor();

        String fontFamilyStr = ct.getFont().getPrimaryFontFamily();
        int titleSize = ct.getFont().getTitleFontSize();

        backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setColorFilter(Color.parseColor(foregroundColor));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        titleTextView.setTextColor(Color.parseColor(foregroundColor));
        // The font path is built from the theme's family name, so a family named Regular loads
        // fonts/Regular.ttf from the assets.
        Typeface fontBold = Typeface.createFromAsset(getAssets(),
                "fonts/" + fontFamilyStr + ".ttf");
        titleTextView.setTypeface(fontBold, Typeface.BOLD);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleSize);

        RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
        // For a six-digit colour such as #336699, parseColor gives 0xFF336699 and the sum wraps in
        // int arithmetic to 0x7E336699, so only the alpha byte changes.
        header.setBackgroundColor(Color.parseColor(secondaryColor)+0x7f000000);

        RelativeLayout contentLayout = (RelativeLayout) findViewById(R.id.content);
        contentLayout.setBackgroundColor(Color.parseColor(bgColorStr));

    }

    /**
     * set up the WebView and the webView client
     */
    private void setupWebView() {
        mWebView = (WebView) findViewById(R.id.wv_content);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(false);

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // hide the loading indicator once the page is loaded
                findViewById(R.id.progressBar).setVisibility(View.GONE);
            }
            // Loads every clicked link in this same WebView and returns true, so navigation stays
            // inside this screen instead of being handed to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                view.loadUrl(url);
                return true;
            }
            // Both interception overrides defer to the default, so every request is fetched
            // normally.
            @Override
            public WebResourceResponse shouldInterceptRequest (WebView view, String url){
                return super.shouldInterceptRequest(view, url);
            }
            @Override
            public WebResourceResponse shouldInterceptRequest (WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utilities.keepScreenOn(this);

        // The layout must be set before setupWidgets and setupWebView, which find their views with
        // findViewById.
        setContentView(R.layout.activity_web_view);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setupWidgets();
        setupWebView();

        if (getIntent().hasExtra("title")) {
            titleTextView.setText(getIntent().getStringExtra("title"));
        } else {
            // Without a "title" extra the title is cleared rather than keeping the layout's text.
            titleTextView.setText("");
        }
        // Without a "url" extra nothing loads, so onPageFinished never runs and the progress bar
        // stays visible.
        if (getIntent().hasExtra("url")) {
            mWebView.loadUrl(getIntent().getStringExtra("url"));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // The back key first steps back through the WebView history; only when there is no earlier
        // page does the default handling close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()){
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
