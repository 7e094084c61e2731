/*
 * Settings screen for choosing which configuration server the app loads from. It shows the hashed
 * device id in an editable field, the stored device token, and a checkbox for "enable_simulator".
 * Each server row writes the server setting and config_url, resets the stored revision and
 * restarts ConfigManager at once. The checkbox and device id are stored only when back is pressed,
 * through ProgressTask, which shows a dialog, saves both values and finishes the activity.
 */
package com.zenneren.mobile.ta.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zenneren.mobile.ta.android.managers.ConfigManager;
import com.zenneren.mobile.ta.android.setup.TAContext;
import com.zenneren.mobile.ta.android.utilities.ToastHelper;
import com.zenneren.mobile.ta.android.utilities.Utilities;

public class ConfigurationActivity extends FragmentActivity {

    private CheckBox usePrefixCheckBox;
    private EditText deviceIdEditText;
    private TextView tvDeviceToken;
    private LinearLayout llDefault;
    private LinearLayout llProduction;
    private LinearLayout llStaging;
    private ImageView ivDefault;
    private ImageView ivProduction;
    private ImageView ivStaging;
    private Button backToDefaultButton;
    /**
     * This activity, used by ProgressTask as the context for its dialog.
     */
    private Context context;

    @Override
    protected void attachBaseContext(android.content.Context newBase) {
        // Apply locale on attach to base context
        super.attachBaseContext(Utilities.setLocaleOnAttach(newBase));
    }

    @Override
    protected void onResume() {
        TAContext.setCurrentActivity(this);
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is caught and ignored, which can leave the screen only partly
        // wired.
        try {

            super.onCreate(savedInstanceState);
            context = this;
            Utilities.keepScreenOn(this);

            setContentView(R.layout.activity_configurations);
            context = this;

            ToastHelper.showLongDurationToast(this, getString(R.string.press_back_to_save_changes));

            backToDefaultButton = (Button) findViewById(R.id.btn_back_to_default);
            usePrefixCheckBox = (CheckBox) findViewById(R.id.chckbx_use_prefix);
            deviceIdEditText = (EditText) findViewById(R.id.txt_device_id);
            tvDeviceToken = (TextView) findViewById(R.id.tv_device_token);
            llDefault = (LinearLayout) findViewById(R.id.ll_default);
            llProduction = (LinearLayout) findViewById(R.id.ll_production);
            llStaging = (LinearLayout) findViewById(R.id.ll_staging);
            ivDefault = (ImageView) findViewById(R.id.iv_default);
            ivProduction = (ImageView) findViewById(R.id.iv_production);
            ivStaging = (ImageView) findViewById(R.id.iv_staging);

            // Sets the server to "default", reloads local configurations instead of writing
            // config_url, refreshes every widget from stored values and restarts configuration
            // loading.
            backToDefaultButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    TAConfigurations.setString("configuration_server_setting", "default");
                    TAConfigurations.loadLocalConfigurations();
                    setupConfigValues();
                    configAction();
                }
            });

            llDefault.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ivDefault.setVisibility(View.VISIBLE);
                    ivProduction.setVisibility(View.INVISIBLE);
                    ivStaging.setVisibility(View.INVISIBLE);
                    TAConfigurations.setString("configuration_server_setting", "default");
                    // Takes config_url from the stored "default_config_url", falling back to the
                    // development URL when that key is absent.
                    TAConfigurations.setString("config_url", TAConfigurations.getConfigurations().getString(("default_config_url"), "https://cfg-dev.example"));
                    configAction();
                }
            });

            llProduction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ivDefault.setVisibility(View.INVISIBLE);
                    ivProduction.setVisibility(View.VISIBLE);
                    ivStaging.setVisibility(View.INVISIBLE);
                    TAConfigurations.setString("configuration_server_setting", "production");
                    TAConfigurations.setString("config_url", "https://cfg.example");
                    configAction();
                }
            });

            llStaging.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ivDefault.setVisibility(View.INVISIBLE);
                    ivProduction.setVisibility(View.INVISIBLE);
                    ivStaging.setVisibility(View.VISIBLE);
                    TAConfigurations.setString("configuration_server_setting", "staging");
                    TAConfigurations.setString("config_url", "https://cfg-dev.example");
                    configAction();
                }
            });

            setupConfigValues();
        }catch (Exception ex) {

        }
    }

    /**
     * Shared by every server choice and by the reset button, each of which stores its setting
     * before calling it.
     */
    private void configAction(){
        // delete stored config revision - so that the app will load the new configurations from the specified server
        TAConfigurations.setString("revision", "0");
        ConfigManager.getInstance().start();
    }

    /**
     * Fills the widgets from stored values and marks exactly one server. "production" and
     * "staging" match case-insensitively, and any other stored value shows the default mark.
     */
    private void setupConfigValues(){
        usePrefixCheckBox.setChecked(TAConfigurations.getConfigurations().getBoolean("enable_simulator", false));
        String deviceID = TAContext.getHashedDeviceID();
        deviceIdEditText.setText(deviceID);
        tvDeviceToken.setText(TAConfigurations.getConfigurations().getString("device_token",""));

        String configurationServerSetting = TAConfigurations.getConfigurations().getString("configuration_server_setting", "default");

        ivDefault.setVisibility(View.INVISIBLE);
        ivProduction.setVisibility(View.INVISIBLE);
        ivStaging.setVisibility(View.INVISIBLE);

        if (configurationServerSetting != null) {
            if (configurationServerSetting.equalsIgnoreCase("production")) {
                ivProduction.setVisibility(View.VISIBLE);
            } else if (configurationServerSetting.equalsIgnoreCase("staging")) {
                ivStaging.setVisibility(View.VISIBLE);
            } else {
                // Default
                ivDefault.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Does not call super, so the activity closes only through ProgressTask.onPostExecute. From
     * Honeycomb on, the task runs on the thread-pool executor rather than queuing behind other
     * AsyncTasks.
     */
    @Override
    public void onBackPressed() {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            new ProgressTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            new ProgressTask(this).execute();
    }

    /**
     * All saving happens in onPreExecute on the UI thread. doInBackground just returns true, and
     * onPostExecute dismisses the dialog and finishes the activity.
     */
    public class ProgressTask extends AsyncTask<String, Void, Boolean> {

        private ProgressDialog dialog;
        private Activity activity;

        public ProgressTask(Activity activity) {
            this.activity = activity;
            dialog = new ProgressDialog(context);
        }

        protected void onPreExecute() {
            dialog.setMessage(getString(R.string.saving_configuration));
            dialog.show();

            TAConfigurations.setBoolean("enable_simulator", usePrefixCheckBox.isChecked());
            // An empty field leaves the stored hashed device id unchanged.
            if(!deviceIdEditText.getText().toString().isEmpty())
                TAContext.setHashedDeviceID(deviceIdEditText.getText().toString());
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (dialog.isShowing())
                dialog.dismiss();
            finish();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            return true;
        }
    }

}
