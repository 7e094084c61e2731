// Stand-in for com.androidmapsextensions.SupportMapFragment (android-maps-extensions over the
// Google Maps SDK, which cannot run under Robolectric): an androidx Fragment showing a plain view
// (nothing is drawn) whose map is the in-memory GoogleMap stand-in. Taps, long presses and drags on
// the view reach the map; the ready callbacks are called on the main looper once the view exists.
package com.androidmapsextensions;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean mapReady;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapTouchView view = new MapTouchView(inflater.getContext(), map);
        map.setView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mapReady = true;
        for (OnMapReadyCallback callback : pendingCallbacks) {
            post(callback);
        }
        pendingCallbacks.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapReady = false;
        map.setView(null);
    }

    /** Hands the map to the callback on the main looper, once the fragment's view exists. */
    public void getExtendedMapAsync(OnMapReadyCallback callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("getMapAsync() must be called on the main thread");
        }
        if (mapReady) {
            post(callback);
        } else {
            pendingCallbacks.add(callback);
        }
    }

    private void post(final OnMapReadyCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    /** The map's on-screen area: draws nothing and passes gestures to the map. */
    static final class MapTouchView extends View {

        private final GestureDetector detector;
        private final GoogleMap map;
        private boolean dragging;

        MapTouchView(Context context, final GoogleMap map) {
            super(context);
            this.map = map;
            detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    map.tap(e.getX(), e.getY());
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    map.longPress(e.getX(), e.getY());
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    if (!dragging) {
                        dragging = true;
                        map.gestureStarted();
                    }
                    map.pan(distanceX, distanceY);
                    return true;
                }
            });
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            detector.onTouchEvent(event);
            int action = event.getActionMasked();
            if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && dragging) {
                dragging = false;
                map.gestureEnded();
            }
            return true;
        }
    }
}
