/*
 * Shows a themed list of push channels read from the stored region-selection JSON and lets the
 * user switch each one on or off. On save, it writes each channel's state to stored configuration
 * and posts the enabled channel ids to the server. onCreate binds the views, then setupWidgets
 * applies theme colours and fonts, initChannelsData fills pushChannels, and setupListView attaches
 * an adapter that reads pushChannels directly. The pushChannels list is the state they share: the
 * row switches write into it and savePushChannels reads it. On the onboarding path, the save
 * button also marks this step as done and opens the next screen.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenneren.mobile.ta.android.analytics.ClickStreamV2;
import com.zenneren.mobile.ta.android.json.PushChannel;
import com.zenneren.mobile.ta.android.json.SubscribeChannelRequest;
import com.zenneren.mobile.ta.android.json.config.ConfigTheme;
import com.zenneren.mobile.ta.android.managers.AdManager;
import com.zenneren.mobile.ta.android.setup.TAContext;
import com.zenneren.mobile.ta.android.utilities.APIResource;
import com.zenneren.mobile.ta.android.utilities.Convert;
import com.zenneren.mobile.ta.android.utilities.Logger;
import com.zenneren.mobile.ta.android.utilities.ServerDelegate;
import com.zenneren.mobile.ta.android.utilities.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ChoosePushChannelsActivity extends BaseActivity {

    /**
     * Appended to a channel id to form that channel's stored on/off key, e.g. channel "north" is
     * kept under "north_toggle"; initChannelsData reads and savePushChannels writes the same key.
     */
    private static String suffixChannelKey = "_toggle";
    private LinearLayout llChoosePushChannels;
    private LinearLayout llChoosePushChannelsHeader;
    private LinearLayout llChoosePushChannelsContent;
    private ListView lvChoosePushChannels;
    private TextView tvChoosePushChannelsTitle;
    private TextView tvChoosePushChannelsHint;
    private TextView tvSave;
    /**
     * Channels in display order. initChannelsData fills it, the switch listeners change isEnabled
     * on its items, and savePushChannels reads it back.
     */
    private ArrayList<PushChannel> pushChannels = new ArrayList<>();
    private ChannelListAdapter channelListAdapter;
    FragmentActivity activity;

    @Override
    protected void attachBaseContext(android.content.Context newBase) {
        // Apply locale on attach to base context
        super.attachBaseContext(Utilities.setLocaleOnAttach(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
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
    protected void onBrandInfoChanged() {
    }

    @Override
    protected void onFeatureChanged() {

    }

    /**
     * Returns without styling anything when no theme is loaded and reinitCurrentTheme reports
     * failure. The theme is then read again because a successful reinit replaces MyApplication's
     * configTheme.
     */
    @Override
    protected void setupWidgets() {
        ConfigTheme configTheme = MyApplication.getInstance().configTheme;
        if (configTheme == null && !Utilities.reinitCurrentTheme()) return;
        configTheme = MyApplication.getInstance().configTheme;
        String tertiaryColor = configTheme.getColor().getTertiaryColor();
        String secondaryColor = configTheme.getColor().getSecondaryColor();
        String foregroundColor = configTheme.getColor().getForegroundColor();
        String primaryBackgroundColor = configTheme.getColor().getPrimaryBackgroundColor();
        String primaryFontFamily = configTheme.getFont().getPrimaryFontFamily();
        int footnoteFontSize = configTheme.getFont().getFootnoteFontSize();
        int bodyFontSize = configTheme.getFont().getBodyFontSize();
        int titleFontSize = configTheme.getFont().getTitleFontSize();
        llChoosePushChannels.setBackgroundColor(Color.parseColor(primaryBackgroundColor));
        // Adding 0x7F000000 raises the alpha byte of the parsed colour; e.g. "#0000FF00" parses to
        // 0x0000FF00 and becomes 0x7F00FF00, roughly half-opaque green.
        llChoosePushChannelsHeader.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(secondaryColor) + 0x7F000000));
        // Transparent fill with a 2dp stroke and 6dp corners, so the content panel shows only a
        // rounded outline.
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.TRANSPARENT);
        shape.setStroke(Convert.dpToPx(2), Color.parseColor(secondaryColor) + 0x7F000000);
        shape.setCornerRadius(Convert.dpToPx(6));
        llChoosePushChannelsContent.setBackground(shape);
        tvChoosePushChannelsTitle.setTextColor(Color.parseColor(tertiaryColor));
        // Each call loads assets/fonts/<primaryFontFamily>.ttf afresh; Typeface.createFromAsset
        // throws if that asset does not exist.
        tvChoosePushChannelsTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + primaryFontFamily + ".ttf"), Typeface.BOLD);
        tvChoosePushChannelsTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleFontSize);
        tvChoosePushChannelsHint.setTextColor(Color.parseColor(foregroundColor));
        tvChoosePushChannelsHint.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + primaryFontFamily + ".ttf"));
        tvChoosePushChannelsHint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);
        tvSave.setTextColor(Color.parseColor(foregroundColor));
        tvSave.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + primaryFontFamily + ".ttf"));
        tvSave.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);
        // A new drawable is built instead of restyling the first one, because setStroke on that
        // instance would also recolour the content panel's border.
        shape = new GradientDrawable();
        shape.setColor(Color.TRANSPARENT);
        shape.setStroke(Convert.dpToPx(2), Color.parseColor(foregroundColor));
        shape.setCornerRadius(Convert.dpToPx(6));
        tvSave.setBackground(shape);
    }

    /**
     * Reapplies the header and button styling; list rows take the new theme only when getView next
     * draws them.
     */
    @Override
    protected void onThemeChanged() {
        setupWidgets();
    }

    /**
     * Expects "region_selection_feature_data" to be JSON whose "regions" field holds a JSON object
     * keyed by channel id. Each value becomes a PushChannel whose id is its key and whose on/off
     * state comes from stored configuration. Missing or empty data leaves the list untouched. A
     * parse error is printed and leaves whatever had been added so far.
     */
    private void initChannelsData() {
        String regionSelectionData = TAConfigurations.getConfigurations().getString("region_selection_feature_data", "");
        if (regionSelectionData != null && !regionSelectionData.isEmpty()) {
            try {
                JSONObject dataObject = new JSONObject(regionSelectionData);
                String regions = dataObject.optString("regions", "");
                if (!regions.isEmpty()) {
                    JSONObject regionsObject = new JSONObject(regions);
                    Iterator<String> iterator = regionsObject.keys();
                    Gson gson = new GsonBuilder().serializeNulls().create();
                    // Cleared only after both JSON layers have parsed, so a malformed outer string
                    // keeps the previous list.
                    pushChannels.clear();
                    while (iterator.hasNext()) {
                        String key = iterator.next();

                        // Each value is turned back into JSON text for Gson. A JSON null value
                        // parses to null and is skipped by the check below.
                        PushChannel pushChannel = gson.fromJson(regionsObject.get(key).toString(), PushChannel.class);
                        if (pushChannel != null) {
                            pushChannel.setId(key);
                            // E.g. key "north" with no stored "north_toggle" and defaultValue true
                            // gives an enabled channel.
                            pushChannel.setEnabled(TAConfigurations.getConfigurations().getBoolean(key + suffixChannelKey, pushChannel.isDefaultValue()));
                            pushChannels.add(pushChannel);
                        }
                    }

                    // Ascending by order. Collections.sort is stable, so channels with equal order
                    // keep the key iteration order.
                    Collections.sort(pushChannels, new Comparator<PushChannel>() {
                        public int compare(PushChannel a, PushChannel b) {
                            return a.getOrder() - b.getOrder();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utilities.keepScreenOn(this);
        setContentView(R.layout.activity_choose_push_channels);
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        activity = this;
        llChoosePushChannels = findViewById(R.id.ll_choose_push_channels);
        llChoosePushChannelsHeader = findViewById(R.id.ll_choose_push_channels_header);
        llChoosePushChannelsContent = findViewById(R.id.ll_choose_push_channels_content);
        tvSave = findViewById(R.id.tv_save);
        tvChoosePushChannelsTitle = findViewById(R.id.tv_choose_push_channels_title);
        tvChoosePushChannelsHint = findViewById(R.id.tv_choose_push_channels_hint);
        // Saves first, then, only on the first pass through onboarding region selection, opens
        // LoginActivity if onboarding login is on and the login page has not been shown, otherwise
        // MainActivity. The activity finishes in every case.
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savePushChannels();
                if (TAConfigurations.getConfigurations().getBoolean("onboarding_region_selection", false)
                        && !TAConfigurations.getConfigurations().getBoolean("push_channel_chose", false)) {
                    // Set before leaving, so a later visit to this screen shows "Save" and skips
                    // the navigation.
                    TAConfigurations.setBoolean("push_channel_chose", true);
                    Intent i = null;
                    if (TAConfigurations.getConfigurations().getBoolean("onboarding_login", false) && !TAConfigurations.getConfigurations().getBoolean("login_page_shown", false)) {
                        i = new Intent(ChoosePushChannelsActivity.this, LoginActivity.class);
                    } else {
                        i = new Intent(ChoosePushChannelsActivity.this, MainActivity.class);
                    }
                    startActivity(i);
                }

                ChoosePushChannelsActivity.this.finish();
            }
        });
        // initChannelsData must run before setupListView and the hint text, because both use
        // pushChannels.size().
        setupWidgets();
        initChannelsData();
        setupListView();
        tvChoosePushChannelsHint.setText(getString(R.string.choose_push_channels_hint, pushChannels.size()));
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvSave.getLayoutParams();
        // Same condition as the click handler, so the button label matches what a tap will do; the
        // longer onboarding label gets 180dp against 160dp for "Save".
        if (TAConfigurations.getConfigurations().getBoolean("onboarding_region_selection", false)
                && !TAConfigurations.getConfigurations().getBoolean("push_channel_chose", false)) {
            layoutParams.width = Convert.dpToPx(180);
            tvSave.setText(getString(R.string.begin_using_the_app));
        } else {
            layoutParams.width = Convert.dpToPx(160);
            tvSave.setText(getString(R.string.save));
        }
    }

    private void setupListView() {
        lvChoosePushChannels = findViewById(R.id.lv_choose_push_channels);
        channelListAdapter = getChannelListAdapter();
        lvChoosePushChannels.setAdapter(channelListAdapter);
    }

    /**
     * One map per channel feeds SimpleAdapter's own data, which backs getItem. The rows themselves
     * are drawn by the overridden getView straight from pushChannels.
     */
    private ChannelListAdapter getChannelListAdapter() {
        ArrayList<Map<String, String>> nameList = new ArrayList<Map<String, String>>();
        for (int i = 0; i < pushChannels.size(); i++) {
            PushChannel pushChannel = pushChannels.get(i);
            Map<String, String> map = new HashMap<>();
            map.put("tv_channel_name", pushChannel.getTitle());
            nameList.add(map);
        }

        ChannelListAdapter adapter = new ChannelListAdapter(this, nameList,
                R.layout.item_push_channel, new String[]{
                "tv_channel_name"},
                new int[]{R.id.tv_channel_name});
        return adapter;
    }

    class ChannelListAdapter extends SimpleAdapter {

        private LayoutInflater layoutInflater;
        Context mContext;

        public ChannelListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            mContext = context;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Counts pushChannels rather than the map list; both come from the same list when the
            // adapter is built.
            return pushChannels.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final PushChannel pushChannel = pushChannels.get(position);
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_push_channel, null);
            }

            TextView tvChannelName = convertView.findViewById(R.id.tv_channel_name);
            ImageView ivChannelIcon = convertView.findViewById(R.id.iv_channel_icon);
            SwitchCompat sbChannelToggle = convertView.findViewById(R.id.sw_channel_toggle);

            tvChannelName.setText(pushChannel.getTitle());
            // The old listener is removed before setChecked. Otherwise a recycled row's previous
            // listener would fire and write this row's state into another channel.
            sbChannelToggle.setOnCheckedChangeListener(null);
            sbChannelToggle.setChecked(pushChannel.isEnabled());
            // The position is stored on the switch so the listener reads the row it was bound to
            // when it fires.
            sbChannelToggle.setTag(position);

            sbChannelToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                    int position = (int) v.getTag();
                    // Guards against a tag beyond the list's current end.
                    if (position < pushChannels.size()) {
                        PushChannel pushChannel = pushChannels.get(position);
                        // Copies the switch state into the model, whether it was tapped or
                        // dragged.
                        pushChannel.setEnabled(isChecked);
                    }
                }
            });

            ConfigTheme configTheme = MyApplication.getInstance().configTheme;
            if (configTheme != null) {
                String primaryColor = configTheme.getColor().getPrimaryColor();
                String secondaryColor = configTheme.getColor().getSecondaryColor();
                String foregroundColor = configTheme.getColor().getForegroundColor();
                String primaryFontFamily = configTheme.getFont().getPrimaryFontFamily();
                int bodyFontSize = configTheme.getFont().getBodyFontSize();
                // Toggle colours come from the theme when set and non-empty, otherwise from the
                // app's default colour resources.
                int toggleOnColor = 0;
                if (configTheme.getColor().getToggleOnColor() != null && !configTheme.getColor().getToggleOnColor().isEmpty()) {
                    toggleOnColor = Color.parseColor(configTheme.getColor().getToggleOnColor());
                } else {
                    toggleOnColor = getResources().getColor(R.color.default_toggle_on_color);
                }
                int toggleOffColor = 0;
                if (configTheme.getColor().getToggleOffColor() != null && !configTheme.getColor().getToggleOffColor().isEmpty()) {
                    toggleOffColor = Color.parseColor(configTheme.getColor().getToggleOffColor());
                } else {
                    toggleOffColor = getResources().getColor(R.color.default_toggle_off_color);
                }
                // ColorStateList uses the first state set that matches. A disabled switch and a
                // checked switch both get the on colour, and anything else gets the off colour.
                // The empty set matches every state, so it must stay last.
                ColorStateList thumbStates = new ColorStateList(
                        new int[][]{
                                new int[]{-android.R.attr.state_enabled}, //disabled
                                new int[]{android.R.attr.state_checked}, //enabled
                                new int[]{}
                        },
                        new int[]{
                                toggleOnColor, // disabled
                                toggleOnColor,  //enabled
                                toggleOffColor //default
                        }
                );

                // Same colour choices as the thumb, with 0x4F added to each alpha byte for the
                // track.
                ColorStateList trackStates = new ColorStateList(
                        new int[][]{
                                new int[]{-android.R.attr.state_enabled}, //disabled
                                new int[]{android.R.attr.state_checked}, //enabled
                                new int[]{}
                        },
                        new int[]{
                                toggleOnColor + 0x4F000000, // disabled
                                toggleOnColor + 0x4F000000,  //enabled
                                toggleOffColor + 0x4F000000 //default
                        }
                );
                // From API 23 the switch's own tint setters are used; below that, the thumb and
                // track drawables are tinted directly.
                if (Build.VERSION.SDK_INT >= 23) {
                    sbChannelToggle.setThumbTintList(thumbStates);
                    sbChannelToggle.setTrackTintList(trackStates);
                } else {
                    sbChannelToggle.getThumbDrawable().setTintList(thumbStates);
                    sbChannelToggle.getTrackDrawable().setTintList(trackStates);
                }

                tvChannelName.setTextColor(Color.parseColor(foregroundColor));
                tvChannelName.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + primaryFontFamily + ".ttf"), Typeface.BOLD);
                tvChannelName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);
                // The icon is tinted with the theme's primary colour.
                ivChannelIcon.setColorFilter(Color.parseColor(primaryColor));
            }
            return convertView;

        }
    }

    /**
     * Appends the id only when enable is true, putting "|" before it if the builder already has
     * content. E.g. channels a (on), b (off), c (on) give "a|c". The same builder is returned.
     */
    private StringBuilder appendNewChannel(StringBuilder s, boolean enable, String channelId) {
        if (enable) {
            if (s.length() > 0) {
                s.append("|");
                s.append(channelId);
            } else {
                s.append(channelId);
            }
        }
        return s;
    }

    /**
     * The URL is base_url + app_identifier + the subscribe path + "?" + api-key parameter. The
     * body is JSON with the hashed device id and the pipe-joined channel names. The request runs
     * asynchronously, and both outcomes are only logged, so stored toggles stay saved whatever the
     * server answers.
     */
    private void subscribeChannels(String channelName) throws Exception {
        String url = TAConfigurations.getConfigurations().getString("base_url", "http://ta.example/ta_v6/") + TAConfigurations.getConfigurations().getString("app_identifier", "") + APIResource.URL_SUBSCRIBE_CHANNEL + "?" + APIResource.KEY_API_KEY + "=" + TAConfigurations.getConfigurations().getString(APIResource.KEY_API_KEY, "");
        Gson gson = new Gson();
        SubscribeChannelRequest subscribeChannelRequest = new SubscribeChannelRequest();
        subscribeChannelRequest.setDeviceId(TAContext.getHashedDeviceID());
        subscribeChannelRequest.setChannelName(channelName);
        ServerDelegate.volleyJsonObjectRequest(Request.Method.POST, url,
                gson.toJson(subscribeChannelRequest),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.d("subscribeChannels", "response=" + response.toString());
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.d("subscribeChannels", "error=" + error.toString());
                    }
                });
    }

    /**
     * Stores every channel's state under its id + "_toggle" key, skipping channels without an id,
     * then sends one request with all enabled ids. When none is enabled, the request carries an
     * empty string.
     */
    private void savePushChannels() {
        StringBuilder sbNewChannels = new StringBuilder();
        for (PushChannel pushChannel : pushChannels) {
            if (pushChannel != null && pushChannel.getId() != null) {
                TAConfigurations.setBoolean(pushChannel.getId() + suffixChannelKey, pushChannel.isEnabled());
                boolean enable = pushChannel.isEnabled();
                sbNewChannels = appendNewChannel(sbNewChannels, enable, pushChannel.getId());
            }
        }

        try {
            subscribeChannels(sbNewChannels.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back closes the screen without saving. Switch changes live only in pushChannels and are
     * lost.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
