/*
 * Base screen that hosts a map inside its own layout. onCreateView inflates the layout and, when
 * the map frame id is found in it, attaches the helper's controller to that frame. It passes the
 * map and marker padding dimensions and uses this screen as the map listener. Lifecycle callbacks
 * are forwarded to the helper: the map starts and resumes after the superclass does, and pauses
 * and stops before it. Map events have default handlers for subclasses to override.
 */
package com.melriro.telematics.screens.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.geocoding.LatLng2;
import app.geocoding.LocationAccuracy;

import com.melriro.maps4.BaseMap;
import com.melriro.maps4.MapEventListener;
import com.melriro.maps4.MarkerOptions2;
import com.melriro.telematics.core.res.DimenRes;
import com.melriro.telematics.screens.Permission;

import java.util.EnumSet;

public abstract class MapScreen extends LocationScreen implements MapEventListener {

    private static final String LOG_TAG = MapScreen.class.getSimpleName();

    protected final int mapFrameId;
    protected final int layoutRes;
    /**
     * One helper per screen instance, so each screen owns its own map controller.
     */
    protected final MapHelper mapHelper = new MapHelper();

    public MapScreen(int layoutRes, int mapFrameId, LocationAccuracy accuracy, EnumSet<Permission> permissions) {
        super(accuracy, permissions);
        this.layoutRes = layoutRes;
        this.mapFrameId = mapFrameId;
    }

    /**
     * Marker popups are built by the helper from the title and snippet, or left as null when both
     * are absent.
     */
    @Override
    public View getInfoContents(Context context, MarkerOptions2 markerOptions, View view) {
        return mapHelper.createInfoView(context, markerOptions, view);
    }

    protected BaseMap getMapController() {
        return mapHelper.getMapController();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Returns null when layoutRes is 0, so a subclass without a layout shows no view.
        View view = null;

        if (layoutRes != 0) {
            view = inflater.inflate(layoutRes, container, false);
            // The map is attached only when the frame id is non-zero and that view exists in the
            // inflated layout; otherwise the layout is shown without a map.
            if (mapFrameId != 0 && view.findViewById(mapFrameId) != null) {
                mapHelper.attachToFragment(this,
                        (ViewGroup) view.findViewById(mapFrameId),
                        DimenRes.map_padding,
                        DimenRes.map_marker_padding,
                        savedInstanceState,
                        this);
            }

        }

        return view;
    }

    @Override
    public void onDestroy() {
        // Destroys the map before the superclass tears down the fragment.
        mapHelper.destroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        mapHelper.lowMemory();
        super.onLowMemory();
    }

    @Override
    public void onPause() {
        // getContext() is null once the fragment is detached; in that case the map is not paused,
        // resumed, started or stopped.
        if (getContext() != null) {
            mapHelper.pause(getContext());
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getContext() != null) {
            mapHelper.resume(getContext());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getContext() != null) {
            mapHelper.start(getContext());
        }
    }

    @Override
    public void onStop() {
        if (getContext() != null) {
            mapHelper.stop(getContext());
        }
        super.onStop();
    }

    /**
     * Returns true by default; subclasses override these handlers to react to clicks.
     */
    @Override
    public boolean onLineClick(com.melriro.maps4.Line line) {
        return true;
    }

    @Override
    public void onMapReady() {

    }

    @Override
    public void onCameraChange(LatLng2 latLng2, float rotation, float zoom) {

    }

    @Override
    public void onMarkerInfoClick(MarkerOptions2 marker) {

    }

    @Override
    public boolean onMarkerClick(MarkerOptions2 marker) {
        return true;
    }
}
