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
import com.google.gson.Gson;
import com.zenneren.mobile.ta.android.json.config.ConfigTheme;
import com.zenneren.mobile.ta.android.json.config.DetailLayer;
import com.zenneren.mobile.ta.android.json.config.LayerFeature;
import com.zenneren.mobile.ta.android.utilities.Utilities;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements TextToSpeech.OnInitListener {

  private LinearLayout llLayers;
  private SwitchCompat ferryToggleButton;
  private SwitchCompat milepostToggleButton;
  private SwitchCompat incidentsToggleButton;
  private SwitchCompat roadCamerasToggleButton;
  private ArrayList<LayerFeature> layerFeatures = new ArrayList<>();

  private void addMilePostLayer(String colorString, String font, int sp, ColorStateList thumb, ColorStateList tracks, DetailLayer detailLayer) {
    // Off unless the configuration turns it on, even when the feature JSON lists the layer as
    // enabled.
    if (TAConfigurations.getConfigurations().getBoolean("enable_feature_milepost", false)) {
      View view = LayoutInflater.from(this).inflate(R.layout.item_layer, null);
      ImageView imageView = view.findViewById(R.id.iv_layer_type);
      TextView textView = view.findViewById(R.id.tv_layer_name);
      milepostToggleButton = view.findViewById(R.id.sw_layer_toggle);
      // A configured icon is used only if Utilities.titleIconMapping knows its name. Otherwise the
      // built-in milepost icon is shown.
      if (detailLayer != null && detailLayer.getLayerIcon() != null && Utilities.titleIconMapping.containsKey(detailLayer.getLayerIcon())) {
        imageView.setImageResource(Utilities.titleIconMapping.get(detailLayer.getLayerIcon()));
      } else {
        imageView.setImageResource(R.drawable.ic_layer_milepost);
      }
      // The configured title is only shown in the default language. Other languages use the
      // localized string resource.
      if (detailLayer != null && detailLayer.getLayerTitle() != null && Utilities.isCurrentLanguageDefault()) {
        textView.setText(detailLayer.getLayerTitle());
      } else {
        textView.setText(R.string.milepost_layer_name);
      }
      // The row's tag is the configured layer id when there is one. The switch's tag below is
      // always the fixed key "milepost".
      if (detailLayer != null && detailLayer.getLayerId() != null) {
        view.setTag(detailLayer.getLayerId());
      } else {
        view.setTag("milepost");
      }
      textView.setTextColor(Color.parseColor(colorString));
      // The font name must match an asset at fonts/<name>.ttf. Typeface.createFromAsset throws
      // when the file is missing.
      textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + font + ".ttf"), Typeface.BOLD);
      textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sp);
      milepostToggleButton.setTag("milepost");
      // setThumbTintList and setTrackTintList on the switch need API 23. Older devices tint the
      // drawables directly instead.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        milepostToggleButton.setThumbTintList(thumb);
        milepostToggleButton.setTrackTintList(tracks);
      } else {
        milepostToggleButton.getThumbDrawable().setTintList(thumb);
        milepostToggleButton.getTrackDrawable().setTintList(tracks);
      }
      // The switch starts checked unless "layer_milepost_toggle_default" is set to false.
      initToggleLayerButton(milepostToggleButton, "layer_milepost_toggle", TAConfigurations.getConfigurations().getBoolean("layer_milepost_toggle_default", true));
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Reads the field at click time, so the click always acts on the switch from the latest
          // rebuild.
          toggleLayerButton(v, milepostToggleButton, "layer_milepost_toggle");
        }
      });
      llLayers.addView(view);
    }

  }

  private void addIncidentLayer(String colorString, String font, int sp, ColorStateList thumb, ColorStateList tracks, DetailLayer detailLayer) {
    if (TAConfigurations.getConfigurations().getBoolean("enable_feature_incident", false)) {
      View view = LayoutInflater.from(this).inflate(R.layout.item_layer, null);
      ImageView imageView = view.findViewById(R.id.iv_layer_type);
      TextView textView = view.findViewById(R.id.tv_layer_name);
      incidentsToggleButton = view.findViewById(R.id.sw_layer_toggle);
      if (detailLayer != null && detailLayer.getLayerIcon() != null && Utilities.titleIconMapping.containsKey(detailLayer.getLayerIcon())) {
        imageView.setImageResource(Utilities.titleIconMapping.get(detailLayer.getLayerIcon()));
      } else {
        imageView.setImageResource(R.drawable.ic_layer_incident);
      }
      if (detailLayer != null && detailLayer.getLayerTitle() != null && Utilities.isCurrentLanguageDefault()) {
        textView.setText(detailLayer.getLayerTitle());
      } else {
        textView.setText(R.string.incident_layer_name);
      }
      if (detailLayer != null && detailLayer.getLayerId() != null) {
        view.setTag(detailLayer.getLayerId());
      } else {
        view.setTag("incident");
      }
      textView.setTextColor(Color.parseColor(colorString));
      textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + font + ".ttf"), Typeface.BOLD);
      textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sp);
      incidentsToggleButton.setTag("incident");
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        incidentsToggleButton.setThumbTintList(thumb);
        incidentsToggleButton.setTrackTintList(tracks);
      } else {
        incidentsToggleButton.getThumbDrawable().setTintList(thumb);
        incidentsToggleButton.getTrackDrawable().setTintList(tracks);
      }
      initToggleLayerButton(incidentsToggleButton, "layer_incident_toggle", TAConfigurations.getConfigurations().getBoolean("layer_incident_toggle_default", true));
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          toggleLayerButton(v, incidentsToggleButton, "layer_incident_toggle");
        }
      });
      llLayers.addView(view);
    }
  }

  private void addCameraLayer(String colorString, String font, int sp, ColorStateList thumb, ColorStateList tracks, DetailLayer detailLayer) {
    if (TAConfigurations.getConfigurations().getBoolean("enable_feature_camera", false)) {
      View view = LayoutInflater.from(this).inflate(R.layout.item_layer, null);
      ImageView imageView = view.findViewById(R.id.iv_layer_type);
      TextView textView = view.findViewById(R.id.tv_layer_name);
      roadCamerasToggleButton = view.findViewById(R.id.sw_layer_toggle);
      if (detailLayer != null && detailLayer.getLayerIcon() != null && Utilities.titleIconMapping.containsKey(detailLayer.getLayerIcon())) {
        imageView.setImageResource(Utilities.titleIconMapping.get(detailLayer.getLayerIcon()));
      } else {
        imageView.setImageResource(R.drawable.ic_layer_camera);
      }
      if (detailLayer != null && detailLayer.getLayerTitle() != null && Utilities.isCurrentLanguageDefault()) {
        textView.setText(detailLayer.getLayerTitle());
      } else {
        textView.setText(R.string.road_camera_layer_name);
      }
      if (detailLayer != null && detailLayer.getLayerId() != null) {
        view.setTag(detailLayer.getLayerId());
      } else {
        view.setTag("camera");
      }
      textView.setTextColor(Color.parseColor(colorString));
      textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + font + ".ttf"), Typeface.BOLD);
      textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sp);
      roadCamerasToggleButton.setTag("camera");
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        roadCamerasToggleButton.setThumbTintList(thumb);
        roadCamerasToggleButton.setTrackTintList(tracks);
      } else {
        roadCamerasToggleButton.getThumbDrawable().setTintList(thumb);
        roadCamerasToggleButton.getTrackDrawable().setTintList(tracks);
      }
      initToggleLayerButton(roadCamerasToggleButton, "layer_camera_toggle", TAConfigurations.getConfigurations().getBoolean("layer_camera_toggle_default", true));
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          toggleLayerButton(v, roadCamerasToggleButton, "layer_camera_toggle");
        }
      });
      llLayers.addView(view);
    }
  }

  /**
   * -------------------
   * Layer Setup
   * -------------------
   */
  private void setupAndInitLayers() {
    // Returns before the list is cleared, so layerFeatures keeps whatever the previous call left
    // in it.
    if (this.llLayers == null)
      return;
    String featureString = TAConfigurations.getConfigurations().getString("feature", "");
    // Cleared on every call so that rebuilding the layer list does not duplicate entries.
    layerFeatures.clear();
    // On a JSONException, parsing stops at the bad key. Features read before it stay in the list
    // and are still drawn.
    try {
      JSONObject featureJsonObj = new JSONObject(featureString);
      Iterator<String> keys = featureJsonObj.keys();
      while (keys.hasNext()) {
        String layerName = keys.next();
        // getString also returns nested objects as their JSON text, which Gson then maps to
        // LayerFeature.
        String featureString1 = featureJsonObj.getString(layerName);
        Gson gson = new Gson();
        LayerFeature feature = gson.fromJson(featureString1, LayerFeature.class);
        if (feature != null && feature.getDetail() != null && feature.getDetail().getLayer() != null) {
          // A feature with enabled false is left out of layerFeatures. It gets no row, and
          // getLayerTitle, getLayerTitleById and isPlayButtonAvailableByLayerId will not find it
          // either.
          if (feature.getDetail().isEnabled()) {
            feature.setLayerName(layerName);
            layerFeatures.add(feature);
          }
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    if (layerFeatures.size() > 0) {
      Collections.sort(layerFeatures, new Comparator<LayerFeature>() {
        @Override
        public int compare(LayerFeature p1, LayerFeature p2) {
          if (p1 == null || p1.getDetail() == null || p1.getDetail().getLayer() == null || p2 == null || p2.getDetail() == null || p2.getDetail().getLayer() == null)
            return 0;
          // Sorts by ascending layerOrder. Collections.sort is stable, so layers with equal order
          // keep the order in which the JSON keys were read. The null guard never fires here,
          // because the loop above only adds entries whose detail and layer are non-null.
          return p1.getDetail().getLayer().getLayerOrder() - p2.getDetail().getLayer().getLayerOrder();
        }
      });
    }
    ConfigTheme configTheme = MyApplication.getInstance().configTheme;
    DetailLayer detailLayer = null;
    // If the theme cannot be reloaded, the method returns before removeAllViews. The rows already
    // shown stay as they were, even though layerFeatures now holds the new set.
    if (configTheme == null) {
      boolean reinit = Utilities.reinitCurrentTheme();
      if (!reinit)
        return;
      configTheme = MyApplication.getInstance().configTheme;
    }
    String primaryColor = configTheme.getColor().getPrimaryColor();
    String secondaryColor = configTheme.getColor().getSecondaryColor();
    String foregroundColor = configTheme.getColor().getForegroundColor();
    String fontFamily = configTheme.getFont().getPrimaryFontFamily();
    int sp = configTheme.getFont().getBodyFontSize();
    int toggleColorOffColor, toggleColorOnColor;
    // A null or empty toggle colour in the theme falls back to the app's default colour resource.
    // Any other value must be parseable by Color.parseColor, which throws otherwise.
    if (configTheme.getColor().getToggleOnColor() != null && !configTheme.getColor().getToggleOnColor().isEmpty()) {
      toggleColorOnColor = Color.parseColor(configTheme.getColor().getToggleOnColor());
    } else {
      toggleColorOnColor = getResources().getColor(R.color.default_toggle_on_color);
    }
    if (configTheme.getColor().getToggleOffColor() != null && !configTheme.getColor().getToggleOffColor().isEmpty()) {
      toggleColorOffColor = Color.parseColor(configTheme.getColor().getToggleOffColor());
    } else {
      toggleColorOffColor = getResources().getColor(R.color.default_toggle_off_color);
    }
    // ColorStateList uses the first state set that matches, so the order matters. The empty set
    // matches every state and must stay last, or the disabled and checked entries would never be
    // reached. The state order here must line up with the colour order in colorT and trackColor.
    int[][] state = new int[][]{
        new int[]{-android.R.attr.state_enabled}, // disabled
        new int[]{android.R.attr.state_checked}, // checked
        new int[]{}  // unchecked
    };
    // A disabled switch gets the "on" colour, the same as a checked one. Only an enabled,
    // unchecked switch shows the "off" colour.
    int[] colorT = new int[]{
        toggleColorOnColor,
        toggleColorOnColor,
        toggleColorOffColor
    };
    // Adding the alpha instead of OR-ing it in wraps for opaque colours. For example, 0xFF2196F3 +
    // 0x4F000000 overflows to 0x4E2196F3, so the track is drawn translucent behind the thumb. A
    // colour whose alpha is below 0xB1 gets a higher alpha instead.
    int alphaForTrackColor = 0x4F000000;
    int[] trackColor = new int[]{
        toggleColorOnColor + alphaForTrackColor,
        toggleColorOnColor + alphaForTrackColor,
        toggleColorOffColor + alphaForTrackColor,
    };

    ColorStateList thumb = new ColorStateList(state, colorT);
    ColorStateList tracks = new ColorStateList(state, trackColor);

    // Every row is rebuilt from scratch. Each add* method reassigns its toggle field, so only the
    // newest switch stays referenced.
    llLayers.removeAllViews();
    for (LayerFeature layerFeature : layerFeatures) {
      if (layerFeature != null && layerFeature.getLayerName() != null) {
        // Every entry in the list has a non-null detail, so detailLayer is always replaced here. A
        // previous layer's settings never carry over.
        if (layerFeature.getDetail() != null)
          detailLayer = layerFeature.getDetail().getLayer();
        // The match is exact and case-sensitive. A layer name not listed here gets no row. A
        // listed layer still needs its own enable_feature_* flag to be true inside its add*
        // method.
        switch (layerFeature.getLayerName()) {
          case "Traffic":
            addTrafficLayer(foregroundColor, fontFamily, sp, thumb, tracks, detailLayer);
            break;
          case "Road Condition":
            addRoadConditionLayer(foregroundColor, fontFamily, sp, thumb, tracks, detailLayer);
            break;
          case "Camera":
            addCameraLayer(foregroundColor, fontFamily, sp, thumb, tracks, detailLayer);
            break;
          case "Incidents":
            addIncidentLayer(foregroundColor, fontFamily, sp, thumb, tracks, detailLayer);
            break;
          case "Snowplow":
            addSnowplowLayer(foregroundColor, fontFamily, sp, thumb, tracks, detailLayer);
            break;
          case "Construction":
            addConstructionLayer(foregroundColor, fontFamily, sp, thumb, tracks, detailLayer);
            break;
          case "Closures":
            addClosuresLayer(foregroundColor, fontFamily, sp, thumb, tracks, detailLayer);
            break;
          case "Special Events":
            addSpecialEventsLayer(foregroundColor, fontFamily, sp, thumb, tracks, detailLayer);
            break;
          case "Weather Alerts":
            addWeatherAlertsLayer(foregroundColor, fontFamily, sp, thumb, tracks, detailLayer);
            break;
          case "Weather Incident":
            addWeatherIncidentLayer(foregroundColor, fontFamily, sp, thumb, tracks, detailLayer);
            break;
          case "Roadwork":
            addRoadWorkLayer(foregroundColor, fontFamily, sp, thumb, tracks, detailLayer);
            break;
          case "Truck Rest Area":
            addTruckRestLayer(foregroundColor, fontFamily, sp, thumb, tracks, detailLayer);
            break;
          case "Inspection Stations":
            addTruckInspectionLayer(foregroundColor, fontFamily, sp, thumb, tracks, detailLayer);
            break;
          case "Roundabouts":
            addRoundaboutLayer(foregroundColor, fontFamily, sp, thumb, tracks, detailLayer);
            break;
          case "Seasonal Loads":
            addSeasonalLoadLayer(foregroundColor, fontFamily, sp, thumb, tracks, detailLayer);
            break;
          case "Ferries":
            addFerryLayer(foregroundColor, fontFamily, sp, thumb, tracks, detailLayer);
            break;
          case "Message Signs":
            addMessageSignLayer(foregroundColor, fontFamily, sp, thumb, tracks, detailLayer);
            break;
          case "Truck Parking":
            addTruckParkingLayer(foregroundColor, fontFamily, sp, thumb, tracks, detailLayer);
            break;
          case "Truck Restrictions":
            addTruckRestrictionLayer(foregroundColor, fontFamily, sp, thumb, tracks, detailLayer);
            break;
          case "Border Wait Times":
            addBorderWaitTimesLayer(foregroundColor, fontFamily, sp, thumb, tracks, detailLayer);
            break;
          case "Mileposts":
            addMilePostLayer(foregroundColor, fontFamily, sp, thumb, tracks, detailLayer);
            break;
          case "Public Rest Area":
            addPublicRestLayer(foregroundColor, fontFamily, sp, thumb, tracks, detailLayer);
            break;
          case "Track My Plow":
            addTrackMyPlowLayer(foregroundColor, fontFamily, sp, thumb, tracks, detailLayer);
            break;
        }
      }
    }
  }

  private String getLayerTitle(String layerName) {
    // Returns null in any non-default language so that callers fall back to localized text.
    if (!Utilities.isCurrentLanguageDefault())
      return null;
    if (layerFeatures != null && layerName != null) {
      for (LayerFeature layerFeature : layerFeatures) {
        if (layerFeature != null && layerFeature.getLayerName() != null)
          if (layerFeature.getLayerName().equalsIgnoreCase(layerName)) {
            if (layerFeature.getDetail() != null && layerFeature.getDetail().getLayer() != null && layerFeature.getDetail().getLayer().getLayerParameters() != null && layerFeature.getDetail().getLayer().getLayerParameters().getMarkerPopoverTitle() != null)
              return layerFeature.getDetail().getLayer().getLayerParameters().getMarkerPopoverTitle();
            return null;
          }
      }
    }
    return null;
  }

  private String getLayerTitleById(String layerId) {
    if (!Utilities.isCurrentLanguageDefault())
      return null;
    if (layerFeatures != null && layerId != null) {
      for (LayerFeature layerFeature : layerFeatures) {
        if (layerFeature != null)
          if (layerFeature.getDetail() != null && layerFeature.getDetail().getLayer() != null && layerFeature.getDetail().getLayer().getLayerId() != null)
            if (layerFeature.getDetail().getLayer().getLayerId().equalsIgnoreCase(layerId)) {
              return layerFeature.getDetail().getLayer().getLayerTitle();
            }
      }
    }
    return null;
  }


  /**
   * Defaults to true. It returns false only when the matching layer has both the IVR and TTS
   * fields present and both empty. A missing field, or no matching layer, leaves the button
   * available.
   */
  private boolean isPlayButtonAvailableByLayerId(int clusterType) {
    String layerId = getLayerIdByClusterType(clusterType);
    if (layerFeatures != null && layerId != null) {
      for (LayerFeature layerFeature : layerFeatures) {
        if (layerFeature != null && layerFeature.getDetail() != null && layerFeature.getDetail().getLayer() != null && layerFeature.getDetail().getLayer().getLayerTitle() != null)
          if (layerFeature.getDetail().getLayer().getLayerId().equalsIgnoreCase(layerId)) {
            if (layerFeature.getDetail().getLayer().getLayerParameters() != null && layerFeature.getDetail().getLayer().getLayerParameters().getMarkerivrField() != null && layerFeature.getDetail().getLayer().getLayerParameters().getMarkerttsField() != null) {
              if (layerFeature.getDetail().getLayer().getLayerParameters().getMarkerivrField().isEmpty() && layerFeature.getDetail().getLayer().getLayerParameters().getMarkerttsField().isEmpty()) {
                return false;
              }
              // Stops at the first matching layer that has both fields set. A match missing a
              // field lets the search go on to later entries with the same id.
              break;
            }
          }
      }
    }
    return true;
  }

  private void addFerryLayer(String colorString, String font, int sp, ColorStateList thumb, ColorStateList tracks, DetailLayer detailLayer) {
    // Off unless the configuration turns it on. The row also needs "Ferries" enabled in the
    // feature JSON.
    if (TAConfigurations.getConfigurations().getBoolean("enable_feature_ferry", false)) {
      View view = LayoutInflater.from(this).inflate(R.layout.item_layer, null);
      ImageView imageView = view.findViewById(R.id.iv_layer_type);
      TextView textView = view.findViewById(R.id.tv_layer_name);
      ferryToggleButton = view.findViewById(R.id.sw_layer_toggle);
      if (detailLayer != null && detailLayer.getLayerIcon() != null && Utilities.titleIconMapping.containsKey(detailLayer.getLayerIcon())) {
        imageView.setImageResource(Utilities.titleIconMapping.get(detailLayer.getLayerIcon()));
      } else {
        imageView.setImageResource(R.drawable.ic_marker_ferry_layer);
      }
      if (detailLayer != null && detailLayer.getLayerTitle() != null && Utilities.isCurrentLanguageDefault()) {
        textView.setText(detailLayer.getLayerTitle());
      } else {
        textView.setText(R.string.ferry_layer_name);
      }
      if (detailLayer != null && detailLayer.getLayerId() != null) {
        view.setTag(detailLayer.getLayerId());
      } else {
        view.setTag("ferry");
      }
      textView.setTextColor(Color.parseColor(colorString));
      textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + font + ".ttf"), Typeface.BOLD);
      textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sp);
      ferryToggleButton.setTag("ferry");
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        ferryToggleButton.setThumbTintList(thumb);
        ferryToggleButton.setTrackTintList(tracks);
      } else {
        ferryToggleButton.getThumbDrawable().setTintList(thumb);
        ferryToggleButton.getTrackDrawable().setTintList(tracks);
      }
      // The switch starts checked unless "layer_ferry_toggle_default" is set to false.
      initToggleLayerButton(ferryToggleButton, "layer_ferry_toggle", TAConfigurations.getConfigurations().getBoolean("layer_ferry_toggle_default", true));
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          toggleLayerButton(v, ferryToggleButton, "layer_ferry_toggle");
        }
      });
      llLayers.addView(view);
    }
  }
}
