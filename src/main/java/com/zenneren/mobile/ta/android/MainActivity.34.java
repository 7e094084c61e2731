package com.zenneren.mobile.ta.android;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.volley.VolleyError;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Polyline;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.zenneren.mobile.ta.android.cache.CurrentFavouriteLists;
import com.zenneren.mobile.ta.android.cache.CurrentMapObjects;
import com.zenneren.mobile.ta.android.cache.CurrentServerResponses;
import com.zenneren.mobile.ta.android.json.Cameras;
import com.zenneren.mobile.ta.android.json.FavCamera;
import com.zenneren.mobile.ta.android.json.GroupedCameras;
import com.zenneren.mobile.ta.android.json.My511Camera;
import com.zenneren.mobile.ta.android.json.Point;
import com.zenneren.mobile.ta.android.json.Polylines;
import com.zenneren.mobile.ta.android.json.Remote511Route;
import com.zenneren.mobile.ta.android.json.RouteProfile;
import com.zenneren.mobile.ta.android.json.config.ConfigTheme;
import com.zenneren.mobile.ta.android.utilities.MapUtilities;
import com.zenneren.mobile.ta.android.utilities.Utilities;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Main screen showing the map with favourite routes and cameras. It also receives TextToSpeech
 * initialisation callbacks.
 */
public class MainActivity extends BaseActivity implements TextToSpeech.OnInitListener {

    private View myFavoriteView;
	private GoogleMap mapView;

    private RelativeLayout rlMy511Cameras, rlMy511Routes;
    private TextView tvFavoriteRoutesLogIn, tvFavoriteCamerasLogIn;
    private LinearLayout llLastUpdatedRoute, llLastUpdatedCamera;
    /**
     * Each entry is one location's cameras. my511CameraIndexArray holds the selected camera per
     * group at the same position.
     */
    private ArrayList<ArrayList<My511Camera>> my511CameraArrays = new ArrayList<>();
    private ArrayList<Integer> my511CameraIndexArray = new ArrayList<>();
    private ImageLoadingListener imageLoadingListener;

    private static int MY_FAV_LOGIN_REQUEST_CODE = 9526;
    private My511CameraListAdapter my511CameraListAdapter;
    private My511RouteListAdapter my511RouteListAdapter;


    private Polyline routePolyline = null;

    private void populateCameraArrays() {
        populateUrlToCameraArrays();
        // When there is no favourite camera list, the previous groups and selections are left
        // untouched.
        if(CurrentFavouriteLists.getInstance().getMy511Cameras() != null) {
            my511CameraArrays.clear();
            my511CameraIndexArray.clear();
            // Sorts by sortId, then by display name. A null name on either side counts as a tie,
            // so Collections.sort, being stable, keeps those cameras in their prior order. Sorting
            // happens before grouping, so each group's first camera is its lowest-sorting member.
            Collections.sort(CurrentFavouriteLists.getInstance().getMy511Cameras(), new Comparator<My511Camera>() {
                @Override
                public int compare(My511Camera lhs, My511Camera rhs) {
                    if( lhs.getSortId() == rhs.getSortId() ) {
                        if( lhs.getDisplayName() == null || rhs.getDisplayName() == null )
                            return 0;
                        return lhs.getDisplayName().compareTo(rhs.getDisplayName());
                    }
                    return lhs.getSortId() - rhs.getSortId();
                }
            });
            final ArrayList<My511Camera> tempCameraList = new ArrayList<>();
            tempCameraList.addAll(CurrentFavouriteLists.getInstance().getMy511Cameras());

            // Group cameras that share the same location into one entry
            int cameraCount = tempCameraList.size();
            for(int i=0; i < cameraCount; i++) {
                ArrayList<My511Camera> cameraArray = new ArrayList<>();
                My511Camera currentCamera = tempCameraList.get(i);
                cameraArray.add(currentCamera);
                // Walks from the end down to i+1 so that removing a match only shifts elements
                // already visited. A forward walk would skip the element after each removal.
                for(int j = cameraCount -1; j > i; j--) {
                    My511Camera testCamera = tempCameraList.get(j);
                    // Two cameras count as one location when both latitude and longitude differ by
                    // less than 0.00001 degrees.
                    if( Math.abs(testCamera.getLatitude() - currentCamera.getLatitude()) < 0.00001
                            && Math.abs(testCamera.getLongitude() - currentCamera.getLongitude()) < 0.00001 ) {
                        cameraArray.add(testCamera);
                        tempCameraList.remove(testCamera);
                    }
                }
                // Shrinks the loop bound by the number of cameras just removed, which is the group
                // size minus the current camera. Example: with 5 cameras where the 1st and 4th
                // share a spot, the group has 2, so the bound drops to 5 - 2 + 1 = 4.
                cameraCount -= cameraArray.size();
                cameraCount += 1;

                // This list runs parallel to my511CameraArrays: entry i is the selected camera
                // inside group i. Every new group starts at its first camera.
                my511CameraIndexArray.add(0);
                my511CameraArrays.add(cameraArray);
            }
        }
    }

