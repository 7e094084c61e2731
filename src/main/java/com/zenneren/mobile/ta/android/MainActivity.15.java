package com.zenneren.mobile.ta.android;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import com.zenneren.mobile.ta.android.analytics.ClickStreamV2;
import com.zenneren.mobile.ta.android.json.config.ConfigTheme;
import com.zenneren.mobile.ta.android.utilities.Convert;
import com.zenneren.mobile.ta.android.utilities.Utilities;

/**
 * Main screen of the app. It hosts the drive mode overlay and receives text-to-speech
 * initialisation callbacks.
 */
public class MainActivity extends BaseActivity implements TextToSpeech.OnInitListener
{
    private RelativeLayout rlAudioPlayback;
    private ImageView ivCloseAudioPlayback;
    private ImageView ivNext;
    private ImageView ivPause;
    private ImageView ivStop;
    private View driveModeView;
    private LinearLayout llDriveMode;
    private LinearLayout llCallTrafficCenter;
    private LinearLayout llTipsAutoDrive;
    private LinearLayout llTipsAutoAlert;
    private LinearLayout llTipsAutoDim;
    private RelativeLayout rlVoiceReport;
    private RelativeLayout rlDriveModeTips;
    private SwitchCompat tbAutoDrive;
    private SwitchCompat tbAutoAlert;
    private SwitchCompat tbAutoDim;
    private SwitchCompat tbTipsAutoDrive;
    private SwitchCompat tbTipsAutoAlert;
    private SwitchCompat tbTipsAutoDim;
    private AppCompatTextView btnPlayLastAlert;
    private AppCompatTextView btnBackToAlerts;
    private View.OnClickListener playLastAlertListener;
    private TextView tvAutoDrive;
    private TextView tvAutoAlert;
    private TextView tvAutoDim;
    private TextView tvTipsAutoDrive;
    private TextView tvTipsAutoAlert;
    private TextView tvTipsAutoDim;
    private TextView tvTipsAutoDriveHint;
    private TextView tvTipsAutoAlertHint;
    private TextView tvTipsAutoDimHint;
    private Button tvTipsConfirm;
    private AppCompatImageView ivLeaveVoicemail;
    private AppCompatImageView ivCallTrafficCenter;
    private TextView tvLeaveVoicemail;

