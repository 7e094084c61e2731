/*
 * Builds a settings screen where the user picks which automatic alert categories stay on:
 * incident, snowplow, weather alert, public rest area and truck rest area. onCreate looks up every
 * view and shows a row only when both its auto-alert flag and its base feature flag are true in
 * TAConfigurations. Each shown row gets its label, icon and switch state from stored values, and
 * the number of shown rows goes into the hint text. setupWidgets then styles everything from the
 * current ConfigTheme. Save writes each shown row's switch back under the key it was read from; on
 * the first save it also sets auto_alert_shown and starts the next onboarding screen, and it
 * finishes the activity every time.
 */
package com.zenneren.mobile.ta.android;

import android.content.Context;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.GsonBuilder;
import com.zenneren.mobile.ta.android.analytics.ClickStreamV2;
import com.zenneren.mobile.ta.android.json.config.ConfigTheme;
import com.zenneren.mobile.ta.android.json.config.LayerFeatureDetail;
import com.zenneren.mobile.ta.android.managers.AdManager;
import com.zenneren.mobile.ta.android.setup.TAContext;
import com.zenneren.mobile.ta.android.utilities.Convert;
import com.zenneren.mobile.ta.android.utilities.Utilities;

/**
 * The activity keeps no copy of the user's choices: switch states are read from TAConfigurations
 * when the screen is built and written back only when Save is clicked.
 */
public class AutoAlertFilterActivity extends BaseActivity {

	/**
	 * Row containers, one per alert category; onCreate sets each to VISIBLE or GONE depending on
	 * the two feature flags for that category.
	 */
	private LinearLayout llAutoAlertFilter, llAutoAlertHeader, llAutoAlertContent, llIncident, llSnowplow,
			llWeatherAlert, llPublicRest, llTruckRest;
	private ImageView ivIncident, ivSnowplow, ivWeatherAlert, ivPublicRest, ivTruckRest;
	/**
	 * The checked state of these switches is the only input the Save listener writes back;
	 * swTruckRestToogle is stored under auto_alert_truck_rest_toggle.
	 */
	private SwitchCompat swIncidentToggle, swSnowplowToggle, swWeatherAlertToggle, swPublicRestToggle, swTruckRestToogle;
	/**
	 * Every text view here is recoloured, given a typeface and resized in setupWidgets, so a theme
	 * change restyles them all at once.
	 */
	private TextView tvAutoAlertFilterTitle, tvAutoAlertFilterHint, tvIncident, tvSnowplow,
			tvWeatherAlert, tvPublicRest, tvTruckRest;
	private Button tvSave;
	FragmentActivity activity;

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context with the locale before super receives it, so the getString calls
		// in onCreate resolve to that locale's resources.
		Context context = Utilities.setLocaleOnAttach(newBase);
		super.attachBaseContext(context);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this screen as the current activity on every resume, including when it returns
		// from the background.
		TAContext.setCurrentActivity(this);

		AdManager.setupAd(this);

		// ClickStreamV2 calls come in pairs: onResumeSession here matches onPauseSession in
		// onPause, and onStartSession matches onEndSession in onStop.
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
	 * Left empty, so a feature change while the screen is open does not show or hide rows;
	 * visibility is only decided in onCreate.
	 */
	@Override
	protected void onFeatureChanged() {

	}

	@Override
	protected void onBrandInfoChanged() {
	}