    private My511CameraListAdapter getMy511CameraMenuAdapter() {
        ArrayList<HashMap<String, String>> data = new ArrayList<>();
        for(int i=0; i<my511CameraArrays.size(); i++) {
            ArrayList<My511Camera> cameraArray = my511CameraArrays.get(i);
            HashMap<String, String> item = new HashMap<>();
            // Each group becomes one row titled by its first camera's name. Groups always hold at
            // least one camera.
            item.put("tv_title", cameraArray.get(0).getDisplayName());
            data.add(item);
        }
        return (new My511CameraListAdapter(this, data, R.layout.layout_my_511_camera_list_item,
                new String[] {"tv_title"}, new int[] {R.id.tv_title}));
    }

    private void setSelectedCamera(RelativeLayout rlCarema, int index) {
        // Only eight indicator views exist, so an index of 8 or more changes nothing. A negative
        // index still resets every indicator but selects none.
        if(rlCarema == null || index >= 8) {
            return;
        }
        ImageView iv_camera_index1 = (ImageView)rlCarema.findViewById(R.id.iv_camera_index1);
        ImageView iv_camera_index2 = (ImageView)rlCarema.findViewById(R.id.iv_camera_index2);
        ImageView iv_camera_index3 = (ImageView)rlCarema.findViewById(R.id.iv_camera_index3);
        ImageView iv_camera_index4 = (ImageView)rlCarema.findViewById(R.id.iv_camera_index4);
        ImageView iv_camera_index5 = (ImageView)rlCarema.findViewById(R.id.iv_camera_index5);
        ImageView iv_camera_index6 = (ImageView)rlCarema.findViewById(R.id.iv_camera_index6);
        ImageView iv_camera_index7 = (ImageView)rlCarema.findViewById(R.id.iv_camera_index7);
        ImageView iv_camera_index8 = (ImageView)rlCarema.findViewById(R.id.iv_camera_index8);

        // Every indicator is reset first so that only the selected one ends up with the selected
        // drawable.
        iv_camera_index1.setImageResource(R.drawable.ic_option);
        iv_camera_index2.setImageResource(R.drawable.ic_option);
        iv_camera_index3.setImageResource(R.drawable.ic_option);
        iv_camera_index4.setImageResource(R.drawable.ic_option);
        iv_camera_index5.setImageResource(R.drawable.ic_option);
        iv_camera_index6.setImageResource(R.drawable.ic_option);
        iv_camera_index7.setImageResource(R.drawable.ic_option);
        iv_camera_index8.setImageResource(R.drawable.ic_option);

        ConfigTheme theme = MyApplication.getInstance().configTheme;
        // A missing theme gets one re-initialisation attempt. If that fails, the indicators stay
        // reset but keep whatever tint they had.
        if(theme == null) {
            if(!Utilities.reinitCurrentTheme()) {
                return;
            }
            theme = MyApplication.getInstance().configTheme;
            if(theme == null) {
                return;
            }
        }

        // Color.parseColor throws IllegalArgumentException if the primary colour is not a
        // parseable colour string.
        String actionColor = theme.getColor().getPrimaryColor();
        if(index == 0) {
            iv_camera_index1.setImageResource(R.drawable.ic_option_selected);
            iv_camera_index1.setColorFilter( Color.parseColor(actionColor) );

            iv_camera_index2.setColorFilter( getResources().getColor(R.color.unselected_indicator_tint_color) );
            iv_camera_index3.setColorFilter( getResources().getColor(R.color.unselected_indicator_tint_color)  );
            iv_camera_index4.setColorFilter( getResources().getColor(R.color.unselected_indicator_tint_color)  );
            iv_camera_index5.setColorFilter( getResources().getColor(R.color.unselected_indicator_tint_color)  );
            iv_camera_index6.setColorFilter( getResources().getColor(R.color.unselected_indicator_tint_color) );
            iv_camera_index7.setColorFilter( getResources().getColor(R.color.unselected_indicator_tint_color) );
            iv_camera_index8.setColorFilter( getResources().getColor(R.color.unselected_indicator_tint_color)  );
        } else if(index == 1) {
            iv_camera_index2.setImageResource(R.drawable.ic_option_selected);
            iv_camera_index2.setColorFilter( Color.parseColor(actionColor) );

            iv_camera_index1.setColorFilter( getResources().getColor(R.color.unselected_indicator_tint_color) );
            iv_camera_index3.setColorFilter( getResources().getColor(R.color.unselected_indicator_tint_color)  );
            iv_camera_index4.setColorFilter( getResources().getColor(R.color.unselected_indicator_tint_color)  );
            iv_camera_index5.setColorFilter( getResources().getColor(R.color.unselected_indicator_tint_color)  );
            iv_camera_index6.setColorFilter( getResources().getColor(R.color.unselected_indicator_tint_color) );
            iv_camera_index7.setColorFilter( getResources().getColor(R.color.unselected_indicator_tint_color) );
            iv_camera_index8.setColorFilter( getResources().getColor(R.color.unselected_indicator_tint_color)  );
        } else if(index == 2) {
            iv_camera_index3.setImageResource(R.drawable.ic_option_selected);
            iv_camera_index3.setColorFilter( Color.parseColor(actionColor) );

            iv_camera_index1.setColorFilter( getResources().getColor(R.color.unselected_indicator_tint_color) );
            iv_camera_index2.setColorFilter( getResources().getColor(R.color.unselected_indicator_tint_color)  );
            iv_camera_index4.setColorFilter( getResources().getColor(R.color.unselected_indicator_tint_color)  );
            iv_camera_index5.setColorFilter( getResources().getColor(R.color.unselected_indicator_tint_color)  );
            iv_camera_index6.setColorFilter( getResources().getColor(R.color.unselected_indicator_tint_color) );
            iv_camera_index7.setColorFilter( getResources().getColor(R.color.unselected_indicator_tint_color) );
            iv_camera_index8.setColorFilter( getResources().getColor(R.color.unselected_indicator_tint_color)  );
        } else if(index == 3) {
            iv_camera_index4.setImageResource(R.drawable.ic_option_selected);
            iv_camera_index4.setColorFilter( Color.parseColor(actionColor) );

            iv_camera_index1.setColorFilter( getResources().getColor(R.color.unselected_indicator_tint_color) );
            iv_camera_index2.setColorFilter( getResources().getColor(R.color.unselected_indicator_tint_color)  );
            iv_camera_index3.setColorFilter( getResources().getColor(R.color.unselected_indicator_tint_color)  );
            iv_camera_index5.setColorFilter( getResources().getColor(R.color.unselected_indicator_tint_color)  );
            iv_camera_index6.setColorFilter( getResources().getColor(R.color.unselected_indicator_tint_color) );
            iv_camera_index7.setColorFilter( getResources().getColor(R.color.unselected_indicator_tint_color) );
            iv_camera_index8.setColorFilter( getResources().getColor(R.color.unselected_indicator_tint_color)  );
        } else if(index == 4) {
            iv_camera_index5.setImageResource(R.drawable.ic_option_selected);
            iv_camera_index5.setColorFilter( Color.parseColor(actionColor) );

            iv_camera_index1.setColorFilter( getResources().getColor(R.color.unselected_indicator_tint_color) );
            iv_camera_index2.setColorFilter( getResources().getColor(R.color.unselected_indicator_tint_color)  );
            iv_camera_index3.setColorFilter( getResources().getColor(R.color.unselected_indicator_tint_color)  );
            iv_camera_index4.setColorFilter( getResources().getColor(R.color.unselected_indicator_tint_color)  );
            iv_camera_index6.setColorFilter( getResources().getColor(R.color.unselected_indicator_tint_color) );
            iv_camera_index7.setColorFilter( getResources().getColor(R.color.unselected_indicator_tint_color) );
            iv_camera_index8.setColorFilter( getResources().getColor(R.color.unselected_indicator_tint_color)  );
        } else if(index == 5) {
            iv_camera_index6.setImageResource(R.drawable.ic_option_selected);
            iv_camera_index6.setColorFilter( Color.parseColor(actionColor) );

            iv_camera_index1.setColorFilter( getResources().getColor(R.color.unselected_indicator_tint_color) );
            iv_camera_index2.setColorFilter( getResources().getColor(R.color.unselected_indicator_tint_color)  );
            iv_camera_index3.setColorFilter( getResources().getColor(R.color.unselected_indicator_tint_color)  );
            iv_camera_index4.setColorFilter( getResources().getColor(R.color.unselected_indicator_tint_color)  );
            iv_camera_index5.setColorFilter( getResources().getColor(R.color.unselected_indicator_tint_color) );
            iv_camera_index7.setColorFilter( getResources().getColor(R.color.unselected_indicator_tint_color) );
            iv_camera_index8.setColorFilter( getResources().getColor(R.color.unselected_indicator_tint_color)  );
        } else if(index == 6) {
            iv_camera_index7.setImageResource(R.drawable.ic_option_selected);
            iv_camera_index7.setColorFilter( Color.parseColor(actionColor) );

            iv_camera_index1.setColorFilter( getResources().getColor(R.color.unselected_indicator_tint_color) );
            iv_camera_index2.setColorFilter( getResources().getColor(R.color.unselected_indicator_tint_color)  );
            iv_camera_index3.setColorFilter( getResources().getColor(R.color.unselected_indicator_tint_color)  );
            iv_camera_index4.setColorFilter( getResources().getColor(R.color.unselected_indicator_tint_color)  );
            iv_camera_index5.setColorFilter( getResources().getColor(R.color.unselected_indicator_tint_color) );
            iv_camera_index6.setColorFilter( getResources().getColor(R.color.unselected_indicator_tint_color) );
            iv_camera_index8.setColorFilter( getResources().getColor(R.color.unselected_indicator_tint_color)  );
        } else if(index == 7) {
            iv_camera_index8.setImageResource(R.drawable.ic_option_selected);
            iv_camera_index8.setColorFilter( Color.parseColor(actionColor) );

            iv_camera_index1.setColorFilter( getResources().getColor(R.color.unselected_indicator_tint_color) );
            iv_camera_index2.setColorFilter( getResources().getColor(R.color.unselected_indicator_tint_color)  );
            iv_camera_index3.setColorFilter( getResources().getColor(R.color.unselected_indicator_tint_color)  );
            iv_camera_index4.setColorFilter( getResources().getColor(R.color.unselected_indicator_tint_color)  );
            iv_camera_index5.setColorFilter( getResources().getColor(R.color.unselected_indicator_tint_color) );
            iv_camera_index6.setColorFilter( getResources().getColor(R.color.unselected_indicator_tint_color) );
            iv_camera_index7.setColorFilter( getResources().getColor(R.color.unselected_indicator_tint_color)  );
        }
    }

