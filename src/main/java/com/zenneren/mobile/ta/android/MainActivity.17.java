package com.zenneren.mobile.ta.android;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import androidx.appcompat.widget.SwitchCompat;
import com.zenneren.mobile.ta.android.json.config.ConfigTheme;
import com.zenneren.mobile.ta.android.utilities.Convert;
import com.zenneren.mobile.ta.android.utilities.Utilities;

public class MainActivity extends BaseActivity implements TextToSpeech.OnInitListener{

    private ImageView ivSearchRouteOptionsClose, ivAvoidHighway, ivAvoidTollRoad, ivAddWayPoint;
    private TextView tvAdvancedOptions, tvAdvancedRoutes, tvAvoidHighway, tvAvoidTollRoad, tvAddWayPoint;
    private LinearLayout llAvoidHighway, llAvoidTollRoad, llAddWayPoint;
    private RelativeLayout rlAddAlertsActivate;
    private SwitchCompat swAvoidHighway, swAvoidTollRoad;
    private LinearLayout llSearchRouteOptionsPopup, llAdvancedOptions, llAdvancedRoutes;

    private ImageView ivDetailsOfTripClose;
    private TextView tvDetailsOfTrip;
    private LinearLayout llDetailsOfTrip;

    private ImageView ivAddAlertsNext, ivRepeatBack;
    private TextView tvAddAlertsTitle, tvAddAlertsRepeat, tvAddAlertsRepeatContent,tvAddAlertsActivate, tvAddAlertsCancel, tvAddAlertsSave;
    private TextView tvRepeatTitle, tvRepeatMonday, tvRepeatTuesday, tvRepeatWednesday, tvRepeatThursday, tvRepeatFriday, tvRepeatSaturday, tvRepeatSunday;
    private TextView tvAddAlertsDivider, tvRepeatDivider;
    private LinearLayout llAddAlertsPopup, llRepeatPopup, llAddAlertsRepeat;
    private TimePicker tpAddAlerts;
    private SwitchCompat swAddAlertsActivate, swRepeatMonday, swRepeatTuesday, swRepeatWednesday, swRepeatThursday, swRepeatFriday, swRepeatSaturday, swRepeatSunday;

