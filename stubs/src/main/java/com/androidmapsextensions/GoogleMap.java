// Stand-in for com.androidmapsextensions.GoogleMap (android-maps-extensions over the Google Maps
// SDK, which cannot run under Robolectric). It draws nothing: it keeps what the code gives it
// (markers, polylines, tile overlays, camera, style, clustering settings, listeners) in memory,
// answers from that state, moves the camera when told (instantly; the camera listeners are then
// called on the main looper) and turns touches on its fragment's view into clicks and pans.
package com.androidmapsextensions;

import android.content.res.Resources;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;
    /** Size of the touch area of a marker, in dp. */
    private static final int MARKER_TOUCH_SIZE_DP = 48;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<TileOverlay> tileOverlays = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0f, 0f);
    private View view;
    private MapStyleOptions mapStyle;

    private OnMapClickListener onMapClickListener;
    private OnMapLongClickListener onMapLongClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnCameraChangeListener onCameraChangeListener;
    private OnCameraMoveStartedListener onCameraMoveStartedListener;
    private OnCameraIdleListener onCameraIdleListener;

    GoogleMap() {
    }

    /** The view whose size is the map's size (set by the fragment). */
    void setView(View view) {
        this.view = view;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        onCameraMoveStartedListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    /** Clusters are made only when markers are drawn; nothing is drawn here, so the settings are not kept. */
    public void setClustering(ClusteringSettings clusteringSettings) {
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        changeCamera(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    /** The camera arrives at once; the listeners hear of it on the main looper as after an animation. */
    public void animateCamera(CameraUpdate update) {
        changeCamera(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    private void changeCamera(CameraUpdate update, final int reason) {
        cameraPosition = clamp(update.apply(cameraPosition, width(), height(), density()));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (onCameraMoveStartedListener != null) {
                    onCameraMoveStartedListener.onCameraMoveStarted(reason);
                }
                cameraSettled();
            }
        });
    }

    private void cameraSettled() {
        if (onCameraChangeListener != null) {
            onCameraChangeListener.onCameraChange(cameraPosition);
        }
        if (onCameraIdleListener != null) {
            onCameraIdleListener.onCameraIdle();
        }
    }

    /** Zoom within the map's range; tilt up to the most the zoom allows (30 to 67.5 degrees). */
    private static CameraPosition clamp(CameraPosition position) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        float maxTilt;
        if (zoom <= 10f) {
            maxTilt = 30f;
        } else if (zoom <= 14f) {
            maxTilt = 30f + (zoom - 10f) * 15f / 4f;
        } else if (zoom <= 15.5f) {
            maxTilt = 45f + (zoom - 14f) * 22.5f / 1.5f;
        } else {
            maxTilt = 67.5f;
        }
        float tilt = Math.max(0f, Math.min(maxTilt, position.tilt));
        if (zoom == position.zoom && tilt == position.tilt) {
            return position;
        }
        return new CameraPosition(position.target, zoom, tilt, position.bearing);
    }

    public Projection getProjection() {
        return new Projection(cameraPosition, width(), height(), density());
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Nothing is drawn here, so the map type is not kept. */
    public void setMapType(int mapType) {
    }

    /** Keeps the style when its JSON is a valid style array (null clears it); answers whether it was taken. */
    public boolean setMapStyle(MapStyleOptions style) {
        if (style != null) {
            try {
                new JSONArray(style.getJson());
            } catch (JSONException | NullPointerException e) {
                return false;
            }
        }
        mapStyle = style;
        return true;
    }

    public MapStyleOptions getMapStyle() {
        return mapStyle;
    }

    /** Nothing is drawn here, so the traffic layer switch is not kept. */
    public void setTrafficEnabled(boolean enabled) {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        return polyline;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(options);
        tileOverlays.add(overlay);
        return overlay;
    }

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(new ArrayList<>(polylines));
    }

    public List<TileOverlay> getTileOverlays() {
        return Collections.unmodifiableList(new ArrayList<>(tileOverlays));
    }

    void removeMarker(Marker marker) {
        markers.remove(marker);
    }

    void removePolyline(Polyline polyline) {
        polylines.remove(polyline);
    }

    /** A tap at view pixel (x, y): the topmost visible marker there, else the map itself. */
    void tap(float x, float y) {
        Projection projection = getProjection();
        float size = MARKER_TOUCH_SIZE_DP * density();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (!marker.isVisible()) {
                continue;
            }
            Point point = projection.toScreenLocation(marker.getPosition());
            float left = point.x - marker.anchorU * size;
            float top = point.y - marker.anchorV * size;
            if (x >= left && x <= left + size && y >= top && y <= top + size) {
                boolean consumed = onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
                if (!consumed) {
                    // The default action centres the marker.
                    animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                }
                return;
            }
        }
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(projection.fromScreenLocation(new Point((int) x, (int) y)));
        }
    }

    void longPress(float x, float y) {
        if (onMapLongClickListener != null) {
            onMapLongClickListener.onMapLongClick(getProjection().fromScreenLocation(new Point((int) x, (int) y)));
        }
    }

    void gestureStarted() {
        if (onCameraMoveStartedListener != null) {
            onCameraMoveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_GESTURE);
        }
    }

    /** A finger drag by (dx, dy) pixels moves the map with the finger. */
    void pan(float dx, float dy) {
        Point centre = new Point((int) (width() / 2f + dx), (int) (height() / 2f + dy));
        LatLng target = getProjection().fromScreenLocation(centre);
        cameraPosition = new CameraPosition(target, cameraPosition.zoom, cameraPosition.tilt, cameraPosition.bearing);
    }

    void gestureEnded() {
        cameraSettled();
    }

    private int width() {
        return view != null ? view.getWidth() : 0;
    }

    private int height() {
        return view != null ? view.getHeight() : 0;
    }

    private float density() {
        Resources resources = view != null ? view.getResources() : Resources.getSystem();
        return resources.getDisplayMetrics().density;
    }
}
