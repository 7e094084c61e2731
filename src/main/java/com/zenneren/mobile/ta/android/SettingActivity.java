/*
 * Shows and edits the app's user settings: three switches for automatic modes, rows that open the
 * alert-filter and push-channel screens, and an optional language picker. onCreate binds the
 * views, loads each switch from its stored TAConfigurations flag and attaches listeners that write
 * changes back. It then calls setupWidgets to paint colors, fonts and borders from the current
 * ConfigTheme, and onThemeChanged repaints the same way. Feature flags in TAConfigurations decide
 * which optional rows appear. Picking a language stores its code, then a blocking prompt
 * relaunches WelcomeActivity in a fresh task so screens are rebuilt through attachBaseContext with
 * the new locale.
 */
package com.zenneren.mobile.ta.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import com.zenneren.mobile.ta.android.analytics.ClickStreamV2;
import com.zenneren.mobile.ta.android.json.config.ConfigTheme;
import com.zenneren.mobile.ta.android.managers.AdManager;
import com.zenneren.mobile.ta.android.setup.TAContext;
import com.zenneren.mobile.ta.android.utilities.Convert;
import com.zenneren.mobile.ta.android.utilities.Utilities;

import java.util.Locale;

/**
 * View fields stay null until onCreate looks them up, so setupWidgets, and onThemeChanged which
 * calls it, depend on onCreate having run first.
 */
public class SettingActivity extends BaseActivity {

    FragmentActivity      activity;

    private LinearLayout llSetting;
    private TextView tvSettingTitle;

    private LinearLayout llAutoDrive;
    private LinearLayout llAutoDim;
    private LinearLayout llAutoAlert;

    private RelativeLayout rlAlertsFilter;
    private RelativeLayout rlChoosePushChannels;

    private ImageView backButton;

    private ImageView ivAutoDrive;
    private ImageView ivAutoDim;
    private ImageView ivAutoAlert;
    private ImageView ivAlertsFilter;
    private ImageView ivChoosePushChannels;

    private TextView tvAutoDriveTitle;
    private TextView tvAutoDimTitle;
    private TextView tvAutoAlertTitle;
    private TextView tvAlertsFilterTitle;
    private TextView tvChoosePushChannelsTitle;

    private TextView tvAutoDriveHint;
    private TextView tvAutoDimHint;
    private TextView tvAutoAlertHint;

    private SwitchCompat tbAutoDrive;
    private SwitchCompat tbAutoAlert;
    private SwitchCompat tbAutoDim;

