/*
 * Shows an onboarding page that explains and requests fine location access, styled from the app's
 * theme. onCreateView binds the views and applies theme colors and fonts through setupWidgets. It
 * then shows either the Allow button or the swipe hint, depending on whether the permission is
 * granted or a stored flag says it was already requested. Tapping Allow runs
 * requestLocationPermission, which chooses between the system prompt, a rationale dialog and a
 * dialog leading to the app's settings page, and then shows the swipe hint whatever the outcome.
 * The application-wide isShowedPermissionExplanation flag links these choices across calls.
 */
package com.zenneren.mobile.ta.android.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.zenneren.mobile.ta.android.MyApplication;
import com.zenneren.mobile.ta.android.R;
import com.zenneren.mobile.ta.android.TAConfigurations;
import com.zenneren.mobile.ta.android.json.config.ConfigTheme;
import com.zenneren.mobile.ta.android.utilities.Convert;
import com.zenneren.mobile.ta.android.utilities.Utilities;

public class LocationPermissionFragment extends Fragment {
    private TextView tvSwipeLeft;
    private LinearLayout llLocationPermissionContent;
    private TextView tvLocationPermissionDescription;
    private Button tvLocationPermissionAllow;
    private LinearLayout llPermissions;

    public LocationPermissionFragment() {
    }

    public static LocationPermissionFragment newInstance(String param1, String param2) {
        LocationPermissionFragment fragment = new LocationPermissionFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_location_permission, container,
                false);
        llPermissions = view.findViewById(R.id.ll_location_permission);
        tvLocationPermissionAllow = view.findViewById(R.id.tv_location_permission_allow);
        tvLocationPermissionDescription = view.findViewById(R.id.tv_location_permission_description);
        llLocationPermissionContent= view.findViewById(R.id.ll_location_permission_content);
        tvSwipeLeft = view.findViewById(R.id.tv_swipe_left);

        setupWidgets();
        // The swipe hint replaces the Allow button once permission is granted or the
        // "location_permission_requested" configuration flag is true; permissionConfirmed writes
        // that flag.
        if (isPermissionGranted() || TAConfigurations.getConfigurations().getBoolean("location_permission_requested", false)) {
            tvSwipeLeft.setVisibility(View.VISIBLE);
            tvLocationPermissionAllow.setVisibility(View.GONE);
        } else {
            tvSwipeLeft.setVisibility(View.GONE);
            tvLocationPermissionAllow.setVisibility(View.VISIBLE);
        }

        tvLocationPermissionAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestLocationPermission();
                // The hint is shown as soon as the request starts, without waiting for the user's
                // answer in the system prompt or dialog.
                tvSwipeLeft.setVisibility(View.VISIBLE);
                tvLocationPermissionAllow.setVisibility(View.GONE);
            }
        });

        return view;
    }

    private boolean isPermissionGranted() {
        // Returns false when the fragment is not attached to an activity.
        return getActivity() != null && ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public void permissionConfirmed() {
        // Stores the flag that onCreateView reads to hide the Allow button on later visits.
        TAConfigurations.setBoolean("location_permission_requested", true);
    }

    private void requestLocationPermission() {
        // Nothing is asked when the fragment is detached or the permission is already granted.
        if (getActivity() == null || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            return;
        // There are three cases. On the first request no rationale is reported and the flag is
        // unset, so the system prompt appears directly. After a denial the system reports that a
        // rationale should be shown, so an explanation dialog comes before the prompt and the flag
        // is set. If no rationale is reported but the flag is already set, the user has chosen not
        // to be asked again, so the dialog offers the app's settings page instead.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.request_fine_location_explanation))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (getActivity() != null) {
                                // Background location is a separate permission from Android 10
                                // (Q); from Android 11 a request joining it to fine location is
                                // ignored, so it is asked with fine location on Android 10 only.
                                // Results reach the activity's onRequestPermissionsResult with
                                // code 9000.
                                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                                    ActivityCompat.requestPermissions(getActivity(),
                                            new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                                            9000);
                                } else {
                                    ActivityCompat.requestPermissions(getActivity(),
                                            new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                                            9000);
                                }
                            }
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            // Recorded so that a later call with no rationale reported goes to the settings dialog
            // instead of another direct request.
            MyApplication.getInstance().setShowedPermissionExplanation(true);
        } else if (!MyApplication.getInstance().isShowedPermissionExplanation()) {
            // Same request as in the rationale dialog, including background location on Android 10
            // only.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                        9000);
            } else {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        9000);
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.request_fine_location_confirmation))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            gotoAppPermissionSetting();
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), null);
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    private void gotoAppPermissionSetting() {
        Intent intent = new Intent();
        // Opens the system details page for this app's package, where the user can grant location
        // by hand.
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", MyApplication.getInstance().getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void setupWidgets() {
        ConfigTheme configTheme = MyApplication.getInstance().configTheme;
        // Without a theme, one reinitialization is tried; if it fails, the views keep their layout
        // defaults.
        if (configTheme == null && !Utilities.reinitCurrentTheme()) {
            return;
        }
        configTheme = MyApplication.getInstance().configTheme;
        // The fonts below are loaded from the context's assets, so nothing is styled while the
        // fragment is detached.
        if (getContext() == null) { return; }
        String secondaryColor = configTheme.getColor().getSecondaryColor();
        String foregroundColor = configTheme.getColor().getForegroundColor();
        String primaryBackgroundColor = configTheme.getColor().getPrimaryBackgroundColor();
        configTheme.getColor().getSecondaryBackgroundColor();
        String primaryFontFamily = configTheme.getFont().getPrimaryFontFamily();
        int bodyFontSize = configTheme.getFont().getBodyFontSize();

        llPermissions.setBackgroundColor(Color.parseColor(primaryBackgroundColor));

        GradientDrawable skGradientBorder = new GradientDrawable();
        // Adding 0x7F000000 changes the alpha byte with wraparound: an opaque color such as
        // 0xFF3366CC becomes 0x7E3366CC, which is about half transparent.
        skGradientBorder.setColor(Color.parseColor(secondaryColor) + 0x7F000000);
        skGradientBorder.setCornerRadius(Convert.dpToPx(6));
        llLocationPermissionContent.setBackground(skGradientBorder);

        tvLocationPermissionDescription.setTextColor(Color.parseColor(foregroundColor));
        // Style 1 is Typeface.BOLD, so the description is bold in the theme font.
        tvLocationPermissionDescription.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/" + primaryFontFamily + ".ttf"), 1);
        tvLocationPermissionDescription.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);
        // Lets the description scroll inside its TextView when it is longer than the view.
        tvLocationPermissionDescription.setMovementMethod(ScrollingMovementMethod.getInstance());

        tvSwipeLeft.setTextColor(Color.parseColor(foregroundColor));
        tvSwipeLeft.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/" + primaryFontFamily + ".ttf"));
        tvSwipeLeft.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.TRANSPARENT);
        // The Allow button is drawn as a transparent rounded outline, 2 dp wide, in the foreground
        // color.
        gd.setStroke(Convert.dpToPx(2), Color.parseColor(foregroundColor));
        gd.setCornerRadius(Convert.dpToPx(6));
        tvLocationPermissionAllow.setBackground(gd);

        tvLocationPermissionAllow.setTextColor(Color.parseColor(foregroundColor));
        tvLocationPermissionAllow.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/" + primaryFontFamily + ".ttf"));
        tvLocationPermissionAllow.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);
    }
}
