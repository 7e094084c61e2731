package com.zenneren.mobile.ta.android;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import com.zenneren.mobile.ta.android.json.config.DetailLayer;
import com.zenneren.mobile.ta.android.utilities.Utilities;

/**
 * Screen holding the map layer list. Each add...Layer method appends one row to llLayers only when
 * its feature flag is on. All rows use the item_layer layout and differ only in flag, keys, tags,
 * default icon and default title.
 */
public class MainActivity extends BaseActivity
        implements TextToSpeech.OnInitListener {

    /**
     * Container for the layer rows. It must be set before any add...Layer method runs. Rows appear
     * in the order those methods are called, because each one appends at the end.
     */
    private LinearLayout llLayers;
    /**
     * Each switch field holds the switch of the last row built for that layer. Its add method
     * leaves it unassigned when the feature flag is off, so code reading these fields must allow
     * for a layer that has no row.
     */
    private SwitchCompat borderWaitTimesToggleButton;
    private SwitchCompat messageSignToggleButton;
    private SwitchCompat snowplowToggleButton;
    private SwitchCompat roadWorkToggleButton;
    private SwitchCompat constructionToggleButton;
    private SwitchCompat closuresToggleButton;
    private SwitchCompat specialEventsToggleButton;
    private SwitchCompat weatherAlertsToggleButton;
    private SwitchCompat weatherIncidentToggleButton;

    /**
     * Adds the border wait times row. The first three arguments style the name and the two tint
     * lists colour the switch. detailLayer may be null, and then the built-in icon, title and tag
     * are used.
     */
    private void addBorderWaitTimesLayer(String
                                                 title_layer_color, String
                                                 title_layer_font, int
                                                 title_layer_size, ColorStateList
                                                 switchThumbTintColor, ColorStateList
                                                 switchTrackTintColor, DetailLayer detailLayer) {
        // The flag defaults to false, so a config without this key shows no row and never assigns
        // the switch field.
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_border_wait_times", false)) {
            // With a null parent, the layout_ attributes on the root of item_layer are dropped,
            // and llLayers supplies default layout params in addView.
            View layer = LayoutInflater.from(MainActivity.this).inflate(R.layout.item_layer, null);
            final ImageView ivIcon = layer.findViewById(R.id.iv_layer_type);
            final TextView tvName = layer.findViewById(R.id.tv_layer_name);
            borderWaitTimesToggleButton = layer.findViewById(R.id.sw_layer_toggle);

            // A configured icon key is used only when titleIconMapping contains it. An unknown or
            // absent key falls back to the border crossing drawable, so every branch sets an icon.
            if (detailLayer != null && detailLayer.getLayerIcon() != null) {
                if (Utilities.titleIconMapping.containsKey(detailLayer.getLayerIcon()))
                    ivIcon.setImageResource(Utilities.titleIconMapping.get(detailLayer.getLayerIcon()));
                else
                    ivIcon.setImageResource(R.drawable.ic_layer_border_crossing);
            } else {
                ivIcon.setImageResource(R.drawable.ic_layer_border_crossing);
            }
            // The configured title is shown only when the app runs in its default language. In any
            // other language the string resource is used, even if a title is configured.
            if (detailLayer != null && detailLayer.getLayerTitle() != null && Utilities.isCurrentLanguageDefault()) {
                tvName.setText(detailLayer.getLayerTitle());
            } else {
                tvName.setText(R.string.border_wait_times_layer_name);
            }
            // The row tag is the configured layer id when there is one. The switch tag set below
            // is always "border_wait_times", so the row and the switch can carry different tags.
            if (detailLayer != null && detailLayer.getLayerId() != null) {
                layer.setTag(detailLayer.getLayerId());
            } else {
                layer.setTag("border_wait_times");
            }
            // Color.parseColor throws IllegalArgumentException for text it cannot read. For
            // example, "#1A73E8" and "#FF1A73E8" parse, but "1A73E8" without the hash does not.
            tvName.setTextColor(Color.parseColor(title_layer_color));
            // The font name becomes an asset path, e.g. "Main" loads fonts/Main.ttf. If that file
            // is missing, createFromAsset throws. BOLD is drawn as a synthetic bold when the face
            // has no bold weight.
            tvName.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + title_layer_font + ".ttf"), Typeface.BOLD);
            // The size is in dp, e.g. 16 gives 16dp. It scales with screen density but not with
            // the user's font size setting.
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, title_layer_size);
            borderWaitTimesToggleButton.setTag("border_wait_times");

            // From API 23 the tint is set through the switch itself. On older platforms it is set
            // on the thumb and track drawables directly.
            if (Build.VERSION.SDK_INT >= 23) {
                borderWaitTimesToggleButton.setThumbTintList(switchThumbTintColor);
                borderWaitTimesToggleButton.setTrackTintList(switchTrackTintColor);
            } else {
                borderWaitTimesToggleButton.getThumbDrawable().setTintList(switchThumbTintColor);
                borderWaitTimesToggleButton.getTrackDrawable().setTintList(switchTrackTintColor);
            }

            // The key string names the stored toggle state and is passed again to the click
            // handler below, so both must stay identical. The third argument is the config
            // default, which is true when the config has no entry.
            initToggleLayerButton(borderWaitTimesToggleButton, "layer_border_wait_times_toggle", TAConfigurations.getConfigurations().getBoolean("layer_border_wait_times_toggle_default", true));

            // Tapping anywhere on the row toggles the switch. The lambda reads the field when the
            // click happens, not when the row is built. If this method runs again, taps on earlier
            // rows act on the newest switch.
            layer.setOnClickListener(v -> toggleLayerButton(v, borderWaitTimesToggleButton, "layer_border_wait_times_toggle"));

            llLayers.addView(layer);
        }
    }

    /**
     * Adds the message signs row. It follows the same steps as addBorderWaitTimesLayer, with flag
     * enable_feature_message_signs, fallback tag "message_signs" and the message sign drawable as
     * the default icon.
     */
    private void addMessageSignLayer(String
                                             title_layer_color, String
                                             title_layer_font, int
                                             title_layer_size, ColorStateList
                                             switchThumbTintColor, ColorStateList
                                             switchTrackTintColor, DetailLayer detailLayer) {
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_message_signs", false)) {
            View layer = LayoutInflater.from(MainActivity.this).inflate(R.layout.item_layer, null);
            final ImageView ivIcon = layer.findViewById(R.id.iv_layer_type);
            final TextView tvName = layer.findViewById(R.id.tv_layer_name);
            messageSignToggleButton = layer.findViewById(R.id.sw_layer_toggle);

            if (detailLayer != null && detailLayer.getLayerIcon() != null) {
                if (Utilities.titleIconMapping.containsKey(detailLayer.getLayerIcon()))
                    ivIcon.setImageResource(Utilities.titleIconMapping.get(detailLayer.getLayerIcon()));
                else
                    ivIcon.setImageResource(R.drawable.ic_layer_message_sign);
            } else {
                ivIcon.setImageResource(R.drawable.ic_layer_message_sign);
            }
            if (detailLayer != null && detailLayer.getLayerTitle() != null && Utilities.isCurrentLanguageDefault()) {
                tvName.setText(detailLayer.getLayerTitle());
            } else {
                tvName.setText(R.string.message_signs_layer_name);
            }
            if (detailLayer != null && detailLayer.getLayerId() != null) {
                layer.setTag(detailLayer.getLayerId());
            } else {
                layer.setTag("message_signs");
            }
            tvName.setTextColor(Color.parseColor(title_layer_color));
            tvName.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + title_layer_font + ".ttf"), Typeface.BOLD);
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, title_layer_size);
            messageSignToggleButton.setTag("message_signs");

            if (Build.VERSION.SDK_INT >= 23) {
                messageSignToggleButton.setThumbTintList(switchThumbTintColor);
                messageSignToggleButton.setTrackTintList(switchTrackTintColor);
            } else {
                messageSignToggleButton.getThumbDrawable().setTintList(switchThumbTintColor);
                messageSignToggleButton.getTrackDrawable().setTintList(switchTrackTintColor);
            }

            // The toggle key here and in the click handler below must match exactly.
            initToggleLayerButton(messageSignToggleButton, "layer_message_signs_toggle", TAConfigurations.getConfigurations().getBoolean("layer_message_signs_toggle_default", true));

            layer.setOnClickListener(v -> toggleLayerButton(v, messageSignToggleButton, "layer_message_signs_toggle"));

            llLayers.addView(layer);
        }
    }

    /**
     * Adds the snowplow row. It follows the same steps as addBorderWaitTimesLayer, with flag
     * enable_feature_snowplow and fallback tag "snowplow".
     */
    private void addSnowplowLayer(String title_layer_color, String title_layer_font, int title_layer_size,
                                  ColorStateList switchThumbTintColor, ColorStateList switchTrackTintColor, DetailLayer detailLayer) {
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_snowplow", false)) {
            View layer = LayoutInflater.from(MainActivity.this).inflate(R.layout.item_layer, null);
            final ImageView ivIcon = layer.findViewById(R.id.iv_layer_type);
            final TextView tvName = layer.findViewById(R.id.tv_layer_name);
            snowplowToggleButton = layer.findViewById(R.id.sw_layer_toggle);

            if (detailLayer != null && detailLayer.getLayerIcon() != null) {
                if (Utilities.titleIconMapping.containsKey(detailLayer.getLayerIcon()))
                    ivIcon.setImageResource(Utilities.titleIconMapping.get(detailLayer.getLayerIcon()));
                else
                    ivIcon.setImageResource(R.drawable.ic_layer_snowplow);
            } else {
                ivIcon.setImageResource(R.drawable.ic_layer_snowplow);
            }
            if (detailLayer != null && detailLayer.getLayerTitle() != null && Utilities.isCurrentLanguageDefault()) {
                tvName.setText(detailLayer.getLayerTitle());
            } else {
                tvName.setText(R.string.snowplow_layer_name);
            }
            if (detailLayer != null && detailLayer.getLayerId() != null) {
                layer.setTag(detailLayer.getLayerId());
            } else {
                layer.setTag("snowplow");
            }
            tvName.setTextColor(Color.parseColor(title_layer_color));
            tvName.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + title_layer_font + ".ttf"), Typeface.BOLD);
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, title_layer_size);
            snowplowToggleButton.setTag("snowplow");

            if (Build.VERSION.SDK_INT >= 23) {
                snowplowToggleButton.setThumbTintList(switchThumbTintColor);
                snowplowToggleButton.setTrackTintList(switchTrackTintColor);
            } else {
                snowplowToggleButton.getThumbDrawable().setTintList(switchThumbTintColor);
                snowplowToggleButton.getTrackDrawable().setTintList(switchTrackTintColor);
            }

            initToggleLayerButton(snowplowToggleButton, "layer_snowplow_toggle", TAConfigurations.getConfigurations().getBoolean("layer_snowplow_toggle_default", true));

            layer.setOnClickListener(v -> toggleLayerButton(v, snowplowToggleButton, "layer_snowplow_toggle"));

            llLayers.addView(layer);
        }
    }

    /**
     * Adds the road work row. The flag, tag and keys all use the single word "roadwork", not
     * road_work.
     */
    private void addRoadWorkLayer(String title_layer_color, String title_layer_font, int title_layer_size,
                                  ColorStateList switchThumbTintColor, ColorStateList switchTrackTintColor, DetailLayer detailLayer) {
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_roadwork", false)) {
            View layer = LayoutInflater.from(MainActivity.this).inflate(R.layout.item_layer, null);
            final ImageView ivIcon = layer.findViewById(R.id.iv_layer_type);
            final TextView tvName = layer.findViewById(R.id.tv_layer_name);
            roadWorkToggleButton = layer.findViewById(R.id.sw_layer_toggle);

            if (detailLayer != null && detailLayer.getLayerIcon() != null) {
                if (Utilities.titleIconMapping.containsKey(detailLayer.getLayerIcon()))
                    ivIcon.setImageResource(Utilities.titleIconMapping.get(detailLayer.getLayerIcon()));
                else
                    ivIcon.setImageResource(R.drawable.ic_layer_roadwork);
            } else {
                ivIcon.setImageResource(R.drawable.ic_layer_roadwork);
            }
            if (detailLayer != null && detailLayer.getLayerTitle() != null && Utilities.isCurrentLanguageDefault()) {
                tvName.setText(detailLayer.getLayerTitle());
            } else {
                tvName.setText(R.string.roadwork_layer_name);
            }
            if (detailLayer != null && detailLayer.getLayerId() != null) {
                layer.setTag(detailLayer.getLayerId());
            } else {
                layer.setTag("roadwork");
            }
            tvName.setTextColor(Color.parseColor(title_layer_color));
            tvName.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + title_layer_font + ".ttf"), Typeface.BOLD);
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, title_layer_size);
            roadWorkToggleButton.setTag("roadwork");

            if (Build.VERSION.SDK_INT >= 23) {
                roadWorkToggleButton.setThumbTintList(switchThumbTintColor);
                roadWorkToggleButton.setTrackTintList(switchTrackTintColor);
            } else {
                roadWorkToggleButton.getThumbDrawable().setTintList(switchThumbTintColor);
                roadWorkToggleButton.getTrackDrawable().setTintList(switchTrackTintColor);
            }

            initToggleLayerButton(roadWorkToggleButton, "layer_roadwork_toggle", TAConfigurations.getConfigurations().getBoolean("layer_roadwork_toggle_default", true));

            layer.setOnClickListener(v -> toggleLayerButton(v, roadWorkToggleButton, "layer_roadwork_toggle"));

            llLayers.addView(layer);
        }
    }

    /**
     * Adds the construction row. It follows the same steps as addBorderWaitTimesLayer, with flag
     * enable_feature_construction and tag "construction".
     */
    private void addConstructionLayer(String title_layer_color, String title_layer_font, int title_layer_size,
                                      ColorStateList switchThumbTintColor, ColorStateList switchTrackTintColor, DetailLayer detailLayer) {
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_construction", false)) {
            View layer = LayoutInflater.from(MainActivity.this).inflate(R.layout.item_layer, null);
            final ImageView ivIcon = layer.findViewById(R.id.iv_layer_type);
            final TextView tvName = layer.findViewById(R.id.tv_layer_name);
            constructionToggleButton = layer.findViewById(R.id.sw_layer_toggle);

            if (detailLayer != null && detailLayer.getLayerIcon() != null) {
                if (Utilities.titleIconMapping.containsKey(detailLayer.getLayerIcon()))
                    ivIcon.setImageResource(Utilities.titleIconMapping.get(detailLayer.getLayerIcon()));
                else
                    ivIcon.setImageResource(R.drawable.ic_layer_construction);
            } else {
                ivIcon.setImageResource(R.drawable.ic_layer_construction);
            }
            if (detailLayer != null && detailLayer.getLayerTitle() != null && Utilities.isCurrentLanguageDefault()) {
                tvName.setText(detailLayer.getLayerTitle());
            } else {
                tvName.setText(R.string.construction_layer_name);
            }
            if (detailLayer != null && detailLayer.getLayerId() != null) {
                layer.setTag(detailLayer.getLayerId());
            } else {
                layer.setTag("construction");
            }
            tvName.setTextColor(Color.parseColor(title_layer_color));
            tvName.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + title_layer_font + ".ttf"), Typeface.BOLD);
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, title_layer_size);
            constructionToggleButton.setTag("construction");

            if (Build.VERSION.SDK_INT >= 23) {
                constructionToggleButton.setThumbTintList(switchThumbTintColor);
                constructionToggleButton.setTrackTintList(switchTrackTintColor);
            } else {
                constructionToggleButton.getThumbDrawable().setTintList(switchThumbTintColor);
                constructionToggleButton.getTrackDrawable().setTintList(switchTrackTintColor);
            }

            initToggleLayerButton(constructionToggleButton, "layer_construction_toggle", TAConfigurations.getConfigurations().getBoolean("layer_construction_toggle_default", true));

            layer.setOnClickListener(v -> toggleLayerButton(v, constructionToggleButton, "layer_construction_toggle"));

            llLayers.addView(layer);
        }
    }

    /**
     * Adds the closures row. Unlike the rows above, its default icon is a map marker drawable
     * rather than a layer drawable.
     */
    private void addClosuresLayer(String title_layer_color, String title_layer_font, int title_layer_size,
                                  ColorStateList switchThumbTintColor, ColorStateList switchTrackTintColor, DetailLayer detailLayer) {
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_closures", false)) {
            View layer = LayoutInflater.from(MainActivity.this).inflate(R.layout.item_layer, null);
            final ImageView ivIcon = layer.findViewById(R.id.iv_layer_type);
            final TextView tvName = layer.findViewById(R.id.tv_layer_name);
            closuresToggleButton = layer.findViewById(R.id.sw_layer_toggle);

            if (detailLayer != null && detailLayer.getLayerIcon() != null) {
                if (Utilities.titleIconMapping.containsKey(detailLayer.getLayerIcon()))
                    ivIcon.setImageResource(Utilities.titleIconMapping.get(detailLayer.getLayerIcon()));
                else
                    ivIcon.setImageResource(R.drawable.ic_marker_closure);
            } else {
                ivIcon.setImageResource(R.drawable.ic_marker_closure);
            }
            if (detailLayer != null && detailLayer.getLayerTitle() != null && Utilities.isCurrentLanguageDefault()) {
                tvName.setText(detailLayer.getLayerTitle());
            } else {
                tvName.setText(R.string.closures_layer_name);
            }
            if (detailLayer != null && detailLayer.getLayerId() != null) {
                layer.setTag(detailLayer.getLayerId());
            } else {
                layer.setTag("closures");
            }
            tvName.setTextColor(Color.parseColor(title_layer_color));
            tvName.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + title_layer_font + ".ttf"), Typeface.BOLD);
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, title_layer_size);
            closuresToggleButton.setTag("closures");

            if (Build.VERSION.SDK_INT >= 23) {
                closuresToggleButton.setThumbTintList(switchThumbTintColor);
                closuresToggleButton.setTrackTintList(switchTrackTintColor);
            } else {
                closuresToggleButton.getThumbDrawable().setTintList(switchThumbTintColor);
                closuresToggleButton.getTrackDrawable().setTintList(switchTrackTintColor);
            }

            initToggleLayerButton(closuresToggleButton, "layer_closures_toggle", TAConfigurations.getConfigurations().getBoolean("layer_closures_toggle_default", true));

            layer.setOnClickListener(v -> toggleLayerButton(v, closuresToggleButton, "layer_closures_toggle"));

            llLayers.addView(layer);
        }
    }

    /**
     * Adds the special events row. Its default icon is also a map marker drawable, and its flag,
     * tag and keys use "special_events".
     */
    private void addSpecialEventsLayer(String title_layer_color, String title_layer_font, int title_layer_size,
                                       ColorStateList switchThumbTintColor, ColorStateList switchTrackTintColor, DetailLayer detailLayer) {
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_special_events", false)) {
            View layer = LayoutInflater.from(MainActivity.this).inflate(R.layout.item_layer, null);
            final ImageView ivIcon = layer.findViewById(R.id.iv_layer_type);
            final TextView tvName = layer.findViewById(R.id.tv_layer_name);
            specialEventsToggleButton = layer.findViewById(R.id.sw_layer_toggle);

            if (detailLayer != null && detailLayer.getLayerIcon() != null) {
                if (Utilities.titleIconMapping.containsKey(detailLayer.getLayerIcon()))
                    ivIcon.setImageResource(Utilities.titleIconMapping.get(detailLayer.getLayerIcon()));
                else
                    ivIcon.setImageResource(R.drawable.ic_marker_special_event);
            } else {
                ivIcon.setImageResource(R.drawable.ic_marker_special_event);
            }
            if (detailLayer != null && detailLayer.getLayerTitle() != null && Utilities.isCurrentLanguageDefault()) {
                tvName.setText(detailLayer.getLayerTitle());
            } else {
                tvName.setText(R.string.special_events_layer_name);
            }
            if (detailLayer != null && detailLayer.getLayerId() != null) {
                layer.setTag(detailLayer.getLayerId());
            } else {
                layer.setTag("special_events");
            }
            tvName.setTextColor(Color.parseColor(title_layer_color));
            tvName.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + title_layer_font + ".ttf"), Typeface.BOLD);
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, title_layer_size);
            specialEventsToggleButton.setTag("special_events");

            if (Build.VERSION.SDK_INT >= 23) {
                specialEventsToggleButton.setThumbTintList(switchThumbTintColor);
                specialEventsToggleButton.setTrackTintList(switchTrackTintColor);
            } else {
                specialEventsToggleButton.getThumbDrawable().setTintList(switchThumbTintColor);
                specialEventsToggleButton.getTrackDrawable().setTintList(switchTrackTintColor);
            }

            initToggleLayerButton(specialEventsToggleButton, "layer_special_events_toggle", TAConfigurations.getConfigurations().getBoolean("layer_special_events_toggle_default", true));

            layer.setOnClickListener(v -> toggleLayerButton(v, specialEventsToggleButton, "layer_special_events_toggle"));

            llLayers.addView(layer);
        }
    }

    /**
     * Adds the weather alerts row. The flag, tag and keys use the singular "weather_alert", while
     * the title resource is weather_alerts_layer_name. Keys read elsewhere must use the singular
     * form.
     */
    private void addWeatherAlertsLayer(String title_layer_color, String title_layer_font, int title_layer_size,
                                       ColorStateList switchThumbTintColor, ColorStateList switchTrackTintColor, DetailLayer detailLayer) {
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_weather_alert", false)) {
            View layer = LayoutInflater.from(MainActivity.this).inflate(R.layout.item_layer, null);
            final ImageView ivIcon = layer.findViewById(R.id.iv_layer_type);
            final TextView tvName = layer.findViewById(R.id.tv_layer_name);
            weatherAlertsToggleButton = layer.findViewById(R.id.sw_layer_toggle);

            if (detailLayer != null && detailLayer.getLayerIcon() != null) {
                if (Utilities.titleIconMapping.containsKey(detailLayer.getLayerIcon()))
                    ivIcon.setImageResource(Utilities.titleIconMapping.get(detailLayer.getLayerIcon()));
                else
                    ivIcon.setImageResource(R.drawable.ic_layer_weatheralerts);
            } else {
                ivIcon.setImageResource(R.drawable.ic_layer_weatheralerts);
            }
            if (detailLayer != null && detailLayer.getLayerTitle() != null && Utilities.isCurrentLanguageDefault()) {
                tvName.setText(detailLayer.getLayerTitle());
            } else {
                tvName.setText(R.string.weather_alerts_layer_name);
            }
            if (detailLayer != null && detailLayer.getLayerId() != null) {
                layer.setTag(detailLayer.getLayerId());
            } else {
                layer.setTag("weather_alert");
            }
            tvName.setTextColor(Color.parseColor(title_layer_color));
            tvName.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + title_layer_font + ".ttf"), Typeface.BOLD);
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, title_layer_size);
            weatherAlertsToggleButton.setTag("weather_alert");

            if (Build.VERSION.SDK_INT >= 23) {
                weatherAlertsToggleButton.setThumbTintList(switchThumbTintColor);
                weatherAlertsToggleButton.setTrackTintList(switchTrackTintColor);
            } else {
                weatherAlertsToggleButton.getThumbDrawable().setTintList(switchThumbTintColor);
                weatherAlertsToggleButton.getTrackDrawable().setTintList(switchTrackTintColor);
            }

            // The toggle key is singular, matching the flag and tag of this row.
            initToggleLayerButton(weatherAlertsToggleButton, "layer_weather_alert_toggle", TAConfigurations.getConfigurations().getBoolean("layer_weather_alert_toggle_default", true));

            layer.setOnClickListener(v -> toggleLayerButton(v, weatherAlertsToggleButton, "layer_weather_alert_toggle"));

            llLayers.addView(layer);
        }
    }

    /**
     * Adds the weather incident row. Its flag, tag and keys use the camel case "weatherIncident",
     * unlike the snake case of the other rows. Any lookup by these strings must copy that spelling
     * exactly.
     */
    private void addWeatherIncidentLayer(String title_layer_color, String title_layer_font, int title_layer_size,
                                         ColorStateList switchThumbTintColor, ColorStateList switchTrackTintColor, DetailLayer detailLayer) {
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_weatherIncident", false)) {
            View layer = LayoutInflater.from(MainActivity.this).inflate(R.layout.item_layer, null);
            final ImageView ivIcon = layer.findViewById(R.id.iv_layer_type);
            final TextView tvName = layer.findViewById(R.id.tv_layer_name);
            weatherIncidentToggleButton = layer.findViewById(R.id.sw_layer_toggle);

            if (detailLayer != null && detailLayer.getLayerIcon() != null) {
                if (Utilities.titleIconMapping.containsKey(detailLayer.getLayerIcon()))
                    ivIcon.setImageResource(Utilities.titleIconMapping.get(detailLayer.getLayerIcon()));
                else
                    ivIcon.setImageResource(R.drawable.ic_marker_severe_weather);
            } else {
                ivIcon.setImageResource(R.drawable.ic_marker_severe_weather);
            }
            if (detailLayer != null && detailLayer.getLayerTitle() != null && Utilities.isCurrentLanguageDefault()) {
                tvName.setText(detailLayer.getLayerTitle());
            } else {
                tvName.setText(R.string.weather_incident_layer_name);
            }
            if (detailLayer != null && detailLayer.getLayerId() != null) {
                layer.setTag(detailLayer.getLayerId());
            } else {
                layer.setTag("weatherIncident");
            }
            tvName.setTextColor(Color.parseColor(title_layer_color));
            tvName.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + title_layer_font + ".ttf"), Typeface.BOLD);
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, title_layer_size);
            weatherIncidentToggleButton.setTag("weatherIncident");

            if (Build.VERSION.SDK_INT >= 23) {
                weatherIncidentToggleButton.setThumbTintList(switchThumbTintColor);
                weatherIncidentToggleButton.setTrackTintList(switchTrackTintColor);
            } else {
                weatherIncidentToggleButton.getThumbDrawable().setTintList(switchThumbTintColor);
                weatherIncidentToggleButton.getTrackDrawable().setTintList(switchTrackTintColor);
            }

            // The camel case in both keys must match what the click handler below and any stored
            // state use.
            initToggleLayerButton(weatherIncidentToggleButton, "layer_weatherIncident_toggle", TAConfigurations.getConfigurations().getBoolean("layer_weatherIncident_toggle_default", true));

            layer.setOnClickListener(v -> toggleLayerButton(v, weatherIncidentToggleButton, "layer_weatherIncident_toggle"));

            llLayers.addView(layer);
        }
    }

}
