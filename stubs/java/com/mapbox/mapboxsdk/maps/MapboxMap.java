package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.mapbox.mapboxsdk.annotations.Annotation;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.Polygon;
import com.mapbox.mapboxsdk.annotations.PolygonOptions;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.location.LocationComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Mapbox Maps SDK's MapboxMap (see com.mapbox.mapboxsdk.Mapbox): keeps the camera
 * and the markers, lines and areas it is given, which its MapView draws, and calls back the
 * listeners set on it. Taps on the view reach the marker under them (its click listener, else the
 * marker is selected and its info window shown), else the line under them, else they close the
 * info window. A camera that moved reports idle once the main thread is free (after a gesture,
 * once it ends). Camera moves take effect at once; an animation's callback hears onFinish.
 */
public final class MapboxMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        boolean onInfoWindowClick(Marker marker);
    }

    public interface OnPolylineClickListener {
        void onPolylineClick(Polyline polyline);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    public interface CancelableCallback {
        void onCancel();

        void onFinish();
    }

    private static final double MAX_ZOOM = 22;

    private final MapView mapView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LocationComponent locationComponent = new LocationComponent();
    final List<Marker> markers = new ArrayList<>();
    final List<Polyline> polylines = new ArrayList<>();
    final List<Polygon> polygons = new ArrayList<>();
    Marker selectedMarker;
    private CameraPosition camera;
    // The last camera move made before the view had a size, made again once it has one
    private CameraUpdate unsizedUpdate;
    private boolean gesture;
    private boolean idlePending;

    private OnMarkerClickListener markerClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnPolylineClickListener polylineClickListener;
    private final List<OnCameraIdleListener> cameraIdleListeners = new ArrayList<>();

    MapboxMap(MapView mapView, CameraPosition camera) {
        this.mapView = mapView;
        this.camera = camera != null ? camera : new CameraPosition.Builder().build();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    public void moveCamera(CameraUpdate update) {
        unsizedUpdate = width() > 0 && height() > 0 ? null : update;
        setCamera(update.getCameraPosition(this));
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void animateCamera(CameraUpdate update, int durationMs) {
        moveCamera(update);
    }

    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            handler.post(callback::onFinish);
        }
    }

    /**
     * The camera whose view shows the bounds inside the view less the padding (left, top, right,
     * bottom), as close as zoom 22 allows; without a view size the zoom stays.
     */
    public CameraPosition getCameraForLatLngBounds(LatLngBounds bounds, int[] padding) {
        double west = Projection.x(bounds.getLonWest(), 0);
        double east = Projection.x(bounds.getLonEast(), 0);
        double north = Projection.y(bounds.getLatNorth(), 0);
        double south = Projection.y(bounds.getLatSouth(), 0);
        double width = width() - padding[0] - padding[2];
        double height = height() - padding[1] - padding[3];
        double zoom = camera.zoom;
        if (width > 0 && height > 0) {
            zoom = MAX_ZOOM;
            if (east > west) zoom = Math.min(zoom, log2(width / (east - west)));
            if (south > north) zoom = Math.min(zoom, log2(height / (south - north)));
        }
        LatLng center = new LatLng(Projection.latitude((north + south) / 2, 0), Projection.longitude((west + east) / 2, 0));
        return new CameraPosition.Builder(camera).target(center).zoom(zoom).build();
    }

    public Marker addMarker(MarkerOptions options) {
        return add(markers, options.getMarker());
    }

    public Polyline addPolyline(PolylineOptions options) {
        return add(polylines, options.getPolyline());
    }

    public Polygon addPolygon(PolygonOptions options) {
        return add(polygons, options.getPolygon());
    }

    private <T extends Annotation> T add(List<T> annotations, T annotation) {
        annotation.setMapboxMap(this);
        annotations.add(annotation);
        mapView.invalidate();
        return annotation;
    }

    public void removeAnnotation(Annotation annotation) {
        if (annotation == selectedMarker) {
            deselectMarker(selectedMarker);
        }
        markers.remove(annotation);
        polylines.remove(annotation);
        polygons.remove(annotation);
        mapView.invalidate();
    }

    /**
     * One marker is selected at a time; its info window shows what the adapter gives, else its
     * title and snippet (none when it has neither).
     */
    public void selectMarker(Marker marker) {
        if (marker != selectedMarker && markers.contains(marker)) {
            selectedMarker = marker;
            View window = infoWindowAdapter != null ? infoWindowAdapter.getInfoWindow(marker) : null;
            mapView.showInfoWindow(marker, window);
        }
    }

    public void deselectMarker(Marker marker) {
        if (marker == selectedMarker) {
            selectedMarker = null;
            mapView.showInfoWindow(null, null);
        }
    }

    public LocationComponent getLocationComponent() {
        return locationComponent;
    }

    public void snapshot(final SnapshotReadyCallback callback) {
        handler.post(() -> callback.onSnapshotReady(mapView.drawSnapshot()));
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnPolylineClickListener(OnPolylineClickListener listener) {
        polylineClickListener = listener;
    }

    public void addOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListeners.add(listener);
    }

    int width() {
        return mapView.getWidth();
    }

    int height() {
        return mapView.getHeight();
    }

    void setCamera(CameraPosition position) {
        double zoom = Math.max(0, Math.min(MAX_ZOOM, position.zoom));
        LatLng target = new LatLng(Projection.clampLatitude(position.target.getLatitude()), position.target.getLongitude());
        if (zoom == camera.zoom && position.bearing == camera.bearing
                && target.getLatitude() == camera.target.getLatitude() && target.getLongitude() == camera.target.getLongitude()) {
            return;
        }
        camera = new CameraPosition.Builder(position).target(target).zoom(zoom).build();
        mapView.requestLayout();
        mapView.invalidate();
        reportIdle();
    }

    /**
     * The view got its size: a camera move made without one is made again, and the camera,
     * which now shows another region, reports idle.
     */
    void onSizeChanged() {
        if (unsizedUpdate != null) {
            moveCamera(unsizedUpdate);
        }
        reportIdle();
    }

    void setGesture(boolean inProgress) {
        gesture = inProgress;
        if (!inProgress) {
            reportIdle();
        }
    }

    void onTap(float x, float y) {
        Marker marker = markerAt(x, y);
        if (marker != null) {
            if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                selectMarker(marker);
            }
            return;
        }
        Polyline polyline = polylineAt(x, y);
        if (polyline != null && polylineClickListener != null) {
            polylineClickListener.onPolylineClick(polyline);
        } else if (selectedMarker != null) {
            deselectMarker(selectedMarker);
        }
    }

    void onInfoWindowClick(Marker marker) {
        if (infoWindowClickListener == null || !infoWindowClickListener.onInfoWindowClick(marker)) {
            deselectMarker(marker);
        }
    }

    private void reportIdle() {
        if (gesture || idlePending) {
            return;
        }
        idlePending = true;
        handler.post(() -> {
            idlePending = false;
            for (OnCameraIdleListener listener : new ArrayList<>(cameraIdleListeners)) {
                listener.onCameraIdle();
            }
        });
    }

    /**
     * The topmost marker whose icon (at least the touch size) lies under the point.
     */
    private Marker markerAt(float x, float y) {
        Projection projection = getProjection();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            PointF point = projection.toScreenLocation(marker.getPosition());
            float halfWidth = Math.max(mapView.touchSize(), MapView.iconWidth(marker)) / 2f;
            float halfHeight = Math.max(mapView.touchSize(), MapView.iconHeight(marker)) / 2f;
            if (Math.abs(x - point.x) <= halfWidth && Math.abs(y - point.y) <= halfHeight) {
                return marker;
            }
        }
        return null;
    }

    /**
     * The topmost line passing within half the touch size (or half its width) of the point.
     */
    private Polyline polylineAt(float x, float y) {
        Projection projection = getProjection();
        for (int i = polylines.size() - 1; i >= 0; i--) {
            Polyline polyline = polylines.get(i);
            float reach = Math.max(mapView.touchSize(), mapView.dp(polyline.getWidth())) / 2f;
            List<LatLng> points = polyline.getPoints();
            for (int p = 1; p < points.size(); p++) {
                PointF a = projection.toScreenLocation(points.get(p - 1));
                PointF b = projection.toScreenLocation(points.get(p));
                if (distanceToSegment(x, y, a, b) <= reach) {
                    return polyline;
                }
            }
        }
        return null;
    }

    private static double distanceToSegment(float x, float y, PointF a, PointF b) {
        double dx = b.x - a.x;
        double dy = b.y - a.y;
        double length = dx * dx + dy * dy;
        double t = length == 0 ? 0 : Math.max(0, Math.min(1, ((x - a.x) * dx + (y - a.y) * dy) / length));
        return Math.hypot(x - (a.x + t * dx), y - (a.y + t * dy));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
