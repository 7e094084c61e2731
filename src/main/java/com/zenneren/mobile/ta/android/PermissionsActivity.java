/*
 * Two-page onboarding screen that walks the user through location and push permission fragments in
 * a ViewPager, with two dot indicators that follow the current page. onCreate creates both
 * fragments, then calls setupWidgets to build the dot drawables from the current theme, then
 * attaches the adapter and page listener. A theme change reruns setupWidgets, which also restyles
 * both fragments. Lifecycle callbacks report session start, resume, pause and end to
 * ClickStreamV2, and onResume also sets up ads. Permission results with request code 9000 go to
 * the location fragment.
 */
package com.zenneren.mobile.ta.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenneren.mobile.ta.android.analytics.ClickStreamV2;
import com.zenneren.mobile.ta.android.fragment.LocationPermissionFragment;
import com.zenneren.mobile.ta.android.fragment.PushPermissionFragment;
import com.zenneren.mobile.ta.android.json.config.ConfigTheme;
import com.zenneren.mobile.ta.android.managers.AdManager;
import com.zenneren.mobile.ta.android.setup.TAContext;
import com.zenneren.mobile.ta.android.utilities.Utilities;

public class PermissionsActivity extends BaseActivity {

    private ScreenSlidePagerAdapter screenSlidePagerAdapter;

    /**
     * Held here so the adapter returns these same instances and permission results reach the
     * fragment that is on screen.
     */
    LocationPermissionFragment locationPermissionFragment;
    PushPermissionFragment pushPermissionFragment;

    private ViewPager vpPermissions;
    private LinearLayout llPermissions;
    private TextView tvFirst;
    private TextView tvSecond;

    FragmentActivity activity;

    GradientDrawable gdSelected;
    GradientDrawable gdUnselected;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(Utilities.setLocaleOnAttach(base));
    }

    @Override
    protected void onBrandInfoChanged() {

    }

    @Override
    protected void onFeatureChanged() {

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
    protected void setupWidgets() {
        ConfigTheme configTheme = MyApplication.getInstance().configTheme;
        // If the theme is still missing after reinitCurrentTheme, the method returns early and the
        // dot drawables stay unset, so onCreate then gives both dots a null background.
        if (configTheme == null) {
            if (!Utilities.reinitCurrentTheme()) {
                return;
            } else {
                configTheme = MyApplication.getInstance().configTheme;
            }
        }
        String secondaryColor = configTheme.getColor().getSecondaryColor();
        String primaryColor = configTheme.getColor().getForegroundColor();
        String primaryBgColor = configTheme.getColor().getPrimaryBackgroundColor();
        String secondaryBgColor = configTheme.getColor().getSecondaryBackgroundColor();

        // Color.parseColor throws IllegalArgumentException if a theme color string cannot be
        // parsed.
        llPermissions.setBackgroundColor(Color.parseColor(primaryBgColor));

        gdSelected = new GradientDrawable();
        gdSelected.setShape(GradientDrawable.OVAL);
        gdSelected.setColor(Color.parseColor(primaryColor));

        gdUnselected = new GradientDrawable();
        gdUnselected.setShape(GradientDrawable.OVAL);
        // Adding 63 << 24 (0x3F000000) changes the alpha byte, and the carry falls off the 32-bit
        // int; for example, opaque 0xFFFF0000 becomes 0x3EFF0000, about a quarter opacity.
        gdUnselected.setColor(Color.parseColor(primaryColor)+(63 << 24));

        // Restyling the fragments as well makes a theme change reach both pages.
        if (locationPermissionFragment != null) {
            locationPermissionFragment.setupWidgets();
        }

        if (pushPermissionFragment != null) {
            pushPermissionFragment.setupWidgets();
        }
    }

    @Override
    protected void onThemeChanged() {
        setupWidgets();
    }

    public void scrollToLocationPage() {
        if (vpPermissions != null) {
            // Page 0 is the location page, matching the adapter's position check.
            vpPermissions.setCurrentItem(0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utilities.keepScreenOn(this);
        setContentView(R.layout.activity_permissions);

        vpPermissions = (ViewPager)findViewById(R.id.vp_permissions);
        llPermissions = (LinearLayout)findViewById(R.id.ll_permissions);
        tvFirst = (TextView)findViewById(R.id.tv_first);
        tvSecond = (TextView)findViewById(R.id.tv_second);

        // Created before setupWidgets runs so that the first setupWidgets call restyles them too.
        locationPermissionFragment = new LocationPermissionFragment();
        pushPermissionFragment = new PushPermissionFragment();
        setupWidgets();
        // Marks the first dot as selected for the initial page, because onPageSelected is not
        // called for it.
        tvFirst.setBackground(gdSelected);
        tvSecond.setBackground(gdUnselected);

        screenSlidePagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        vpPermissions.setAdapter(screenSlidePagerAdapter);
        vpPermissions.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 selects the first dot; any other position, which with two pages can
                // only be 1, selects the second.
                if (position == 0) {
                    tvFirst.setBackground(gdSelected);
                    tvSecond.setBackground(gdUnselected);
                } else {
                    tvFirst.setBackground(gdUnselected);
                    tvSecond.setBackground(gdSelected);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void  onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only request code 9000 is handled, and grantResults is not checked here; the
            // fragment is only told that a result arrived.
            case 9000: {
                if (locationPermissionFragment != null) {
                    locationPermissionFragment.permissionConfirmed();
                }
                break;
            }

        }
    }

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Reuses the held instance and creates a new one only if the field is null, so the
            // activity's fields and the pager refer to the same fragment.
            if (position == 0) {
                if (locationPermissionFragment == null) {
                    locationPermissionFragment = new LocationPermissionFragment();
                }

                return locationPermissionFragment;
            } else {
                if (pushPermissionFragment == null) {
                    pushPermissionFragment = new PushPermissionFragment();
                }

                return pushPermissionFragment;
            }
        }

        @Override
        public int getCount() {
            // Fixed at two pages, which is why getItem treats every position other than 0 as the
            // push page.
            return 2;
        }
    }
}
