package com.zenneren.mobile.ta.android;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.speech.tts.TextToSpeech;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenneren.mobile.ta.android.json.RecentAlert;
import com.zenneren.mobile.ta.android.json.config.ConfigTheme;
import com.zenneren.mobile.ta.android.utilities.Logger;
import com.zenneren.mobile.ta.android.utilities.ServerDelegate;
import com.zenneren.mobile.ta.android.utilities.Utilities;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;

/**
 * Hosts the recent-alerts badge and popup. Alerts are cached as JSON under
 * "recent_alert_messages", and that cache, not the in-memory list, decides the badge state.
 */
public class MainActivity extends BaseActivity implements TextToSpeech.OnInitListener {
    private RelativeLayout rlRecentAlert;
    private ImageView ivRecentAlertAnimBg, ivRecentAlertClose, ivRecentAlertOn, ivRecentAlert, ivRecentAlertHeaderIcon, ivRecentAlertHeaderPrevious, ivRecentAlertHeaderNext;
    private RelativeLayout rlRecentAlertHeader, rlRecentAlertIcon;
    private LinearLayout llRecentAlertContent, llEmptyRecentAlert;
    private TextView tvRecentAlertHeaderTitle, tvEmptyRecentAlertTitle, tvEmptyRecentAlertHint, tvRecentAlertFromDate, tvRecentAlertToDate, tvRecentAlertContent;
    private Animation scaleUpAnim, scaleDownAnim;
    private boolean stopAnimation = false;
    private ArrayList<RecentAlert> recentAlertResponse;
    private int currentRecentAlertIndex = 0;
    private int currentRecentAlertStatus = 0; // 0:none, 1: normal, 2: urgent

    /**
     * Builds the alerts URL from configuration and queues a GET. With web_url "W", the default
     * path and key "K", the result is "W/api/v2/get/alerts?format=json&key=K&lang=xx".
     */
    private void getRecentAlertsResponse(Response.Listener<JSONArray> jsonArrayListener, Response.ErrorListener errorListener) throws Exception {
        String lang_code = Utilities.getCurrentLanguageCode();
        String lang_param = "lang=" + lang_code;
        String web_url = (String) TAConfigurations.getConfigurations().getString("web_url", "");
        String web_api_key = (String) TAConfigurations.getConfigurations().getString("web_api_key", "");
        String recent_alert_url = (String) TAConfigurations.getConfigurations().getString("recent_alert_url", "api/v2/get/alerts?format=json&key=");

        // The normalised value is written back, so the slash is added at most once across calls.
        if (web_url != null && !web_url.endsWith("/")) {
            web_url += "/";
            TAConfigurations.setString("web_url", web_url);
        }

        // Two language placeholder spellings are accepted; either or both may appear.
        if (recent_alert_url.contains("$<lang_code>")) {
            recent_alert_url = recent_alert_url.replace("$<lang_code>", Utilities.getCurrentLanguageCode());
        }
        if (recent_alert_url.contains("[langCode]")) {
            recent_alert_url = recent_alert_url.replace("[langCode]", Utilities.getCurrentLanguageCode());
        }

        String urlWithDomain;
        if (recent_alert_url.contains("$<web_url>")) {
            // The trailing slash is trimmed because a template using $<web_url> supplies its own
            // separator.
            urlWithDomain = recent_alert_url.replace("$<web_url>", web_url.endsWith("/") ? web_url.substring(0, web_url.length()-1) : web_url);
        } else {
            urlWithDomain = web_url + recent_alert_url;
        }

        String urlWithKey;
        if (urlWithDomain.contains("$<web_api_key>")) {
            urlWithKey = urlWithDomain.replace("$<web_api_key>", web_api_key);
        } else {
            urlWithKey = urlWithDomain + web_api_key;
        }
        String finalUrl;
        // The language goes after "&" if a query string exists, otherwise it starts one.
        if (urlWithKey.contains("?")) {
            finalUrl = urlWithKey + "&" + lang_param;
        } else {
            finalUrl = urlWithKey + "?" + lang_param;
        }

        ServerDelegate.volleyJsonArrayRequest(Request.Method.GET, finalUrl, "", jsonArrayListener, errorListener);
    }

