package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.List;

/** For tests: what the stand-in map view on a screen holds and draws, and a finger on it. */
public final class MapViews {
    private MapViews() {
    }

    public static List<Marker> markers(MapView view) {
        return view.mapboxMap.markers;
    }

    public static List<Polyline> lines(MapView view) {
        return view.mapboxMap.polylines;
    }

    public static MapboxMap map(MapView view) {
        return view.mapboxMap;
    }

    public static PointF at(MapView view, LatLng position) {
        return view.mapboxMap.getProjection().toScreenLocation(position);
    }

    /** A tap at the point, or a drag from it by (dx, dy). */
    public static void touch(MapView view, PointF from, float dx, float dy) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from.x, from.y, 0));
        for (int step = 1; step <= 4 && (dx != 0 || dy != 0); step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, from.x + dx * step / 4, from.y + dy * step / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, from.x + dx, from.y + dy, 0));
    }
}
