package com.zenneren.mobile.ta.android;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import com.zenneren.mobile.ta.android.analytics.ClickStreamV2;
import com.zenneren.mobile.ta.android.cache.CurrentFavouriteLists;
import com.zenneren.mobile.ta.android.json.My511Camera;
import com.zenneren.mobile.ta.android.json.config.ConfigTheme;
import com.zenneren.mobile.ta.android.utilities.Convert;
import com.zenneren.mobile.ta.android.utilities.Utilities;
import java.util.ArrayList;

/**
 * Main screen that swaps between the map and the drive mode panel with paired animations, and
 * shows first-run overlays for the main tooltips and the drive mode options.
 */
public class MainActivity extends BaseActivity
        implements TextToSpeech.OnInitListener {
    // Google MAP
    private RelativeLayout rlMapView;

    // recent alert tip
    private RelativeLayout rlTips;
    private ImageView ivRecentAlertTips;
    private ImageView ivDriveModeTips;
    private ImageView ivFavTips;
    private TextView tvDriveModeTips;
    private TextView tvRecentAlertTips;
    private TextView tvFavTips;
    private Button tvTipsOK;

    private TextView tvRoadConditionTips;
    private ImageView ivRoadConditionTips;

    // drive mode
    private RelativeLayout rlDriveModeTips;
    private LinearLayout llDriveMode;
    private RelativeLayout rlAudioPlayback;
    private TextView tvAutoDrive;
    private TextView tvAutoAlert;
    private TextView tvAutoDim;
    private SwitchCompat tbAutoDrive;
    private SwitchCompat tbAutoAlert;
    private SwitchCompat tbAutoDim;
    private LinearLayout llDriveModeTips;
    private LinearLayout llTipsAutoDrive;
    private LinearLayout llTipsAutoAlert;
    private LinearLayout llTipsAutoDim;
    private TextView tvTipsAutoDrive;
    private TextView tvTipsAutoAlert;
    private TextView tvTipsAutoDim;
    private SwitchCompat tbTipsAutoDrive;
    private SwitchCompat tbTipsAutoAlert;
    private SwitchCompat tbTipsAutoDim;
    private TextView tvTipsAutoDriveHint;
    private TextView tvTipsAutoAlertHint;
    private TextView tvTipsAutoDimHint;
    private Button tvTipsConfirm;
    private AppCompatTextView btnBackToAlerts;
    private ImageView ivPause;
    private ImageView ivNext;
    private AppCompatTextView btnPlayLastAlert;

    private AppCompatImageView ivCallTrafficCenter;
    private MenuListAdapter menuListAdapter;

    private View driveModeView;
    private AnimatorSet animationTopOut;
    private AnimatorSet animationBottomIn;
    private AnimatorSet animationTopOutReverse;
    private AnimatorSet animationBottomInReverse;

    private View.OnClickListener playLastAlertListener;

    /**
     * Binds and styles the tooltip overlay. Everything after the theme check, including the OK
     * click handler, is set up only when a theme is available. If the theme cannot be
     * reinitialised, the method returns early and the OK button gets no listener.
     */
    private void setupTooltips() {
        rlTips = findViewById(R.id.rl_tips);
        ivRecentAlertTips = findViewById(R.id.iv_recent_alert_tips);
        ivDriveModeTips = findViewById(R.id.iv_drive_mode_tips);
        ivFavTips = findViewById(R.id.iv_fav_tips);
        tvDriveModeTips = findViewById(R.id.tv_drive_mode_tips);
        tvRecentAlertTips = findViewById(R.id.tv_recent_alert_tips);
        tvFavTips = findViewById(R.id.tv_fav_tips);
        tvTipsOK = findViewById(R.id.tv_tips_ok);
        tvRoadConditionTips = findViewById(R.id.tv_road_condition_tips);
        ivRoadConditionTips = findViewById(R.id.iv_road_condition_tips);
        llDriveModeTips = findViewById(R.id.ll_drive_mode_tips);

        // hide the Drive Mode tip if disabled in app config
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_drive_mode", true)) {
            llDriveModeTips.setVisibility(View.VISIBLE);
        } else {
            llDriveModeTips.setVisibility(View.GONE);
        }

        // Theme - Setup look and feel
        ConfigTheme configTheme = MyApplication.getInstance().configTheme;
        if (configTheme == null) {
            boolean themeOK = Utilities.reinitCurrentTheme();
            if (!themeOK)
                return;
            configTheme = MyApplication.getInstance().configTheme;
        }

        configTheme.getColor().getForegroundColor();
        int backgroundColor = Color.parseColor(configTheme.getColor().getPrimaryBackgroundColor());
        String fontName = configTheme.getFont().getPrimaryFontFamily();
        int bodyFontSize = configTheme.getFont().getBodyFontSize();
        configTheme.getFont().getTitleFontSize();
        configTheme.getFont().getFootnoteFontSize();

        // Background color of tooltip
        android.graphics.drawable.GradientDrawable gradientDrawable = new GradientDrawable();
        // Int arithmetic wraps here. For an opaque parsed colour such as 0xFF112233, adding
        // 0x7F000000 gives 0x7E112233. The RGB bytes stay the same and only the alpha byte
        // changes.
        gradientDrawable.setColor(backgroundColor + 2130706432);
        // The stroke width is 2 raw pixels, not dp, so it looks thinner on dense screens.
        gradientDrawable.setStroke(2, getResources().getColor(R.color.tips_color));
        gradientDrawable.setShape(GradientDrawable.OVAL);

        // The three icons share one drawable instance, so a later change to gradientDrawable
        // affects all of them.
        ivRecentAlertTips.setBackground(gradientDrawable);
        ivDriveModeTips.setBackground(gradientDrawable);
        ivFavTips.setBackground(gradientDrawable);

        // Drive Mode description
        tvDriveModeTips.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontName + ".ttf"), Typeface.BOLD);
        tvDriveModeTips.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

        // Recent alert description
        tvRecentAlertTips.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontName + ".ttf"), Typeface.BOLD);
        tvRecentAlertTips.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

        // Fav description
        tvFavTips.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontName + ".ttf"), Typeface.BOLD);
        tvFavTips.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

        // Road Condition tip
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_road_conditions", false)) {
            ivRoadConditionTips.setVisibility(View.VISIBLE);
            tvRoadConditionTips.setVisibility(View.VISIBLE);
        } else {
            ivRoadConditionTips.setVisibility(View.GONE);
            tvRoadConditionTips.setVisibility(View.GONE);
        }

        // Road Condition description
        tvRoadConditionTips.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontName + ".ttf"), Typeface.BOLD);
        tvRoadConditionTips.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

        // OK button
        GradientDrawable tipsDrawable = new GradientDrawable();
        tipsDrawable.setColor(getResources().getColor(R.color.tips_color));
        tipsDrawable.setCornerRadius(Convert.dpToPx(6));

        tvTipsOK.setBackground(tipsDrawable);
        tvTipsOK.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontName + ".ttf"), Typeface.BOLD);
        tvTipsOK.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

        tvTipsOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is persisted before the overlay is hidden. Accessibility is re-enabled
                // here to undo the disable in showTooltips; the two calls must stay paired.
                TAConfigurations.setBoolean("tips_shown", true);
                rlTips.setVisibility(View.GONE);
                enableAccessibilityForPopUpOrSlideUp();
            }
        });
    }

    /**
     * Requires setupTooltips to have run first, since rlTips is bound there.
     */
    private void showTooltips() {
        rlTips.setVisibility(View.VISIBLE);
        disableAccessibilityForPopUpOrSlideUp();
    }

    private void externalWebAction(String externalUrl) {
        if (externalUrl != null) {
            String reconstructUrl = Utilities.reconstructWebUrl(externalUrl);
            // Only values that start with "$<" and contain ">" go through placeholder parsing; all
            // others are used as reconstructed.
            if (reconstructUrl.startsWith("$<") && reconstructUrl.contains(">")) {
                reconstructUrl = Utilities.parsingAndConstructUrl(reconstructUrl);
            }
            // Only the external browser path appends the language. internalWebAction passes the
            // URL without it.
            reconstructUrl = Utilities.getUrlWithLanguageFor511Web(reconstructUrl);
            Utilities.GotoTheUrl(MainActivity.this, reconstructUrl);
        }
    }

    /**
     * Opens the URL inside WebViewActivity, despite the parameter name. WebViewActivity reads the
     * extras "title" and "url". A null URL does nothing.
     */
    private void internalWebAction(String externalUrl, String title) {
        if (externalUrl != null) {
            String reconstructUrl = Utilities.reconstructWebUrl(externalUrl);
            if (reconstructUrl.startsWith("$<") && reconstructUrl.contains(">")) {
                reconstructUrl = Utilities.parsingAndConstructUrl(reconstructUrl);
            }
            Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
            intent.putExtra("title", title).putExtra("url", reconstructUrl);
            startActivity(intent);
        }
    }

    /**
     * An empty token means signed out, so this acts as a toggle. Signing out resets the token to
     * the empty string and empties both favourite lists. The menu is then refreshed so it reflects
     * the new state.
     */
    private void loginAction() {
        if (MyApplication.getInstance().getToken().isEmpty()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {
            // sign out
            MyApplication.getInstance().setToken("");
            CurrentFavouriteLists.getInstance().setMy511Cameras(new ArrayList<My511Camera>());
            CurrentFavouriteLists.getInstance().setRemote511Routes(new ArrayList<>());
            if (menuListAdapter != null) {
                menuListAdapter.notifyDataSetChanged();
            }
            showToastMessage(getString(R.string.successfully_logout));
        }
    }

    /**
     * Binds the tips overlay switches and loads their state from config. The defaults (drive true,
     * alert true, dim false) must match those in setupAutoHandlers and its listeners, or the two
     * sets of switches will disagree on first run.
     */
    private void setupTipsAutoHandlers() {
        llDriveMode = findViewById(R.id.ll_drive_mode);
        rlDriveModeTips = findViewById(R.id.rl_drive_mode_tips);
        llTipsAutoDrive = findViewById(R.id.ll_tips_auto_drive);
        llTipsAutoAlert = findViewById(R.id.ll_tips_auto_alert);
        llTipsAutoDim = findViewById(R.id.ll_tips_auto_dim);
        tvTipsAutoDrive = findViewById(R.id.tv_tips_auto_drive);
        tvTipsAutoAlert = findViewById(R.id.tv_tips_auto_alert);
        tvTipsAutoDim = findViewById(R.id.tv_tips_auto_dim);
        tbTipsAutoDrive = findViewById(R.id.tb_tips_auto_drive);
        tbTipsAutoAlert = findViewById(R.id.tb_tips_auto_alert);
        tbTipsAutoDim = findViewById(R.id.tb_tips_auto_dim);
        tvTipsAutoDriveHint = findViewById(R.id.tv_tips_auto_drive_hint);
        tvTipsAutoAlertHint = findViewById(R.id.tv_tips_auto_alert_hint);
        tvTipsAutoDimHint = findViewById(R.id.tv_tips_auto_dim_hint);
        tvTipsConfirm = findViewById(R.id.tv_tips_confirm);

        if (TAConfigurations.getConfigurations().getBoolean("enable_auto_drive_mode", true)) {
            tbTipsAutoDrive.setChecked(true);
        } else {
            tbTipsAutoDrive.setChecked(false);
        }

        if (TAConfigurations.getConfigurations().getBoolean("enable_auto_alert_mode", true)) {
            tbTipsAutoAlert.setChecked(true);
        } else {
            tbTipsAutoAlert.setChecked(false);
        }

        if (TAConfigurations.getConfigurations().getBoolean("enable_auto_dim_mode", false)) {
            tbTipsAutoDim.setChecked(true);
        } else {
            tbTipsAutoDim.setChecked(false);
        }
    }

    /**
     * Must run after setupTipsAutoHandlers. The listeners below write to the tbTips switches,
     * which would still be null otherwise.
     */
    private void setupAutoHandlers() {
        tvAutoDrive = findViewById(R.id.tv_auto_drive);
        tvAutoAlert = findViewById(R.id.tv_auto_alert);
        tvAutoDim = findViewById(R.id.tv_auto_dim);
        tbAutoDrive = findViewById(R.id.tb_auto_drive);
        tbAutoAlert = findViewById(R.id.tb_auto_alert);
        tbAutoDim = findViewById(R.id.tb_auto_dim);

        // The initial state is set before the listener is attached, so loading it does not write
        // back to config.
        if (TAConfigurations.getConfigurations().getBoolean("enable_auto_drive_mode", true)) {
            tbAutoDrive.setChecked(true);
        } else {
            tbAutoDrive.setChecked(false);
        }

        tbAutoDrive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Each listener saves the new value and then mirrors it onto the matching switch
                // in the tips overlay.
                TAConfigurations.setBoolean("enable_auto_drive_mode", isChecked);
                if (TAConfigurations.getConfigurations().getBoolean("enable_auto_drive_mode", true)) {
                    tbTipsAutoDrive.setChecked(true);
                } else {
                    tbTipsAutoDrive.setChecked(false);
                }
            }
        });

        if (TAConfigurations.getConfigurations().getBoolean("enable_auto_alert_mode", true)) {
            tbAutoAlert.setChecked(true);
        } else {
            tbAutoAlert.setChecked(false);
        }

        tbAutoAlert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                TAConfigurations.setBoolean("enable_auto_alert_mode", isChecked);
                if (TAConfigurations.getConfigurations().getBoolean("enable_auto_alert_mode", true)) {
                    tbTipsAutoAlert.setChecked(true);
                } else {
                    tbTipsAutoAlert.setChecked(false);
                }
            }
        });

        if (TAConfigurations.getConfigurations().getBoolean("enable_auto_dim_mode", false)) {
            tbAutoDim.setChecked(true);
        } else {
            tbAutoDim.setChecked(false);
        }

        tbAutoDim.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                TAConfigurations.setBoolean("enable_auto_dim_mode", isChecked);

                // keep the screen on when auto dim is off
                if (isChecked) {
                    // The keep-screen-on flag changes only when the switch is toggled here. The
                    // stored value at startup is not applied by this method.
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                if (TAConfigurations.getConfigurations().getBoolean("enable_auto_dim_mode", false)) {
                    tbTipsAutoDim.setChecked(true);
                } else {
                    tbTipsAutoDim.setChecked(false);
                }
            }
        });
    }

    private void setupCallTrafficCenterListener() {
        ivCallTrafficCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Click stream - Analytic tracking only
                ClickStreamV2.logGoogleAnalyticEvent(ClickStreamV2.app_drive_mode_call_traffic_center_icon);
                // Defaults to "511" when unset. A configured empty string skips dialing.
                String phoneNumber = TAConfigurations.getConfigurations().getString("phonenumber_to_dial", "511");
                if (phoneNumber != null && !phoneNumber.isEmpty()) {
                    Utilities.makeACall(v.getContext(), phoneNumber);
                }
            }
        });
    }

    /**
     * Does nothing until btnPlayLastAlert is bound. rlAudioPlayback, btnBackToAlerts, ivNext and
     * ivPause are assumed bound whenever it is.
     */
    public void refreshDriveModePlayBackButtons() {
        if (btnPlayLastAlert == null) {
            return;
        }

        // With no queued alerts, only "play last alert" is offered. Otherwise the player controls
        // and "back to alerts" replace it.
        if (MyApplication.getInstance().audioAlertElementArray.size() == 0) {
            btnPlayLastAlert.setVisibility(View.VISIBLE);
            rlAudioPlayback.setVisibility(View.GONE);
            btnBackToAlerts.setVisibility(View.GONE);
        } else {
            btnPlayLastAlert.setVisibility(View.GONE);
            rlAudioPlayback.setVisibility(View.VISIBLE);
            btnBackToAlerts.setVisibility(View.VISIBLE);

            // Next is shown only when more than one alert is queued.
            if (MyApplication.getInstance().audioAlertElementArray.size() > 1) {
                ivNext.setVisibility(View.VISIBLE);
            } else {
                ivNext.setVisibility(View.GONE);
            }

            // 2 = playback paused
            if (MyApplication.getInstance().alertPlaybackStatus == 2) {
                ivPause.setImageResource(R.drawable.btn_player_resume);
                ivPause.setContentDescription(getString(R.string.resume_alert));
            } else {
                ivPause.setImageResource(R.drawable.btn_player_pause);
                ivPause.setContentDescription(getString(R.string.pause_alert));
            }
        }
        // Runs in both branches so the play-last button's colour and click handler track
        // lastAudioAlertElement.
        refreshPlayLastAlertButton();
    }

    /**
     * Only reached through refreshDriveModePlayBackButtons, after its null check on
     * btnPlayLastAlert. Without a theme the colours stay unchanged, but the click handler is still
     * set or cleared.
     */
    private void refreshPlayLastAlertButton() {
        ConfigTheme configTheme = MyApplication.getInstance().configTheme;

        if (MyApplication.getInstance().lastAudioAlertElement != null) {
            if (configTheme != null) {
                if (Utilities.isDarkMode()) {
                    btnPlayLastAlert.setTextColor(getResources().getColor(android.R.color.black));
                } else {
                    btnPlayLastAlert.setTextColor(getResources().getColor(android.R.color.white));
                }

                String primaryColor = configTheme.getColor().getPrimaryColor();
                String secondaryColor = configTheme.getColor().getSecondaryColor();
                // A primary colour of exactly "#000000" (any case) is replaced by the secondary
                // colour. Other spellings of black, such as "#FF000000", are not matched.
                if (primaryColor.equalsIgnoreCase("#000000")) {
                    primaryColor = secondaryColor;
                }
                // Below API 23 the tint goes through AppCompat's support tint, which
                // AppCompatTextView provides.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    btnPlayLastAlert.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(primaryColor)));
                } else {
                    btnPlayLastAlert.setSupportBackgroundTintList(ColorStateList.valueOf(Color.parseColor(primaryColor)));
                }
            }
            btnPlayLastAlert.setOnClickListener(playLastAlertListener);
        } else {
            if (configTheme != null) {
                btnPlayLastAlert.setTextColor(getResources().getColor(android.R.color.white));
                String secondaryBackgroundColor = configTheme.getColor().getSecondaryBackgroundColor();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    btnPlayLastAlert.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(secondaryBackgroundColor)));
                } else {
                    btnPlayLastAlert.setSupportBackgroundTintList(ColorStateList.valueOf(Color.parseColor(secondaryBackgroundColor)));
                }
            }
            // With no last alert the button stays visible but does nothing when clicked.
            btnPlayLastAlert.setOnClickListener(null);
        }
    }

    private void initAnimationForDriveMode() {
        // Scales camera distance by density to limit perspective distortion while views rotate.
        // For example, a density of 2.0 gives 16000.
        float scale = getResources().getDisplayMetrics().density * 8000;
        rlMapView.setCameraDistance(scale);
        driveModeView.setCameraDistance(scale);

        animationTopOut = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.top_out_animation);
        animationBottomIn = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.bottom_in_animation);
        animationTopOutReverse = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.top_out_animation_reverse);
        animationBottomInReverse = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.bottom_in_animation_reverse);

        // The map is hidden only when the bottom-in animation ends. If it is cancelled, both views
        // stay visible.
        animationBottomIn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                rlMapView.setVisibility(View.GONE);
                driveModeView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        // Restores the map-only state when the reverse animation finishes.
        animationBottomInReverse.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                rlMapView.setVisibility(View.VISIBLE);
                driveModeView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * drive_mode_tips_status selects the step. 0, 1 and 2 each show one option with its hint, and
     * 3 means done. Any other value shows the overlay with every step hidden. While the overlay is
     * up, llDriveMode is hidden from accessibility services.
     */
    private void driveModeTipsHandle() {
        // hide the tips if disabled in app config (default = true)
        if (!TAConfigurations.getConfigurations().getBoolean("enable_feature_drive_mode_tips", true)) {
            rlDriveModeTips.setVisibility(View.GONE);
            llDriveMode.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            return;
        }

        int currentTipsStatus = TAConfigurations.getConfigurations().getInt("drive_mode_tips_status", 0);

        // status 3 means all tips have been shown
        if (currentTipsStatus == 3) {
            rlDriveModeTips.setVisibility(View.GONE);
            llDriveMode.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        } else {
            rlDriveModeTips.setVisibility(View.VISIBLE);
            llDriveMode.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

            // All steps are hidden first so only the one chosen below is visible.
            tvTipsAutoDriveHint.setVisibility(View.GONE);
            tvTipsAutoAlertHint.setVisibility(View.GONE);
            tvTipsAutoDimHint.setVisibility(View.GONE);

            llTipsAutoDrive.setVisibility(View.GONE);
            llTipsAutoAlert.setVisibility(View.GONE);
            llTipsAutoDim.setVisibility(View.GONE);

            switch (currentTipsStatus) {
                case 0:
                    tvTipsConfirm.setText(getString(R.string.next));
                    tvTipsAutoDriveHint.setVisibility(View.VISIBLE);
                    llTipsAutoDrive.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    tvTipsConfirm.setText(getString(R.string.next));
                    tvTipsAutoAlertHint.setVisibility(View.VISIBLE);
                    llTipsAutoAlert.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    // The last step changes the confirm label from "next" to "ok".
                    tvTipsConfirm.setText(getString(R.string.ok));
                    tvTipsAutoDimHint.setVisibility(View.VISIBLE);
                    llTipsAutoDim.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The tips state is applied before the panel becomes visible so the overlay is already correct
     * as it animates in. The panel must be visible before the animation starts, or nothing is
     * seen.
     */
    private void driveModeShowUpAnimation() {
        animationTopOut.setTarget(rlMapView);
        animationBottomIn.setTarget(driveModeView);
        driveModeTipsHandle();
        driveModeView.setVisibility(View.VISIBLE);
        animationTopOut.start();
        animationBottomIn.start();
    }

    private void hideDriveModeAnimation() {
        // The targets are swapped relative to the show animation: the top-out-reverse animation
        // acts on the drive mode panel and the bottom-in-reverse animation acts on the map.
        animationTopOutReverse.setTarget(driveModeView);
        animationBottomInReverse.setTarget(rlMapView);
        // The map is made visible before the animation so it can animate back in. The drive mode
        // panel is hidden by animationBottomInReverse's end listener.
        rlMapView.setVisibility(View.VISIBLE);
        animationTopOutReverse.start();
        animationBottomInReverse.start();
    }
}
