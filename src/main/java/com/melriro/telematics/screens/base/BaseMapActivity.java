/*
 * An activity base that adds a map to location handling. onCreate inflates layoutRes and attaches
 * mapHelper to the mapContainerRes view, and the other lifecycle callbacks forward to the helper.
 * Subclasses must assign mapHelper before onCreate, because every lifecycle method calls it
 * without a null check. The default map event handlers return true for line and marker clicks and
 * do nothing for the rest.
 */
package com.melriro.telematics.screens.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

import app.geocoding.LatLng2;

import com.melriro.maps4.Line;
import com.melriro.maps4.MapEventListener;
import com.melriro.maps4.MarkerOptions2;
import com.melriro.telematics.map.res.MapDimens;

public abstract class BaseMapActivity extends BaseLocationActivity implements MapEventListener {

    protected MapHelper mapHelper;

    @LayoutRes
    protected int layoutRes;
    @IdRes
    protected int mapContainerRes;

    @Override
    public View getInfoContents(final Context context, MarkerOptions2 marker, View view) {
        return mapHelper.createInfoView(context, marker, view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A zero layoutRes skips both inflation and map attachment, which leaves the content to
        // the subclass.
        if (layoutRes != 0) {
            setContentView(layoutRes);

            // The map attaches only when the container view exists. The activity serves as both
            // the context and the event listener.
            if (mapContainerRes != 0 && findViewById(mapContainerRes) != null) {
                mapHelper.attachToActivity(this, (ViewGroup) findViewById(mapContainerRes),
                        MapDimens.map_padding, MapDimens.map_marker_padding, savedInstanceState, this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        mapHelper.destroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        mapHelper.lowMemory();
        super.onLowMemory();
    }

    @Override
    protected void onPause() {
        // The map is paused and stopped before super and resumed and started after it, so the map
        // is active only while the activity is.
        mapHelper.pause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapHelper.resume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mapHelper.start(this);
    }

    @Override
    protected void onStop() {
        mapHelper.stop(this);
        super.onStop();
    }

    @Override
    public boolean onLineClick(Line line) {
        return true;
    }

    @Override
    public void onMapReady() {

    }

    @Override
    public boolean onMarkerClick(MarkerOptions2 marker) {
        return true;
    }

    @Override
    public void onMarkerInfoClick(MarkerOptions2 marker) {

    }

    @Override
    public void onCameraChange(LatLng2 location, float zoom, float tilt) {

    }
}