    /**
     * Sets up the drive mode screen: themes its controls, wires their click handlers
     * and shows or hides the logo, voice report and call traffic center options.
     */
    private void setupDriveMode() {
        ConfigTheme te = MyApplication.getInstance().configTheme;
        // If the theme cannot be rebuilt, setup stops here, and none of the drive mode controls
        // get their handlers or styling.
        if (te == null) {
            if (Utilities.reinitCurrentTheme()) {
                te = MyApplication.getInstance().configTheme;
            } else {
                return;
            }
        }

        String colorPrimary = te.getColor().getPrimaryColor();
        String colorButtonBackground = te.getColor().getSecondaryColor();
        String colorButtonText = te.getColor().getForegroundColor();
        String colorBackground = te.getColor().getPrimaryBackgroundColor();
        String colorInfoBeadBackground = te.getColor().getSecondaryBackgroundColor();

        String fontBody = te.getFont().getPrimaryFontFamily();
        String fontTitle = te.getFont().getSecondaryFontFamily();
        int fontBodySize = te.getFont().getBodyFontSize();
        int fontTitleSize = te.getFont().getTitleFontSize();

        int OnColor = 0;
        // A null or empty toggle colour falls back to the resource default. A non-empty value must
        // be a colour string Color.parseColor accepts, or it throws IllegalArgumentException.
        if (te.getColor().getToggleOnColor() != null && !te.getColor().getToggleOnColor().isEmpty()) {
            OnColor = Color.parseColor(te.getColor().getToggleOnColor());
        } else {
            OnColor = getResources().getColor(R.color.default_toggle_on_color);
        }

        int OffColor = 0;
        if (te.getColor().getToggleOffColor() != null && !te.getColor().getToggleOffColor().isEmpty()) {
            OffColor = Color.parseColor(te.getColor().getToggleOffColor());
        } else {
            OffColor = getResources().getColor(R.color.default_toggle_off_color);
        }

        // A ColorStateList uses the first state spec that matches, so this order matters. Disabled
        // comes first, which means a disabled switch shows OnColor even when unchecked. The empty
        // spec matches everything, so it must stay last.
        ColorStateList thumbColorStates = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_enabled}, //disabled
                        new int[]{android.R.attr.state_checked}, //checked
                        new int[]{}                               //unchecked
                },
                new int[]{
                        OnColor, //disabled
                        OnColor, //checked
                        OffColor //unchecked
                }
        );

        // Track tints are the thumb colours offset by alphaMask
        int alphaMask = 0x4F000000;
        // Adding alphaMask to an ARGB int changes only the top (alpha) byte, and any carry past 32
        // bits is dropped. An opaque 0xFF336699 becomes 0x4E336699 (alpha 0xFF + 0x4F wraps to
        // 0x4E). A fully transparent 0x00336699 becomes 0x4F336699.
        ColorStateList trackColorStates = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_enabled}, //disabled
                        new int[]{android.R.attr.state_checked}, //checked
                        new int[]{}                               //unchecked
                },
                new int[]{
                        (alphaMask + OnColor), //disabled
                        (alphaMask + OnColor), //checked
                        (alphaMask + OffColor) //unchecked
                }
        );

        ivLeaveVoicemail = findViewById(R.id.iv_leave_voicemail);
        driveModeView = findViewById(R.id.rl_drive_mode);
        initAnimationForDriveMode();

        AppCompatImageView ivCloseDriveMode = findViewById(R.id.iv_close_drive_mode);
        ivCloseDriveMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button only animates the view out once driveModeView has been found.
                if (driveModeView != null) {
                    hideDriveModeAnimation();
                }
            }
        });

        tvLeaveVoicemail = findViewById(R.id.tv_leave_voicemail);
        // An empty or absent config text leaves the layout's default voicemail label.
        String leaveVoice = TAConfigurations.getConfigurations().getString("call_to_report_text", "");
        if(!leaveVoice.isEmpty()) {
            tvLeaveVoicemail.setText(leaveVoice);
        }

        rlVoiceReport = findViewById(R.id.rl_voice_report);

        ImageView bigLogo = findViewById(R.id.iv_big_logo);
        RelativeLayout smallLogoLayout = findViewById(R.id.rl_small_logo);
        // The small logo can only appear when the big logo is enabled; otherwise both are hidden.
        if(TAConfigurations.getConfigurations().getBoolean("ShowLogoOnDriveMode",false)){
            bigLogo.setVisibility(View.VISIBLE);
            if(TAConfigurations.getConfigurations().getBoolean("ShowSmallLogoOnDriveMode",false)){
                smallLogoLayout.setVisibility(View.VISIBLE);
            } else {
                smallLogoLayout.setVisibility(View.GONE);
            }
        } else {
            bigLogo.setVisibility(View.GONE);
            smallLogoLayout.setVisibility(View.GONE);
        }

        rlAudioPlayback = findViewById(R.id.rl_audio_playback);
        ivCloseAudioPlayback = findViewById(R.id.iv_close_audio_playback);
        ivNext = findViewById(R.id.iv_alert_next);
        ivPause = findViewById(R.id.iv_alert_pause_resume);
        ivStop = findViewById(R.id.iv_alert_clear_all);

        ivCloseAudioPlayback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This only hides the playback panel; playback state is not changed here.
                rlAudioPlayback.setVisibility(View.GONE);
            }
        });

        ivNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playNextIncidentAlert();
            }
        });

        ivPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // status 2 means playback is paused
                if(MyApplication.getInstance().alertPlaybackStatus == 2) {
                    resumeIncidentAlert();
                } else {
                    pauseIncidentAlert();
                }
            }
        });

        ivStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopIncidentAlert();
            }
        });

        btnPlayLastAlert = findViewById(R.id.btn_play_last_alert);
        refreshPlayLastAlertButton();

        btnBackToAlerts = findViewById(R.id.btn_back_to_alerts);
        // Button text is black in dark mode and white otherwise, to contrast with the tinted
        // background.
        if(Utilities.isDarkMode()) {
            btnBackToAlerts.setTextColor(getResources().getColor(android.R.color.black));
        } else {
            btnBackToAlerts.setTextColor(getResources().getColor(android.R.color.white));
        }
        String btnBackToAlertsTintColor = colorPrimary;
        // This only matches the exact string "#000000", ignoring case. Other spellings of black,
        // such as "#FF000000", keep the primary colour.
        if(colorPrimary.equalsIgnoreCase("#000000"))
            btnBackToAlertsTintColor = colorButtonBackground;

        // View.setBackgroundTintList needs API 23; older devices use the AppCompat support tint
        // instead.
        if (Build.VERSION.SDK_INT >= 23) {
            btnBackToAlerts.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(btnBackToAlertsTintColor)));
        } else {
            btnBackToAlerts.setSupportBackgroundTintList(ColorStateList.valueOf(Color.parseColor(btnBackToAlertsTintColor)));
        }
        btnBackToAlerts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This brings the playback panel back after it was closed.
                rlAudioPlayback.setVisibility(View.VISIBLE);
            }
        });

        llCallTrafficCenter = findViewById(R.id.ll_call_traffic_center);
        ivCallTrafficCenter = findViewById(R.id.iv_call_traffic_center);
        if(TAConfigurations.getConfigurations().getBoolean("enable_call_phonenumber", false)) {
            rlVoiceReport.setVisibility(View.GONE);
            llCallTrafficCenter.setVisibility(View.VISIBLE);

            // "Call 511" is used when the key is absent. An empty configured text keeps the
            // layout's own text.
            String text = TAConfigurations.getConfigurations().getString("dial_phonenumber_text", "Call 511");

            if(text != null && !text.isEmpty()){
                TextView tvCall511 = findViewById(R.id.tv_call_traffic_center);
                if(tvCall511 != null)
                    tvCall511.setText(text);
            }
        } else {
            rlVoiceReport.setVisibility(View.VISIBLE);
            llCallTrafficCenter.setVisibility(View.GONE);
        }

        // This check runs after the call branch above and overrides it, so rlVoiceReport's final
        // visibility depends only on enable_voice_report.
        if(TAConfigurations.getConfigurations().getBoolean("enable_voice_report", false)) {
            rlVoiceReport.setVisibility(View.VISIBLE);
        } else {
            rlVoiceReport.setVisibility(View.GONE);
        }

        RelativeLayout rlBigLogo = findViewById(R.id.rl_big_logo);
        // The big logo area is hidden only when both the voice report and the call option are
        // enabled.
        if(TAConfigurations.getConfigurations().getBoolean("enable_voice_report", false) &&
                TAConfigurations.getConfigurations().getBoolean("enable_call_phonenumber", false)) {
            rlBigLogo.setVisibility(View.GONE);
        } else {
            rlBigLogo.setVisibility(View.VISIBLE);
        }

        rlVoiceReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickStreamV2.logEvent("Drive Mode - [Call To Report]");
                ClickStreamV2.logGoogleAnalyticEvent(ClickStreamV2.app_drive_mode_call_traffic_center_icon);

                ClickStreamV2.logEvent("Drive Mode - [Call To Report]");
                // The recorder opens only when location services are on. Otherwise the helper is
                // given the prompt text and the tap does nothing more.
                if(!Utilities.checkIfLocationServiceIsOn(MainActivity.this, getString(R.string.enable_location_services_to_report)))
                    return;
                // Text-to-speech is stopped before the recorder screen opens.
                stopTTS();
                Intent formIntent = new Intent(MainActivity.this, VoiceRecorderActivity.class);
                startActivity(formIntent);
            }
        });

        playLastAlertListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickStreamV2.logEvent("Drive Mode - [Play last alert]");
                ClickStreamV2.logGoogleAnalyticEvent(ClickStreamV2.app_drive_mode_play_last_alert_button);

                // With no last alert stored, a tap only logs the analytics events.
                if(MyApplication.getInstance().lastAudioAlertElement != null)
                    speakOut(MyApplication.getInstance().lastAudioAlertElement);
            }
        };

        // These run before the tinting and font code below, which uses the switch, label, tip and
        // confirm fields that this method never assigns itself.
        setupTipsAutoHandlers();
        setupAutoHandlers();

        setupCallTrafficCenterListener();

        // The platform thumb and track tint setters need API 23; older devices tint the switch
        // drawables directly.
        if (Build.VERSION.SDK_INT >= 23) {
            tbAutoDrive.setThumbTintList(thumbColorStates);
            tbAutoAlert.setThumbTintList(thumbColorStates);
            tbAutoDim.setThumbTintList(thumbColorStates);

            tbAutoDrive.setTrackTintList(trackColorStates);
            tbAutoAlert.setTrackTintList(trackColorStates);
            tbAutoDim.setTrackTintList(trackColorStates);


            tbTipsAutoDrive.setThumbTintList(thumbColorStates);
            tbTipsAutoAlert.setThumbTintList(thumbColorStates);
            tbTipsAutoDim.setThumbTintList(thumbColorStates);

            tbTipsAutoDrive.setTrackTintList(trackColorStates);
            tbTipsAutoAlert.setTrackTintList(trackColorStates);
            tbTipsAutoDim.setTrackTintList(trackColorStates);

        } else {
            tbAutoDrive.getThumbDrawable().setTintList(thumbColorStates);
            tbAutoAlert.getThumbDrawable().setTintList(thumbColorStates);
            tbAutoDim.getThumbDrawable().setTintList(thumbColorStates);

            tbAutoDrive.getTrackDrawable().setTintList(trackColorStates);
            tbAutoAlert.getTrackDrawable().setTintList(trackColorStates);
            tbAutoDim.getTrackDrawable().setTintList(trackColorStates);


            tbTipsAutoDrive.getThumbDrawable().setTintList(thumbColorStates);
            tbTipsAutoAlert.getThumbDrawable().setTintList(thumbColorStates);
            tbTipsAutoDim.getThumbDrawable().setTintList(thumbColorStates);

            tbTipsAutoDrive.getTrackDrawable().setTintList(trackColorStates);
            tbTipsAutoAlert.getTrackDrawable().setTintList(trackColorStates);
            tbTipsAutoDim.getTrackDrawable().setTintList(trackColorStates);
        }

        // When both the voice report and the call option show, the voicemail button takes the
        // secondary colour, while the call button keeps the primary colour.
        if (Build.VERSION.SDK_INT >= 23) {
            if(TAConfigurations.getConfigurations().getBoolean("enable_voice_report", false)
                    && TAConfigurations.getConfigurations().getBoolean("enable_call_phonenumber", false)) {
                ivLeaveVoicemail.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(colorButtonBackground)));
            } else {
                ivLeaveVoicemail.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(colorPrimary)));
            }

            ivCallTrafficCenter.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(colorPrimary)));
        } else {
            if(TAConfigurations.getConfigurations().getBoolean("enable_voice_report", false)
                    && TAConfigurations.getConfigurations().getBoolean("enable_call_phonenumber", false)) {
                ivLeaveVoicemail.setSupportBackgroundTintList(ColorStateList.valueOf(Color.parseColor(colorButtonBackground)));
            } else {
                ivLeaveVoicemail.setSupportBackgroundTintList(ColorStateList.valueOf(Color.parseColor(colorPrimary)));
            }

            ivCallTrafficCenter.setSupportBackgroundTintList(ColorStateList.valueOf(Color.parseColor(colorPrimary)));
        }

        // The call icon is drawn white over the primary-colour background tint.
        ivCallTrafficCenter.setColorFilter(getResources().getColor(android.R.color.white));

        // Fonts load from assets as fonts/<name>.ttf using the theme's body font family. Sizes use
        // dp, so the system font scale setting does not change them.
        tvLeaveVoicemail.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/"+ fontBody +".ttf"));
        tvLeaveVoicemail.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontBodySize);

        // Passing BOLD to setTypeface asks for bold style, which is synthesized if the font file
        // has no bold face.
        tvAutoDrive.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/"+fontBody+".ttf"), Typeface.BOLD);
        tvAutoDrive.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontBodySize);

        tvAutoAlert.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/"+fontBody+".ttf"), Typeface.BOLD);
        tvAutoAlert.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontBodySize);

        tvAutoDim.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/"+fontBody+".ttf"), Typeface.BOLD);
        tvAutoDim.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontBodySize);

        tvTipsAutoDrive.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/"+fontBody+".ttf"), Typeface.BOLD);
        tvTipsAutoDrive.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontBodySize);

        tvTipsAutoAlert.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/"+fontBody+".ttf"), Typeface.BOLD);
        tvTipsAutoAlert.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontBodySize);

        tvTipsAutoDim.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/"+fontBody+".ttf"), Typeface.BOLD);
        tvTipsAutoDim.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontBodySize);

        tvTipsAutoDriveHint.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/"+fontBody+".ttf"), Typeface.BOLD);
        tvTipsAutoDriveHint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontBodySize);

        tvTipsAutoAlertHint.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/"+fontBody+".ttf"), Typeface.BOLD);
        tvTipsAutoAlertHint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontBodySize);

        tvTipsAutoDimHint.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/"+fontBody+".ttf"), Typeface.BOLD);
        tvTipsAutoDimHint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontBodySize);

        tvTipsConfirm.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/"+fontBody+".ttf"), Typeface.BOLD);
        tvTipsConfirm.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontBodySize);

        btnPlayLastAlert.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/"+fontBody+".ttf"), Typeface.BOLD);
        btnPlayLastAlert.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontBodySize);

        btnBackToAlerts.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/"+fontBody+".ttf"), Typeface.BOLD);
        btnBackToAlerts.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontBodySize);

        // The next, pause and clear buttons use fixed resource colours instead of the theme
        // colours.
        ivNext.setColorFilter(getResources().getColor(R.color.drive_mode_button_play_next));
        ivPause.setColorFilter(getResources().getColor(R.color.drive_mode_button_pause));
        ivStop.setColorFilter(getResources().getColor(R.color.drive_mode_button_stop));

        // Each tip box gets its own GradientDrawable because a Drawable holds a single set of
        // bounds and one callback, so one instance should not back several views.
        GradientDrawable gdToast = new GradientDrawable();
        // Tip boxes get a 2 dp outline in tips_color with 6 dp rounded corners.
        gdToast.setStroke(Convert.dpToPx(2), getResources().getColor(R.color.tips_color));
        gdToast.setCornerRadius(Convert.dpToPx(6));
        llTipsAutoDrive.setBackground(gdToast);

        GradientDrawable gdToast1 = new GradientDrawable();
        gdToast1.setStroke(Convert.dpToPx(2), getResources().getColor(R.color.tips_color));
        gdToast1.setCornerRadius(Convert.dpToPx(6));
        llTipsAutoAlert.setBackground(gdToast1);

        GradientDrawable gdToast2 = new GradientDrawable();
        gdToast2.setStroke(Convert.dpToPx(2), getResources().getColor(R.color.tips_color));
        gdToast2.setCornerRadius(Convert.dpToPx(6));
        llTipsAutoDim.setBackground(gdToast2);

        // The confirm button is filled with the same tips_color and uses the same 6 dp corners.
        GradientDrawable gdBtn = new GradientDrawable();
        gdBtn.setColor(getResources().getColor(R.color.tips_color));
        gdBtn.setCornerRadius(Convert.dpToPx(6));
        tvTipsConfirm.setBackground(gdBtn);

        // Advances to the next drive mode tip; after the last one the tips overlay is hidden
        tvTipsConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored status counts tips from 0 and defaults to 0 when unset. Each tap
                // below 3 stores the next value and shows that tip. At 3 or more, the overlay
                // closes and the drive mode layout becomes reachable by accessibility services
                // again.
                int status = TAConfigurations.getConfigurations().getInt("drive_mode_tips_status", 0);
                if(status < 3) {
                    TAConfigurations.setInt("drive_mode_tips_status", ++status);
                    driveModeTipsHandle();
                } else {
                    rlDriveModeTips.setVisibility(View.GONE);
                    llDriveMode.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                }
            }
        });
    }

}