    private void loadCameraImage(RelativeLayout rlCamera, String imageURL, String cameraId) {
        if (rlCamera == null ||  cameraId == null)
            return;

        // The URL is built as web_url + camera_url_prefix + cameraId. For example, "base" +
        // "map/Cctv/" + "42" becomes "base/map/Cctv/42".
        if (imageURL == null) {
            // If we didn't get an image url from the view, then we need to build
            // it from the camera id ourselves.
            String strWebUrl = TAConfigurations.getConfigurations().getString("web_url", "");
            // A missing trailing slash is added and written back to the configuration, so later
            // calls find it already there.
            if (strWebUrl != null && !strWebUrl.endsWith("/")) {
                strWebUrl += "/";
                TAConfigurations.setString("web_url", strWebUrl);
            }
            String urlPrefix = TAConfigurations.getConfigurations().getString("camera_url_prefix", "map/Cctv/");
            urlPrefix = strWebUrl + urlPrefix;
            imageURL = urlPrefix + cameraId;
        }

        ImageView imageView = (ImageView) rlCamera
                .findViewById(R.id.iv_camera);
        ProgressBar progressBar = (ProgressBar) rlCamera
                .findViewById(R.id.pb_camera);

        if (imageView == null || progressBar == null)
            return;
        // The progress bar is attached as the image view's tag so that code holding only the image
        // view can reach it.
        imageView.setTag(progressBar);
        progressBar.setVisibility(View.VISIBLE);

        ImageLoader.getInstance().displayImage(imageURL, imageView,
                imageLoadingListener);
    }