    /**
     * Scale up and scale down restart each other on end, giving an endless pulse until
     * stopAnimation is set.
     */
    private void setupRecentAlertAnimation() {
        scaleUpAnim = AnimationUtils.loadAnimation(this, R.anim.recent_alert_scale_up_anim);
        scaleDownAnim = AnimationUtils.loadAnimation(this, R.anim.recent_alert_scale_down_anim);
        // Without fill-after, the view snaps back to its layout size after each half.
        scaleUpAnim.setFillAfter(false);
        scaleDownAnim.setFillAfter(false);
        scaleUpAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(!stopAnimation) {
                    ivRecentAlertAnimBg.startAnimation(scaleDownAnim);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        scaleDownAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(!stopAnimation) {
                    ivRecentAlertAnimBg.startAnimation(scaleUpAnim);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void startRecentAlertAnimation() {
        // Clear the flag first, or the first end callback would end the loop at once.
        stopAnimation = false;
        ivRecentAlertAnimBg.setVisibility(View.VISIBLE);
        ivRecentAlertAnimBg.startAnimation(scaleDownAnim);
    }

    private void stopRecentAlertAnimation() {
        // The flag is set before clearing, so an end callback during or after the clear does not
        // restart the other half.
        stopAnimation = true;
        ivRecentAlertAnimBg.clearAnimation();
        ivRecentAlertAnimBg.setVisibility(View.GONE);
    }

    /**
     * Order matters: the animations must exist before refreshRecentAlertStatus, since status 2
     * starts scaleDownAnim. The cache must also be loaded before the popup can show anything.
     */
    private void initRecentAlertPopup() {
        rlRecentAlert = (RelativeLayout) findViewById(R.id.rl_recent_alert);
        ivRecentAlertAnimBg = (ImageView) findViewById(R.id.iv_recent_alert_bg);
        tvRecentAlertHeaderTitle = (TextView) findViewById(R.id.tv_recent_alert_header_title);
        llRecentAlertContent = (LinearLayout) findViewById(R.id.ll_recent_alert_content);
        llEmptyRecentAlert = (LinearLayout) findViewById(R.id.ll_empty_recent_alert);
        rlRecentAlertHeader = (RelativeLayout) findViewById(R.id.rl_recent_alert_header);
        rlRecentAlertIcon = (RelativeLayout) findViewById(R.id.rl_recent_alert_icon);
        ivRecentAlertOn = (ImageView) findViewById(R.id.iv_recent_alert_on);
        ivRecentAlert = (ImageView) findViewById(R.id.iv_recent_alert);
        ivRecentAlertClose = (ImageView) findViewById(R.id.iv_recent_alert_close);
        ivRecentAlertHeaderIcon  = (ImageView) findViewById(R.id.iv_recent_alert_header_icon);
        ivRecentAlertHeaderPrevious = (ImageView) findViewById(R.id.iv_recent_alert_header_previous);
        ivRecentAlertHeaderNext = (ImageView) findViewById(R.id.iv_recent_alert_header_next);
        tvEmptyRecentAlertTitle = (TextView) findViewById(R.id.tv_empty_recent_alert_title);
        tvEmptyRecentAlertHint = (TextView) findViewById(R.id.tv_empty_recent_alert_hint);
        tvRecentAlertFromDate = (TextView) findViewById(R.id.tv_recent_alert_from_date);
        tvRecentAlertToDate = (TextView) findViewById(R.id.tv_recent_alert_to_date);
        tvRecentAlertContent = (TextView) findViewById(R.id.tv_recent_alert_content);

        ivRecentAlertClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlRecentAlert.setVisibility(View.GONE);

                enableAccessibilityForPopUpOrSlideUp();
            }
        });

        ivRecentAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                populateRecentAlertPopup();
            }
        });

        ivRecentAlertHeaderPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both arrows wrap around and do nothing with fewer than two alerts; the arrows
                // are hidden then anyway.
                if(recentAlertResponse != null && recentAlertResponse.size() > 1) {
                    if (currentRecentAlertIndex == 0) {
                        currentRecentAlertIndex = recentAlertResponse.size() - 1;
                    } else {
                        currentRecentAlertIndex--;
                    }
                    fillRecentAlertContent(recentAlertResponse.get(currentRecentAlertIndex));
                }
            }
        });

        ivRecentAlertHeaderNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(recentAlertResponse != null && recentAlertResponse.size() > 1) {
                    if (currentRecentAlertIndex == recentAlertResponse.size() - 1) {
                        currentRecentAlertIndex = 0;
                    } else {
                        currentRecentAlertIndex++;
                    }
                    fillRecentAlertContent(recentAlertResponse.get(currentRecentAlertIndex));
                }
            }
        });

        setupRecentAlertAnimation();
        initRecentAlertResponse();
        refreshRecentAlertStatus();
    }

    private void setupRecentAlertPopup() {
        String bgColor, fgColor, bgColor2, fontName;
        int fontSize;

        ConfigTheme configTheme = MyApplication.getInstance().configTheme;
        // If the theme is still missing after one reinit, styling is skipped and the layout
        // defaults stay.
        if (configTheme == null) {
            boolean res = Utilities.reinitCurrentTheme();
            if (!res)
                return;

            configTheme = MyApplication.getInstance().configTheme;
            if (configTheme == null)
                return;
        }

        fgColor = configTheme.getColor().getForegroundColor();
        bgColor = configTheme.getColor().getPrimaryBackgroundColor();
        bgColor2 = configTheme.getColor().getTertiaryColor();
        fontName = configTheme.getFont().getPrimaryFontFamily();
        fontSize = (int) configTheme.getFont().getBodyFontSize();

        // Adding 0x7F000000 changes the alpha byte with int wraparound. An opaque "#336699"
        // (0xFF336699) becomes 0x7E336699, a roughly half-transparent tint.
        llEmptyRecentAlert.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(bgColor) + 0x7F000000));
        llRecentAlertContent.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(bgColor) + 0x7F000000));
        rlRecentAlertHeader.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(bgColor) + 0x7F000000));

        // While urgent, the icon keeps the urgent tint instead of the theme colour.
        if (currentRecentAlertStatus == 2) {
            ivRecentAlert.setColorFilter(getResources().getColor(R.color.recent_alert_anim_icon_tint_color));
        } else {
            ivRecentAlert.setColorFilter(Color.parseColor(bgColor2));
        }
        ivRecentAlertHeaderIcon.setColorFilter(Color.parseColor(fgColor));

        ImageView ivEmptyRecentAlertIcon = (ImageView) findViewById(R.id.iv_empty_recent_alert_icon);
        ivEmptyRecentAlertIcon.setColorFilter(Color.parseColor(bgColor));


        tvEmptyRecentAlertTitle.setTextColor(Color.parseColor(bgColor));
        tvEmptyRecentAlertTitle.setTypeface(Typeface.createFromAsset(getAssets(),  "fonts/" + fontName + ".ttf"), Typeface.BOLD);
        tvEmptyRecentAlertTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

        tvEmptyRecentAlertHint.setTextColor(Color.parseColor(bgColor));
        tvEmptyRecentAlertHint.setTypeface(Typeface.createFromAsset(getAssets(),  "fonts/" + fontName + ".ttf"), Typeface.BOLD);
        tvEmptyRecentAlertHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

        tvRecentAlertFromDate.setTextColor(Color.parseColor(fgColor));
        tvRecentAlertFromDate.setTypeface(Typeface.createFromAsset(getAssets(),  "fonts/" + fontName + ".ttf"));
        tvRecentAlertFromDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

        tvRecentAlertToDate.setTextColor(Color.parseColor(fgColor));
        tvRecentAlertToDate.setTypeface(Typeface.createFromAsset(getAssets(),  "fonts/" + fontName + ".ttf"));
        tvRecentAlertToDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

        tvRecentAlertContent.setTextColor(Color.parseColor(fgColor));
        tvRecentAlertContent.setTypeface(Typeface.createFromAsset(getAssets(),  "fonts/" + fontName + ".ttf"));
        tvRecentAlertContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        tvRecentAlertContent.setMovementMethod(ScrollingMovementMethod.getInstance());

        ivRecentAlertHeaderPrevious.setColorFilter(Color.parseColor(fgColor) + 0x7F000000);
        ivRecentAlertHeaderNext.setColorFilter(Color.parseColor(fgColor) + 0x7F000000);
    }

    /**
     * Showing an alert marks it read and saves the whole list at once. The badge can therefore
     * drop from urgent or unread as soon as the alert is viewed.
     */
    private void fillRecentAlertContent(RecentAlert messageObj) {
        if (messageObj != null) {
            messageObj.setRead(true);
            Gson gson = new Gson();
            TAConfigurations.setString("recent_alert_messages", gson.toJson(recentAlertResponse));
            // Must come after the save above, because the status is read back from the stored
            // JSON.
            refreshRecentAlertStatus();

            String fgColor = MyApplication.getInstance().configTheme.getColor().getForegroundColor();
            String note = null;
            if (messageObj.getNotes() != null && !messageObj.getNotes().isEmpty()) {
                note = Utilities.stripHtml(messageObj.getNotes());
            }
            String content = null;
            if (messageObj.getMessage() != null && !messageObj.getMessage().isEmpty()) {
                content = Utilities.stripHtml(messageObj.getMessage());
            }

            // Notes come first, then the message, separated by a blank line. With neither present,
            // the content is blank.
            if (note != null && content != null) {
                content = Utilities.stripHtml(note) + "\n\n" + Utilities.stripHtml(content);
            } else if (note != null) {
                content = Utilities.stripHtml(note);
            } else if (content != null) {
                content = Utilities.stripHtml(content);
            } else {
                content = "";
            }
            tvRecentAlertContent.setText(content);

            // Times are in seconds. The cast to long happens before the multiply, so 1,700,000,000
            // * 1000 does not overflow int.
            String fromDate = Utilities.getFormattedDateFromTimestamp((long)messageObj.getStartTime() * 1000, "yyyy-MM-dd HH:mm:ss");
            tvRecentAlertFromDate.setText(getString(R.string.recent_alert_from, fromDate));
            String toDate = Utilities.getFormattedDateFromTimestamp((long)messageObj.getEndTime() * 1000, "yyyy-MM-dd HH:mm:ss");
            tvRecentAlertToDate.setText(getString(R.string.recent_alert_to, toDate));

            if (recentAlertResponse != null && recentAlertResponse.size() > 1) {
                // The position is 1-based, e.g. index 1 of 5 alerts reads as 2 of 5.
                String title = getString(R.string.recent_alerts_with_index, currentRecentAlertIndex + 1, recentAlertResponse.size());
                tvRecentAlertHeaderTitle.setText(title);
                tvRecentAlertHeaderTitle.setTextColor(Color.parseColor(fgColor));
            } else {
                tvRecentAlertHeaderTitle.setText(getString(R.string.recent_alerts));
                tvRecentAlertHeaderTitle.setTextColor(Color.parseColor(fgColor));
            }
        }
    }

    /**
     * 2 = unread and high importance, 1 = unread, 0 = read or null.
     */
    private int getRecentAlertPriority(RecentAlert message) {
        int priority = 0;
        if (message != null && !message.isRead()) {
            if (message.isHighImportance()) {
                priority = 2;
            } else {
                priority = 1;
            }
        }
        return priority;
    }

    private void populateRecentAlertPopup() {
        rlRecentAlert.setVisibility(View.VISIBLE);

        if (recentAlertResponse != null && recentAlertResponse.size() > 0) {
            llEmptyRecentAlert.setVisibility(View.GONE);
            rlRecentAlertHeader.setVisibility(View.VISIBLE);
            llRecentAlertContent.setVisibility(View.VISIBLE);

            if (recentAlertResponse.size() > 1) {
                ivRecentAlertHeaderPrevious.setVisibility(View.VISIBLE);
                ivRecentAlertHeaderNext.setVisibility(View.VISIBLE);
            } else {
                ivRecentAlertHeaderPrevious.setVisibility(View.GONE);
                ivRecentAlertHeaderNext.setVisibility(View.GONE);
            }

            // Sorts by descending priority. Collections.sort is stable, so equal priorities keep
            // their order. The subtraction cannot overflow because values are only 0 to 2.
            Collections.sort(recentAlertResponse, new Comparator<RecentAlert>() {
                @Override
                public int compare(RecentAlert o1, RecentAlert o2) {
                    return (getRecentAlertPriority(o2) - getRecentAlertPriority(o1));
                }
            });
            // The first alert shown is always the most urgent unread one. The sorted order is
            // saved when fillRecentAlertContent persists the list.
            currentRecentAlertIndex = 0;
            fillRecentAlertContent(recentAlertResponse.get(0));
        } else {
            // An empty or absent list shows the empty-state panel only.
            llEmptyRecentAlert.setVisibility(View.VISIBLE);
            rlRecentAlertHeader.setVisibility(View.GONE);
            llRecentAlertContent.setVisibility(View.GONE);
        }

        disableAccessibilityForPopUpOrSlideUp();
    }

    /**
     * Loads the cached list. An empty string makes Gson return null, and malformed JSON throws;
     * both give an empty list. A null stored value leaves the field as it was.
     */
    private void initRecentAlertResponse() {
        String localResponseString = (String) TAConfigurations.getConfigurations().getString("recent_alert_messages", "");
        if (localResponseString != null) {
            try {
                Gson gson = new Gson();
                recentAlertResponse = gson.fromJson(localResponseString, new TypeToken<ArrayList<RecentAlert>>(){}.getType());
                if (recentAlertResponse == null) {
                    recentAlertResponse = new ArrayList();
                }
            } catch (Exception e) {
                recentAlertResponse = new ArrayList();
            }
        }
    }

    /**
     * Merges a server response with the cache. Remote content wins, and the read flag is taken
     * from the cached alert with the same id. A null response string changes nothing.
     */
    private void syncRecentAlertsWithLocal(String responseString) {
        ArrayList<RecentAlert> responseJson = null;

        if (responseString != null) {
            Gson gson = new Gson();
            try {
                responseJson = gson.fromJson(responseString, new TypeToken<ArrayList<RecentAlert>>(){}.getType());
            } catch (Exception e) {
                Logger.e("alerts", "get recent alerts responseString = " + responseString);
            }
            // An unparseable response hides the dot, and the stored list is replaced by an empty
            // one below.
            if (responseJson == null) {
                responseJson = new ArrayList();
                ivRecentAlertOn.setVisibility(View.GONE);
            } else {
                String localResponseString = (String) TAConfigurations.getConfigurations().getString("recent_alert_messages", "");
                try {
                    ArrayList<RecentAlert> localMessages = gson.fromJson(localResponseString, new TypeToken<ArrayList<RecentAlert>>(){}.getType());
                    if (localMessages != null && localMessages.size() > 0) {
                        for (RecentAlert remoteMassage : responseJson) {
                            String remoteMassageId = remoteMassage.getId();
                            if (remoteMassageId == null) { // Message without an Id will be considered as unique message, do not check old state
                                continue;
                            }
                            // Walks backwards so removing the matched entry is safe. Each cached
                            // alert matches at most one remote alert.
                            for (int i = localMessages.size() - 1; i >= 0; i--) {
                                RecentAlert localMessage = (RecentAlert) localMessages.get(i);
                                String localMessageId = localMessage.getId();
                                if (remoteMassageId.equals(localMessageId)) {
                                    /*
                                     * if remote message is the same as local one, use the read state of localone.
                                     */
                                    remoteMassage.setRead(localMessage.isRead());
                                    localMessages.remove(i);
                                    break;
                                }
                            }
                        }
                        /*
                         * if an unread local message does not exist in remote results, add it to the list.
                         */
                        for (RecentAlert a: localMessages) {
                            if (!a.isRead()) {
                                responseJson.add(a);
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failure while reading the cache still saves the remote list below.
                    e.printStackTrace();
                }
            }
            TAConfigurations.setString("recent_alert_messages", gson.toJson(responseJson));
            recentAlertResponse = responseJson;
        }
    }

    /**
     * Derives the badge state from the stored JSON: urgent if any unread alert is high importance,
     * normal if any is unread, otherwise none.
     */
    private void refreshRecentAlertStatus() {
        int newStatus = 0;
        Gson gson = new Gson();
        String responseString = (String) TAConfigurations.getConfigurations().getString("recent_alert_messages", "");
        boolean hasUnread = false;
        boolean hasHighImportance = false;
        try {
            ArrayList<RecentAlert> responseJson = (ArrayList<RecentAlert>)gson.fromJson(responseString, new TypeToken<ArrayList<RecentAlert>>(){}.getType());
            if (responseJson != null && responseJson.size() > 0) {
                for (RecentAlert a: responseJson) {
                    if (!a.isRead()) {
                        hasUnread = true;
                        if (a.isHighImportance()) {
                            hasHighImportance = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (hasHighImportance) {
            newStatus = 2;
        } else if (hasUnread) {
            newStatus = 1;
        } else {
            newStatus = 0;
        }
        // Views are touched only on a change. Since the field starts at 0, a first result of 0
        // leaves the icons as laid out.
        if (newStatus != currentRecentAlertStatus) {
            currentRecentAlertStatus = newStatus;
            switch(newStatus) {
                case 2:
                    // Urgent shows the pulse instead of the dot.
                    ivRecentAlertOn.setVisibility(View.GONE);
                    startRecentAlertAnimation();
                    ivRecentAlert.setColorFilter(getResources().getColor(R.color.recent_alert_anim_icon_tint_color));
                    break;
                case 1:
                    ivRecentAlertOn.setVisibility(View.VISIBLE);
                    stopRecentAlertAnimation();
                    resetRecentAlertIcon();
                    break;
                case 0:
                    ivRecentAlertOn.setVisibility(View.GONE);
                    stopRecentAlertAnimation();
                    resetRecentAlertIcon();
                    break;
            }
        }
    }

    /**
     * The tint applies only when a theme was loaded on entry. The reinit result is not read back
     * on this call.
     */
    private void resetRecentAlertIcon() {
        ConfigTheme configTheme = MyApplication.getInstance().configTheme;
        if (configTheme == null)
            Utilities.reinitCurrentTheme();

        if (configTheme != null){
            String svgColor = configTheme.getColor().getTertiaryColor();
            ivRecentAlert.setColorFilter(Color.parseColor(svgColor));
        }
    }

    private void refreshRecentAlerts() {
        Response.Listener<JSONArray> jsonArrayListener = new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray jsonArray) {
                // A null body clears only the in-memory list; the stored list, and so the badge,
                // stays as it was.
                if (jsonArray != null) {
                    String responseString = jsonArray.toString();
                    syncRecentAlertsWithLocal(responseString);
                } else {
                    recentAlertResponse = new ArrayList();
                }
                refreshRecentAlertStatus();
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("get recent alerts error:", error.toString());
            }
        };

        try {
            getRecentAlertsResponse(jsonArrayListener, errorListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onThemeChanged() {
        setupWidgets();
    }
}