    /**
     * Styles the search route options popup from the current theme. This covers the two avoid
     * switches, the translucent popup background, the option panels, the waypoint outline, and the
     * icon and text colours. It also shows or hides the highway and toll options based on
     * configuration.
     */
    private void setupSearchRouteOptions(){
        ConfigTheme theme = MyApplication.getInstance().configTheme;
        // If there is no theme, nothing is styled and the views keep their layout defaults. Unlike
        // the other two setup methods, this one makes no attempt to reinit the theme.
        if(theme == null){
            return;
        }
        String primary = theme.getColor().getPrimaryColor();
        theme.getColor().getSecondaryColor();
        String primaryBg = theme.getColor().getPrimaryBackgroundColor();
        String secondBg = theme.getColor().getSecondaryBackgroundColor();
        String fg = theme.getColor().getForegroundColor();
        String font = theme.getFont().getPrimaryFontFamily();
        int fontSize = theme.getFont().getBodyFontSize();

        int toggleOn;
        // A toggle colour that is null or empty falls back to the app's default resource. No other
        // theme colour has a fallback: Color.parseColor throws on null, empty or unrecognised
        // strings. So primaryBg, secondBg, fg and primary must each be a valid colour string, such
        // as #RRGGBB or #AARRGGBB.
        if(theme.getColor().getToggleOnColor() != null && !theme.getColor().getToggleOnColor().isEmpty()){
            toggleOn = Color.parseColor(theme.getColor().getToggleOnColor());
        }else {
            toggleOn = getResources().getColor(R.color.default_toggle_on_color);
        }
        int toggleOff;
        if(theme.getColor().getToggleOffColor() != null && !theme.getColor().getToggleOffColor().isEmpty()){
            toggleOff = Color.parseColor(theme.getColor().getToggleOffColor());
        }else {
            toggleOff = getResources().getColor(R.color.default_toggle_off_color);
        }

        //Set switches color
        int[][] thumbStates = new int[][]{
                new int[]{-android.R.attr.state_enabled},
                new int[]{android.R.attr.state_checked},
                new int[]{},
        };
        int[][] trackStates = new int[][]{
                new int[]{-android.R.attr.state_enabled},
                new int[]{android.R.attr.state_checked},
                new int[]{},
        };
        int thumbColor = toggleOn;
        // Integer addition on a packed ARGB value. It only yields a translucent track when the
        // input alpha is 0xFF, as it is for a "#RRGGBB" string. The alpha byte then wraps:
        // 0xFF2196F3 + 0x4F000000 = 0x4E2196F3, so alpha is 0x4E = 78/255, about 30%. Any other
        // starting alpha gives a different and unrelated opacity.
        int trackColor = toggleOn + 0x4f000000; //30%
        int[] thumbColors = new int[]{
                thumbColor,
                thumbColor,
                toggleOff
        };
        int[] trackColors = new int[]{
                trackColor,
                trackColor,
                toggleOff + 0x4f000000
        };
        ColorStateList thumbStateList = new ColorStateList(thumbStates, thumbColors);
        ColorStateList trackStateList = new ColorStateList(trackStates, trackColors);
        // From API 23 the tint lists go through the SwitchCompat setters. Below that they are set
        // directly on the thumb and track drawables, which must be non-null at this point.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            swAvoidHighway.setThumbTintList(thumbStateList);
            swAvoidTollRoad.setThumbTintList(thumbStateList);

            swAvoidHighway.setTrackTintList(trackStateList);
            swAvoidTollRoad.setTrackTintList(trackStateList);
        }else {
            Drawable thumbDrawable = swAvoidHighway.getThumbDrawable();
            thumbDrawable.setTintList(thumbStateList);
            thumbDrawable = swAvoidTollRoad.getThumbDrawable();
            thumbDrawable.setTintList(thumbStateList);

            Drawable trackDrawable = swAvoidHighway.getTrackDrawable();
            trackDrawable.setTintList(trackStateList);
            trackDrawable = swAvoidTollRoad.getTrackDrawable();
            trackDrawable.setTintList(trackStateList);
        }
        //End set switches color

        //Set popup background
        GradientDrawable drawable = new GradientDrawable();
        // Subtracting from the alpha byte of an opaque colour leaves the RGB unchanged. For
        // example, 0xFFFFFFFF - 0x41000000 = 0xBEFFFFFF, so alpha is 190/255, about 75%. This
        // assumes primaryBg has alpha 0xFF. A lower alpha borrows into the sign bit and produces a
        // different opacity.
        int transparentColor = Color.parseColor(primaryBg) - 0x41000000;
        drawable.setColor(transparentColor);
        float radius = Convert.dpToPx(10);
        drawable.setCornerRadius(radius);
        llSearchRouteOptionsPopup.setBackground(drawable);

        drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor(primaryBg));
        drawable.setCornerRadius(Convert.dpToPx(10));
        llAdvancedOptions.setBackground(drawable);

        drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor(primaryBg));
        drawable.setCornerRadius(Convert.dpToPx(10));
        llAdvancedRoutes.setBackground(drawable);

        drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor(primaryBg));
        drawable.setStroke(Convert.dpToPx(2), Color.parseColor(fg));
        drawable.setCornerRadius(Convert.dpToPx(6));
        llAddWayPoint.setBackground(drawable);
        //End set popup background

        //Set icons and text color
        ivAvoidHighway.setColorFilter(Color.parseColor(primary));
        ivAvoidTollRoad.setColorFilter(Color.parseColor(primary));
        ivAddWayPoint.setColorFilter(Color.parseColor(primary));

        // The heading text takes the secondary background colour and sits on panels filled with
        // primaryBg.
        tvAdvancedOptions.setTextColor(Color.parseColor(secondBg));
        // The font family name must match an asset file at fonts/<name>.ttf.
        // Typeface.createFromAsset throws when that asset does not exist, and this method does not
        // catch it.
        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/"+font+".ttf");
        tvAdvancedOptions.setTypeface(myTypeface, Typeface.BOLD);
        // The size is in dip rather than sp, so the user's system font-scale setting does not
        // enlarge this text.
        tvAdvancedOptions.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

        tvAdvancedRoutes.setTextColor(Color.parseColor(secondBg));
        myTypeface = Typeface.createFromAsset(getAssets(), "fonts/"+font+".ttf");
        tvAdvancedRoutes.setTypeface(myTypeface, Typeface.BOLD);
        tvAdvancedRoutes.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

        tvAvoidHighway.setTextColor(Color.parseColor(fg));
        myTypeface = Typeface.createFromAsset(getAssets(), "fonts/"+font+".ttf");
        tvAvoidHighway.setTypeface(myTypeface, Typeface.BOLD);
        tvAvoidHighway.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

        tvAvoidTollRoad.setTextColor(Color.parseColor(fg));
        myTypeface = Typeface.createFromAsset(getAssets(), "fonts/"+font+".ttf");
        tvAvoidTollRoad.setTypeface(myTypeface, Typeface.BOLD);
        tvAvoidTollRoad.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

        tvAddWayPoint.setTextColor(Color.parseColor(fg));
        myTypeface = Typeface.createFromAsset(getAssets(), "fonts/"+font+".ttf");
        tvAddWayPoint.setTypeface(myTypeface, Typeface.BOLD);
        tvAddWayPoint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

        // Both options stay visible when the key is absent, because the default passed here is
        // true.
        if(TAConfigurations.getConfigurations().getBoolean("enable_highway_option", true)){
            llAvoidHighway.setVisibility(View.VISIBLE);
        }else{
            llAvoidHighway.setVisibility(View.GONE);
        }
        if(TAConfigurations.getConfigurations().getBoolean("enable_toll_option", true)){
            llAvoidTollRoad.setVisibility(View.VISIBLE);
        }else {
            llAvoidTollRoad.setVisibility(View.GONE);
        }
        //End set icons and text color

        ivSearchRouteOptionsClose.setColorFilter(Color.parseColor(fg));

    }

    /**
     * Styles the trip details popup with the theme's background, foreground and font. If the theme
     * is missing, it tries once to restore it.
     */
    private void setupDetailsOfTrip(){
        ConfigTheme theme = MyApplication.getInstance().configTheme;
        if(theme == null) {
            // The reinit writes the application-level configTheme, not this local variable. That
            // is why the field is read again afterwards and checked for null a second time before
            // anything is styled.
            boolean reinitSuccess = Utilities.reinitCurrentTheme();
            if(!reinitSuccess) {
                return;
            }
            // Pick up the theme restored by the reinit
            theme = MyApplication.getInstance().configTheme;
            if(theme == null) {
                return;
            }
        }
        String primaryBg = theme.getColor().getPrimaryBackgroundColor();
        String fg = theme.getColor().getForegroundColor();
        String font = theme.getFont().getPrimaryFontFamily();
        int fontSize = theme.getFont().getBodyFontSize();

        //Set popup background
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor(primaryBg));
        drawable.setCornerRadius(Convert.dpToPx(10));
        llDetailsOfTrip.setBackground(drawable);
        //End set popup background

        //Set icons, text color
        tvDetailsOfTrip.setTextColor(Color.parseColor(fg));
        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/"+font+".ttf");
        tvDetailsOfTrip.setTypeface(myTypeface, Typeface.BOLD);
        tvDetailsOfTrip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

        ivDetailsOfTripClose.setColorFilter(Color.parseColor(fg));
    }

    /**
     * Styles the add alerts and repeat popups from the theme. This covers the backgrounds, the
     * outlined time picker and rows, the text and dividers, and the activate switch plus the seven
     * weekday switches.
     */
    private void setupAddAlerts(){
        ConfigTheme theme = MyApplication.getInstance().configTheme;
        if(theme == null) {
            // Same recovery as in setupDetailsOfTrip: reinit, then read the application field
            // again. The method returns without styling if either step leaves no theme.
            boolean reinitSuccess = Utilities.reinitCurrentTheme();
            if(!reinitSuccess) {
                return;
            }
            // Pick up the theme restored by the reinit
            theme = MyApplication.getInstance().configTheme;
            if(theme == null) {
                return;
            }
        }
        theme.getColor().getPrimaryColor();
        theme.getColor().getSecondaryColor();
        String primaryBg = theme.getColor().getPrimaryBackgroundColor();
        String secondBg = theme.getColor().getSecondaryBackgroundColor();
        String fg = theme.getColor().getForegroundColor();
        String font = theme.getFont().getPrimaryFontFamily();
        int fontSize = theme.getFont().getBodyFontSize();

        //Set popup background
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(Color.parseColor(primaryBg));
        float radius = Convert.dpToPx(10);
        // Radii come in x/y pairs ordered top-left, top-right, bottom-right, bottom-left. Only the
        // top two corners are rounded and the bottom edge stays square.
        drawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        llAddAlertsPopup.setBackground(drawable);

        drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(Color.parseColor(primaryBg));
        drawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        llRepeatPopup.setBackground(drawable);

        drawable = new GradientDrawable();
        // With no fill colour set, these drawables draw only a 2dp fg outline with rounded
        // corners. The view behind shows through the inside.
        drawable.setStroke(Convert.dpToPx(2), Color.parseColor(fg));
        drawable.setCornerRadius(Convert.dpToPx(6));
        tpAddAlerts.setBackground(drawable);

        drawable = new GradientDrawable();
        drawable.setStroke(Convert.dpToPx(2), Color.parseColor(fg));
        drawable.setCornerRadius(Convert.dpToPx(6));
        llAddAlertsRepeat.setBackground(drawable);

        drawable = new GradientDrawable();
        drawable.setStroke(Convert.dpToPx(2), Color.parseColor(fg));
        drawable.setCornerRadius(Convert.dpToPx(6));
        rlAddAlertsActivate.setBackground(drawable);
        //End set popup background

        //Set text and divider color
        tvAddAlertsTitle.setTextColor(Color.parseColor(fg));
        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/"+font+".ttf");
        tvAddAlertsTitle.setTypeface(myTypeface, Typeface.BOLD);
        tvAddAlertsTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

        tvAddAlertsRepeat.setTextColor(Color.parseColor(fg));
        myTypeface = Typeface.createFromAsset(getAssets(), "fonts/"+font+".ttf");
        tvAddAlertsRepeat.setTypeface(myTypeface, Typeface.BOLD);
        tvAddAlertsRepeat.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

        tvAddAlertsActivate.setTextColor(Color.parseColor(fg));
        myTypeface = Typeface.createFromAsset(getAssets(), "fonts/"+font+".ttf");
        tvAddAlertsActivate.setTypeface(myTypeface, Typeface.BOLD);
        tvAddAlertsActivate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

        tvAddAlertsCancel.setTextColor(Color.parseColor(fg));
        myTypeface = Typeface.createFromAsset(getAssets(), "fonts/"+font+".ttf");
        // Cancel, Save, the repeat summary and the weekday labels use the regular weight, unlike
        // the bold titles.
        tvAddAlertsCancel.setTypeface(myTypeface);
        tvAddAlertsCancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

        tvAddAlertsSave.setTextColor(Color.parseColor(fg));
        myTypeface = Typeface.createFromAsset(getAssets(), "fonts/"+font+".ttf");
        tvAddAlertsSave.setTypeface(myTypeface);
        tvAddAlertsSave.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

        tvAddAlertsRepeatContent.setTextColor(Color.parseColor(fg));
        myTypeface = Typeface.createFromAsset(getAssets(), "fonts/"+font+".ttf");
        tvAddAlertsRepeatContent.setTypeface(myTypeface);
        tvAddAlertsRepeatContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

        // These dividers are TextViews used as thin coloured bars. Only their background colour is
        // themed.
        tvAddAlertsDivider.setBackgroundColor(Color.parseColor(secondBg));
        tvRepeatDivider.setBackgroundColor(Color.parseColor(secondBg));
        //End set text, divider color

        //Set icons color
        ivAddAlertsNext.setColorFilter(Color.parseColor(fg));
        ivRepeatBack.setColorFilter(Color.parseColor(fg));
        //End set icons color

        tvRepeatTitle.setTextColor(Color.parseColor(fg));
        myTypeface = Typeface.createFromAsset(getAssets(), "fonts/"+font+".ttf");
        tvRepeatTitle.setTypeface(myTypeface, Typeface.BOLD);
        tvRepeatTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

        tvRepeatMonday.setTextColor(Color.parseColor(fg));
        myTypeface = Typeface.createFromAsset(getAssets(), "fonts/"+font+".ttf");
        tvRepeatMonday.setTypeface(myTypeface);
        tvRepeatMonday.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

        tvRepeatTuesday.setTextColor(Color.parseColor(fg));
        myTypeface = Typeface.createFromAsset(getAssets(), "fonts/"+font+".ttf");
        tvRepeatTuesday.setTypeface(myTypeface);
        tvRepeatTuesday.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

        tvRepeatWednesday.setTextColor(Color.parseColor(fg));
        myTypeface = Typeface.createFromAsset(getAssets(), "fonts/"+font+".ttf");
        tvRepeatWednesday.setTypeface(myTypeface);
        tvRepeatWednesday.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

        tvRepeatThursday.setTextColor(Color.parseColor(fg));
        myTypeface = Typeface.createFromAsset(getAssets(), "fonts/"+font+".ttf");
        tvRepeatThursday.setTypeface(myTypeface);
        tvRepeatThursday.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

        tvRepeatFriday.setTextColor(Color.parseColor(fg));
        myTypeface = Typeface.createFromAsset(getAssets(), "fonts/"+font+".ttf");
        tvRepeatFriday.setTypeface(myTypeface);
        tvRepeatFriday.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

        tvRepeatSaturday.setTextColor(Color.parseColor(fg));
        myTypeface = Typeface.createFromAsset(getAssets(), "fonts/"+font+".ttf");
        tvRepeatSaturday.setTypeface(myTypeface);
        tvRepeatSaturday.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

        tvRepeatSunday.setTextColor(Color.parseColor(fg));
        myTypeface = Typeface.createFromAsset(getAssets(), "fonts/"+font+".ttf");
        tvRepeatSunday.setTypeface(myTypeface);
        tvRepeatSunday.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

        int toggleOn;
        if(theme.getColor().getToggleOnColor() != null && !theme.getColor().getToggleOnColor().isEmpty()){
            toggleOn = Color.parseColor(theme.getColor().getToggleOnColor());
        }else {
            toggleOn = getResources().getColor(R.color.default_toggle_on_color);
        }
        int toggleOff;
        if(theme.getColor().getToggleOffColor() != null && !theme.getColor().getToggleOffColor().isEmpty()){
            toggleOff = Color.parseColor(theme.getColor().getToggleOffColor());
        }else {
            toggleOff = getResources().getColor(R.color.default_toggle_off_color);
        }

        //Set switches color
        int[][] thumbStates = new int[][]{
                new int[]{-android.R.attr.state_enabled},
                new int[]{android.R.attr.state_checked},
                new int[]{},
        };
        int[][] trackStates = new int[][]{
                new int[]{-android.R.attr.state_enabled},
                new int[]{android.R.attr.state_checked},
                new int[]{},
        };
        int thumbColor = toggleOn;
        // Same wrap-around as the search options switches: an opaque toggleOn such as 0xFF2196F3
        // becomes 0x4E2196F3, about 30% alpha. Only opaque inputs give that result.
        int trackColor = toggleOn + 0x4f000000; //30%
        int[] thumbColors = new int[]{
                thumbColor,
                thumbColor,
                toggleOff
        };
        int[] trackColors = new int[]{
                trackColor,
                trackColor,
                toggleOff + 0x4f000000
        };
        ColorStateList thumbStateList = new ColorStateList(thumbStates, thumbColors);
        ColorStateList trackStateList = new ColorStateList(trackStates, trackColors);
        // All eight switches share the same two state lists, so they all change colour together.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            swAddAlertsActivate.setThumbTintList(thumbStateList);
            swRepeatMonday.setThumbTintList(thumbStateList);
            swRepeatTuesday.setThumbTintList(thumbStateList);
            swRepeatWednesday.setThumbTintList(thumbStateList);
            swRepeatThursday.setThumbTintList(thumbStateList);
            swRepeatFriday.setThumbTintList(thumbStateList);
            swRepeatSaturday.setThumbTintList(thumbStateList);
            swRepeatSunday.setThumbTintList(thumbStateList);

            swAddAlertsActivate.setTrackTintList(trackStateList);
            swRepeatMonday.setTrackTintList(trackStateList);
            swRepeatTuesday.setTrackTintList(trackStateList);
            swRepeatWednesday.setTrackTintList(trackStateList);
            swRepeatThursday.setTrackTintList(trackStateList);
            swRepeatFriday.setTrackTintList(trackStateList);
            swRepeatSaturday.setTrackTintList(trackStateList);
            swRepeatSunday.setTrackTintList(trackStateList);
        }else {
            Drawable thumbDrawable = swAddAlertsActivate.getThumbDrawable();
            thumbDrawable.setTintList(thumbStateList);
            thumbDrawable = swRepeatMonday.getThumbDrawable();
            thumbDrawable.setTintList(thumbStateList);
            thumbDrawable = swRepeatTuesday.getThumbDrawable();
            thumbDrawable.setTintList(thumbStateList);
            thumbDrawable = swRepeatWednesday.getThumbDrawable();
            thumbDrawable.setTintList(thumbStateList);
            thumbDrawable = swRepeatThursday.getThumbDrawable();
            thumbDrawable.setTintList(thumbStateList);
            thumbDrawable = swRepeatFriday.getThumbDrawable();
            thumbDrawable.setTintList(thumbStateList);
            thumbDrawable = swRepeatSaturday.getThumbDrawable();
            thumbDrawable.setTintList(thumbStateList);
            thumbDrawable = swRepeatSunday.getThumbDrawable();
            thumbDrawable.setTintList(thumbStateList);

            Drawable trackDrawable = swAddAlertsActivate.getTrackDrawable();
            trackDrawable.setTintList(trackStateList);
            trackDrawable = swRepeatMonday.getTrackDrawable();
            trackDrawable.setTintList(trackStateList);
            trackDrawable = swRepeatTuesday.getTrackDrawable();
            trackDrawable.setTintList(trackStateList);
            trackDrawable = swRepeatWednesday.getTrackDrawable();
            trackDrawable.setTintList(trackStateList);
            trackDrawable = swRepeatThursday.getTrackDrawable();
            trackDrawable.setTintList(trackStateList);
            trackDrawable = swRepeatFriday.getTrackDrawable();
            trackDrawable.setTintList(trackStateList);
            trackDrawable = swRepeatSaturday.getTrackDrawable();
            trackDrawable.setTintList(trackStateList);
            trackDrawable = swRepeatSunday.getTrackDrawable();
            trackDrawable.setTintList(trackStateList);
        }
        //End set switches color
    }



}