    private ImageView ivLanguageSetting;
    private RelativeLayout rlLanguageSetting;
    private TextView tvLanguageSetting;
    private TextView tvCurrentLanguage;
    /**
     * Row of the highlighted language in language_setting_arrays, shared by the dialog's item
     * listener and its OK button; getLanguageIndex resets it from the stored setting whenever the
     * label is filled or the dialog opens, so a cancelled choice does not persist.
     */
    private int currentSelectedLanguageIndex = 0;

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is wrapped through Utilities.setLocaleOnAttach before anything uses it;
        // this is how a saved language takes effect once the activity is created again, as
        // restartAppToApplyNewLocale forces.
        super.attachBaseContext(Utilities.setLocaleOnAttach(base));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, not only on create, so returning from the alert-filter or
        // push-channel screens registers this screen and sets up ads again.
        TAContext.setCurrentActivity(this);
        AdManager.setupAd(this);
        ClickStreamV2.onResumeSession(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each ClickStreamV2 session call sits in the lifecycle callback that mirrors its partner:
        // resume pairs with pause here, start with stop below.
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
        // With no theme loaded, Utilities.reinitCurrentTheme is tried; if it fails the method
        // returns early and every widget keeps its layout-defined look.
        ConfigTheme configTheme = MyApplication.getInstance().configTheme;
        if (configTheme == null) {

            if (!Utilities.reinitCurrentTheme()) {
                return;
            }
            configTheme = MyApplication.getInstance().configTheme;
        }

        // Apart from the toggle colors, theme strings go to Color.parseColor with no null or empty
        // check, and parseColor throws IllegalArgumentException on text it cannot read, so each
        // must be a valid color string such as #RRGGBB.
        String primaryColor = configTheme.getColor().getPrimaryColor();
        String secondaryColor = configTheme.getColor().getSecondaryColor();
        String tertiaryColor = configTheme.getColor().getTertiaryColor();

        String foregroundColor = configTheme.getColor().getForegroundColor();

        String primaryBackgroundColor = configTheme.getColor().getPrimaryBackgroundColor();
        String secondaryBackgroundColor = configTheme.getColor().getSecondaryBackgroundColor();

        String primaryFontFamily = configTheme.getFont().getPrimaryFontFamily();

        int titleFontSize = configTheme.getFont().getTitleFontSize();

        int bodyFontSize = configTheme.getFont().getBodyFontSize();

        int footnoteFontSize = configTheme.getFont().getFootnoteFontSize();

        // An absent or empty toggle color falls back to the app's color resource instead of being
        // parsed.
        int toggleOnColor = 0;
        if (configTheme.getColor().getToggleOnColor() == null || configTheme.getColor().getToggleOnColor().isEmpty()) {
            toggleOnColor = getResources().getColor(R.color.default_toggle_on_color);
        } else {
            toggleOnColor = Color.parseColor(configTheme.getColor().getToggleOnColor());
        }

        int toggleOffColor = 0;
        if (configTheme.getColor().getToggleOffColor() == null || configTheme.getColor().getToggleOffColor().isEmpty()) {
            toggleOffColor = getResources().getColor(R.color.default_toggle_off_color);
        } else {
            toggleOffColor = Color.parseColor(configTheme.getColor().getToggleOffColor());
        }
        // ColorStateList picks the first state set that matches, so order matters: disabled is
        // tested first, then checked, and the empty set matches every remaining state. A disabled
        // switch therefore shows the on color whatever its checked state.
        ColorStateList thumbColor = new ColorStateList(new int[][] { new int[] { -android.R.attr.state_enabled }, // Disabled
                new int[] { android.R.attr.state_checked }, // Checked
                new int[] {} // Unchecked
        }, new int[] { toggleOnColor, toggleOnColor, toggleOffColor });
        // Adding 0x4F000000 changes only the top, alpha, byte, and any carry is dropped by 32-bit
        // int overflow. For an opaque color 0xFF2196F3 the alpha becomes 0xFF + 0x4F = 0x14E,
        // truncated to 0x4E, giving 0x4E2196F3, a translucent copy of the thumb color.
        ColorStateList trackColor = new ColorStateList(new int[][] { new int[] { -android.R.attr.state_enabled }, // Disabled
                new int[] { android.R.attr.state_checked }, // Checked
                new int[] {} // Unchecked
        }, new int[] { toggleOnColor + 0x4F000000, toggleOnColor + 0x4F000000, toggleOffColor + 0x4F000000 });

        // On API 23 and up the tint lists go through the switch's own setters; older releases tint
        // the thumb and track drawables directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tbAutoDrive.setThumbTintList(thumbColor);
            tbAutoAlert.setThumbTintList(thumbColor);
            tbAutoDim.setThumbTintList(thumbColor);
            tbAutoDrive.setTrackTintList(trackColor);
            tbAutoAlert.setTrackTintList(trackColor);
            tbAutoDim.setTrackTintList(trackColor);
        } else {
            tbAutoDrive.getThumbDrawable().setTintList(thumbColor);
            tbAutoAlert.getThumbDrawable().setTintList(thumbColor);
            tbAutoDim.getThumbDrawable().setTintList(thumbColor);
            tbAutoDrive.getTrackDrawable().setTintList(trackColor);
            tbAutoAlert.getTrackDrawable().setTintList(trackColor);
            tbAutoDim.getTrackDrawable().setTintList(trackColor);
        }

        //Background color
        llSetting.setBackgroundColor(Color.parseColor(primaryBackgroundColor));

        //Image color
        backButton.setColorFilter(Color.parseColor(foregroundColor));

        // Every row icon, the language row's included, takes the primary color; only the back
        // arrow uses the foreground color.
        ivAutoDim.setColorFilter(Color.parseColor(primaryColor));
        ivAutoDrive.setColorFilter(Color.parseColor(primaryColor));
        ivAutoAlert.setColorFilter(Color.parseColor(primaryColor));
        ivAlertsFilter.setColorFilter(Color.parseColor(primaryColor));
        ivChoosePushChannels.setColorFilter(Color.parseColor(primaryColor));
        ivLanguageSetting.setColorFilter(Color.parseColor(primaryColor));

