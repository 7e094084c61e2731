package com.zenneren.mobile.ta.android;
import android.content.DialogInterface;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import androidx.appcompat.widget.SwitchCompat;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.androidmapsextensions.GoogleMap;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenneren.mobile.ta.android.cache.CurrentFavouriteLists;
import com.zenneren.mobile.ta.android.cache.CurrentRoute;
import com.zenneren.mobile.ta.android.cache.CurrentServerResponses;
import com.zenneren.mobile.ta.android.json.AddRouteProfileResponse;
import com.zenneren.mobile.ta.android.json.CombineRoute;
import com.zenneren.mobile.ta.android.json.EncodedMarker;
import com.zenneren.mobile.ta.android.json.My511Camera;
import com.zenneren.mobile.ta.android.json.NotificationData;
import com.zenneren.mobile.ta.android.json.Point;
import com.zenneren.mobile.ta.android.json.Polylines;
import com.zenneren.mobile.ta.android.json.Remote511Route;
import com.zenneren.mobile.ta.android.json.Remote511RouteInstruction;
import com.zenneren.mobile.ta.android.json.RouteETA;
import com.zenneren.mobile.ta.android.json.RouteProfile;
import com.zenneren.mobile.ta.android.setup.TAContext;
import com.zenneren.mobile.ta.android.utilities.Convert;
import com.zenneren.mobile.ta.android.utilities.Logger;
import com.zenneren.mobile.ta.android.utilities.ServerDelegate;
import com.zenneren.mobile.ta.android.utilities.Utilities;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import org.json.JSONObject;

/**
 * MainActivity (Map activity) to display traffic data, search route, display notifications
 *
 */
public class MainActivity extends BaseActivity implements TextToSpeech.OnInitListener
{

	private GoogleMap mapView;
	
	/**
	 * RouteDetails resources
	 */
	private View rlMy511RouteDetail;
	private TextView tvMy511RouteDetailOrinAddress;
	private TextView tvMy511RouteDetailDestinationAddress;
	private TextView tvMy511RouteDetailTimeContent;
	
	/**
	 * Route Adds On (Switchers, List content)
	 */
	private LinearLayout llRouteAddsOnEmpty;
	private LinearLayout llRouteAddsOnAdd;
	
	/**
	 * Add alerts popup
	 */
	private RelativeLayout rlAddAlerts;
	private LinearLayout llAddAlertsPopup;
	private LinearLayout llRepeatPopup;
	private TextView tvAddAlertsSave;
	private TextView tvAddAlertsRepeatContent;
	private TimePicker tpAddAlerts;
	private SwitchCompat swAddAlertsActivate;
	private SwitchCompat swRepeatMonday;
	private SwitchCompat swRepeatTuesday;
	private SwitchCompat swRepeatWednesday;
	private SwitchCompat swRepeatThursday;
	private SwitchCompat swRepeatFriday;
	private SwitchCompat swRepeatSaturday;
	private SwitchCompat swRepeatSunday;
	
	/**
	 * Favourites panel
	 */
	private View myFavoriteView;
	private ImageView ivMyFavoriteArrow;
	
	/**
	 * Each entry is a group of cameras, and the first camera in a group gives that row's map
	 * position.
	 */
	private ArrayList<ArrayList<My511Camera>> my511CameraArrays = new ArrayList<ArrayList<My511Camera>>();
	
	private My511CameraListAdapter my511CameraListAdapter;
	private My511RouteListAdapter my511RouteListAdapter;
	private My511RouteAlertListAdapter my511RouteAlertListAdapter;
	private SavedRoutesListAdapter savedRoutesListAdapter;
	
	/**
	 * -1 means no route id has been assigned yet.
	 */
	private int currentRouteId = -1;
	private ScrollView svNoMy511Cameras;
	private ListView my511CamerasListView;
	private DisplayMetrics gDm = new DisplayMetrics();
	
	/**
	 * Combine Routes 
	 */
	private ArrayList<CombineRoute> combineRoutes = new ArrayList<CombineRoute>();
	private CombineRoute currentCombineRoute = null;
	
	/**
	 * Notification Data
	 */
	private ArrayList<NotificationData> currentRouteNotificationData = new ArrayList<NotificationData>();
	private NotificationData currentNotificationData = null;
	
