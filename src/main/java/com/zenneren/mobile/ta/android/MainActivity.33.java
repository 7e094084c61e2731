package com.zenneren.mobile.ta.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.androidmapsextensions.Polyline;
import com.google.gson.Gson;
import com.zenneren.mobile.ta.android.cache.CurrentFavouriteLists;
import com.zenneren.mobile.ta.android.cache.CurrentMapObjects;
import com.zenneren.mobile.ta.android.cache.CurrentServerResponses;
import com.zenneren.mobile.ta.android.json.Cameras;
import com.zenneren.mobile.ta.android.json.CombineRoute;
import com.zenneren.mobile.ta.android.json.DeleteRouteRequest;
import com.zenneren.mobile.ta.android.json.My511Camera;
import com.zenneren.mobile.ta.android.json.Remote511Route;
import com.zenneren.mobile.ta.android.json.RouteProfile;
import com.zenneren.mobile.ta.android.json.config.ConfigTheme;
import com.zenneren.mobile.ta.android.setup.TAContext;
import com.zenneren.mobile.ta.android.utilities.APIResource;
import com.zenneren.mobile.ta.android.utilities.Logger;
import com.zenneren.mobile.ta.android.utilities.MapUtilities;
import com.zenneren.mobile.ta.android.utilities.ServerDelegate;
import com.zenneren.mobile.ta.android.utilities.Utilities;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements TextToSpeech.OnInitListener
{
	/**
	 * Request code that identifies the result of the favourites login screen.
	 */
	private static int MY_FAV_LOGIN_REQUEST_CODE = 9526;

	private TextView tvFavoriteCamerasDescriptionTitle;
	private TextView tvFavoriteCamerasDescriptionContent;

	private TextView tvEmptyCamerasTitle;
	private TextView tvFavoriteCamerasLogIn;

	private TextView tvFavoriteRoutesDescriptionTitle;
	private TextView tvFavoriteRoutesDescriptionContent;
	private TextView tvEmptyRoutesTitle;
	private TextView tvFavoriteRoutesLogIn;

	private View myFavoriteView;
	private ImageView ivMyFavoriteArrow;
	private RelativeLayout rlMyFavoriteArrow;

	private LinearLayout llNoMy511Cameras;
	private LinearLayout llNoMy511Routes;

	private RelativeLayout rlMy511Cameras;
	private RelativeLayout rlMy511Routes;
	private TextView tvMy511CamerasTab;
	private TextView tvMy511RoutesTab;
	private RelativeLayout rlMy511CameraHighlight;
	private RelativeLayout rlMy511RoutesHighlight;

	private ListView my511RoutesListView;
	private ListView my511CamerasListView;
	private ScrollView svNoMy511Cameras;
	private ScrollView svNoMy511Routes;
	private LinearLayout llLastUpdatedCamera;
	private LinearLayout llLastUpdatedRoute;
	private TextView tvLastUpdatedCamera;
	private TextView tvLastUpdatedRoute;
	private ImageView ivLastUpdatedCamera;
	private ImageView ivLastUpdatedRoute;

	private ImageLoadingListener imageLoadingListener;

	private Animation aniRotateClk;

	private RelativeLayout rlProgressBar;
	private TextView tvProgress;

	private My511RouteListAdapter my511RouteListAdapter;
	private SavedRoutesListAdapter savedRoutesListAdapter;
	/**
	 * Row of combineRoutes whose delete is in flight. It is read when the server answers.
	 */
	private int unFavRoutePosition = 0;
	private Polyline routePolyline = null;
	private ArrayList<CombineRoute> combineRoutes = new ArrayList<CombineRoute>();

	private void initMy511Layout()
	{
		tvEmptyCamerasTitle = (TextView) findViewById(R.id.tv_empty_cameras_title);

		tvFavoriteCamerasLogIn = (TextView) findViewById(R.id.tv_favorite_cameras_log_in);
		tvFavoriteCamerasDescriptionTitle = (TextView) findViewById(R.id.tv_favorite_cameras_description_title);
		tvFavoriteCamerasDescriptionContent = (TextView) findViewById(R.id.tv_favorite_cameras_description_content);

		tvEmptyRoutesTitle = (TextView) findViewById(R.id.tv_empty_routes_title);

		tvFavoriteRoutesLogIn = (TextView) findViewById(R.id.tv_favorite_routes_log_in);
		tvFavoriteRoutesDescriptionTitle = (TextView) findViewById(R.id.tv_favorite_routes_description_title);
		tvFavoriteRoutesDescriptionContent = (TextView) findViewById(R.id.tv_favorite_routes_description_content);

		myFavoriteView = findViewById(R.id.layout_my_favorite);
		ivMyFavoriteArrow = (ImageView) findViewById(R.id.iv_my_favorite_arrow);
		rlMyFavoriteArrow = (RelativeLayout) findViewById(R.id.rl_my_favorite_arrow);
		rlMyFavoriteArrow.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// the arrow's tag holds whether the favourites view is expanded
				boolean showing = (Boolean) ivMyFavoriteArrow.getTag();
				// True means the list is open, so this tap collapses it and clears the route line
				// and the start and end markers drawn on the map.
				if(showing)
				{
					ivMyFavoriteArrow.setImageResource(R.drawable.btn_uparrow);
					rlMyFavoriteArrow.setContentDescription(getString(R.string.expand_favourites_routes_camera));
					myFavoriteView.setVisibility(View.GONE);
					if(routePolyline != null)
						routePolyline.remove();
					MapUtilities.clearMarker(MainActivity.this, CurrentMapObjects.getInstance().getStartMarker());
					MapUtilities.clearMarker(MainActivity.this, CurrentMapObjects.getInstance().getEndMarker());
					enableAccessibilityForPopUpOrSlideUp();
				}
				else
				{
					ivMyFavoriteArrow.setImageResource(R.drawable.btn_downarrow);
					rlMyFavoriteArrow.setContentDescription(getString(R.string.close_favourites_routes_camera));
				}
				// The flag flips after either branch, so the next tap takes the other branch.
				ivMyFavoriteArrow.setTag(!showing);
				
				// The top margin is recomputed for both states, because it depends on whether the
				// view is shown.
				setupMyFavoriteViewMarginTop();
			}
		});
		View.OnClickListener myFavGotoLoginListener = new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intentLogin = new Intent(MainActivity.this, LoginActivity.class);
				// Both login links start the same request code, so the result cannot tell which
				// tab started the login.
				startActivityForResult(intentLogin, MY_FAV_LOGIN_REQUEST_CODE);
			}
		};
		tvFavoriteCamerasLogIn.setOnClickListener(myFavGotoLoginListener);
		tvFavoriteRoutesLogIn.setOnClickListener(myFavGotoLoginListener);

		rlMy511Cameras = (RelativeLayout) findViewById(R.id.rl_my_511_cameras);
		rlMy511Routes = (RelativeLayout) findViewById(R.id.rl_my_511_routes);
		rlMy511CameraHighlight = (RelativeLayout) findViewById(R.id.rl_my_511_cameras_highlight);
		rlMy511RoutesHighlight = (RelativeLayout) findViewById(R.id.rl_my_511_routes_highlight);

		tvMy511CamerasTab = (TextView) findViewById(R.id.tv_my_511_camera_tab);
		tvMy511RoutesTab = (TextView) findViewById(R.id.tv_my_511_routes_tab);

		llNoMy511Routes = (LinearLayout) findViewById(R.id.ll_no_my_511_routes);
		llNoMy511Cameras = (LinearLayout) findViewById(R.id.ll_no_my_511_cameras);

		svNoMy511Cameras = (ScrollView) findViewById(R.id.sv_no_my_511_cameras);
		svNoMy511Routes = (ScrollView) findViewById(R.id.sv_no_my_511_routes);

		my511RoutesListView = (ListView) findViewById(R.id.lv_my_511_routes);
		my511CamerasListView = (ListView) findViewById(R.id.lv_my_511_cameras);
		llLastUpdatedCamera = (LinearLayout) findViewById(R.id.ll_last_updated_camera);
		llLastUpdatedRoute = (LinearLayout) findViewById(R.id.ll_last_updated_route);
		tvLastUpdatedCamera = (TextView) findViewById(R.id.tv_last_updated_camera);
		tvLastUpdatedRoute = (TextView) findViewById(R.id.tv_last_updated_route);
		ivLastUpdatedCamera = (ImageView) findViewById(R.id.iv_last_updated_camera);
		ivLastUpdatedRoute = (ImageView) findViewById(R.id.iv_last_updated_route);

		rlMy511RoutesHighlight.setVisibility(View.INVISIBLE);
		tvMy511CamerasTab.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				ConfigTheme configTheme = MyApplication.getInstance().configTheme;
				if(configTheme != null)
				{
					String primaryFont = configTheme.getFont().getPrimaryFontFamily();
					tvMy511CamerasTab.setTypeface(
						Typeface.createFromAsset(getAssets(), "fonts/" + primaryFont + ".ttf"), Typeface.BOLD);
					tvMy511RoutesTab.setTypeface(
						Typeface.createFromAsset(getAssets(), "fonts/" + primaryFont + ".ttf"), Typeface.NORMAL);
				}
				rlMy511CameraHighlight.setVisibility(View.VISIBLE);
				rlMy511RoutesHighlight.setVisibility(View.INVISIBLE);
				rlMy511Cameras.setVisibility(View.VISIBLE);
				rlMy511Routes.setVisibility(View.GONE);
				// getToken() must not return null. An empty token hides the last-updated row.
				if((MyApplication.getInstance().getToken()).isEmpty())
				{
					llLastUpdatedCamera.setVisibility(View.GONE);
				}
				else
				{
					llLastUpdatedCamera.setVisibility(View.VISIBLE);
				}
				llLastUpdatedRoute.setVisibility(View.GONE);

			}
		});
		tvMy511RoutesTab.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				ConfigTheme configTheme = MyApplication.getInstance().configTheme;
				if(configTheme != null)
				{
					String primaryFont = configTheme.getFont().getPrimaryFontFamily();
					tvMy511RoutesTab
						.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + primaryFont + ".ttf"), Typeface.BOLD);
					tvMy511CamerasTab.setTypeface(
						Typeface.createFromAsset(getAssets(), "fonts/" + primaryFont + ".ttf"), Typeface.NORMAL);
				}
				rlMy511CameraHighlight.setVisibility(View.INVISIBLE);
				rlMy511RoutesHighlight.setVisibility(View.VISIBLE);
				rlMy511Routes.setVisibility(View.VISIBLE);
				rlMy511Cameras.setVisibility(View.GONE);
				if((MyApplication.getInstance().getToken()).isEmpty())
				{
					llLastUpdatedRoute.setVisibility(View.GONE);
				}
				else
				{
					llLastUpdatedRoute.setVisibility(View.VISIBLE);
				}
				llLastUpdatedCamera.setVisibility(View.GONE);
			}
		});
		initMy511Cameras();
		initRemoteRoutes();
		// These defaults are set before the feature flag is read below, so the flag block has the
		// last word on what is visible.
		rlMy511Cameras.setVisibility(View.VISIBLE);
		rlMy511Routes.setVisibility(View.GONE);
		llLastUpdatedCamera.setVisibility(View.VISIBLE);
		llLastUpdatedRoute.setVisibility(View.GONE);
		imageLoadingListener = new ImageLoadingListener()
		{
			@Override
			public void onLoadingStarted(String imageUri, View view)
			{}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason)
			{
				// The spinner kept in the view's tag is hidden on failure as well as on success,
				// so it never keeps spinning.
				hideProgressBar(view);
				// The cast throws if the target is not an ImageView. That is caught and logged, so
				// the callback never propagates it.
				try
				{
					ImageView iv = (ImageView) view;
					iv.setImageResource(R.drawable.img_no_live_camera);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
			{
				hideProgressBar(view);
				try
				{
					ImageView iv = (ImageView) view;
					iv.setImageBitmap(loadedImage);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view)
			{}
		};
		// The timeouts are in milliseconds: 25000 to connect and 30000 to read. The ImageLoader is
		// a process-wide singleton, and a second init() on it is ignored until it is destroyed.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
			.imageDownloader(new BaseImageDownloader(this, 25000, 30000)).build();
		ImageLoader.getInstance().init(config);
		aniRotateClk = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_animation_clockwise);
		ivLastUpdatedCamera.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				refreshMy511Cameras(false);
			}
		});
		ivLastUpdatedRoute.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				refreshMy511Routes(false);
			}
		});
		// A stored time of 0 means no update has been recorded, so the label keeps its layout
		// text.
		if(MyApplication.getInstance().getLastUpdateCameraTime() != 0)
		{
			tvLastUpdatedCamera.setText(getString(R.string.last_updated_time, Utilities
				.getFormattedDateTimeForLastUpdated(MyApplication.getInstance().getLastUpdateCameraTime())));
		}
		if(MyApplication.getInstance().getLastUpdateRouteTime() != 0)
		{
			tvLastUpdatedRoute.setText(getString(R.string.last_updated_time, Utilities
				.getFormattedDateTimeForLastUpdated(MyApplication.getInstance().getLastUpdateRouteTime())));
		}

		RelativeLayout rlTab = (RelativeLayout) findViewById(R.id.rl_tab);
		// With the feature off, only routes are shown, with no tabs, login links or last-updated
		// rows.
		boolean isEnableMy511 = TAConfigurations.getConfigurations().getBoolean("enable_feature_my_511", false);
		if(isEnableMy511)
		{
			rlTab.setVisibility(View.VISIBLE);
			rlMy511Cameras.setVisibility(View.VISIBLE);
			rlMy511Routes.setVisibility(View.GONE);
			tvFavoriteRoutesDescriptionContent.setText(R.string.favorite_routes_description_content);
		}
		else
		{
			rlTab.setVisibility(View.GONE);
			rlMy511Cameras.setVisibility(View.GONE);
			rlMy511Routes.setVisibility(View.VISIBLE);
			tvFavoriteCamerasLogIn.setVisibility(View.GONE);
			tvFavoriteRoutesLogIn.setVisibility(View.GONE);
			llLastUpdatedRoute.setVisibility(View.GONE);
			llLastUpdatedCamera.setVisibility(View.GONE);
			tvFavoriteRoutesDescriptionContent.setText(R.string.local_favorite_routes_description_content);
		}
	}
	
	/**
	 * @Description Hides the progress bar kept in the view's tag.
	 */
	private void hideProgressBar(View view)
	{
		if(view == null)
			return;

		// The tag must be a ProgressBar or null. Any other tag type throws ClassCastException.
		ProgressBar pb = (ProgressBar) view.getTag();
		if(pb != null)
			pb.setVisibility(View.GONE);
	}

	private My511RouteListAdapter getMy511RouteMenuAdapter()
	{
		// One row per remote route, in list order, so a row position is also the index into
		// getRemote511Routes().
		ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		ArrayList<Remote511Route> routesList = CurrentFavouriteLists.getInstance().getRemote511Routes();
		for(int i = 0; i < routesList.size(); i++)
		{
			Remote511Route route = routesList.get(i);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("tv_title", route.getRouteName());
			data.add(map);
		}
		String[] from = new String[] { "tv_title" };

		int[] to = new int[] { R.id.tv_title };

		return new My511RouteListAdapter(this, data, R.layout.layout_my_511_route_list_item, from, to);
	}
	
	private void showErrorMsg(String errorMsg)
	{
		// A null message falls back to the delete-failed text. An empty brand name falls back to
		// the generic attention title.
		if(errorMsg == null)
		{
			errorMsg = getString(R.string.delete_route_failed);
		}
		String brand = TAConfigurations.getConfigurations().getString("BrandFullName", "");
		if(brand.isEmpty())
			brand = getString(R.string.attention);
		new AlertDialog.Builder(this).setTitle(brand).setMessage(errorMsg)
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
				}
			}).show();
	}
	
	private void deleteLocalRoute(int index)
	{
		if(tvProgress != null)
			tvProgress.setText(getString(R.string.deleting));
		// The overlay is hidden again in both the response and the error callback.
		rlProgressBar.setVisibility(View.VISIBLE);

		try
		{
			Gson gson = new Gson();
			DeleteRouteRequest route = new DeleteRouteRequest();
			// The app id falls back to 1 when it is not configured.
			route.setAppId(TAConfigurations.getConfigurations().getInt(APIResource.KEY_APP_ID, 1));
			route.setDeviceId(TAContext.getHashedDeviceID());
			// The position passed in is sent as the route id.
			route.setRouteId(index);
			String requestJson = gson.toJson(route);
			// The API key travels as a query parameter, appended last, giving base_url +
			// app_identifier + delete path + "?" + key name + "=" + key value.
			String appApiPremision = "?" + APIResource.KEY_API_KEY + "="
				+ TAConfigurations.getConfigurations().getString(APIResource.KEY_API_KEY, "");
			ServerDelegate.volleyJsonObjectRequest(Request.Method.POST, TAConfigurations.getConfigurations()
				.getString("base_url", "http://api.example/ta_v6/")
					+ TAConfigurations.getConfigurations().getString("app_identifier", "") + APIResource.URL_DELETE_ROUTE
					+ appApiPremision, requestJson, new Response.Listener<JSONObject>()
			{

				@Override
				public void onResponse(JSONObject response)
				{
					Logger.d("deleteRoute", "response=" + response.toString());

					rlProgressBar.setVisibility(View.GONE);
					String status = response.optString("status");
					// optString returns "" when the field is absent, so status is never null here.
					// Case is ignored in the comparison.
					if(status != null && status.equalsIgnoreCase(APIResource.STATUS_SUCCESS))
					{
						// The success branch works on unFavRoutePosition, not on the index
						// argument. That field must still point at the tapped row when the
						// response arrives. The size check keeps a shrunken list from throwing.
						if(unFavRoutePosition < combineRoutes.size())
						{
							CombineRoute combineRoute = combineRoutes.get(unFavRoutePosition);
							RouteProfile localRoute = combineRoute.getLocalRoute();
							if(localRoute != null)
							{
								String name = localRoute.getName();
								showNormalDialog(getString(R.string.remove_route_successfully, name));
								// The saved profile file is named after the profile id, e.g. id 42
								// is stored as "42.json".
								Utilities.deleteFile(MainActivity.this, localRoute.getProfile_id() + ".json");
								CurrentFavouriteLists.getInstance().getFavouriteRoutes().remove(localRoute);
								if(savedRoutesListAdapter != null)
								{
									savedRoutesListAdapter.notifyDataSetChanged();
									setSavedRoutesListHeight();
								}
							}
							// The row is removed even when it has no local route, so the remote
							// list and combineRoutes stay in step.
							combineRoutes.remove(unFavRoutePosition);
						}

						// Invalidated in every success case, even when nothing was removed.
						my511RouteListAdapter.notifyDataSetInvalidated();
					}
					else
					{
						showErrorMsg(status);
					}
				}
			}, new Response.ErrorListener()
			{

				@Override
				public void onErrorResponse(VolleyError error)
				{
					Logger.d("deleteRoute", "error=" + error.toString());

					rlProgressBar.setVisibility(View.GONE);
					showErrorMsg(getString(R.string.network_error_retry));
				}
			});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Examples: 0 or 1 gives "<n> min", 45 gives "45 mins", 60 gives "1 hour", 61 gives "1 hour 1
	 * min", 125 gives "2 hours 5 mins". Negative values also take the singular "min" form.
	 */
	private String getETAString(int mins)
	{
		Log.d("ETA", "mins:" + mins);
		if(mins >= 60)
		{
			// Integer division and remainder split the minutes, e.g. 125 becomes 2 hours and 5
			// minutes.
			int hours = mins / 60;
			int remainingMins = mins % 60;
			if(hours == 1)
			{
				if(remainingMins == 0)
				{
					return "1 " + getString(R.string.hour);
				}
				else if(remainingMins == 1)
				{
					return "1 " + getString(R.string.hour) + " 1 " + getString(R.string.min);
				}
				else
				{
					return "1 " + getString(R.string.hour) + " " + String.valueOf(remainingMins) + " "
						+ getString(R.string.mins);
				}
			}
			else
			{
				if(remainingMins == 0)
				{
					return String.valueOf(hours) + " " + getString(R.string.hours);
				}
				else if(remainingMins == 1)
				{
					return String.valueOf(hours) + " " + getString(R.string.hours) + " 1 " + getString(R.string.min);
				}
				else
				{
					return String.valueOf(hours) + " " + getString(R.string.hours) + " " + String.valueOf(remainingMins) + " "
						+ getString(R.string.mins);
				}
			}

		}
		else if(mins <= 1)
		{
			return String.valueOf(mins) + " " + getString(R.string.min);
		}
		else
		{
			return String.valueOf(mins) + " " + getString(R.string.mins);
		}
	}
	
	/**
	 * @Description Copies the URL of each matching loaded camera onto the favourite cameras.
	 */
	private void populateUrlToCameraArrays()
	{
		ArrayList<Cameras> cameras = CurrentServerResponses.getInstance().getAmaCameras();
		ArrayList<My511Camera> my511Cameras = CurrentFavouriteLists.getInstance().getMy511Cameras();
		// Nothing is changed when either list is null or empty.
		if(cameras != null && cameras.size() > 0 && my511Cameras != null && my511Cameras.size() > 0)
		{
			// Each favourite is matched against every loaded camera, and the first equal id wins.
			// A favourite with no match keeps the URL it already had.
			for(My511Camera remote511Camera : my511Cameras)
			{
				String cameraId = remote511Camera.getId();
				for(Cameras camera : cameras)
				{
					// Loaded cameras with a null id are skipped, so they never match.
					if(camera.getId() != null && camera.getId().equals(cameraId))
					{
						remote511Camera.setUrl(camera.getUrl());
						break;
					}
				}
			}
		}
	}
}