        //Title Text
        tvAutoDriveTitle.setTextColor(Color.parseColor(foregroundColor));
        // Each label loads the asset fonts/<primaryFontFamily>.ttf anew, and createFromAsset
        // throws if that file is missing; titles add Typeface.BOLD while hints keep the regular
        // style.
        tvAutoDriveTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + primaryFontFamily + ".ttf"), Typeface.BOLD);
        // Sizes use COMPLEX_UNIT_DIP, so unlike sp they ignore the system font-scale setting; row
        // titles take the body size, hints the footnote size and the screen title the title size.
        tvAutoDriveTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

        tvAutoDimTitle.setTextColor(Color.parseColor(foregroundColor));
        tvAutoDimTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + primaryFontFamily + ".ttf"), Typeface.BOLD);
        tvAutoDimTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

        tvAutoAlertTitle.setTextColor(Color.parseColor(foregroundColor));
        tvAutoAlertTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + primaryFontFamily + ".ttf"), Typeface.BOLD);
        tvAutoAlertTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

        tvAlertsFilterTitle.setTextColor(Color.parseColor(foregroundColor));
        tvAlertsFilterTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + primaryFontFamily + ".ttf"), Typeface.BOLD);
        tvAlertsFilterTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

        tvChoosePushChannelsTitle.setTextColor(Color.parseColor(foregroundColor));
        tvChoosePushChannelsTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + primaryFontFamily + ".ttf"), Typeface.BOLD);
        tvChoosePushChannelsTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

        //Hint Text

        tvAutoDriveHint.setTextColor(Color.parseColor(foregroundColor));
        tvAutoDriveHint.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + primaryFontFamily + ".ttf"));
        tvAutoDriveHint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, footnoteFontSize);

        tvAutoDimHint.setTextColor(Color.parseColor(foregroundColor));
        tvAutoDimHint.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + primaryFontFamily + ".ttf"));
        tvAutoDimHint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, footnoteFontSize);

        tvAutoAlertHint.setTextColor(Color.parseColor(foregroundColor));
        tvAutoAlertHint.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + primaryFontFamily + ".ttf"));
        tvAutoAlertHint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, footnoteFontSize);

        // Setting Title
        tvSettingTitle.setTextColor(Color.parseColor(tertiaryColor));

        tvSettingTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + primaryFontFamily + ".ttf"), Typeface.BOLD);
        tvSettingTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleFontSize);

        // tvLanguageSetting
        tvLanguageSetting.setTextColor(Color.parseColor(foregroundColor));
        tvLanguageSetting.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + primaryFontFamily + ".ttf"), Typeface.BOLD);
        tvLanguageSetting.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

        tvCurrentLanguage.setTextColor(Color.parseColor(tertiaryColor));
        tvCurrentLanguage.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + primaryFontFamily + ".ttf"), Typeface.BOLD);
        tvCurrentLanguage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

        // Border
        GradientDrawable drawableAutoDrive = new GradientDrawable();
        drawableAutoDrive.setColor(Color.TRANSPARENT); // Set the background color
        // Subtracting 0x67000000 lowers only the alpha byte: an opaque white 0xFFFFFFFF becomes
        // 0x98FFFFFF, a border at about 60% opacity, while an alpha below 0x67 borrows and wraps,
        // so 0x40 turns into 0xD9.
        drawableAutoDrive.setStroke(Convert.dpToPx(2), Color.parseColor(foregroundColor)-0x67000000); // Set border thickness and color
        drawableAutoDrive.setCornerRadius(Convert.dpToPx(6)); // Set rounded corners with a radius in dp

        // Each row gets its own GradientDrawable because a drawable holds a single set of bounds
        // and state, so one instance shared by several views would be resized by each of them.
        GradientDrawable drawableAutoDim = new GradientDrawable();
        drawableAutoDim.setColor(Color.TRANSPARENT); // Set the background color
        drawableAutoDim.setStroke(Convert.dpToPx(2), Color.parseColor(foregroundColor)-0x67000000); // Set border thickness and color
        drawableAutoDim.setCornerRadius(Convert.dpToPx(6)); // Set rounded corners with a radius in dp

        GradientDrawable drawableAutoAlert = new GradientDrawable();
        drawableAutoAlert.setColor(Color.TRANSPARENT); // Set the background color
        drawableAutoAlert.setStroke(Convert.dpToPx(2), Color.parseColor(foregroundColor)-0x67000000); // Set border thickness and color
        drawableAutoAlert.setCornerRadius(Convert.dpToPx(6)); // Set rounded corners with a radius in dp

        GradientDrawable drawableAlertsFilter = new GradientDrawable();
        drawableAlertsFilter.setColor(Color.TRANSPARENT); // Set the background color
        drawableAlertsFilter.setStroke(Convert.dpToPx(2), Color.parseColor(foregroundColor)-0x67000000); // Set border thickness and color
        drawableAlertsFilter.setCornerRadius(Convert.dpToPx(6)); // Set rounded corners with a radius in dp

        GradientDrawable drawableChoosePushChannels = new GradientDrawable();
        drawableChoosePushChannels.setColor(Color.TRANSPARENT); // Set the background color
        drawableChoosePushChannels.setStroke(Convert.dpToPx(2), Color.parseColor(foregroundColor)-0x67000000); // Set border thickness and color
        drawableChoosePushChannels.setCornerRadius(Convert.dpToPx(6)); // Set rounded corners with a radius in dp

        GradientDrawable drawableLanguageSetting = new GradientDrawable();
        drawableLanguageSetting.setColor(Color.TRANSPARENT); // Set the background color
        drawableLanguageSetting.setStroke(Convert.dpToPx(2), Color.parseColor(foregroundColor)-0x67000000); // Set border thickness and color
        drawableLanguageSetting.setCornerRadius(Convert.dpToPx(6)); // Set rounded corners with a radius in dp

        // Apply the GradientDrawables to the setting rows
        llAutoDrive.setBackground(drawableAutoDrive);
        llAutoDim.setBackground(drawableAutoDim);
        llAutoAlert.setBackground(drawableAutoAlert);
        rlAlertsFilter.setBackground(drawableAlertsFilter);
        rlChoosePushChannels.setBackground(drawableChoosePushChannels);
        rlLanguageSetting.setBackground(drawableLanguageSetting);
    }

    /**
     * Brand-info and feature changes need no response on this screen; only a theme change
     * repaints.
     */
    @Override
    protected void onBrandInfoChanged() {}

    @Override
    protected void onFeatureChanged() {

    }

    @Override
    protected void onThemeChanged() {
        // Repaints by rerunning setupWidgets; visibility, switch states and listeners set in
        // onCreate are left as they are.
        setupWidgets();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called regardless of the stored auto-dim value; the dim switch listener below is the
        // only place in this class that clears or adds FLAG_KEEP_SCREEN_ON.
        Utilities.keepScreenOn(this);
        setContentView(R.layout.activity_setting);
        // Logged once per creation of the screen, not on every resume.
        ClickStreamV2.logEvent("Page_Settings");

        // Hardware volume keys adjust the media stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        activity = this;

        llSetting = (LinearLayout) findViewById(R.id.ll_setting);
        tvSettingTitle = (TextView) findViewById(R.id.tv_setting_title);
        backButton = (ImageView) findViewById(R.id.btn_back);

        llAutoDrive = (LinearLayout) findViewById(R.id.ll_auto_drive);
        llAutoDim = (LinearLayout) findViewById(R.id.ll_auto_dim);
        llAutoAlert = (LinearLayout) findViewById(R.id.ll_auto_alert);

        // These casts require the views with these ids to be RelativeLayouts; otherwise a
        // ClassCastException is thrown here.
        rlAlertsFilter = (RelativeLayout) findViewById(R.id.ll_alerts_filter);
        rlChoosePushChannels = (RelativeLayout) findViewById(R.id.ll_choose_push_channels);

        ivAutoDrive = (ImageView) findViewById(R.id.iv_auto_drive);
        ivAutoDim = (ImageView) findViewById(R.id.iv_auto_dim);
        ivAutoAlert = (ImageView) findViewById(R.id.iv_auto_alert);
        ivAlertsFilter = (ImageView) findViewById(R.id.iv_alerts_filter);
        ivChoosePushChannels = (ImageView) findViewById(R.id.iv_choose_push_channels);

        tvAutoDriveTitle = (TextView) findViewById(R.id.tv_auto_drive_title);
        tvAutoDimTitle = (TextView) findViewById(R.id.tv_auto_dim_title);
        tvAutoAlertTitle = (TextView) findViewById(R.id.tv_auto_alert_title);
        tvAlertsFilterTitle = (TextView) findViewById(R.id.tv_alerts_filter_title);
        tvChoosePushChannelsTitle = (TextView) findViewById(R.id.tv_choose_push_channels_title);

        tvAutoDriveHint = (TextView) findViewById(R.id.tv_auto_drive_hint);
        tvAutoDimHint = (TextView) findViewById(R.id.tv_auto_dim_hint);
        tvAutoAlertHint = (TextView) findViewById(R.id.tv_auto_alert_hint);

        tbAutoDrive = (SwitchCompat) findViewById(R.id.tb_auto_drive);
        tbAutoAlert = (SwitchCompat) findViewById(R.id.tb_auto_alert);
        tbAutoDim = (SwitchCompat) findViewById(R.id.tb_auto_dim);

        rlLanguageSetting = (RelativeLayout) findViewById(R.id.rl_language_setting);
        ivLanguageSetting = (ImageView) findViewById(R.id.iv_language_setting);
        tvLanguageSetting = (TextView) findViewById(R.id.tv_language_setting);
        tvCurrentLanguage = (TextView) findViewById(R.id.tv_current_language);

        // The language row is hidden unless the flag is set, and fillCurrentLanguage runs only in
        // that case, so tvCurrentLanguage otherwise keeps its layout text.
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_language_setting", false) == true) {
            // show the language if specify flag to true
            fillCurrentLanguage(); // Fill the current language name in the text view
            rlLanguageSetting.setVisibility(View.VISIBLE);
            rlLanguageSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLanguageSettingDialog();
                }
            });

        } else {
            // hide the language if specify flag to false
            rlLanguageSetting.setVisibility(View.GONE);
        }

        // Each switch is set from its stored flag before its listener is attached, so loading the
        // initial state does not write back to TAConfigurations; defaults are on for auto drive
        // and auto alert, off for auto dim.
        if (TAConfigurations.getConfigurations().getBoolean("enable_auto_drive_mode", true) == true) {
            tbAutoDrive.setChecked(true);
        } else {
            tbAutoDrive.setChecked(false);
        }

        tbAutoDrive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved on every toggle; the screen has no separate save step.
                TAConfigurations.setBoolean("enable_auto_drive_mode", isChecked);
            }
        });

        if (TAConfigurations.getConfigurations().getBoolean("enable_auto_alert_mode", true) == true) {
            tbAutoAlert.setChecked(true);
        } else {
            tbAutoAlert.setChecked(false);
        }

        tbAutoAlert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TAConfigurations.setBoolean("enable_auto_alert_mode", isChecked);
            }
        });

        if (TAConfigurations.getConfigurations().getBoolean("enable_auto_dim_mode", false) == true) {
            tbAutoDim.setChecked(true);
        } else {
            tbAutoDim.setChecked(false);
        }

        tbAutoDim.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the choice first, then updates the window flag so the effect applies at
                // once on this screen.
                TAConfigurations.setBoolean("enable_auto_dim_mode", isChecked);

                // Auto dim lets the screen turn off; otherwise keep it on
                if (isChecked) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing returns to the activity beneath this one in the task.
                SettingActivity.this.finish();
            }
        });

        // Theming runs after all views are bound and switches set, but before the optional rows'
        // visibility is decided, so hidden rows are styled too.
        setupWidgets();
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_alert_management", false) == true) {
            // show the Alertsfilter if specify flag to true
            rlAlertsFilter.setVisibility(View.VISIBLE);
            rlAlertsFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), AutoAlertFilterActivity.class);
                    startActivity(intent);
                }
            });

            // The auto-alert hint wording depends on whether the alert-filter row is shown, so the
            // hint can refer to that row or leave it out.
            tvAutoAlertHint.setText(R.string.auto_alert_hint);
        } else {
            // hide the Alertsfilter if specify flag to false
            rlAlertsFilter.setVisibility(View.GONE);

            tvAutoAlertHint.setText(R.string.auto_alert_hint_without_alert_filter);
        }


        // The region-selection flag controls the push-channel row; like the alert-filter screen,
        // its screen starts in the current task from an Intent built with the application context.
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_region_selection", false) == true) {
            // show the rlChoosePushChannels if specify flag to true
            rlChoosePushChannels.setVisibility(View.VISIBLE);
            rlChoosePushChannels.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), ChoosePushChannelsActivity.class);
                    startActivity(intent);
                }
            });

        } else {
            // hide the rlChoosePushChannels if specify flag to false
            rlChoosePushChannels.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Only delegates, so the default back handling finishes the activity.
        super.onBackPressed();
    }

    // Language Settings
    private void fillCurrentLanguage() {
        // Display names come from language_setting_arrays while codes come from
        // language_setting_value_arrays by the same index, so both arrays must list languages in
        // the same order.
        String[] lang_entries = getResources().getStringArray(R.array.language_setting_arrays);

        currentSelectedLanguageIndex = getLanguageIndex();

        // An index beyond the display array leaves the label unchanged instead of throwing.
        if(currentSelectedLanguageIndex < lang_entries.length)
            tvCurrentLanguage.setText("[" + lang_entries[currentSelectedLanguageIndex] + "]");
    }

    private void showLanguageSettingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
        builder.setTitle("");

        // Reloaded from the stored setting each time the dialog opens, discarding any selection
        // left by a cancelled dialog.
        currentSelectedLanguageIndex = getLanguageIndex();
        builder.setSingleChoiceItems(R.array.language_setting_arrays, currentSelectedLanguageIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Only records the tapped row; nothing is saved until OK.
                currentSelectedLanguageIndex = i;
            }
        });

        builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String[] lang_entries = getResources().getStringArray(R.array.language_setting_arrays);
                String[] lang_entries_values = getResources().getStringArray(R.array.language_setting_value_arrays);

                // The index is checked against both arrays; when out of range nothing is stored or
                // shown, yet the restart prompt still follows.
                if(currentSelectedLanguageIndex < lang_entries.length && currentSelectedLanguageIndex < lang_entries_values.length){
                    TAConfigurations.setString("language_setting", lang_entries_values[currentSelectedLanguageIndex]);
                    tvCurrentLanguage.setText("[" + lang_entries[currentSelectedLanguageIndex] + "]");
                }

                // The restart prompt appears even when the same language as before was chosen.
                restartPopup();
                dialogInterface.dismiss();
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        // Touching outside no longer closes the dialog, so the buttons or the back key must be
        // used.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    private void restartPopup() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SettingActivity.this);
        // Non-cancelable with a single OK button, so once a language is saved the only way forward
        // is the restart.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage(getString(R.string.app_language_restart_msg));

        alertDialogBuilder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                restartAppToApplyNewLocale();
            }
        });

        alertDialogBuilder.show();
    }

    public void restartAppToApplyNewLocale() {
        Intent intent = new Intent(this, WelcomeActivity.class);
        // CLEAR_TASK with NEW_TASK removes every activity in the current task, this one included,
        // before WelcomeActivity starts, so each later screen is created again and passes through
        // attachBaseContext with the new locale.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private int getLanguageIndex(){

        // Maps the stored code to a row of language_setting_value_arrays, compared
        // case-insensitively: with values {en, fr} and a stored FR the result is 1.
        String[] lang_entries = getResources().getStringArray(R.array.language_setting_value_arrays);
        String languageSetting = TAConfigurations.getConfigurations().getString("language_setting", "");

        // With nothing stored, the device language is used only if the support_language string
        // contains it as a substring: support_language "en,fr" with a French locale gives "fr",
        // while a German locale gives null.
        if(languageSetting == null || languageSetting.isEmpty()){
            String supportLanguageSetting = TAConfigurations.getConfigurations().getString("support_language", "en");
            Locale locale = Locale.getDefault();

            if(supportLanguageSetting != null && supportLanguageSetting.contains(locale.getLanguage()))
                languageSetting = locale.getLanguage();
            else
                languageSetting = null;
        }

        if (languageSetting != null) {
            for (int index = 0; index < lang_entries.length; index++) {
                String lang_entries_value = lang_entries[index];
                // Null entries are skipped rather than compared.
                if (lang_entries_value != null) {
                    if (lang_entries_value.equalsIgnoreCase(languageSetting))
                        return index;
                }
            }
        }

        // Also the result for an unsupported device language or a stored code missing from the
        // array.
        return 0; // Default to the first entry
    }
}
