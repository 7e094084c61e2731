/*
 * Runs the sign-in screen. It styles its widgets from the app's config theme, checks that both
 * fields are filled, and posts the user name and password as a form-encoded string through
 * ServerDelegate. When the reply carries a token, it stores that token and the user name in
 * MyApplication and closes with RESULT_OK. onCreate must run initWidgets before setupWidgets and
 * setupListeners, because both read the widget fields, and setupListeners must build errorListener
 * before any login request passes it on. The back icon, guest button and successful login all call
 * the overridden finish, which during onboarding opens MainActivity once instead of only returning
 * a result.
 */
package com.zenneren.mobile.ta.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenneren.mobile.ta.android.analytics.ClickStreamV2;
import com.zenneren.mobile.ta.android.json.LoginResponse;
import com.zenneren.mobile.ta.android.json.config.ConfigTheme;
import com.zenneren.mobile.ta.android.managers.AdManager;
import com.zenneren.mobile.ta.android.setup.TAContext;
import com.zenneren.mobile.ta.android.utilities.ServerDelegate;
import com.zenneren.mobile.ta.android.utilities.ToastHelper;
import com.zenneren.mobile.ta.android.utilities.Utilities;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    /**
     * Tag for Log calls, taken from the runtime class, so it reads LoginActivity here and a
     * subclass's own name in any subclass.
     */
    private final String LOG_TAG = getClass().getSimpleName();

    private ImageView backButton;
    private Button tvLogin;
    private TextView tvError;
    private AppCompatEditText etUserName, etPassword;
    private TextView tvForgotPassword, tvNewRegistration;
    private Button tvGuest;
    /**
     * Shared failure handler for login requests; it is null until setupListeners runs, and
     * sendLoginRequest hands it to ServerDelegate.
     */
    private Response.ErrorListener errorListener;

    /**
     * Trimmed user name of the latest attempt, set in doLoginAction and read by the success
     * callback to derive the stored user name.
     */
    private String username;

    /**
     * Overlay shown while a request is pending; showProgressDialog and closeProgressDialog only
     * toggle its visibility.
     */
    private RelativeLayout rlProgressBar;
    FragmentActivity activity;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base class receives the context returned by Utilities.setLocaleOnAttach instead of
        // newBase, so resources this activity loads come from that context.
        super.attachBaseContext(Utilities.setLocaleOnAttach(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering the current activity and setting up ads happen on every resume, not only on
        // creation, so both run again after returning from another screen.
        TAContext.setCurrentActivity(this);
        AdManager.setupAd(this);
        // Click-stream session calls follow the lifecycle pairs: start and end with onStart and
        // onStop, resume and pause with onResume and onPause.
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
     * Looks up every widget field and must run before setupWidgets and setupListeners, which
     * dereference them. The error line starts INVISIBLE rather than GONE, so it keeps its space
     * and showing it later does not shift the layout.
     */
    private void initWidgets() {
        backButton = findViewById(R.id.btn_back);
        tvLogin = findViewById(R.id.tv_log_in);
        tvError = findViewById(R.id.tv_error);
        tvError.setVisibility(View.INVISIBLE);
        etUserName = findViewById(R.id.et_user_name);
        etPassword = findViewById(R.id.et_password);
        tvForgotPassword = findViewById(R.id.tv_forgot_password);
        tvNewRegistration = findViewById(R.id.tv_new_registration);
        tvGuest = findViewById(R.id.tv_guest);
        rlProgressBar = findViewById(R.id.rl_progress_bar);
    }

    @Override
    protected void setupWidgets() {

        // If the application has no theme loaded, one reload is tried; if that fails the method
        // returns early and the screen keeps its layout defaults.
        ConfigTheme configTheme = MyApplication.getInstance().configTheme;
        if (configTheme == null) {
            if (!Utilities.reinitCurrentTheme()) {
                return;
            }
            configTheme = MyApplication.getInstance().configTheme;
        }

        // Colours are strings for Color.parseColor, which throws IllegalArgumentException on a
        // value it cannot parse, so a bad theme entry stops this method part way and the exception
        // leaves onCreate.
        String primaryColor = configTheme.getColor().getPrimaryColor();
        String secondaryColor = configTheme.getColor().getSecondaryColor();
        String foregroundColor = configTheme.getColor().getForegroundColor();
        String primaryBackgroundColor = configTheme.getColor().getPrimaryBackgroundColor();
        String secondaryBackgroundColor = configTheme.getColor().getSecondaryBackgroundColor();
        String maskBackgroundColor = configTheme.getColor().getMaskBackgroundColor();
        String fontFamily = configTheme.getFont().getPrimaryFontFamily();
        int textSize = configTheme.getFont().getBodyFontSize();

        LinearLayout ll =findViewById(R.id.ll_activity);

        ll.setBackgroundColor(Color.parseColor(primaryBackgroundColor));

        rlProgressBar.setBackgroundColor(0x7F000000 + Color.parseColor(maskBackgroundColor));

        AppCompatImageView iv_header_bg = findViewById(R.id.iv_header_bg);

        GradientDrawable shape =  new GradientDrawable();

        // From API 23 the header and both fields are tinted through the framework view method;
        // below that the AppCompat support setters are used for them. Both branches tint the two
        // buttons the same way.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            iv_header_bg.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(secondaryColor)));
            tvLogin.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(primaryColor)));
            tvGuest.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(secondaryColor)));

            etUserName.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(foregroundColor)));
            etPassword.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(foregroundColor)));
        }
        else {
            tvLogin.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(primaryColor)));
            tvGuest.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(secondaryColor)));

            iv_header_bg.setSupportBackgroundTintList(ColorStateList.valueOf(Color.parseColor(secondaryColor)));

            etUserName.setSupportBackgroundTintList(ColorStateList.valueOf(Color.parseColor(foregroundColor)));
            etPassword.setSupportBackgroundTintList(ColorStateList.valueOf(Color.parseColor(foregroundColor)));
        }

        // Button labels and the back icon take the page background colour, so they stand out
        // against the primary and secondary tints applied above.
        tvLogin.setTextColor(Color.parseColor(primaryBackgroundColor));
        tvGuest.setTextColor(Color.parseColor(primaryBackgroundColor));

        backButton.setColorFilter(Color.parseColor(primaryBackgroundColor));

        etUserName.setTextColor(Color.parseColor(foregroundColor));
        // Fonts load from assets by family name: a family of Roboto becomes fonts/Roboto.ttf, and
        // createFromAsset throws if that file is absent. Sizes are in dip, taken from the theme's
        // body font size.
        etUserName.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/"+fontFamily+".ttf"));
        etUserName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        etUserName.setHintTextColor(Color.parseColor(foregroundColor));

        etPassword.setTextColor(Color.parseColor(foregroundColor));
        etPassword.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/"+fontFamily+".ttf"));
        etPassword.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        etPassword.setHintTextColor(Color.parseColor(foregroundColor));

        tvNewRegistration.setTextColor(Color.parseColor(foregroundColor));
        tvNewRegistration.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/"+fontFamily+".ttf"));
        tvNewRegistration.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

        tvForgotPassword.setTextColor(Color.parseColor(foregroundColor));
        tvForgotPassword.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/"+fontFamily+".ttf"));
        tvForgotPassword.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    }

    /**
     * Plays scale_up_anim on the logo once; fill-after keeps the final scaled state instead of
     * snapping back when the animation ends.
     */
    private void setupLogoAnimation(){
        ImageView ivLogo = findViewById(R.id.iv_logo);
        Animation scale = AnimationUtils.loadAnimation(this, R.anim.scale_up_anim);
        scale.setFillAfter(true);
        ivLogo.startAnimation(scale);
    }

    @Override
    public void finish() {
        // The first time finish runs with onboarding_login enabled, login_page_shown is saved as
        // true and MainActivity is started, so later calls take the other branch and only set
        // RESULT_OK. The guest button also comes through here, so outside onboarding it reports
        // RESULT_OK to the caller too.
        if(TAConfigurations.getConfigurations().getBoolean("onboarding_login", false) && !TAConfigurations.getConfigurations().getBoolean("login_page_shown", false)){
            TAConfigurations.setBoolean("login_page_shown", true);
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        else {
            setResult(Activity.RESULT_OK);
        }
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utilities.keepScreenOn(this);
        setContentView(R.layout.activity_login);

        // The page event is logged on every creation, including recreation after a configuration
        // change.
        ClickStreamV2.logEvent("Page_Login_Onboarding");

        // Hardware volume keys adjust the music stream while this screen has focus.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        activity = this;

        // Order matters: setupWidgets and setupListeners read fields that initWidgets assigns.
        initWidgets();
        setupWidgets();

        // One watcher serves both fields; only afterTextChanged acts, hiding any shown error as
        // soon as either field is edited, so an old message does not stay beside new input.
        TextWatcher inputFilter = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                if (tvError.getVisibility() == View.VISIBLE) {
                    tvError.setVisibility(View.INVISIBLE);
                }
            }
        };

        etUserName.addTextChangedListener(inputFilter);
        etPassword.addTextChangedListener(inputFilter);

        setupListeners();
        setupLogoAnimation();
    }

    private void setupListeners(){

        // Back-icon taps are logged with source App; the device back key is logged as Device in
        // onBackPressed.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickStreamV2.logEvent("Login - [Back]", "Pressed From:", "App");
                finish();
            }
        });

        tvForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A web_url without a trailing slash gets one and the corrected value is saved
                // back: x becomes x/, and then x/ is joined with the forgot_password_url path. An
                // empty value becomes a lone slash.
                String baseUrl = TAConfigurations.getConfigurations().getString("web_url", "");
                if (baseUrl != null && !baseUrl.endsWith("/")) {
                    baseUrl = baseUrl + "/";
                    TAConfigurations.setString("web_url", baseUrl);
                }
                // With enable_web_view_load_sign_up on, the page opens in WebViewActivity with
                // title and url extras; otherwise the same URL goes to Utilities.GotoTheUrl.
                if(TAConfigurations.getConfigurations().getBoolean("enable_web_view_load_sign_up", false)){
                    Intent webViewIntent = new Intent(getApplicationContext(), WebViewActivity.class);
                    webViewIntent.putExtra("title", getString(R.string.forgot_password));
                    webViewIntent.putExtra("url", Utilities.getUrlWithLanguageFor511Web(baseUrl + TAConfigurations.getConfigurations().getString("forgot_password_url", "")));
                    startActivity(webViewIntent);
                }
                else {
                    Utilities.GotoTheUrl(view.getContext(), Utilities.getUrlWithLanguageFor511Web(baseUrl + TAConfigurations.getConfigurations().getString("forgot_password_url", "")));
                }
            }
        });

        tvNewRegistration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same URL building and flag check as forgot password, but with
                // new_registration_url and the sign-up title.
                String baseUrl = TAConfigurations.getConfigurations().getString("web_url", "");
                if (baseUrl != null && !baseUrl.endsWith("/")) {
                    baseUrl = baseUrl + "/";
                    TAConfigurations.setString("web_url", baseUrl);
                }
                if(TAConfigurations.getConfigurations().getBoolean("enable_web_view_load_sign_up", false)){
                    Intent webViewIntent = new Intent(getApplicationContext(), WebViewActivity.class);
                    webViewIntent.putExtra("title", getString(R.string.sign_up));
                    webViewIntent.putExtra("url", Utilities.getUrlWithLanguageFor511Web(baseUrl + TAConfigurations.getConfigurations().getString("new_registration_url", "")));
                    startActivity(webViewIntent);
                } else {
                    Utilities.GotoTheUrl(view.getContext(), Utilities.getUrlWithLanguageFor511Web(baseUrl + TAConfigurations.getConfigurations().getString("new_registration_url", "")));
                }
            }
        });

        // Continuing as guest only finishes the screen; finish decides which result or next screen
        // follows.
        tvGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Validation stops at the first empty field, so no request is sent and the
                // progress overlay stays hidden.
                if(checkValidation()) {
                    doLoginAction();
                }
            }
        });

        errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The overlay is closed first, so it comes down after a failure whichever branch
                // follows.
                closeProgressDialog();
                if(error != null) {
                    Log.d(LOG_TAG, "Error: " + error.getMessage());

                    // With a server reply, the body decides the message. JSON with a non-empty
                    // message field shows that field, and any other body, JSON or not, is shown
                    // whole: {"message":"Locked"} shows Locked, while a plain-text body shows as
                    // it is.
                    if(error.networkResponse != null) {
                        try {
                            String responseBody = new String(error.networkResponse.data, "utf-8");
                            String message = "";
                            try {
                                JSONObject data = new JSONObject(responseBody);
                                if(!data.optString("message", "").isEmpty()){
                                    message = data.optString("message", "");
                                    tvError.setText(message);
                                }
                                else {
                                    message = responseBody;
                                    tvError.setText(message);
                                }
                            } catch (JSONException e) {
                                message = responseBody;
                                tvError.setText(message);
                                e.printStackTrace();
                            }
                            tvError.setVisibility(View.VISIBLE);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // The shown error text is appended to the log file after the branch above;
                        // if UTF-8 decoding threw, it still holds whatever tvError showed before.
                        String message = "Login error:"  + tvError.getText().toString();
                        Utilities.writeLogToFile(MyApplication.getInstance().getApplicationContext(), message);

                    } else if(error instanceof AuthFailureError) {  // "Incorrect user name or password"
                        // Reached only when there is no response body; an AuthFailureError that
                        // carries one takes the first branch and shows the server's text.
                        tvError.setText(getString(R.string.incorrect_email_password));
                        tvError.setVisibility(View.VISIBLE);
                    }
                    else {
                        // Any other failure without a response body gets a retry toast instead of
                        // the inline error line.
                        showToastMessage(getString(R.string.network_error_retry));
                    }

                }
            }

        };
    }


    /**
     * Only a length of zero fails; the warning goes to tvError and focus moves to the field.
     */
    private boolean checkUserNameValidation() {
        boolean ret = true;

        if (etUserName.getText().length() == 0){
            tvError.setText(getString(R.string.user_name_empty_warning));
            tvError.setVisibility(View.VISIBLE);
            ret = false;
            etUserName.requestFocus();
        }
        return ret;
    }

    private boolean checkPasswordValidation() {
        boolean ret = true;

        if (etPassword.getText().length() == 0){
            tvError.setText(getString(R.string.password_empty_warning));
            tvError.setVisibility(View.VISIBLE);
            ret = false;
            etPassword.requestFocus();
        }
        return ret;
    }

    /**
     * The user name is checked first and returns early, so with both fields empty only the
     * user-name warning appears and focus lands on that field.
     */
    private boolean checkValidation() {
        boolean ret = true;

        if (!checkUserNameValidation()){
            ret = false;
            return ret;
        }

        if (!checkPasswordValidation()){
            ret = false;
            return ret;
        }
        return ret;
    }

    /**
     * Dismisses the keyboard through both fields' window tokens, since either may hold focus when
     * login is pressed.
     */
    private void hideAllSoftKeyboard(){
        hideKeyboard(etPassword);
        hideKeyboard(etUserName);
    }

    private void doLoginAction() {

        hideAllSoftKeyboard();

        // The overlay stays up until errorListener or the success callback closes it.
        this.showProgressDialog();

        // Both values are trimmed before sending, and the trimmed user name is kept in the field
        // for the success callback.
        username = etUserName.getText().toString().trim();
        String password = etPassword.getText().toString().trim();

        // Uri.encode percent-escapes each value so separators inside them survive: user a b and
        // password p&1 give username=a%20b&password=p%261.
        String params = "username=" + Uri.encode(username) + "&password=" + Uri.encode(password);

        // Same trailing-slash handling as the link handlers; the path defaults to
        // api/AuthenticateUser when login_url is not configured.
        String baseUrl = TAConfigurations.getConfigurations().getString("web_url", "");
        if (baseUrl != null && !baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
            TAConfigurations.setString("web_url", baseUrl);
        }
        String loginUrl = baseUrl + TAConfigurations.getConfigurations().getString("login_url", "api/AuthenticateUser");
        sendLoginRequest(loginUrl, params);
    }

    /**
     * Any exception raised while parsing the reply or reading its token in the success callback
     * ends in the retry toast rather than escaping the callback.
     */
    private void sendLoginRequest(String url, String params) {

        ServerDelegate.loginRequest(url, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                closeProgressDialog();

                try {
                    if (response != null) {
                        // The response carries the auth token, so only its arrival is logged
                        Log.d(LOG_TAG, "response received");
                        GsonBuilder gsonB = new GsonBuilder();
                        gsonB.serializeNulls();
                        Gson gson = gsonB.create();

                        LoginResponse loginResponse = gson.fromJson(response, LoginResponse.class);
                        String token = loginResponse.getToken();
                        // A reply without a non-empty token counts as a failure and shows the
                        // retry toast; the screen stays open for another attempt.
                        if (token != null && !token.isEmpty()) {
                            MyApplication.getInstance().setToken(token);
                            if(username.contains("@")){
                                MyApplication.getInstance().setUserName(username.substring(0, username.indexOf("@")));
                            } else {
                                MyApplication.getInstance().setUserName(username);
                            }

                            showToastMessage(getString(R.string.successfully_login));
                            // RESULT_OK is set before finish; in the onboarding case finish then
                            // opens MainActivity without changing that result.
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            showToastMessage(getString(R.string.network_error_retry));
                        }

                    } else {
                        showToastMessage(getString(R.string.network_error_retry));
                    }
                } catch (Exception e) {
                    showToastMessage(getString(R.string.network_error_retry));
                }

            }
        }, errorListener);


    }

    public void showProgressDialog() {
        // Shows the rlProgressBar overlay by setting it VISIBLE; closeProgressDialog sets it GONE,
        // and no dialog object is involved.
        rlProgressBar.setVisibility(View.VISIBLE);
    }

    public void closeProgressDialog() {
        rlProgressBar.setVisibility(View.GONE);
    }

    public void hideKeyboard(EditText editText) {

        // Null fields are ignored; the keyboard is dismissed using the field's window token, with
        // no flags.
        if (editText != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public void showToastMessage(String msg) {
        // Every message on this screen uses the long toast duration via ToastHelper.
        ToastHelper.showLongDurationToast(this, msg);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The device back key is logged with source Device after the base class has handled the
        // key.
        ClickStreamV2.logEvent("Login - [Back]", "Pressed From:", "Device");
    }

    /**
     * These three base-class hooks do nothing on this screen, so feature, theme or brand changes
     * reported while it is open leave its styling as set in onCreate.
     */
    @Override
    protected void onFeatureChanged() {

    }

    @Override
    protected void onThemeChanged() {

    }

    @Override
    protected void onBrandInfoChanged() {

    }
}
