/*
 * Draws from the lists and camera that its MapboxMap holds, projecting each point through the
 * map's Projection on every onDraw. The map becomes ready once, on the first attach before
 * destroy; queued callbacks then run in one posted pass. Taps that never move past the touch slop
 * go to MapboxMap.onTap, and drags re-center the camera.
 */
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.location.Location;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.Polygon;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Mapbox Maps SDK's MapView (see com.mapbox.mapboxsdk.Mapbox), whose native
 * renderer can't load here: a plain view that draws its map's areas, lines, markers and the
 * device's position on a blank background (no tiles), shows the selected marker's info window
 * above it, and takes taps, drags (pan) and pinches (zoom). The map is ready once the view is on
 * screen; getMapAsync callers hear it then, unless the view was destroyed.
 */
public class MapView extends FrameLayout {

    private static final int BACKGROUND = 0xFFEDE9E0;
    private static final int DEFAULT_MARKER = 0xFF3BB2D0;

    final MapboxMap mapboxMap;
    private final List<OnMapReadyCallback> readyCallbacks = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private final int touchSlop;
    private boolean ready;
    private boolean destroyed;
    private String styleUrl;
    private View infoWindow;
    private Marker infoWindowMarker;
    private float lastX;
    private float lastY;
    private float downX;
    private float downY;
    private boolean dragged;