	private void saveRouteResponseHandler(AddRouteProfileResponse resultJson) {
		if(resultJson!= null && !resultJson.hasError()){
			currentRouteId = resultJson.getRouteId();
			CurrentFavouriteLists.getInstance().saveRemoteRouteToLocal(MainActivity.this, String.valueOf(resultJson.getRouteId()));
			CurrentFavouriteLists.getInstance().updateFavouriteRoutes(new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					Logger.d("getRouteList","response="+response);
					Gson gson = new Gson();
					try {
						ArrayList<RouteProfile> responseData = gson.fromJson(response, new TypeToken<List<RouteProfile>>(){}.getType());
						// The list is cleared only after the Gson parse succeeds, so a parse
						// exception leaves the previous favourites in place.
						CurrentFavouriteLists.getInstance().getFavouriteRoutes().clear();
						if(responseData!= null){
							for (final RouteProfile routeProfile: responseData) {
									// The L suffix makes the multiply by 1000 run in long
									// arithmetic, so a large int value cannot overflow. For
									// example, 3,000,000 × 1000 is 3,000,000,000, which is past
									// the int maximum of 2,147,483,647.
									routeProfile.setRecentTime(routeProfile.getLastUpdatedTime() * 1000L);
									if(!routeProfile.isIs_favorite()){
										CurrentFavouriteLists.getInstance().getFavouriteRoutes().add(routeProfile);
									}
							}
							CurrentFavouriteLists.getInstance().addCachedDataToFavouriteRoutes(MainActivity.this);
							// The sort runs after the cached entries are merged in, so every entry
							// is ordered by RouteProfile's natural ordering.
							Collections.sort(CurrentFavouriteLists.getInstance().getFavouriteRoutes());
							if (savedRoutesListAdapter != null) {
								savedRoutesListAdapter.notifyDataSetChanged();
								setSavedRoutesListHeight();
							}
							// The saved route is looked up again in the rebuilt list because the
							// clear above discarded the old profile objects. The ETA must be
							// attached to the instance the adapter now shows.
							int routeId = resultJson.getRouteId();
							RouteProfile routeProfileForETA = null;
							for (final RouteProfile routeProfile: CurrentFavouriteLists.getInstance().getFavouriteRoutes()) {
								if (routeProfile != null && routeProfile.getId() == routeId)
								{
									routeProfileForETA = routeProfile;
									break;
								}
							}
							if (routeProfileForETA != null) {
								getETAForLocalRoute(routeProfileForETA);
							}
						}
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			});
			// The dialog appears straight away and does not wait for the favourites refresh above
			// to finish.
			showDialog(getString(R.string.attention),getString(R.string.successfully_saved_route), getString(R.string.add_traffic_alerts), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					rlMy511RouteDetail.setVisibility(View.GONE);
					populateCombineRoutes();
					if (my511RouteListAdapter != null) {
						my511RouteListAdapter.notifyDataSetChanged();
					}
					// Clearing the current alert makes the popup open in "save new" mode with
					// defaults rather than editing an existing alert.
					currentNotificationData = null;
					rlAddAlerts.setVisibility(View.VISIBLE);
					refreshAddAlertPopupByAlertData();
				}
			}, getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			},false);
		}else if(resultJson != null)
		{
			showToastMessage(resultJson.getError_msg());
		}
	}

	private void getETAForLocalRoute(final RouteProfile routeProfileForETA) {
		if (routeProfileForETA != null) {
			ServerDelegate.getETARequest(routeProfileForETA.getRoutePolyline(), new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					String jsonData = response;
					Gson gson = new Gson();
					RouteETA routeETA = gson.fromJson(jsonData, RouteETA.class);
					routeProfileForETA.setRouteETA(routeETA);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			});
		}
	}

	/**
	 * Copy a remote 511 route (markers, polylines, instructions) into the current active route
	 * 
	 * @param remote511Route route to activate
	 */
	private void saveRemoteRouteToCurrentRoute(Remote511Route remote511Route) {
		if (remote511Route != null) {
			// The route name serves as both the active route ID and its display name.
			CurrentRoute.getInstance().setActiveRouteID(remote511Route.getRouteName());
			CurrentRoute.getInstance().setActiveRouteName(remote511Route.getRouteName());
			CurrentRoute.getInstance().setRouteActive(true);
			CurrentRoute.getInstance().setMy511RouteActive(true);
			// A missing MetricSystemEnabled setting counts as metric. For example, 12345 m gives
			// "12.35 km", while miles divide by the metres-per-mile factor, so 16093.4 m gives
			// "10.00 mi". The default locale may print a comma as the decimal separator.
			if (TAConfigurations.getConfigurations().getBoolean("MetricSystemEnabled", true)) {
				CurrentRoute.getInstance().setTotalDistance(String.format(Locale.getDefault(), "%.2f km",
						Double.valueOf(remote511Route.getLengthMeters() / 1000.0)));
			} else {
				CurrentRoute.getInstance().setTotalDistance(String.format(Locale.getDefault(), "%.2f mi",
						Double.valueOf(remote511Route.getLengthMeters() / 1609.3399658203125)));
			}
			
			String encodedMarkers = remote511Route.getEncodedMarkers();
			// Both addresses are reset first, so a previous route's addresses cannot survive when
			// the markers are missing, empty or fail to parse.
			CurrentRoute.getInstance().setOriginalAddress(null);
			CurrentRoute.getInstance().setDestinationAddress(null);
			if (encodedMarkers != null && !encodedMarkers.isEmpty()) {
				Gson gson = new Gson();
				try {
					ArrayList<EncodedMarker> markerArrayList = gson.fromJson(encodedMarkers, new TypeToken<ArrayList<EncodedMarker>>() {
					}.getType());
					if (markerArrayList != null && markerArrayList.size() > 0) {
						// The first marker gives the origin name and the second gives the
						// destination name. Any further markers are ignored.
						EncodedMarker oriEncodedMarker = markerArrayList.get(0);
						if (oriEncodedMarker != null && oriEncodedMarker.getLocation() != null) {
							CurrentRoute.getInstance().setOriginalAddress(oriEncodedMarker.getLocation().getName());
						}
						if (markerArrayList.size() > 1) {
							EncodedMarker destEncodedMarker = markerArrayList.get(1);
							if (destEncodedMarker != null && destEncodedMarker.getLocation() != null) {
								CurrentRoute.getInstance().setDestinationAddress(destEncodedMarker.getLocation().getName());
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			ArrayList<String> encodedPolyline = remote511Route.getEncodedPolyline();
			ArrayList<Polylines> polylinesList = new ArrayList<Polylines>();
			// These stay null, and the overview polyline is left unchanged, when no segment yields
			// any points.
			LatLng startPoint = null;
			LatLng destinationPoint = null;
			if (encodedPolyline != null && !encodedPolyline.isEmpty()) {
				ArrayList<Point> routePoints = new ArrayList<Point>();
				// Each non-empty segment becomes its own Polylines entry, and null or empty
				// segments are skipped. All points are also concatenated, so the start is the
				// first point of the first segment and the destination is the last point of the
				// last segment.
				for (int i = 0; i < encodedPolyline.size(); i++) {
					String encodedSegment = encodedPolyline.get(i);
					if (encodedSegment != null && !encodedSegment.isEmpty()) {
						List<Point> segmentPoints = Utilities.decodeGPSPointsForRoute(encodedSegment);
						Polylines polylines = new Polylines();
						Point[] points = new Point[segmentPoints.size()];
						for (int j = 0; j < points.length; j++) {
							points[j] = segmentPoints.get(j);
						}
						routePoints.addAll(segmentPoints);
						polylines.setPoints(points);
						polylinesList.add(polylines);
					}
				}
				if (routePoints.size() > 0) {
					Point firstPoint = routePoints.get(0);
					Point lastPoint = routePoints.get(routePoints.size() - 1);
					startPoint = new LatLng(firstPoint.getLat(), firstPoint.getLog());
					destinationPoint = new LatLng(lastPoint.getLat(), lastPoint.getLog());
					String overviewPolyline = Utilities.encodeGPSPointsForOverviewPolyline(routePoints);
					CurrentRoute.getInstance().setOverviewPolyline(overviewPolyline);
				}
			}
			
			CurrentRoute.getInstance().setActiveRouteStartAddress(TAContext.getAppContext().getString(R.string.original_location));
			CurrentRoute.getInstance().setActiveRouteDestAddress(TAContext.getAppContext().getString(R.string.destination));
			CurrentRoute.getInstance().setStartPoint(startPoint);
			CurrentRoute.getInstance().setDestinationPoint(destinationPoint);
			CurrentRoute.getInstance().setPolylines(polylinesList);
			CurrentRoute.getInstance().setRouteType(0);
			
			ArrayList<String> directions = new ArrayList<String>();
			ArrayList<Double> distances = new ArrayList<Double>();
			for (Remote511RouteInstruction instruction : remote511Route.getInstructions()) {
				// strip markup tags from the instruction text
				directions.add(instruction.getInstruction().replaceAll("<(.*?)>", ""));
				distances.add(Double.valueOf(instruction.getLength()));
			}
			CurrentRoute.getInstance().setDirections(directions);
			CurrentRoute.getInstance().setDistances(distances);
			CurrentRoute.getInstance().setTimeActivated(System.currentTimeMillis());
			CurrentServerResponses.getInstance().setTrafficPolylines(polylinesList);
		}
	}
	
	private void saveRemoteRouteToLocal(String routeName) {
		// The remote route is activated locally before the server call, so it becomes the current
		// route whether or not the save succeeds.
		if (currentCombineRoute != null && currentCombineRoute.getRemote511Route() != null) {
			saveRemoteRouteToCurrentRoute(currentCombineRoute.getRemote511Route());
		}
		addProfileFromRemote(routeName, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (response != null) {
					Gson gson = new Gson();
					AddRouteProfileResponse resultJson = gson.fromJson(response.toString(), AddRouteProfileResponse.class);
					saveRouteResponseHandler(resultJson);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				// A 403 status is reported as a route that is too long. Every other failure,
				// including one with no network response, gets the generic retry message.
				if (error.networkResponse != null && error.networkResponse.statusCode == 403) {
					showToastMessage(getString(R.string.toast_error_route_too_long));
				} else {
					showToastMessage(getString(R.string.network_error_retry));
				}
			}
		});
	}
	
	/**
	 * This is an exact, case-sensitive name match. A null name, or a null favourites list, gives
	 * false.
	 */
	private boolean localRouteExist(String routeName) {
		if (CurrentFavouriteLists.getInstance().getFavouriteRoutes() != null && routeName != null) {
			for (RouteProfile routeProfile : CurrentFavouriteLists.getInstance().getFavouriteRoutes()) {
				if (routeProfile != null && routeProfile.getName() != null && routeProfile.getName().equals(routeName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * This builds one row per alert of the current route, in list order.
	 */
	private My511RouteAlertListAdapter getMy511RouteAlertListAdapter(){
		ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		for(int i=0;i < currentRouteNotificationData.size();i++){
			HashMap<String, String> temp = new HashMap<String, String>();
			temp.put("tv_title", currentRouteNotificationData.get(i).getDepartureTime());
			data.add(temp);
		}
		
		return new My511RouteAlertListAdapter(
				this, 
				data,
				R.layout.item_route_adds_on_alert,
				new String[]{"tv_alert_time"}, 
				new int[]{R.id.tv_alert_time});
	}
	
	private void refreshAddAlertPopupByAlertData(){
		if(currentNotificationData!= null){
			tvAddAlertsSave.setText(R.string.update);
			String daysOfWeek = currentNotificationData.getDaysOfWeek();
			if(daysOfWeek!=null){
				// The days are stored as digits from 1 (Monday) to 7 (Sunday) and tested with
				// contains. For example, "1,3,5" checks Monday, Wednesday and Friday. When
				// daysOfWeek is null, the switches keep their previous state.
				swRepeatMonday.setChecked(daysOfWeek.contains("1"));
				swRepeatTuesday.setChecked(daysOfWeek.contains("2"));
				swRepeatWednesday.setChecked(daysOfWeek.contains("3"));
				swRepeatThursday.setChecked(daysOfWeek.contains("4"));
				swRepeatFriday.setChecked(daysOfWeek.contains("5"));
				swRepeatSaturday.setChecked(daysOfWeek.contains("6"));
				swRepeatSunday.setChecked(daysOfWeek.contains("7"));
			}
			
			// The summary is built from the switch states, so it must come after the switches are
			// set.
			StringBuilder sb = new StringBuilder();
			appendNewDay(sb, swRepeatMonday, getString(R.string.mon), ", ");
			appendNewDay(sb, swRepeatTuesday, getString(R.string.tue), ", ");
			appendNewDay(sb, swRepeatWednesday, getString(R.string.wed), ", ");
			appendNewDay(sb, swRepeatThursday, getString(R.string.thu), ", ");
			appendNewDay(sb, swRepeatFriday, getString(R.string.fri), ", ");
			appendNewDay(sb, swRepeatSaturday, getString(R.string.sat), ", ");
			appendNewDay(sb, swRepeatSunday, getString(R.string.sun), ", ");
			
			tvAddAlertsRepeatContent.setText(sb.toString());
			
			// Only an "H:mm" or "HH:mm" value with exactly one colon is applied. For example,
			// "07:30" sets 7 and 30, and any other shape leaves the picker unchanged.
			String[] splitDepartureTime = currentNotificationData.getDepartureTime().split(":");
			if(splitDepartureTime.length == 2){
				tpAddAlerts.setCurrentHour(Integer.parseInt(splitDepartureTime[0]));
				tpAddAlerts.setCurrentMinute(Integer.parseInt(splitDepartureTime[1]));
			}
			swAddAlertsActivate.setChecked(currentNotificationData.isActive());
		}else{
			tvAddAlertsSave.setText(R.string.save);
			swRepeatMonday.setChecked(false);
			swRepeatTuesday.setChecked(false);
			swRepeatWednesday.setChecked(false);
			swRepeatThursday.setChecked(false);
			swRepeatFriday.setChecked(false);
			swRepeatSaturday.setChecked(false);
			swRepeatSunday.setChecked(false);
			swAddAlertsActivate.setChecked(false);
			tvAddAlertsRepeatContent.setText("");
			// A new alert defaults to the current time of day, using the 24-hour field.
			Calendar instance = Calendar.getInstance();
			tpAddAlerts.setCurrentHour(instance.get(Calendar.HOUR_OF_DAY));
			tpAddAlerts.setCurrentMinute(instance.get(Calendar.MINUTE));
		}
		// The main popup is always shown with the repeat sub-popup collapsed, whichever branch
		// ran.
		llAddAlertsPopup.setVisibility(View.VISIBLE);
		llRepeatPopup.setVisibility(View.GONE);
	}
	
	/**
	 * Show RouteDetails (RouteAlert, TrafficAlerts and Details)
	 * 
	 * @param index position in the combined routes list
	 */
	
	private void showMy511RouteDetail(int index) {
		rlMy511RouteDetail.setVisibility(View.VISIBLE);
		// The favourites panel underneath is hidden from accessibility services while the detail
		// panel covers it.
		myFavoriteView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
		// An out-of-range index still shows the panel but leaves currentCombineRoute and every
		// field unchanged.
		if(index < combineRoutes.size()){
			currentCombineRoute = combineRoutes.get(index);
			// The alert list is emptied for every route. Only local routes refill it, so a remote
			// route always shows the empty add-ons state.
			currentRouteNotificationData.clear();
			Remote511Route remote511Route = currentCombineRoute.getRemote511Route();
			RouteProfile localRoute = currentCombineRoute.getLocalRoute();
			// When a combined route has both a remote and a local part, the remote part takes
			// precedence.
			if (remote511Route != null) {
				String encodedMarkers = remote511Route.getEncodedMarkers();
				if (encodedMarkers != null && !encodedMarkers.isEmpty()) {
					Gson gson = new Gson();
					try {
						ArrayList<EncodedMarker> markerArrayList = gson.fromJson(encodedMarkers, new TypeToken<ArrayList<EncodedMarker>>() {
						}.getType());
						if (markerArrayList != null && markerArrayList.size() > 0) {
							EncodedMarker oriEncodedMarker = markerArrayList.get(0);
							if (oriEncodedMarker != null && oriEncodedMarker.getLocation() != null) {
								tvMy511RouteDetailOrinAddress.setText(oriEncodedMarker.getLocation().getName());
							}
							if (markerArrayList.size() > 1) {
								EncodedMarker destEncodedMarker = markerArrayList.get(1);
								if (destEncodedMarker != null && destEncodedMarker.getLocation() != null) {
									tvMy511RouteDetailDestinationAddress.setText(destEncodedMarker.getLocation().getName());
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if(remote511Route.getRouteETA() != null) {
					String routeTravelTimeNoTraffic = getETAString(remote511Route.getRouteETA().getTravelTimeMinsNoTraffic());
					String routeTravelTime = getETAString(remote511Route.getRouteETA().getTravelTimeMins());
					tvMy511RouteDetailTimeContent.setText(getString(R.string.eta_in_route_detail,
							routeTravelTimeNoTraffic,
							routeTravelTime));

				}
			}else if(localRoute!=null){
				ArrayList<NotificationData> localNotificationData = CurrentFavouriteLists.getInstance().getNotificationData();
				// currentRouteId is updated only for local routes, and alerts are matched to it by
				// route id.
				currentRouteId = localRoute.getId();
				if(localNotificationData!=null){
					for (NotificationData notificationData : localNotificationData) {
						if(notificationData!=null && notificationData.getRouteId() == currentRouteId){
							currentRouteNotificationData.add(notificationData);
						}
					}
				}
				if (localRoute.getOriginalAddress()!= null) {
					tvMy511RouteDetailOrinAddress.setText(localRoute.getOriginalAddress());
				}
				if (localRoute.getDestinationAddress()!= null) {
					tvMy511RouteDetailDestinationAddress.setText(localRoute.getDestinationAddress());
				}
				if (localRoute.getRouteETA() != null) {
					String routeTravelTimeNoTraffic = getETAString(localRoute.getRouteETA().getTravelTimeMinsNoTraffic());
					String routeTravelTime = getETAString(localRoute.getRouteETA().getTravelTimeMins());

					tvMy511RouteDetailTimeContent.setText(getString(R.string.eta_in_route_detail,
							routeTravelTimeNoTraffic,
							routeTravelTime));
				}
			}
			
			if(currentRouteNotificationData.size() == 0){
				llRouteAddsOnEmpty.setVisibility(View.VISIBLE);
				llRouteAddsOnAdd.setVisibility(View.GONE);
			}else{
				llRouteAddsOnEmpty.setVisibility(View.GONE);
				llRouteAddsOnAdd.setVisibility(View.VISIBLE);
			}
			
			if(my511RouteAlertListAdapter!=null){
				my511RouteAlertListAdapter.notifyDataSetChanged();
			}
		}
	}	
	
	/**
	 * Initialize the camera list
	 * 
	 */
	
	private void initMy511Cameras() {
		populateCameraArrays();
		// The empty view replaces the list whenever the adapter has no rows.
		my511CamerasListView.setEmptyView(svNoMy511Cameras);
		my511CameraListAdapter = getMy511CameraMenuAdapter();
		my511CamerasListView.setAdapter(my511CameraListAdapter);
		/**
		 * On click listener for camera to move the map to it
		 */
		my511CamerasListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id){
				// The bounds and size checks ignore clicks with no matching group or an empty
				// group. The map centres on the group's first camera at zoom 15.
				if (position < my511CameraArrays.size()) {
					ArrayList<My511Camera> cameras = my511CameraArrays.get(position);
					if (cameras.size() > 0) {
						My511Camera camera = cameras.get(0);
						if (camera != null) {
							moveMapToLocation(new LatLng(camera.getLatitude(), camera.getLongitude()), 15);
						}
					}
				}
			}
		});
		
	}
	
	/**
	 * Move the map to the specific location
	 * 
	 * @param location target position
	 * @param zoom zoom level
	 */
	
	public void moveMapToLocation(LatLng location, float zoom) {
		// A null location or map makes this a no-op. moveCamera jumps to the target without
		// animation.
		if(location !=null && mapView!= null){
			CameraUpdate center=
					CameraUpdateFactory.newLatLngZoom(location, zoom); 
			mapView.moveCamera(center);
		}
	}
	
	private void setupMyFavoriteViewMarginTop(){
		// The arrow's tag must already hold a Boolean, because unboxing a missing tag throws.
		boolean currentRotate = (boolean) ivMyFavoriteArrow.getTag();
		FrameLayout.LayoutParams myFavoriteViewLP = (FrameLayout.LayoutParams)myFavoriteView.getLayoutParams();
		if(currentRotate){
			// When expanded, the panel sits 30 dp below the top.
			myFavoriteViewLP.topMargin = Convert.dpToPx(30); 
		}else{
			// When collapsed, the panel starts three fifths of the way down the screen. For
			// example, 1920 px gives 1920 × 3 / 5 = 1152. Multiplying before dividing keeps
			// integer precision. gDm must already be filled in, or the margin is 0.
			myFavoriteViewLP.topMargin = gDm.heightPixels * 3 / 5; 
		}
		myFavoriteView.setLayoutParams(myFavoriteViewLP);
	}
}