    private void errorHandler(VolleyError error) {
        if (error == null)
            return;
        Log.d("511Cameras", "Error: " + error.getMessage());
        if (error.networkResponse != null) {
            try {
                // The server's error body is decoded as UTF-8 and shown as-is. A decoding failure
                // is swallowed and shows no message.
                String errorResult = new String(
                        error.networkResponse.data,
                        "utf-8");
                showToastMessage(errorResult);
            } catch (UnsupportedEncodingException ex) {
            }
        } else {
            // An error with no response at all gets the generic retry message.
            showToastMessage(getString(R.string.network_error_retry));
        }
    }

    private String parsingAgentID(String strMy511CameraID) {
        String strAgentID = "1";
        if(strMy511CameraID == null)
            return strAgentID;
        // The agency is the text after the last "--", so "X--3" yields "3". With no separator or a
        // null id, the agency defaults to "1".
        int index = strMy511CameraID.lastIndexOf("--");
        if( index != -1) {
            strAgentID = strMy511CameraID.substring(index + 2);
        }
        return strAgentID;
    }

    private String populateUnFavCameraParams(int index) {
        String strUnFavCameraParams = null;
        ArrayList<FavCamera> favCameraList = new ArrayList<>();
        Gson gson = new Gson();
        // An index past the last group yields the empty JSON array "[]" rather than null.
        if (index < my511CameraArrays.size()) {
            ArrayList<My511Camera> cameraArray = my511CameraArrays.get(index);
            for (My511Camera camera : cameraArray) {
                FavCamera favCamera = new FavCamera();
                favCamera.setId(camera.getId() );
                // Integer.valueOf throws NumberFormatException when the agency text is not a whole
                // number.
                favCamera.setAgencyId(Integer.valueOf(parsingAgentID(camera.getId())));
                favCameraList.add(favCamera);
            }
        }
        strUnFavCameraParams = gson.toJson(favCameraList);
        return strUnFavCameraParams;
    }