    public MapView(Context context, MapboxMapOptions options) {
        super(context);
        setWillNotDraw(false);
        mapboxMap = new MapboxMap(this, options != null ? options.getCamera() : null);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                mapboxMap.setCamera(new com.mapbox.mapboxsdk.camera.CameraPosition.Builder(mapboxMap.getCameraPosition())
                        .zoom(mapboxMap.getCameraPosition().zoom + Math.log(detector.getScaleFactor()) / Math.log(2)).build());
                return true;
            }
        });
    }

    /**
     * This and the other lifecycle calls through onLowMemory have empty bodies in this stub,
     * unlike the SDK's MapView, which drives its renderer and state from them; only onDestroy acts
     * here.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        readyCallbacks.add(callback);
        if (ready) {
            post(this::dispatchReady);
        }
    }

    /**
     * The URL is kept and the view redrawn, but no style is loaded or drawn, unlike the SDK, which
     * fetches and renders the style.
     */
    public void setStyleUrl(String styleUrl) {
        this.styleUrl = styleUrl;
        invalidate();
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
        destroyed = true;
        readyCallbacks.clear();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!ready && !destroyed) {
            ready = true;
            post(this::dispatchReady);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            mapboxMap.onSizeChanged();
        }
    }

    private void dispatchReady() {
        List<OnMapReadyCallback> callbacks = new ArrayList<>(readyCallbacks);
        readyCallbacks.clear();
        for (OnMapReadyCallback callback : callbacks) {
            if (!destroyed) {
                callback.onMapReady(mapboxMap);
            }
        }
    }

    /**
     * Shows the info window of this marker (the given view, else its title and snippet), or none.
     */
    void showInfoWindow(final Marker marker, View window) {
        if (infoWindow != null) {
            removeView(infoWindow);
            infoWindow = null;
        }
        infoWindowMarker = marker;
        if (marker == null) {
            return;
        }
        if (window == null && (marker.getTitle() != null || marker.getSnippet() != null)) {
            LinearLayout box = new LinearLayout(getContext());
            box.setOrientation(LinearLayout.VERTICAL);
            box.setBackgroundColor(Color.WHITE);
            int padding = (int) dp(8);
            box.setPadding(padding, padding, padding, padding);
            for (String text : new String[]{marker.getTitle(), marker.getSnippet()}) {
                if (text != null) {
                    TextView line = new TextView(getContext());
                    line.setText(text);
                    box.addView(line);
                }
            }
            window = box;
        }
        if (window != null) {
            infoWindow = window;
            infoWindow.setOnClickListener(v -> mapboxMap.onInfoWindowClick(marker));
            addView(infoWindow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (infoWindow != null && infoWindowMarker != null) {
            PointF point = mapboxMap.getProjection().toScreenLocation(infoWindowMarker.getPosition());
            int x = (int) (point.x - infoWindow.getMeasuredWidth() / 2f);
            int y = (int) (point.y - iconHeight(infoWindowMarker) / 2f - infoWindow.getMeasuredHeight());
            infoWindow.layout(x, y, x + infoWindow.getMeasuredWidth(), y + infoWindow.getMeasuredHeight());
        }
    }

    /**
     * Only one-finger pan and pinch zoom are handled in this stub; the SDK's MapView also rotates
     * and tilts the map by gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragged = false;
                mapboxMap.setGesture(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    dragged |= Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop;
                    if (dragged) {
                        LatLng target = mapboxMap.getProjection().fromScreenLocation(
                                getWidth() / 2f - (event.getX() - lastX), getHeight() / 2f - (event.getY() - lastY));
                        mapboxMap.setCamera(new com.mapbox.mapboxsdk.camera.CameraPosition.Builder(mapboxMap.getCameraPosition())
                                .target(target).build());
                    }
                } else {
                    dragged = true;
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                mapboxMap.setGesture(false);
                if (!dragged) {
                    mapboxMap.onTap(event.getX(), event.getY());
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mapboxMap.setGesture(false);
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(BACKGROUND);
        Projection projection = mapboxMap.getProjection();
        for (Polygon polygon : mapboxMap.polygons) {
            Path path = path(projection, polygon.getPoints(), true);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(polygon.getFillColor());
            paint.setAlpha((int) (255 * polygon.getAlpha()));
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(1));
            paint.setColor(polygon.getStrokeColor());
            paint.setAlpha((int) (255 * polygon.getAlpha()));
            canvas.drawPath(path, paint);
        }
        for (Polyline polyline : mapboxMap.polylines) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(polyline.getWidth()));
            paint.setColor(polyline.getColor());
            paint.setAlpha((int) (Color.alpha(polyline.getColor()) * polyline.getAlpha()));
            canvas.drawPath(path(projection, polyline.getPoints(), false), paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : mapboxMap.markers) {
            PointF point = projection.toScreenLocation(marker.getPosition());
            Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
            if (icon != null) {
                paint.setAlpha(255);
                canvas.drawBitmap(icon, point.x - icon.getWidth() / 2f, point.y - icon.getHeight() / 2f, paint);
            } else {
                paint.setColor(DEFAULT_MARKER);
                canvas.drawCircle(point.x, point.y, dp(8), paint);
            }
        }
        Location location = mapboxMap.getLocationComponent().isLocationComponentEnabled()
                ? mapboxMap.getLocationComponent().getLastKnownLocation() : null;
        if (location != null) {
            PointF point = projection.toScreenLocation(new LatLng(location));
            paint.setColor(Color.WHITE);
            canvas.drawCircle(point.x, point.y, dp(8), paint);
            paint.setColor(DEFAULT_MARKER);
            canvas.drawCircle(point.x, point.y, dp(6), paint);
        }
    }

    Bitmap drawSnapshot() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    float touchSize() {
        return dp(48);
    }

    static int iconWidth(Marker marker) {
        return marker.getIcon() != null && marker.getIcon().getBitmap() != null ? marker.getIcon().getBitmap().getWidth() : 0;
    }

    static int iconHeight(Marker marker) {
        return marker.getIcon() != null && marker.getIcon().getBitmap() != null ? marker.getIcon().getBitmap().getHeight() : 0;
    }

    private static Path path(Projection projection, List<LatLng> points, boolean close) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            PointF point = projection.toScreenLocation(points.get(i));
            if (i == 0) {
                path.moveTo(point.x, point.y);
            } else {
                path.lineTo(point.x, point.y);
            }
        }
        if (close) {
            path.close();
        }
        return path;
    }
}
