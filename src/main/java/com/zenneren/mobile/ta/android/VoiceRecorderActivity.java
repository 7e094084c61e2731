/*
 * Runs a voice-report screen: once microphone and storage permissions are granted, a background
 * thread plays a spoken prompt and a beep, waits, enables the send button and starts recording an
 * m4a file under external storage, with a countdown wave view driving the end of the recording.
 * Tapping send stops the recorder and uploads the file with the last known location and a
 * timestamp, resending on non-success replies before deleting the file and closing. Music playing
 * when the screen opens is paused or muted, then restored on send, back, cancel or a recording
 * failure. Lifecycle callbacks release the recorder, cancel the countdown and add or remove the
 * location listener.
 */
package com.zenneren.mobile.ta.android;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zenneren.mobile.ta.android.analytics.ClickStreamV2;
import com.zenneren.mobile.ta.android.customviews.TACountDownWaveView;
import com.zenneren.mobile.ta.android.json.CallToReportResponse;
import com.zenneren.mobile.ta.android.json.Mp3;
import com.zenneren.mobile.ta.android.json.config.ConfigTheme;
import com.zenneren.mobile.ta.android.managers.AdManager;
import com.zenneren.mobile.ta.android.managers.AlertsManager;
import com.zenneren.mobile.ta.android.managers.LocationManager;
import com.zenneren.mobile.ta.android.setup.TAContext;
import com.zenneren.mobile.ta.android.utilities.APIResource;
import com.zenneren.mobile.ta.android.utilities.Convert;
import com.zenneren.mobile.ta.android.utilities.Logger;
import com.zenneren.mobile.ta.android.utilities.ServerDelegate;
import com.zenneren.mobile.ta.android.utilities.ToastHelper;
import com.zenneren.mobile.ta.android.utilities.Utilities;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class VoiceRecorderActivity extends BaseActivity {


	/**
	 * Request codes passed to requestPermissions and matched in onRequestPermissionsResult to tell
	 * the two permission answers apart.
	 */
	private static final int MY_PERMISSIONS_REQUEST_RECORD_AUDIO = 9001;
	private static final int MY_PERMISSIONS_REQUEST_STORAGE = 9002;
	private ExtAudioRecorder mRecorder = null;

	/**
	 * Path of the current recording; set by startRecording and later read by the upload and by the
	 * file deletion after a successful send.
	 */
	private static String mFileName = null;

	private ImageView mSendButton = null;

	/**
	 * True means the next onRecord call starts recording; onCreate sets it to true and both
	 * onRecord and the send button flip it.
	 */
	protected boolean mStartRecording;
	private ImageView mCancelButton;
	private boolean isRecordingLongerThanFiveSeconds = false;
	private boolean isRecordingEmpty = true;
	private TACountDownWaveView taCountDownWaveView;
	/**
	 * Updated by the location listener while the screen is resumed; stays null until a location
	 * arrives, in which case the upload omits latitude and longitude.
	 */
	private Location currentLocation = null;
	private LocationManager.LocationListener locationListener;
	/**
	 * Both flags must be true before checkAndStartThread starts the prompt thread.
	 */
	private boolean microphoneEnabled = false;
	private boolean storageEnabled = false;
	private Thread thread;
	/**
	 * Static audio state, so the record of whether this screen paused or muted music is kept in
	 * the class rather than in one activity instance.
	 */
	private static AudioManager am;
	private static boolean isMusicPaused;
	private static boolean isMusicMuted;
	private RelativeLayout rlProgressBar;

	protected void attachBaseContext(Context newBase) {
		// Wraps the base context so the activity's resources use the locale chosen by Utilities.
		super.attachBaseContext(Utilities.setLocaleOnAttach(newBase));
	}

	private static final String LOG_TAG = "AudioRecordTest";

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
	 * Nothing on this screen reacts to feature, theme or brand-info changes; the theme is applied
	 * by setupWidgets.
	 */
	@Override
	protected void onFeatureChanged() {

	}

	@Override
	protected void onThemeChanged() {

	}

	@Override
	protected void setupWidgets() {

		// Without a theme the method returns early and leaves the default styling, unless
		// reinitCurrentTheme succeeds and fills configTheme again.
		ConfigTheme configTheme = MyApplication.getInstance().configTheme;
		if (configTheme == null) {
			if (!Utilities.reinitCurrentTheme())
				return;
			else
				configTheme = MyApplication.getInstance().configTheme;
		}

		// Colour strings go through Color.parseColor, which throws IllegalArgumentException on a
		// string it cannot parse.
		String primaryColor = configTheme.getColor().getPrimaryColor();
		String secondaryBackground = configTheme.getColor().getSecondaryBackgroundColor();
		String primaryBackground = configTheme.getColor().getPrimaryBackgroundColor();
		String fontFamily = configTheme.getFont().getPrimaryFontFamily();
		int fontSize = configTheme.getFont().getTitleFontSize();


		// Cancel button: transparent oval with a 3 dp ring and an icon tint, both in the secondary
		// background colour; the send button below gets the same shape in the primary colour.
		GradientDrawable shape = new GradientDrawable();
		shape.setShape(GradientDrawable.OVAL);
		shape.setColor(Color.TRANSPARENT);
		shape.setStroke(Convert.dpToPx(3), Color.parseColor(secondaryBackground));
		mCancelButton.setBackground(shape);
		mCancelButton.setColorFilter(Color.parseColor(secondaryBackground));

		GradientDrawable shape2 = new GradientDrawable();
		shape2.setShape(GradientDrawable.OVAL);
		shape2.setColor(Color.TRANSPARENT);
		shape2.setStroke(Convert.dpToPx(3), Color.parseColor(primaryColor));
		mSendButton.setBackground(shape2);
		mSendButton.setColorFilter(Color.parseColor(primaryColor));

		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setTextColor(Color.parseColor(primaryBackground));
		// The font is loaded from assets as fonts/<family>.ttf, so the family name must match an
		// asset file name exactly.
		Typeface typeFaceTitle = Typeface.createFromAsset(getAssets(),
				"fonts/" + fontFamily + ".ttf");
		tvTitle.setTypeface(typeFaceTitle);
		// Size is applied in dip, so the configured title size is not scaled by the user's
		// font-size setting.
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);


	}

	@Override
	protected void onBrandInfoChanged() {

	}

	/**
	 * Called from the prompt thread: the first call starts recording and flips the flag to false,
	 * so a later call only forces the countdown to finish.
	 */
	private void onRecord() {
		if (!mStartRecording) {
			stopRecording();
		} else {
			startRecording();
			mStartRecording = !mStartRecording;
		}

	}

	private void startRecording() {
		Date d = new Date();


		// File name is built from the current epoch milliseconds, e.g. 123456 ms gives <external
		// storage>/recording_123456.m4a.
		mFileName = Environment.getExternalStorageDirectory().getAbsolutePath();
		mFileName += "/recording_" + d.getTime() + ".m4a";
		// Reset the per-recording flags so the send handler judges only this recording.
		isRecordingEmpty = true;
		isRecordingLongerThanFiveSeconds = false;

		mRecorder = ExtAudioRecorder.getInstanse(true);
		mRecorder.setOutputFile(mFileName);
		mRecorder.prepare();

		// The speaking counter restarts at zero for each recording; the send handler compares it
		// with the configured minimum.
		secondsUserIsSpeaking = 0;
		try {
			mRecorder.start();

			taCountDownWaveView.setRecorder(mRecorder);
			taCountDownWaveView.setSendButton(mSendButton);
			// mStartRecording is still true here, because onRecord flips it only after
			// startRecording returns.
			taCountDownWaveView.setStartRecording(mStartRecording);
			taCountDownWaveView.getDismissTimer().start();
		} catch (Exception e) {
			// startRecording runs on the prompt thread, so the error dialog is posted to the UI
			// thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showErrorMessage();
				}
			});
		}
	}

	private void showErrorMessage() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.record_audio_failed_retry))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
					// OK restores any paused or muted music before closing, since the screen
					// cannot record.
					public void onClick(final DialogInterface dialog, final int id) {
						continueMusicIfPaused();
						finish();
					}
				});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	private void stopRecording() {
		// Calls the countdown's onFinish directly so stopping goes through the same path as the
		// timer running out.
		taCountDownWaveView.getDismissTimer().onFinish();
	}

	@Override
	public void onBackPressed() {
		// The cancel button also lands here, so back and cancel share this cleanup: stop the
		// prompt player, stop the thread and recorder, restore music.
		super.onBackPressed();
		AlertsManager.getInstance().stopAndClearPlayer();
		stopPromptAndRecording();
		continueMusicIfPaused();
	}

	/** Stops the prompt thread, then releases the recorder and cancels the countdown. */
	private void stopPromptAndRecording() {
		// Cleared under the activity lock that the prompt thread takes before calling onRecord, so
		// either recording starts first and is released below, or it never starts.
		synchronized (this) {
			continueThread = false;
		}
		// The interrupt breaks the thread out of its timed wait; isAlive is false when the thread
		// was never started, for example before permissions were granted.
		if (thread.isAlive())
			thread.interrupt();
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
		if (taCountDownWaveView.getDismissTimer() != null)
			taCountDownWaveView.getDismissTimer().cancel();
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// No title, screen kept on, and shown over the lock screen with the keyguard dismissed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		setContentView(R.layout.activity_voice_record);
		// The audio manager is stored in a static field because the static music helpers below use
		// it.
		am = (AudioManager) TAContext.getAppContext().getSystemService(Context.AUDIO_SERVICE);
		mStartRecording = true;


		rlProgressBar = (RelativeLayout) findViewById(R.id.rl_progress_bar);
		mSendButton = (ImageView) findViewById(R.id.btn_send);
		// Send stays disabled until the prompt thread finishes its wait.
		mSendButton.setEnabled(false);
		mCancelButton = ((ImageView) findViewById(R.id.btn_cancel));
		// Cancel logs its own event and then reuses the back-press cleanup.
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ClickStreamV2.logEvent("Report Traffic - [Cancel Call To Report]");
				AlertsManager.getInstance().stopAndClearPlayer();
				onBackPressed();
			}
		});

		taCountDownWaveView = (TACountDownWaveView) findViewById(R.id.iv_count_down);

		secondsUserIsSpeaking = 0;


		locationListener = new LocationManager.LocationListener() {

			@Override
			public void locationChanged(Location location) {
				currentLocation = location;
			}
		};

		mSendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ClickStreamV2.logEvent("Report Traffic - [Send Call To Report]");

				continueMusicIfPaused();
				// Stop and release the recorder before uploading so the file is complete;
				// mRecorder itself is left set here.
				if (mRecorder != null) {
					mRecorder.stop();
					mRecorder.release();
				}
				if (taCountDownWaveView.getDismissTimer() != null)
					taCountDownWaveView.getDismissTimer().cancel();
				// The countdown label is reset to the full 30 seconds while the upload runs.
				taCountDownWaveView.setText(getString(R.string.TIME_REMAINING)+": 30 s");

				// isRecordingEmpty was reset to true in startRecording and only flips here, when
				// the spoken seconds reach the configured minimum (3 by default, so 2 stays empty
				// and 3 does not).
				if (secondsUserIsSpeaking >= TAConfigurations.getConfigurations().getInt("VoiceRecordMinimumSecondsSpeaking", 3)) {
					isRecordingEmpty = false;
				}

				mStartRecording = !mStartRecording;
				Logger.d("voicerecording", "secondsUserIsSpeaking = "+secondsUserIsSpeaking);
				Logger.d("voicerecording", "isRecordingEmpty = "+isRecordingEmpty);
				Logger.d("voicerecording", "isRecordingLongerThanFiveSeconds = "+isRecordingLongerThanFiveSeconds);

				Logger.d("voicerecording", "isRecordingEmpty = "+isRecordingEmpty);
				Logger.d("voicerecording", "isRecordingLongerThanFiveSeconds = "+isRecordingLongerThanFiveSeconds);
				// Each tap starts a fresh retry count for sendMp3ToServer.
				retryTime = 0;
				sendMp3ToServer();
			}
		});


		// Runs on the UI thread and can block it for one second while checking whether a pause
		// broadcast stopped the music.
		pauseMusicIfPlaying();

		// Created here but started only by checkAndStartThread, after both permissions are
		// granted.
		thread = new Thread(new Runnable() {

			@Override
			public void run() {
				continueThread = true;
				// Inside this Runnable, this is the Runnable itself, so the lock and the timed
				// wait below use its monitor and not the activity's; stopPromptAndRecording wakes
				// the wait by interrupting.
				synchronized (this) {

					// The long prompt plays while the stored count is below the maximum (defaults
					// 0 and 1: the first time gets the long prompt and an 8 s wait, later times
					// the short prompt and 4 s); the count is raised only after a long prompt.
					if (TAConfigurations.getConfigurations().getInt("PlayLongVoiceRecordDescriptionCount", 0) <
							TAConfigurations.getConfigurations().getInt("PlayLongVoiceRecordDescriptionCountMax", 1)) {
						waitTime = 8000;
						AlertsManager.getInstance().stopAndClearPlayer();
						// The French or Spanish prompt is used only when the multilanguage feature
						// flag is on and the device language starts with fr or es; otherwise the
						// default prompt plays.
						if (TAConfigurations.getConfigurations().getBoolean("enable_feature_support_multilanguage", false) &&
								Locale.getDefault().getLanguage().startsWith("fr")) {
							AlertsManager.getInstance().processMp3(new Mp3
									("rs_julie_leaveustraffictip_long_fr_v5.mp3"));
						} else if (TAConfigurations.getConfigurations().getBoolean("enable_feature_support_multilanguage", false) &&
								Locale.getDefault().getLanguage().startsWith("es")) {
							AlertsManager.getInstance().processMp3(new Mp3
									("rs_julie_leaveustraffictip_long_es_v5.mp3"));
						} else {
							AlertsManager.getInstance().processMp3(new Mp3
									("leaveustraffictip_long.mp3"));
						}
						TAConfigurations.setInt("PlayLongVoiceRecordDescriptionCount", TAConfigurations.getConfigurations().getInt
								("PlayLongVoiceRecordDescriptionCount", 0) + 1);
					} else {
						waitTime = 4000;
						AlertsManager.getInstance().stopAndClearPlayer();
						if (TAConfigurations.getConfigurations().getBoolean("enable_feature_support_multilanguage", false) &&
								Locale.getDefault().getLanguage().startsWith("fr")) {
							AlertsManager.getInstance().processMp3(new Mp3
									("rs_julie_leaveustraffictip_short_fr_v5.mp3"));
						} else if (TAConfigurations.getConfigurations().getBoolean("enable_feature_support_multilanguage", false) &&
								Locale.getDefault().getLanguage().startsWith("es")) {
							AlertsManager.getInstance().processMp3(new Mp3
									("rs_julie_leaveustraffictip_short_es_v5.mp3"));
						} else {
							AlertsManager.getInstance().processMp3(new Mp3
									("leaveustraffictip_short.mp3"));
						}
					}
					// The beep file name comes from configuration with a default and is handed to
					// the player right after the prompt.
					AlertsManager.getInstance().processMp3(new Mp3
							(TAConfigurations.getConfigurations().getString("VoiceRecordBeepMp3", "beep-9.mp3")));
					// The wait gives the prompt and beep time to play before recording starts; it
					// is skipped if the screen was already closed.
					if (continueThread) {
						try {
							wait(waitTime);
						} catch (InterruptedException ignored) {

						}
					}

					if (continueThread) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mSendButton.setEnabled(true);
							}
						});
					}
					synchronized (VoiceRecorderActivity.this) {
						if (continueThread) {
							onRecord();
						}
					}
				}
			}
		});
		requestRecordAudioPermission();
		setupWidgets();
	}

	/**
	 * First step of the permission chain: microphone, then storage, then the prompt thread.
	 */
	private void requestRecordAudioPermission() {
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.RECORD_AUDIO)
				!= PackageManager.PERMISSION_GRANTED) {

			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.RECORD_AUDIO)) {
				// Show an expanation to the user *asynchronously* -- don't block
				// this thread waiting for the user's response! After the user
				// sees the explanation, try again to request the permission.

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.request_record_audio_explanation))
						.setCancelable(false)
						.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {
								ActivityCompat.requestPermissions(VoiceRecorderActivity.this,
										new String[]{Manifest.permission.RECORD_AUDIO},
										MY_PERMISSIONS_REQUEST_RECORD_AUDIO);
							}
						});
				final AlertDialog alert = builder.create();
				alert.show();

				MyApplication.getInstance().setShowedPermissionExplanation(true);
			} else {

				// If the explanation was shown before and the system no longer offers a rationale,
				// the user is sent to the app's settings page instead of asking again.
				if (!MyApplication.getInstance().isShowedPermissionExplanation()) {
					// No explanation needed, we can request the permission.

					ActivityCompat.requestPermissions(this,
							new String[]{Manifest.permission.RECORD_AUDIO},
							MY_PERMISSIONS_REQUEST_RECORD_AUDIO);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(getString(R.string.request_record_audio_confirmation))
							.setCancelable(false)
							.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog, final int id) {
									gotoAppPermissionSetting();
								}
							})
							.setNegativeButton(getString(R.string.cancel), null);
					final AlertDialog alert = builder.create();
					alert.show();
				}
			}
		} else {
			// Already granted, so go straight to the storage check.
			microphoneEnabled = true;
			requestStoragePermission();
		}
	}

	private void requestStoragePermission() {
		// Same three-way flow as the microphone request, tracked with a separate explanation flag.
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {

			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// Show an expanation to the user *asynchronously* -- don't block
				// this thread waiting for the user's response! After the user
				// sees the explanation, try again to request the permission.


				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.request_storage_explanation))
						.setCancelable(false)
						.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {
								ActivityCompat.requestPermissions(VoiceRecorderActivity.this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										MY_PERMISSIONS_REQUEST_STORAGE);
							}
						});
				final AlertDialog alert = builder.create();
				alert.show();
				MyApplication.getInstance().setShowedStoragePermissionExplanation(true);
			} else {

				if (!MyApplication.getInstance().isShowedStoragePermissionExplanation()) {
					// No explanation needed, we can request the permission.

					ActivityCompat.requestPermissions(this,
							new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
							MY_PERMISSIONS_REQUEST_STORAGE);
				} else {

					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(getString(R.string.request_storage_confirmation))
							.setCancelable(false)
							.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog, final int id) {
									gotoAppPermissionSetting();
								}
							})
							.setNegativeButton(getString(R.string.cancel), null);
					final AlertDialog alert = builder.create();
					alert.show();
				}
			}
		} else {
			// Storage is granted here; checkAndStartThread still requires the microphone flag as
			// well.
			storageEnabled = true;
			checkAndStartThread();
		}
	}

	private void gotoAppPermissionSetting() {
		Intent i = new Intent();
		i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// A package: URI for this app so the settings screen opens on its details page.
		Uri uri = Uri.fromParts("package", getPackageName(), null);
		i.setData(uri);
		startActivity(i);
	}

	private void checkAndStartThread() {
		if (microphoneEnabled && storageEnabled)
			thread.start();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
	                                       String permissions[], int[] grantResults) {
		// A denied or cancelled answer changes nothing, so the thread does not start and send
		// stays disabled.
		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST_RECORD_AUDIO: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					microphoneEnabled = true;
					requestStoragePermission();
				}
				break;
			}
			case MY_PERMISSIONS_REQUEST_STORAGE: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					storageEnabled = true;
					checkAndStartThread();

				}
				break;
			}
		}
	}

	/**
	 * Volatile because the prompt thread reads it while the UI thread clears it.
	 */
	protected volatile boolean continueThread;
	private int waitTime;
	private int secondsUserIsSpeaking;
	/**
	 * Number of resends for the current tap; reset by the send button and raised on each
	 * non-success reply.
	 */
	private int retryTime;

	private void sendMp3ToServer() {
		// URL is base address + app identifier + upload path + query string with the API key read
		// from configuration.
		String url = TAConfigurations.getConfigurations().getString("base_url", "http://voice-upload.example/v6/") +
				TAConfigurations.getConfigurations().getString("app_identifier", "")
				+ APIResource.URL_UPLOAD_VOICE_FILE + "?"
				+ APIResource.KEY_API_KEY + "=" + TAConfigurations.getConfigurations().getString(APIResource.KEY_API_KEY, "");
		Map<String, String> params = new HashMap();
		if (currentLocation != null) {
			params.put(APIResource.KEY_LATITUDE, String.valueOf(currentLocation.getLatitude()));
			params.put(APIResource.KEY_LONGITUDE, String.valueOf(currentLocation.getLongitude()));
		}
		// Reporting time in Unix seconds: milliseconds divided by 1000, e.g. 1234567 ms gives
		// 1234.
		params.put(APIResource.KEY_REPORTING_TIME, String.valueOf((System.currentTimeMillis() / 1000L)));

		rlProgressBar.setVisibility(View.VISIBLE);

		ServerDelegate.uploadVoiceFile(url, mFileName, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a transport error the spinner is hidden and the user is told; nothing is
				// resent, and the file is kept.
				rlProgressBar.setVisibility(View.GONE);
				String logMessage = null;
				if (error != null) {
					Log.d(LOG_TAG, "Error: " + error.getMessage());
					logMessage = error.getMessage();
					if (error.networkResponse != null) {
						try {
							// The server body is decoded as UTF-8, shown as a toast and used as
							// the log text when the error has no message.
							String responseBody = new String(error.networkResponse.data, "utf-8");
							if (logMessage == null || logMessage.isEmpty())
								logMessage = responseBody;
							ToastHelper.showShortDurationToast(getApplicationContext(), responseBody);
						} catch (JsonSyntaxException | UnsupportedEncodingException e) {
							//Respond when parser error

						}
					} else
						ToastHelper.showShortDurationToast(getApplicationContext(),
								getString(R.string.network_error_retry));
				}
				// Something is always written to the report log: the error text, or "Timeout" for
				// a timeout, otherwise "Network issue".
				if (logMessage != null && !logMessage.isEmpty())
					Utilities.writeReportLogToFile(VoiceRecorderActivity.this, logMessage);
				else {
					if (error instanceof TimeoutError) {
						Utilities.writeReportLogToFile(VoiceRecorderActivity.this, "Timeout");
					} else
						Utilities.writeReportLogToFile(VoiceRecorderActivity.this, "Network issue");
				}
			}
		}, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (response != null) {
					Log.d(LOG_TAG, "send voice result:" + response);
					Gson gson = new Gson();
					try {

						CallToReportResponse responseJson = gson.fromJson(response, CallToReportResponse.class);

						// A reply is accepted when its status is Success in any case, or once
						// retryTime reaches 2; e.g. failures at 0 and 1 lead to a third upload
						// whose reply is accepted whatever it says.
						if (retryTime >=2 || (responseJson!= null && responseJson.getStatus()!=null &&
								responseJson.getStatus().equalsIgnoreCase("Success"))) {
							// A reply accepted only because of the retry limit has its processing
							// message, or the raw reply, written to the report log.
							if (retryTime >= 2) {
								if (responseJson != null && responseJson.getProc_msg() != null)
									Utilities.writeReportLogToFile(VoiceRecorderActivity.this, responseJson.getProc_msg());
								else
									Utilities.writeReportLogToFile(VoiceRecorderActivity.this, response);
							}
							// The local recording is deleted only after an accepted reply.
							if (mFileName != null) {
								File file = new File(mFileName);
								file.delete();
							}
							ToastHelper.showShortDurationToast(getApplicationContext(),
									getString(R.string.Voice_message_sent));

							rlProgressBar.setVisibility(View.GONE);

							finish();
						} else {
							// Any other status triggers an immediate resend of the same file with
							// the same parameters.
							retryTime++;
							sendMp3ToServer();
						}
					} catch (Exception e) {
						e.printStackTrace();
						rlProgressBar.setVisibility(View.GONE);
						ToastHelper.showShortDurationToast(getApplicationContext(),
								getString(R.string.network_error_retry));
					}
				}
			}
		}, params, "audio/m4a");


	}


	@Override
	public void onPause() {
		super.onPause();
		ClickStreamV2.onPauseSession(this);
		// Location updates stop while paused; onResume adds the listener back.
		LocationManager.getInstance(this).removeListener(locationListener);
		// Leaving the screen releases the recorder and cancels the countdown, so a paused
		// recording is not resumed.
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
		if (taCountDownWaveView.getDismissTimer() != null)
			taCountDownWaveView.getDismissTimer().cancel();

	}

	@Override
	protected void onResume() {
		super.onResume();


		// Registered as the current activity before ads and location, which run against it.
		TAContext.setCurrentActivity(this);

		// Ads
		AdManager.setupAd(this);
		ClickStreamV2.onResumeSession(this);

		LocationManager.getInstance(this).addListener(locationListener);

	}

	@Override
	protected void onDestroy() {
		// Stop the prompt thread and recorder before the base class tears down the activity.
		stopPromptAndRecording();
		super.onDestroy();
	}

	/**
	 * Undoes whichever action pauseMusicIfPlaying recorded: a togglepause broadcast if it paused,
	 * otherwise an unmute if it muted; the flag is cleared first so a second call does nothing.
	 */
	private static void continueMusicIfPaused() {
		if (isMusicPaused) {
			isMusicPaused = false;
			Intent i = new Intent("com.android.music.musicservicecommand");
			i.putExtra("command", "togglepause");
			TAContext.getAppContext().sendBroadcast(i);
			Logger.d("musictag", "music unpaused");
		} else if (isMusicMuted) {
			isMusicMuted = false;
			am.setStreamMute(AudioManager.STREAM_MUSIC, false);
			Logger.d("musictag", "music unmuted");
		}
	}

	private static void pauseMusicIfPlaying() {

		// Acts only when music is playing and this class has not already paused or muted it.
		if (am.isMusicActive() && !isMusicMuted && !isMusicPaused) {
			Intent i = new Intent("com.android.music.musicservicecommand");
			i.putExtra("command", "pause");
			TAContext.getAppContext().sendBroadcast(i);
			try {
				// Gives the music player a second to react before checking whether the pause
				// worked.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Music still active means the broadcast was ignored, so the stream is muted instead
			// and the mute is recorded for later undo.
			if (am.isMusicActive()) {
				isMusicMuted = true;
				// unmute first, then mute the music stream
				am.setStreamMute(AudioManager.STREAM_MUSIC, false);
				am.setStreamMute(AudioManager.STREAM_MUSIC, true);
				Logger.d("musictag", "music muted");
			} else {
				isMusicPaused = true;
				Logger.d("musictag", "music paused");
			}

		}
	}
}
