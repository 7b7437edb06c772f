/*
 * Mapbox implementation of NativeMap that builds a MapView inside a given container and mirrors
 * app-level markers, lines and circles onto Mapbox annotations. attachToActivity or
 * attachToFragment creates the view and requests the map asynchronously. mapboxMap stays null
 * until MapReadyCallback sets it, so map calls are guarded or left in pendingUpdate, which
 * isMapReady later applies together with the map style. Three Synchronizer objects create,
 * diff-update and remove native Polyline, Marker and Polygon objects from their option records,
 * and the click callbacks use them to map native objects back. Android lifecycle calls are
 * forwarded to the MapView.
 */
package com.melriro.maps4;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.melriro.maps.resources.R;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.Polygon;
import com.mapbox.mapboxsdk.annotations.PolygonOptions;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.geometry.VisibleRegion;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.MapboxMapOptions;

import app.geocoding.LatLng2;
import app.geocoding.LatLngBounds2;
import app.geocoding.LocationHelper;
import app.text.TextUtils2;
import app.text.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MapboxMapDelegate extends NativeMap<Marker, Polyline, Polygon> {

    /**
     * Null until MapReadyCallback.onMapReady assigns it, and not cleared by onDestroy.
     */
    public MapboxMap mapboxMap;
    protected MapView mapView;
    protected IconFactory iconFactory;

    private View floatingButtonView;
    private FloatingActionButton locationFab;
    private LocationComponent locationComponent;
    /**
     * Pixel padding used when a pending bounds update is fitted, truncated from the float given at
     * setup.
     */
    protected int padding;
    /**
     * Requested location state, kept even while no map or location component exists, so
     * MapReadyCallback and onResume can act on it later.
     */
    boolean locationEnabled = false;

    private static final String TAG = "i";

    /**
     * Null passes through as null, so toLatLngList keeps null entries in place.
     */
    public static LatLng toLatLng(LatLng2 position) {
        return position != null ? new LatLng(position.latitude, position.longitude) : null;
    }

    public static LatLngBounds toLatLngBounds(LatLngBounds2 bounds) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(new LatLng(bounds.getSouthWest().latitude, bounds.getSouthWest().longitude));
        builder.include(new LatLng(bounds.getNorthEast().latitude, bounds.getNorthEast().longitude));
        return builder.build();
    }

    public static List<LatLng> toLatLngList(List<? extends LatLng2> list) {
        List<LatLng> result = new ArrayList<>();
        for (LatLng2 latLng2 : list) result.add(toLatLng(latLng2));
        return result;
    }

    @Override
    public void onCreate(Context context) {
    }

    /**
     * A non-zero layoutId is passed as the duration argument of animateCamera; zero uses the
     * library's default animation.
     */
    private void applyCameraUpdate(com.mapbox.mapboxsdk.camera.CameraUpdate update) {
        if (layoutId != 0)
            mapboxMap.animateCamera(update, layoutId, null);
        else
            mapboxMap.animateCamera(update);
    }

    private void setupMapView(Context context, FragmentManager supportFragmentManager, ViewGroup container, float padding,
                              LatLng2 center, Float zoom, LatLngBounds2 bounds, Bundle savedInstanceState, MapEventListener listener) {
        // Reuse path: the existing map view and floating button are moved into the new container
        // instead of creating a new map. removeFromParent is needed because a view that still has
        // a parent cannot be added to another ViewGroup.
        if (mapView != null && mapboxMap != null) {
            container.removeAllViews();
            removeFromParent(mapView);
            removeFromParent(floatingButtonView);
            container.addView(mapView);
            container.addView(floatingButtonView);
        } else {
            // First setup, or setup after onDestroy cleared mapView: this branch inflates the
            // button, builds the MapView and requests the map asynchronously.
            floatingButtonView = View.inflate(context, R.layout.floating_button, null);
            this.padding = (int) padding;
            this.container = container;
            iconFactory = IconFactory.getInstance(context);
            MapboxMapOptions options = new MapboxMapOptions();
            // The initial camera is preset only when center or zoom is given; bounds then supply a
            // target through their center, which an explicit center overrides.
            if (center != null || zoom != null) {
                CameraPosition.Builder cameraPositionBuilder = new CameraPosition.Builder();
                if (bounds != null)
                    cameraPositionBuilder.target(toLatLng(bounds.center()));

                if (center != null) cameraPositionBuilder.target(toLatLng(center));

                if (zoom != null) cameraPositionBuilder.zoom(zoom);


                options = new MapboxMapOptions();
                options.camera(cameraPositionBuilder.build());
            }
            options.textureMode(true);
            mapView = new MapView(context, options);
            mapView.onCreate(savedInstanceState);
            mapView.getMapAsync(new MapReadyCallback(this, listener, context));

            container.removeAllViews();
            container.addView(mapView);
            container.addView(floatingButtonView);

            // The lookup happens after the floating button view is added, so searching from
            // container can find the button; its clicks do nothing until the map exists.
            locationFab = container.findViewById(R.id.location_toggle_fab);
            if (locationFab != null) {
                locationFab.setOnClickListener(v -> {
                    if (mapboxMap != null) centerOnUserLocation(v.getContext());
                });
            }
        }
    }

    /**
     * Bitmap-backed drawables are used directly. Anything else is rasterized at its intrinsic
     * size, or into a 1×1 bitmap when width or height is not positive, since drawables without an
     * intrinsic size report -1. The drawable must not be null.
     */
    private Icon drawableToIcon(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return iconFactory.fromBitmap(bitmapDrawable.getBitmap());
            }
        }
        Bitmap bitmap;
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return iconFactory.fromBitmap(bitmap);
    }

    /**
     * Approximates a circle of radius metres around center as a polygon ring. The point count is
     * max(45, radius/5): radius 100 gives 45 points 8° apart, and radius 1000 gives 200 points
     * 1.8° apart, so larger circles stay smooth.
     */
    private ArrayList<LatLng> createCirclePoints(LatLng center, double radius) {
        final int degreeStep = 8;
        int numPoints = Math.max(360 / degreeStep, (int) radius / 5);

        double degreesBetweenPoints = 360.0 / numPoints;
        double stepRad = Math.toRadians(degreesBetweenPoints);
        double sinStep = Math.sin(stepRad);
        // Sine and cosine of the step are computed once, so each bearing is advanced with the
        // angle-addition formulas instead of calling sin and cos per point.
        double cosStep = Math.cos(stepRad);

        // Angular distance in radians is the radius divided by a mean Earth radius of 6371000 m,
        // so 6371 m becomes 0.001 rad.
        double radFor1m = radius / 6371000;
        double sinTheta = Math.sin(radFor1m);
        double cosTheta = Math.cos(radFor1m);

        double centerLatRad = Math.toRadians(center.getLatitude());
        double centerLonRad = Math.toRadians(center.getLongitude());

        double centerSin = Math.sin(centerLatRad);
        double centerCos = Math.cos(centerLatRad);

        // The bearing starts at 0 (north) and is advanced before the first point is computed, so
        // the points sit at step, 2·step, up to 360°, ending back at north.
        double sinAlpha = Math.sin(0);
        double cosAlpha = Math.cos(0);

        ArrayList<LatLng> list = new ArrayList<>();
        for (int i = 0; i < numPoints; i++) {
            double sinNextAlpha = sinAlpha * cosStep + cosAlpha * sinStep;
            cosAlpha = cosAlpha * cosStep - sinAlpha * sinStep;
            sinAlpha = sinNextAlpha;

            // Great-circle destination from the center at bearing alpha and angular distance
            // theta: lat = asin(sinφ·cosθ + cosφ·sinθ·cosα), lon = λ + atan2(sinα·sinθ·cosφ, cosθ
            // − sinφ·sin lat).
            double latRad = Math.asin(centerSin * cosTheta + centerCos * sinTheta * cosAlpha);
            double lonRad = Math.atan2(sinAlpha * sinTheta * centerCos, cosTheta - centerSin * Math.sin(latRad)) + centerLonRad;

            list.add(new LatLng(Math.toDegrees(latRad), Math.toDegrees(lonRad)));
        }
        return list;
    }

    /**
     * Requires a location component, either location permission and whatever getLastLocation
     * checks. It moves to the last known fix at zoom 10 under the same layoutId duration rule as
     * applyCameraUpdate, and does nothing when there is no fix.
     */
    private void centerOnUserLocation(Context context) {
        if (locationComponent == null) return;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Location location = getLastLocation(context);

            if (location != null) {
                if (layoutId != 0)
                    mapboxMap.animateCamera(
                            com.mapbox.mapboxsdk.camera.CameraUpdateFactory.newLatLngZoom(new LatLng(location), 10),
                            layoutId);
                else
                    mapboxMap.animateCamera(
                            com.mapbox.mapboxsdk.camera.CameraUpdateFactory.newLatLngZoom(new LatLng(location), 10));
            }
        }
    }

    /**
     * Returns false while the map is missing or when applying state throws. Otherwise it applies
     * at most one camera change from pendingUpdate, in priority order: a full Mapbox
     * CameraPosition, else bounds fitted with padding, else any of center, zoom and bearing merged
     * onto the current camera. It then sets the style URL on every call.
     */
    @Override
    public boolean isMapReady() {
        if (mapboxMap != null) {
            try {
                if (pendingUpdate.cameraPosition != null) {
                    // A cameraPosition of any other type is ignored, and because it is non-null
                    // the bounds and center branches are skipped too.
                    if (pendingUpdate.cameraPosition instanceof CameraPosition)
                        applyCameraUpdate(com.mapbox.mapboxsdk.camera.CameraUpdateFactory.newCameraPosition((CameraPosition) pendingUpdate.cameraPosition));
                } else if (pendingUpdate.bounds != null) {
                    applyCameraUpdate(com.mapbox.mapboxsdk.camera.CameraUpdateFactory.newLatLngBounds(toLatLngBounds(pendingUpdate.bounds), padding));
                } else if (pendingUpdate.center != null || pendingUpdate.zoom != null || pendingUpdate.bearing != null) {
                    // Starting from the current camera keeps whatever pendingUpdate leaves null;
                    // with only zoom 12 set, the target and bearing stay and the zoom becomes 12.
                    CameraPosition.Builder positionBuilder = new CameraPosition.Builder(mapboxMap.getCameraPosition());
                    if (pendingUpdate.center != null)
                        positionBuilder.target(toLatLng(pendingUpdate.center));
                    if (pendingUpdate.zoom != null)
                        positionBuilder.zoom(pendingUpdate.zoom);
                    if (pendingUpdate.bearing != null)
                        positionBuilder.bearing(pendingUpdate.bearing);
                    applyCameraUpdate(com.mapbox.mapboxsdk.camera.CameraUpdateFactory.newCameraPosition(positionBuilder.build()));
                }

                String style = "mapbox://styles/mapbox/streets-v11";
                // A satellite value of true picks the satellite style; false or null picks the
                // streets style.
                if (pendingUpdate.satellite != null) {
                    mapView.setStyleUrl(pendingUpdate.satellite ? "mapbox://styles/mapbox/satellite-v9" : style);
                } else mapView.setStyleUrl("mapbox://styles/mapbox/streets-v11");

                return true;
            } catch (Exception e) {
                Logger.error(e, TAG, "Update map state");
            }
        }
        return false;
    }

    @Override
    public void setCompassEnabled(Boolean enable) {
        if (locationFab != null)
            locationFab.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * The flag is stored first so a later MapReadyCallback or onResume can honour it. Enabling
     * with no component calls enableLocation, which, once it has the component, calls back here
     * and takes the else branch to set its state. Without a map or location access the component
     * stays null, and only the flag and the button change.
     */
    @Override
    public void setMyLocationEnabled(Boolean enable, Context context) {
        locationEnabled = enable;
        if (locationFab != null)
            locationFab.setVisibility(enable ? View.VISIBLE : View.GONE);
        if (enable && locationComponent == null)
            enableLocation(context);
        else {
            if (locationComponent != null) locationComponent.setLocationComponentEnabled(locationEnabled);
        }
    }

    final void setMapLanguage(MapboxMap mapboxMap, MapView mapView) {
        e.g.d.s.a.a mapLanguage = new e.g.d.s.a.a(mapView, mapboxMap);
        e.g.d.s.a.b selectedLanguage = null;
        // Try the device language, then the configured default, then the device locale
        try {
            mapLanguage.f(Locale.getDefault().getLanguage());
        } catch (Exception ex) {
            try {
                mapLanguage.f(mapView.getContext().getString(R.string.config_map_default_locale));
            } catch (Exception e1) {
                try {
                    mapLanguage.g(Locale.getDefault());
                } catch (Exception e2) {
                    // Reached only when all three attempts above throw. e.g.d.s.a.b.b is consulted
                    // for the default locale, e.g.d.s.a.b.v is used when that returns null, and
                    // the result is passed to e with a warning logged.
                    selectedLanguage = e.g.d.s.a.b.b(Locale.getDefault());
                    if (selectedLanguage == null) selectedLanguage = e.g.d.s.a.b.v;
                    Logger.warn(TAG, "Can't match map language to locale " + Locale.getDefault() + ", using " + selectedLanguage);
                    mapLanguage.e(selectedLanguage);
                }
            }
        }
    }

    /**
     * Does nothing until the map exists and LocationHelper reports full access. The component is
     * activated before its render mode is set, then setMyLocationEnabled applies the stored
     * locationEnabled flag.
     */
    final void enableLocation(Context context) {
        if (mapboxMap != null && LocationHelper.hasFullLocationAccess(context)) {
            locationComponent = mapboxMap.getLocationComponent();
            locationComponent.activateLocationComponent(context);
            locationComponent.setRenderMode(4);
            setMyLocationEnabled(locationEnabled, context);
        }
    }

    @Override
    protected NativeMap.Synchronizer<Line, Polyline> createLineSync() {
        return new Synchronizer<Line, Polyline>() {
            // Only properties that differ between the previous and the new Line are pushed.
            // Visibility is expressed as alpha 1 or 0 rather than by removing the polyline.
            @Override
            public void updateNative(Polyline shape, Line lastOptions, Line newOptions) {
                if (lastOptions.visible != newOptions.visible)
                    shape.setAlpha(newOptions.visible ? 1 : 0);

                if (lastOptions.width != newOptions.width)
                    shape.setWidth(newOptions.width);

                if (lastOptions.color != newOptions.color)
                    shape.setColor(newOptions.color);

                // points is compared by reference, so editing the same list in place is not
                // detected, while a new list instance resets all points.
                if (lastOptions.points != newOptions.points)
                    shape.setPoints(toLatLngList(newOptions.points));
            }

            @Override
            public Polyline createNative(Line line) {
                PolylineOptions options = new PolylineOptions();
                options.color(line.color);
                options.alpha(line.visible ? 1 : 0);
                options.addAll(toLatLngList(line.points));
                // A width of 0 keeps the library's default width; other widths are truncated to
                // int.
                if (line.width != 0) options.width((int) line.width);
                return mapboxMap.addPolyline(options);
            }

            @Override
            public void removeNative(Polyline shape) {
                shape.remove();
            }
        };
    }

    @Override
    protected Synchronizer<MarkerOptions2, Marker> createMarkerSync() {
        return new Synchronizer<MarkerOptions2, Marker>() {
            @Override
            public void updateNative(Marker marker, MarkerOptions2 lastOptions, MarkerOptions2 newOptions) {
                // icon is compared by reference, title by text and position with equals, and a
                // null new position leaves the marker where it is.
                if (lastOptions.icon != newOptions.icon)
                    marker.setIcon(drawableToIcon(newOptions.icon));

                if (!TextUtils2.isSameText(lastOptions.title, newOptions.title))
                    marker.setTitle(newOptions.title);

                if (newOptions.position != null &&
                        !newOptions.position.equals(lastOptions.position))
                    marker.setPosition(toLatLng(newOptions.position));

                // Turning a marker invisible hands its options to removeItem rather than hiding
                // the native marker.
                if (lastOptions.visible != newOptions.visible)
                    if (!newOptions.visible)
                        removeItem(newOptions);

                if (lastOptions.selected != newOptions.selected) {
                    if (newOptions.selected)
                        mapboxMap.selectMarker(marker);
                    else
                        mapboxMap.deselectMarker(marker);
                }
            }

            @Override
            public Marker createNative(MarkerOptions2 options) {
                // The icon goes through drawableToIcon, so options.icon must not be null.
                return mapboxMap.addMarker(((MarkerOptions) new MarkerOptions()
                        .position(toLatLng(options.position))
                        .icon(drawableToIcon(options.icon))
                        .title(options.title))
                        .snippet(options.snippet));
            }

            @Override
            public void removeNative(Marker marker) {
                marker.remove();
            }
        };
    }

    @Override
    protected Synchronizer<CircleOptions, Polygon> createPolygonSync() {
        return new Synchronizer<CircleOptions, Polygon>() {
            @Override
            public void updateNative(Polygon shape, CircleOptions lastOptions, CircleOptions newOptions) {
                // Circles are drawn as polygons, so the fill's alpha channel moves into the
                // polygon alpha and the colors are made opaque: fill 0x80FF0000 becomes color
                // 0xFFFF0000 with alpha 128/255 ≈ 0.5. The stroke color's own alpha is dropped,
                // and the stroke shares the polygon alpha.
                if (lastOptions.getFillColor() != newOptions.getFillColor()) {
                    shape.setFillColor(withOpaqueAlpha(newOptions.getFillColor()));
                    shape.setAlpha((float) Color.alpha(newOptions.getFillColor()) / 255f);
                }

                if (lastOptions.getStrokeColor() != newOptions.getStrokeColor())
                    shape.setStrokeColor(withOpaqueAlpha(newOptions.getStrokeColor()));

                if (lastOptions.visible != newOptions.visible)
                    if (!newOptions.visible)
                        removeItem(newOptions);
            }

            @Override
            public Polygon createNative(CircleOptions options) {
                // Center and radius are read only here, when the ring is computed.
                ArrayList<LatLng> latLngs = createCirclePoints(toLatLng(options.getCenter()), options.getRadius());

                return mapboxMap.addPolygon(new PolygonOptions()
                        .addAll(latLngs)
                        .fillColor(withOpaqueAlpha(options.getFillColor()))
                        .strokeColor(withOpaqueAlpha(options.getStrokeColor()))
                        .alpha((float) Color.alpha(options.getFillColor()) / 255f));
            }

            @Override
            public void removeNative(Polygon shape) {
                shape.remove();
            }
        };
    }

    @Override
    protected void attachToActivity(AppCompatActivity activity, ViewGroup container, float padding,
                                    LatLng2 center, Float zoom, LatLngBounds2 bounds, Bundle savedInstanceState, MapEventListener listener) {
        setupMapView(activity, activity.getSupportFragmentManager(), container, padding, center, zoom, bounds, savedInstanceState, listener);
    }

    @Override
    protected void attachToFragment(Fragment fragment, ViewGroup container, float padding,
                                    LatLng2 center, Float zoom, LatLngBounds2 bounds, Bundle savedInstanceState, MapEventListener listener) {
        // When the fragment has no context or fragment manager, as before it is attached, setup is
        // skipped and no map is created.
        if (fragment.getContext() != null && fragment.getFragmentManager() != null)
            setupMapView(fragment.getContext(), fragment.getFragmentManager(), container, padding, center, zoom, bounds, savedInstanceState, listener);
    }

    /**
     * Requires the map to exist. The visible region is widened by 0.0005 degrees on every side
     * before it is returned.
     */
    @Override
    public LatLngBounds2 getBounds() {
        VisibleRegion region = mapboxMap.getProjection().getVisibleRegion();
        return new LatLngBounds2(
                region.latLngBounds.getLatSouth() - 0.0005,
                region.latLngBounds.getLonEast() + 0.0005,
                region.latLngBounds.getLatNorth() + 0.0005,
                region.latLngBounds.getLonWest() - 0.0005);
    }

    @Override
    public Location getLastLocation(Context context) {
        return locationComponent != null && LocationHelper.hasFullLocationAccess(context) ?
                locationComponent.getLastKnownLocation() : null;
    }

    /**
     * When the map is not ready, the callback is never called.
     */
    @Override
    public void takeSnapshot(SnapshotCallback callback) {
        if (mapboxMap != null)
            mapboxMap.snapshot(snapshot -> callback.onSnapshotReady(snapshot));
    }

    /**
     * A pending zoom wins over the live camera, so callers see a requested zoom before isMapReady
     * applies it; the result is 0 when neither exists.
     */
    @Override
    public double getZoom() {
        if (pendingUpdate.zoom != null) return pendingUpdate.zoom;
        if (mapboxMap != null) return mapboxMap.getCameraPosition().zoom;
        return 0;
    }

    /**
     * Moves the camera at once without animation, and only when the map exists; the request is not
     * queued in pendingUpdate. Without a zoom, only the target changes.
     */
    @Override
    public void setCameraPosition(LatLng2 center, Float zoom) {
        if (mapboxMap != null) {
            com.mapbox.mapboxsdk.camera.CameraUpdate update;
            if (zoom != null)
                update = com.mapbox.mapboxsdk.camera.CameraUpdateFactory.newLatLngZoom(toLatLng(center), zoom);
            else update = com.mapbox.mapboxsdk.camera.CameraUpdateFactory.newLatLng(toLatLng(center));
            mapboxMap.moveCamera(update);
        }
    }

    /**
     * Clearing mapView makes later lifecycle calls no-ops and makes the next setupMapView build a
     * new MapView instead of reusing this one.
     */
    @Override
    public void onDestroy() {
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
    }

    @Override
    public void onStop() {
        if (mapView != null) mapView.onStop();
    }

    /**
     * Location tracking is switched off here and turned back on only in onResume, when
     * locationEnabled is set.
     */
    @Override
    public void onStart(Context context) {
        if (mapView != null) mapView.onStart();
        if (locationComponent != null) locationComponent.setLocationComponentEnabled(false);
    }

    @Override
    public void onLowMemory() {
        if (mapView != null) mapView.onLowMemory();
    }

    @Override
    public void onPause(Context context) {

    }

    @Override
    public void onResume(Context context) {
        if (mapView != null) mapView.onResume();
        if (locationEnabled && locationComponent != null)
            locationComponent.setLocationComponentEnabled(true);
    }

    /**
     * Detaching first avoids the IllegalStateException that addView throws for a view that already
     * has a parent; views without a ViewGroup parent are left alone.
     */
    private static void removeFromParent(View view) {
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
    }

    /**
     * Sets the alpha byte to 255 and keeps the RGB bits: 0x40123456 becomes 0xFF123456.
     */
    private int withOpaqueAlpha(int color) {
        return color | 0xff000000;
    }

}