    private void showDialog(String strTitle, String strMessage,
                            CharSequence charPositiveName, DialogInterface.OnClickListener positiveListener,
                            CharSequence charNegativeName, DialogInterface.OnClickListener negativeListener,
                            boolean cancelable) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(strTitle);
        builder.setCancelable(cancelable);
        builder.setMessage(strMessage);
        builder.setPositiveButton(charPositiveName, positiveListener);
        builder.setNegativeButton(charNegativeName, negativeListener);

        AlertDialog dlg = builder.create();
        dlg.show();
    }

    private String getCameraTitle(int index) {
        String cameraItemString = null;
        if(index < my511CameraArrays.size()) {
            String unknown = getString(R.string.unknown);
            ArrayList<My511Camera> cameraArray = my511CameraArrays.get(index);
            // Falls back to the group's first camera when no selection is recorded or the stored
            // one is out of range for the group.
            int selectedIndex = my511CameraIndexArray.size() > index ? my511CameraIndexArray.get(index) : 0;
            selectedIndex = selectedIndex < cameraArray.size() ? selectedIndex : 0;
            if(selectedIndex < cameraArray.size()) {
                My511Camera camera = cameraArray.get(selectedIndex);
                // A name that is empty, or equals "unknown" in the local language or in English in
                // any case, falls back to description1, which may itself be null. The method
                // returns null for an index past the last group.
                if(camera.getDisplayName() == null || camera.getDisplayName().isEmpty() || camera.getDisplayName().equalsIgnoreCase(unknown)
                        || camera.getDisplayName().equalsIgnoreCase("Unknown")) {
                    cameraItemString = camera.getDescription1();
                } else {
                    cameraItemString = camera.getDisplayName();
                }
            }
        }
        return cameraItemString;
    }

    private Cameras getLocalCameraInfo(String cameraID) {
        if( cameraID != null ) {
            ArrayList<Cameras> cameras = CurrentServerResponses.getInstance().getAmaCameras();
            if(cameras != null) {
                for (Cameras item : cameras) {
                    if (item == null) {
                        continue;
                    }
                    if (item.getId() != null && item.getId().equals(cameraID)) {
                        return item;
                    }
                    if (item.getViews() != null) {
                        for (GroupedCameras childItem : item.getViews()) {
                            if (childItem == null) {
                                continue;
                            }
                            // Child views match by containment, not equality, so a view id that
                            // merely includes cameraID also matches. The parent Cameras entry is
                            // returned, and the first hit in list order wins.
                            if (childItem.getId() != null && childItem.getId().contains(cameraID)) {
                                return item;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    private void showRemoteRouteOnMap(Remote511Route remoteRoute) {
        if(remoteRoute != null) {
            ArrayList<String> encodedPolylines = remoteRoute.getEncodedPolyline();
            ArrayList<Polylines> polylines = new ArrayList<>();
            List<Point> points = null;
            LatLng startPoint = null;
            LatLng endPoint = null;
            Polylines polyline = null;
            if (encodedPolylines != null && !encodedPolylines.isEmpty()) {
                ArrayList<Point> routePoints = new ArrayList<>();
                for (int i = 0; i < encodedPolylines.size(); i++) {
                    String strPolyline = encodedPolylines.get(i);
                    if (strPolyline != null && !strPolyline.isEmpty()) {
                        points = Utilities.decodeGPSPointsForRoute(strPolyline);
                        polyline = new Polylines();
                        Point[] pointArray = new Point[points.size()];
                        for (int j = 0; j < points.size(); j++) {
                            pointArray[j] = points.get(j);
                        }
                        // Points from all segments are joined only to find the overall ends. The
                        // start is the first point of the first non-empty segment, and the end is
                        // the last point of the last one.
                        routePoints.addAll(points);
                        polyline.setPoints(pointArray);
                        polylines.add(polyline);
                    }
                }
                // When no segment decodes, start and end stay null and are still passed to
                // drawMarker.
                if (routePoints.size() > 0) {
                    Point startPointPoint = routePoints.get(0);
                    Point endPointPoint = routePoints.get(routePoints.size() - 1);
                    startPoint = new LatLng(startPointPoint.getLat(), startPointPoint.getLog());
                    endPoint = new LatLng(endPointPoint.getLat(), endPointPoint.getLog());
                }
            }

            // Origin, destination and waypoint markers from whatever route was shown before are
            // removed before the new ones are drawn.
            MapUtilities.clearMarker(this, CurrentMapObjects.getInstance().getStartMarker());
            MapUtilities.clearMarker(this, CurrentMapObjects.getInstance().getEndMarker());
            MapUtilities.clearMarkers(this, CurrentMapObjects.getInstance().getWayPointMarkers());
            MapUtilities.drawMarker(this, mapView, R.drawable.ic_route_origin_map,
                    startPoint, 2);
            MapUtilities.drawMarker(this, mapView, R.drawable.ic_route_destination_map,
                    endPoint, 3);

            MapUtilities.zoomPanIntoMap(this, mapView, polylines);
            // The returned polyline is kept so that the next route call hands in the one currently
            // on the map.
            routePolyline = drawRoutePolyline(polylines, routePolyline, mapView);
        }
    }

    protected void showLocalRouteOnMap(RouteProfile routeProfile) {
        // Markers are cleared even when the profile has no coordinates, which leaves the map
        // without route markers. routeProfile must not be null.
        MapUtilities.clearMarker(this, CurrentMapObjects.getInstance().getStartMarker());
        MapUtilities.clearMarker(this, CurrentMapObjects.getInstance().getEndMarker());
        MapUtilities.clearMarkers(this, CurrentMapObjects.getInstance().getWayPointMarkers());
        // A marker is drawn only when both coordinates of that end are present. The built LatLng
        // is stored back on the profile.
        if(routeProfile.getStartLat() != null && routeProfile.getStartLng() != null) {
            routeProfile.setStartPoint(new LatLng(routeProfile.getStartLat(), routeProfile.getStartLng()));
            MapUtilities.drawMarker(this, mapView, R.drawable.ic_route_origin_map,
                    routeProfile.getStartPoint(), 2);
        }
        if(routeProfile.getEndLat() != null && routeProfile.getEndLng() != null) {
            routeProfile.setDestinationPoint(new LatLng(routeProfile.getEndLat(), routeProfile.getEndLng()));
            MapUtilities.drawMarker(this, mapView, R.drawable.ic_route_destination_map,
                    routeProfile.getDestinationPoint(), 3);
        }
        if(routeProfile.getRoutePolyline() != null) {
            // The decoded polylines are stored on the profile and then reused for both zooming and
            // drawing.
            routeProfile.setStoredPolylines(getPolylines(routeProfile.getRoutePolyline()));

            MapUtilities.zoomPanIntoMap(this, mapView, routeProfile.getStoredPolylines());
            routePolyline = drawRoutePolyline(routeProfile.getStoredPolylines(), routePolyline, mapView);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to the login screen launched with this request code, and only to a
        // successful result.
        if(requestCode == MY_FAV_LOGIN_REQUEST_CODE) {
            if(resultCode == RESULT_OK) {
                // Data is refreshed only while the favourites panel is showing. The lists are
                // rebuilt before the adapters are notified.
                if(myFavoriteView.getVisibility() == View.VISIBLE) {
                    populateCombineRoutes();
                    populateCameraArrays();

                    my511RouteListAdapter.notifyDataSetChanged();
                    my511CameraListAdapter.notifyDataSetChanged();

                    refreshMy511Cameras(true);
                    refreshMy511Routes(true);
                    // An empty token means the user is still not signed in, so the "last updated"
                    // rows are hidden and the sign-in prompts are shown.
                    if(MyApplication.getInstance().getToken().isEmpty()) {
                        llLastUpdatedRoute.setVisibility(View.GONE);
                        llLastUpdatedCamera.setVisibility(View.GONE);
                        tvFavoriteCamerasLogIn.setVisibility(View.VISIBLE);
                        tvFavoriteRoutesLogIn.setVisibility(View.VISIBLE);
                    }else{
                        // "Last updated" rows appear only for sections that are currently visible.
                        if(rlMy511Routes.getVisibility() == View.VISIBLE) {
                            llLastUpdatedRoute.setVisibility(View.VISIBLE);
                        }
                        if(rlMy511Cameras.getVisibility() == View.VISIBLE) {
                            llLastUpdatedCamera.setVisibility(View.VISIBLE);
                        }
                        tvFavoriteCamerasLogIn.setVisibility(View.GONE);
                        tvFavoriteRoutesLogIn.setVisibility(View.GONE);
                    }
                }
            }
        }
    }


}