	@Override
	protected void setupWidgets() {
		ConfigTheme currentTAConfigTheme = MyApplication.getInstance().configTheme;

		// When no theme is loaded and reinitialising fails, the method returns before touching any
		// view, so the screen keeps the styling from its layout XML.
		if (currentTAConfigTheme == null) {
			if (!Utilities.reinitCurrentTheme()) {
				return;
			}
			currentTAConfigTheme = MyApplication.getInstance().configTheme;
		}

		String secondaryColor         = currentTAConfigTheme.getColor().getSecondaryColor();
		// Despite the variable name, this holds the theme's foreground color; it is used for all
		// text and for the Save button border.
		String quaternaryColor        = currentTAConfigTheme.getColor().getForegroundColor();
		String secondaryBackgroundcolor = currentTAConfigTheme.getColor().getPrimaryBackgroundColor();
		String primaryFontFamily      = currentTAConfigTheme.getFont().getPrimaryFontFamily();
		int bodyFontSize   = currentTAConfigTheme.getFont().getBodyFontSize();
		int titleFontSize  = currentTAConfigTheme.getFont().getTitleFontSize();

		int toggleOnColor, toggleOffColor;
		ColorStateList thumbStateList, trackStateList;

		// Only the toggle colors fall back to app resources when missing or empty; the other theme
		// colors go straight to Color.parseColor, which throws IllegalArgumentException on a
		// string it cannot parse.
		if (currentTAConfigTheme.getColor().getToggleOnColor() != null &&
				!currentTAConfigTheme.getColor().getToggleOnColor().isEmpty()) {
			toggleOnColor = Color.parseColor(currentTAConfigTheme.getColor().getToggleOnColor());
		} else {
			toggleOnColor = getResources().getColor(R.color.default_toggle_on_color);
		}

		if (currentTAConfigTheme.getColor().getToggleOffColor() != null &&
				!currentTAConfigTheme.getColor().getToggleOffColor().isEmpty()) {
			toggleOffColor = Color.parseColor(currentTAConfigTheme.getColor().getToggleOffColor());
		} else {
			toggleOffColor = getResources().getColor(R.color.default_toggle_off_color);
		}

		// ColorStateList uses the first state set that matches, and the empty set matches every
		// state, so it must stay last. Worked through: a disabled switch gets the on color, an
		// enabled checked switch gets the on color, and an enabled unchecked switch falls through
		// to the off color.
		int[][] states = new int[][] {
				new int[] { -android.R.attr.state_enabled }, // disabled
				new int[] { android.R.attr.state_checked }, // checked
				new int[] {}  // none
		};

		// The order of colors matches the states array entry for entry, so reordering one array
		// without the other swaps the colors.
		int[] thumbColors = new int[] {
				toggleOnColor,
				toggleOnColor,
				toggleOffColor
		};

		// Track colors are the thumb colors shifted by a fixed alpha offset
		int[] trackColors = new int[] {
				toggleOnColor + 1325400064,
				toggleOnColor + 1325400064,
				toggleOffColor + 1325400064
		};

		thumbStateList = new ColorStateList(states, thumbColors);
		trackStateList = new ColorStateList(states, trackColors);

		// On API 23 and above the tint goes through the switch setters; on older versions it is
		// applied directly to the thumb and track drawables. Both branches cover all five switches
		// with the same two lists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			swIncidentToggle.setThumbTintList(thumbStateList);
			swSnowplowToggle.setThumbTintList(thumbStateList);
			swIncidentToggle.setTrackTintList(trackStateList);
			swSnowplowToggle.setTrackTintList(trackStateList);

			swWeatherAlertToggle.setTrackTintList(trackStateList);
			swWeatherAlertToggle.setThumbTintList(thumbStateList);

			swPublicRestToggle.setTrackTintList(trackStateList);
			swPublicRestToggle.setThumbTintList(thumbStateList);

			swTruckRestToogle.setThumbTintList(thumbStateList);
			swTruckRestToogle.setTrackTintList(trackStateList);
		} else {
			swIncidentToggle.getThumbDrawable().setTintList(thumbStateList);
			swSnowplowToggle.getThumbDrawable().setTintList(thumbStateList);
			swIncidentToggle.getTrackDrawable().setTintList(trackStateList);
			swSnowplowToggle.getTrackDrawable().setTintList(trackStateList);

			swWeatherAlertToggle.getThumbDrawable().setTintList(thumbStateList);
			swPublicRestToggle.getThumbDrawable().setTintList(thumbStateList);
			swTruckRestToogle.getThumbDrawable().setTintList(thumbStateList);
			swWeatherAlertToggle.getTrackDrawable().setTintList(trackStateList);
			swPublicRestToggle.getTrackDrawable().setTintList(trackStateList);
			swTruckRestToogle.getTrackDrawable().setTintList(trackStateList);
		}

		// The outer container is painted with the theme's primary background color.
		llAutoAlertFilter.setBackgroundColor(Color.parseColor(secondaryBackgroundcolor));

		// The header tint and the content border both add the same constant to the secondary color
		// as the track colors do, so the two always share one shade.
		llAutoAlertHeader.setBackgroundTintList(
				ColorStateList.valueOf(Color.parseColor(secondaryColor) + 2130706432));

