/*
 * Shows the onboarding screen that asks for push notifications and styles it from the app's
 * ConfigTheme. When its button is tapped, it decides where onboarding goes next. onCreateView
 * inflates the layout, binds the four views, styles them through setupWidgets and, on API 26 and
 * later, creates the notification channels. If fine location is neither granted nor yet requested,
 * a tap sends the user back to the location page of the hosting PermissionsActivity. Otherwise the
 * tap records that permissions were requested, opens the first pending onboarding step and
 * finishes the host activity.
 */
package com.zenneren.mobile.ta.android.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zenneren.mobile.ta.android.AutoAlertFilterActivity;
import com.zenneren.mobile.ta.android.ChoosePushChannelsActivity;
import com.zenneren.mobile.ta.android.LoginActivity;
import com.zenneren.mobile.ta.android.MainActivity;
import com.zenneren.mobile.ta.android.MyApplication;
import com.zenneren.mobile.ta.android.PermissionsActivity;
import com.zenneren.mobile.ta.android.R;
import com.zenneren.mobile.ta.android.TAConfigurations;
import com.zenneren.mobile.ta.android.json.config.ConfigTheme;
import com.zenneren.mobile.ta.android.utilities.Convert;
import com.zenneren.mobile.ta.android.utilities.NotificationHelper;
import com.zenneren.mobile.ta.android.utilities.Utilities;

public class PushPermissionFragment extends Fragment {
    /**
     * View references bound in onCreateView; setupWidgets and the click listener dereference them,
     * so they must be assigned before either runs.
     */
    private TextView tvPushPermissionDescription;
    private Button tvPushPermissionAllow;
    private LinearLayout llPushPermissionContent;
    private LinearLayout llPermissions;

    public static PushPermissionFragment newInstance(String param1, String param2) {
        PushPermissionFragment fragment = new PushPermissionFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_push_permission, container, false);
        llPermissions = (LinearLayout) view.findViewById(R.id.ll_push_permission);
        tvPushPermissionAllow = (Button) view.findViewById(R.id.tv_push_permission_allow);
        tvPushPermissionDescription = (TextView) view.findViewById(R.id.tv_push_permission_description);
        llPushPermissionContent = (LinearLayout) view.findViewById(R.id.ll_push_permission_content);
        // Runs after the findViewById calls because it styles the views those calls just bound.
        setupWidgets();
        // Notification channels exist only from API 26 (Android O), so older releases skip
        // creating them.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationHelper.generateChannels();
        }



        tvPushPermissionAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the user back to the location step only while the location permission is
                // neither granted nor already requested; once either holds, the tap moves on.
                if (!isPermissionGranted() && !TAConfigurations.getConfigurations().getBoolean("location_permission_requested", false)) {
                    FragmentActivity fragmentActivity = getActivity();
                    // The instanceof check keeps the tap a no-op when the fragment is detached or
                    // hosted by another activity.
                    if (fragmentActivity != null && fragmentActivity instanceof PermissionsActivity) {
                        ((PermissionsActivity) fragmentActivity).scrollToLocationPage();
                    }
                } else {
                    // Stored before navigating so later launches can tell the permission
                    // onboarding was completed.
                    TAConfigurations.setBoolean("permission_requested", true);
                    Intent intent;
                    // Picks the first unfinished step in a fixed order: alert filter, push
                    // channels, login, then main. A step counts only while its feature flag is on
                    // and its shown/chosen flag is still false. For example, with alert management
                    // off and region selection on but not yet chosen, ChoosePushChannelsActivity
                    // opens.
                    if (TAConfigurations.getConfigurations().getBoolean("enable_feature_alert_management", false) && !TAConfigurations.getConfigurations().getBoolean("auto_alert_shown", false)) {
                        intent = new Intent(getActivity(), AutoAlertFilterActivity.class);
                    } else if (TAConfigurations.getConfigurations().getBoolean("onboarding_region_selection", false) && !TAConfigurations.getConfigurations().getBoolean("push_channel_chose", false)) {
                        intent = new Intent(getActivity(), ChoosePushChannelsActivity.class);
                    } else if (TAConfigurations.getConfigurations().getBoolean("onboarding_login", false) && !TAConfigurations.getConfigurations().getBoolean("login_page_shown", false)) {
                        intent = new Intent(getActivity(), LoginActivity.class);
                    } else {
                        intent = new Intent(getActivity(), MainActivity.class);
                    }
                    startActivity(intent);

                    // Finishing the host removes the permissions screens from the back stack, so
                    // Back from the next screen does not return here.
                    getActivity().finish();
                }
            }
        });

        return view;
    }

    /**
     * Returns false when the fragment has no activity, so a detached fragment is treated as not
     * granted.
     */
    private boolean isPermissionGranted() {
        return getActivity() != null && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Applies theme colors, fonts and sizes to the bound views; it leaves them unstyled when no
     * theme can be loaded or there is no context.
     */
    public void setupWidgets() {
        ConfigTheme themeConfig = MyApplication.getInstance().configTheme;

        // Tries to reload the theme only when none is cached; the short-circuit skips the reload
        // when one already exists.
        if ((themeConfig == null && !Utilities.reinitCurrentTheme()) || getContext() == null) {
            return;
        }
        // Re-read so that a theme loaded by the reinit call above is the one used.
        themeConfig = MyApplication.getInstance().configTheme;

        String primaryColor = themeConfig.getColor().getPrimaryColor();
        String secondaryColor = themeConfig.getColor().getSecondaryColor();
        String foreGroundColor = themeConfig.getColor().getForegroundColor();
        String primaryBackgroundColor = themeConfig.getColor().getPrimaryBackgroundColor();
        String secondaryBackgroundColor = themeConfig.getColor().getSecondaryBackgroundColor();


        String priFontFamily = themeConfig.getFont().getPrimaryFontFamily();
        int bodyFontSize = themeConfig.getFont().getBodyFontSize();
        int titleFontSize = themeConfig.getFont().getTitleFontSize();

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so the
        // theme colors must be valid color strings.
        llPermissions.setBackgroundColor(Color.parseColor(primaryBackgroundColor));

        GradientDrawable drawable = new GradientDrawable();

        // adds 0x7F to the alpha channel of the parsed color
        drawable.setColor(Color.parseColor(secondaryColor) + 0x7F000000);
        drawable.setCornerRadius(Convert.dpToPx(6));
        llPushPermissionContent.setBackground(drawable);

        tvPushPermissionDescription.setTextColor(Color.parseColor(foreGroundColor));
        // The font file is looked up as fonts/<family>.ttf in the app assets; the description is
        // rendered in the bold style.
        tvPushPermissionDescription.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/" + priFontFamily + ".ttf"), Typeface.BOLD);
        tvPushPermissionDescription.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

        GradientDrawable drawable2 = new GradientDrawable();
        drawable2.setColor(Color.TRANSPARENT);
        // A transparent fill with a 2dp foreground-colored stroke gives an outlined button that
        // matches the text color.
        drawable2.setStroke(Convert.dpToPx(2), Color.parseColor(foreGroundColor));
        drawable2.setCornerRadius(Convert.dpToPx(6));
        tvPushPermissionAllow.setBackground(drawable2);
        tvPushPermissionAllow.setTextColor(Color.parseColor(foreGroundColor));
        tvPushPermissionAllow.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/" + priFontFamily + ".ttf"));
        tvPushPermissionAllow.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);
    }
}