		// The content panel is outlined rather than filled: a transparent body, a 2dp stroke and
		// 6dp corners, converted to pixels for the device density.
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(Color.TRANSPARENT);
		shape.setStroke(Convert.dpToPx(2), Color.parseColor(secondaryColor) + 2130706432);
		shape.setCornerRadius(Convert.dpToPx(6));

		llAutoAlertContent.setBackground(shape);

		tvAutoAlertFilterTitle.setTextColor(Color.parseColor(quaternaryColor));
		// The font path is built from the theme's family name, so a family named X loads
		// assets/fonts/X.ttf; Typeface.createFromAsset throws if that asset is missing.
		tvAutoAlertFilterTitle.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/" + primaryFontFamily + ".ttf"), Typeface.BOLD);
		tvAutoAlertFilterTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleFontSize);

		tvAutoAlertFilterHint.setTextColor(Color.parseColor(quaternaryColor));
		// The hint and the Save button use the regular style, while the title and the five row
		// labels use BOLD.
		tvAutoAlertFilterHint.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/" + primaryFontFamily + ".ttf"));
		tvAutoAlertFilterHint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

		tvIncident.setTextColor(Color.parseColor(quaternaryColor));
		tvIncident.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/" + primaryFontFamily + ".ttf"), Typeface.BOLD);
		tvIncident.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

		tvSnowplow.setTextColor(Color.parseColor(quaternaryColor));
		tvSnowplow.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/" + primaryFontFamily + ".ttf"), Typeface.BOLD);
		tvSnowplow.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

		tvWeatherAlert.setTextColor(Color.parseColor(quaternaryColor));
		tvWeatherAlert.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/" + primaryFontFamily + ".ttf"), Typeface.BOLD);
		tvWeatherAlert.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

		tvPublicRest.setTextColor(Color.parseColor(quaternaryColor));
		tvPublicRest.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/" + primaryFontFamily + ".ttf"), Typeface.BOLD);
		tvPublicRest.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

		tvTruckRest.setTextColor(Color.parseColor(quaternaryColor));
		tvTruckRest.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/" + primaryFontFamily + ".ttf"), Typeface.BOLD);
		tvTruckRest.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

		tvSave.setTextColor(Color.parseColor(quaternaryColor));
		tvSave.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/" + primaryFontFamily + ".ttf"));
		tvSave.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

		// The Save button gets its own outline in the foreground color, so its border matches its
		// text.
		GradientDrawable btnSaveShape = new GradientDrawable();
		btnSaveShape.setColor(Color.TRANSPARENT);
		btnSaveShape.setStroke(Convert.dpToPx(2), Color.parseColor(quaternaryColor));
		btnSaveShape.setCornerRadius(Convert.dpToPx(6));

		tvSave.setBackground(btnSaveShape);
	}

	@Override
	protected void onThemeChanged() {
		setupWidgets();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Utilities.keepScreenOn(this);

		setContentView(R.layout.activity_auto_alert_filter);

		// While this screen is in front, the hardware volume keys adjust the media stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		activity = this;

		// set up layout
		llAutoAlertFilter   = findViewById(R.id.ll_auto_alert_filter);
		llAutoAlertHeader   = findViewById(R.id.ll_auto_alert_header);
		llAutoAlertContent  = findViewById(R.id.ll_auto_alert_content);

		llIncident          = findViewById(R.id.ll_incident);
		llSnowplow          = findViewById(R.id.ll_snowplow);
		llWeatherAlert      = findViewById(R.id.ll_weather_alert);
		llPublicRest        = findViewById(R.id.ll_public_rest_area);
		llTruckRest         = findViewById(R.id.ll_truck_rest_area);

		ivIncident          = findViewById(R.id.iv_incident);
		ivSnowplow          = findViewById(R.id.iv_snowplow);
		ivWeatherAlert      = findViewById(R.id.iv_weather_alert);
		ivPublicRest        = findViewById(R.id.iv_public_rest_area);
		ivTruckRest         = findViewById(R.id.iv_truck_rest_area);

		tvSave                      = findViewById(R.id.tv_save);
		tvAutoAlertFilterTitle      = findViewById(R.id.tv_auto_alert_filter_title);
		tvAutoAlertFilterHint       = findViewById(R.id.tv_auto_alert_filter_hint);

		tvIncident                  = findViewById(R.id.tv_incident);
		tvSnowplow                  = findViewById(R.id.tv_snowplow);
		tvWeatherAlert              = findViewById(R.id.tv_weather_alert);
		tvPublicRest                = findViewById(R.id.tv_public_rest_area);
		tvTruckRest                 = findViewById(R.id.tv_truck_rest_area);

		swIncidentToggle            = findViewById(R.id.sw_incident_toggle);
		swSnowplowToggle            = findViewById(R.id.sw_snowplow_toggle);
		swWeatherAlertToggle        = findViewById(R.id.sw_weather_alert_toggle);
		swPublicRestToggle          = findViewById(R.id.sw_public_rest_toggle);
		swTruckRestToogle           = findViewById(R.id.sw_truck_rest_toggle);

		// Counts the rows shown below; the hint text uses this count, and it ranges from 0 to 5.
		int featureCount = 0;

		// Check if feature Incident Alert is enabled
		if (TAConfigurations.getConfigurations().getBoolean("enable_feature_auto_alert_incident", false) &&
				TAConfigurations.getConfigurations().getBoolean("enable_feature_incident", false)) {

			// The layer details are parsed from a JSON string stored in configuration. The "{}"
			// default yields an object whose layer is null, which sends the label to the
			// string-resource branch below.
			LayerFeatureDetail layerFeatureDetail = new GsonBuilder()
					.serializeNulls()
					.create()
					.fromJson(TAConfigurations.getConfigurations().getString("incident_feature_data", "{}"),
							LayerFeatureDetail.class);

			// Map incident text
			if (layerFeatureDetail != null && layerFeatureDetail.getLayer() != null &&
					layerFeatureDetail.getLayer().getLayerTitle() != null && Utilities.isCurrentLanguageDefault()) {
				tvIncident.setText(layerFeatureDetail.getLayer().getLayerTitle());
			} else {
				tvIncident.setText(R.string.incident_layer_name);
			}

			// Map icon
			int resId = Utilities.getLayerIconByLayerID("incident");
			if (resId != 0) {
				ivIncident.setImageResource(resId);
			} else {
				ivIncident.setImageResource(R.drawable.ic_layer_incident);
			}

			llIncident.setVisibility(View.VISIBLE);

			// Toggle default ON
			swIncidentToggle.setChecked(TAConfigurations.getConfigurations()
					.getBoolean("auto_alert_incident_toggle", true));

			featureCount++;
		} else {
			llIncident.setVisibility(View.GONE);
		}

		// Check if feature Snowplow Alert is enabled
		if (TAConfigurations.getConfigurations().getBoolean("enable_feature_auto_alert_snowplow", false) &&
				TAConfigurations.getConfigurations().getBoolean("enable_feature_snowplow", false)) {

			// Same parse as the incident row, using snowplow_feature_data; "{}" again leads to the
			// fallback label.
			LayerFeatureDetail layerFeatureDetail = new GsonBuilder()
					.serializeNulls()
					.create()
					.fromJson(TAConfigurations.getConfigurations().getString("snowplow_feature_data", "{}"),
							LayerFeatureDetail.class);

			// Map text
			if (layerFeatureDetail != null && layerFeatureDetail.getLayer() != null &&
					layerFeatureDetail.getLayer().getLayerTitle() != null && Utilities.isCurrentLanguageDefault()) {
				tvSnowplow.setText(layerFeatureDetail.getLayer().getLayerTitle());
			} else {
				tvSnowplow.setText(R.string.snowplow_layer_name);
			}

			// Map icon
			int resId = Utilities.getLayerIconByLayerID("snowplow");
			if (resId != 0) {
				ivSnowplow.setImageResource(resId);
			} else {
				ivSnowplow.setImageResource(R.drawable.ic_layer_snowplow);
			}

			llSnowplow.setVisibility(View.VISIBLE);

			// Toggle default ON
			swSnowplowToggle.setChecked(TAConfigurations.getConfigurations()
					.getBoolean("auto_alert_snowplow_toggle", true));

			featureCount++;
		} else {
			llSnowplow.setVisibility(View.GONE);
		}

		// Check if feature Weather Alert is enabled
		if (TAConfigurations.getConfigurations().getBoolean("enable_feature_auto_alert_weather_alert", false) &&
				TAConfigurations.getConfigurations().getBoolean("enable_feature_weather_alert", false)) {

			// Weather alerts follow the incident pattern with their own data, string, icon and
			// toggle keys.
			LayerFeatureDetail layerFeatureDetail = new GsonBuilder()
					.serializeNulls()
					.create()
					.fromJson(TAConfigurations.getConfigurations().getString("weather_alert_feature_data", "{}"),
							LayerFeatureDetail.class);

			// Map text
			if (layerFeatureDetail != null && layerFeatureDetail.getLayer() != null &&
					layerFeatureDetail.getLayer().getLayerTitle() != null && Utilities.isCurrentLanguageDefault()) {
				tvWeatherAlert.setText(layerFeatureDetail.getLayer().getLayerTitle());
			} else {
				tvWeatherAlert.setText(R.string.weather_alerts_layer_name);
			}

			// Map icon
			int resId = Utilities.getLayerIconByLayerID("weather_alert");
			if (resId != 0) {
				ivWeatherAlert.setImageResource(resId);
			} else {
				ivWeatherAlert.setImageResource(R.drawable.ic_layer_weather_alert);
			}

			llWeatherAlert.setVisibility(View.VISIBLE);

			// Toggle default ON
			swWeatherAlertToggle.setChecked(TAConfigurations.getConfigurations()
					.getBoolean("auto_alert_weather_alert_toggle", true));

			featureCount++;
		} else {
			llWeatherAlert.setVisibility(View.GONE);
		}

		// Check if feature Public Rest Area Alert is enabled
		if (TAConfigurations.getConfigurations().getBoolean("enable_feature_auto_alert_public_rest_area", false) &&
				TAConfigurations.getConfigurations().getBoolean("enable_feature_public_rest_area", false)) {

			// The public rest area row reads public_rest_area_feature_data but saves its switch
			// under auto_alert_public_rest_toggle; the Save listener uses the same key.
			LayerFeatureDetail layerFeatureDetail = new GsonBuilder()
					.serializeNulls()
					.create()
					.fromJson(TAConfigurations.getConfigurations().getString("public_rest_area_feature_data", "{}"),
							LayerFeatureDetail.class);

			// Map text
			if (layerFeatureDetail != null && layerFeatureDetail.getLayer() != null &&
					layerFeatureDetail.getLayer().getLayerTitle() != null && Utilities.isCurrentLanguageDefault()) {
				tvPublicRest.setText(layerFeatureDetail.getLayer().getLayerTitle());
			} else {
				tvPublicRest.setText(R.string.public_rest_layer_name);
			}

			// Map icon
			int resId = Utilities.getLayerIconByLayerID("public_rest_area");
			if (resId != 0) {
				ivPublicRest.setImageResource(resId);
			} else {
				ivPublicRest.setImageResource(R.drawable.ic_layer_public_rest_area);
			}

			llPublicRest.setVisibility(View.VISIBLE);

			// Toggle default ON
			swPublicRestToggle.setChecked(TAConfigurations.getConfigurations()
					.getBoolean("auto_alert_public_rest_toggle", true));

			featureCount++;
		} else {
			llPublicRest.setVisibility(View.GONE);
		}

		// Check if feature Truck Rest Area Alert is enabled
		if (TAConfigurations.getConfigurations().getBoolean("enable_feature_auto_alert_truck_rest_area", false) &&
				TAConfigurations.getConfigurations().getBoolean("enable_feature_truck_rest_area", false)) {

			// The truck rest area row follows the same pattern, with ic_layer_truck_rest as its
			// fallback icon.
			LayerFeatureDetail layerFeatureDetail = new GsonBuilder()
					.serializeNulls()
					.create()
					.fromJson(TAConfigurations.getConfigurations().getString("truck_rest_area_feature_data", "{}"),
							LayerFeatureDetail.class);

			// Map text
			if (layerFeatureDetail != null && layerFeatureDetail.getLayer() != null &&
					layerFeatureDetail.getLayer().getLayerTitle() != null && Utilities.isCurrentLanguageDefault()) {
				tvTruckRest.setText(layerFeatureDetail.getLayer().getLayerTitle());
			} else {
				tvTruckRest.setText(R.string.truck_rest_layer_name);
			}

			// Map icon
			int resId = Utilities.getLayerIconByLayerID("truck_rest_area");
			if (resId != 0) {
				ivTruckRest.setImageResource(resId);
			} else {
				ivTruckRest.setImageResource(R.drawable.ic_layer_truck_rest);
			}

			llTruckRest.setVisibility(View.VISIBLE);

			// Toggle default ON
			swTruckRestToogle.setChecked(TAConfigurations.getConfigurations()
					.getBoolean("auto_alert_truck_rest_toggle", true));

			featureCount++;
		} else {
			llTruckRest.setVisibility(View.GONE);
		}

		// The multi-alert wording is used only for counts above 1, so both 0 and 1 use the
		// single-alert wording. For example, three shown rows give the base hint, a space and
		// multi_alerts_control formatted with 3.
		String hint = featureCount > 1 ? getString(R.string.auto_alerts_filter_hint) + " " +
				getString(R.string.multi_alerts_control, featureCount) :
				getString(R.string.auto_alerts_filter_hint) + " " +
						getString(R.string.single_alert_control, featureCount);
		tvAutoAlertFilterHint.setText(hint);

		tvSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Saving checks the auto-alert flag and the base feature flag, the same two flags
				// onCreate needs to show the row.
				if (TAConfigurations.getConfigurations().getBoolean("enable_feature_auto_alert_incident",
						false) && TAConfigurations.getConfigurations().getBoolean("enable_feature_incident", false)) {
					// Only categories whose flags are still both true at click time are written,
					// so a hidden row never overwrites its stored value.
					TAConfigurations.setBoolean("auto_alert_incident_toggle", swIncidentToggle.isChecked());
				}

				if (TAConfigurations.getConfigurations().getBoolean("enable_feature_auto_alert_snowplow",
						false) && TAConfigurations.getConfigurations().getBoolean("enable_feature_snowplow", false)) {
					TAConfigurations.setBoolean("auto_alert_snowplow_toggle", swSnowplowToggle.isChecked());
				}

				if (TAConfigurations.getConfigurations().getBoolean("enable_feature_auto_alert_weather_alert",
						false) && TAConfigurations.getConfigurations().getBoolean("enable_feature_weather_alert", false)) {
					TAConfigurations.setBoolean("auto_alert_weather_alert_toggle", swWeatherAlertToggle.isChecked());
				}

				if (TAConfigurations.getConfigurations().getBoolean("enable_feature_auto_alert_public_rest_area",
						false) && TAConfigurations.getConfigurations().getBoolean("enable_feature_public_rest_area", false)) {
					TAConfigurations.setBoolean("auto_alert_public_rest_toggle", swPublicRestToggle.isChecked());
				}

				if (TAConfigurations.getConfigurations().getBoolean("enable_feature_auto_alert_truck_rest_area",
						false) && TAConfigurations.getConfigurations().getBoolean("enable_feature_truck_rest_area", false)) {
					TAConfigurations.setBoolean("auto_alert_truck_rest_toggle", swTruckRestToogle.isChecked());
				}

				// On the first save, mark the auto alert page as shown and continue onboarding
				if (!TAConfigurations.getConfigurations().getBoolean("auto_alert_shown", false)) {
					TAConfigurations.setBoolean("auto_alert_shown", true);
					Intent intent;
					// The next screen is chosen in order: push channel selection if region
					// onboarding is on and no channel has been chosen, otherwise login if login
					// onboarding is on and the login page has not been shown, otherwise the main
					// screen.
					if (TAConfigurations.getConfigurations().getBoolean("onboarding_region_selection", false) &&
							!TAConfigurations.getConfigurations().getBoolean("push_channel_chose", false)) {
						intent = new Intent(AutoAlertFilterActivity.this, ChoosePushChannelsActivity.class);
					} else if (TAConfigurations.getConfigurations().getBoolean("onboarding_login", false) &&
							!TAConfigurations.getConfigurations().getBoolean("login_page_shown", false)) {
						intent = new Intent(AutoAlertFilterActivity.this, LoginActivity.class);
					} else {
						intent = new Intent(AutoAlertFilterActivity.this, MainActivity.class);
					}
					startActivity(intent);
				}

				// Runs on every click, so this screen never stays on the back stack after a save,
				// whether or not another activity was started.
				finish();
			}
		});

		// The label reads "save and continue" only before the first save, which matches the click
		// handler starting another screen in that case.
		if (!TAConfigurations.getConfigurations().getBoolean("auto_alert_shown", false)) {
			tvSave.setText(getString(R.string.save_and_continue));
		} else {
			tvSave.setText(getString(R.string.save));
		}

		setupWidgets();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
