/*
 * Builds map screens. onCreate sets layoutRes, optionally wraps it inside mainRes, then creates a
 * map in the view whose ID is mapFrameId. The start, resume, pause, stop, destroy and low-memory
 * events are forwarded to that map. The map is made through createMapManager, which subclasses can
 * override, and this activity is registered as its event listener, so the empty callbacks at the
 * end serve as defaults. Location behavior comes from ImsLocationActivity through the accuracy and
 * permissions given to the constructor.
 */
package com.melriro.telematics.screens;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.melriro.maps4.BaseMap;
import com.melriro.maps4.ImsMapManager;
import com.melriro.maps4.Line;
import com.melriro.maps4.MapEventListener;
import com.melriro.maps4.MarkerOptions2;
import com.melriro.telematics.ui.resources.ContainerIds;
import com.melriro.telematics.core.res.DimenRes;

import app.geocoding.LatLng2;
import app.geocoding.LocationAccuracy;

import java.util.EnumSet;

public abstract class ImsMapActivity extends ImsLocationActivity implements MapEventListener {
    private static final String LOG_TAG = ImsMapActivity.class.getSimpleName();
    private BaseMap map;
    protected ViewGroup mapFrame;
    protected final int mainRes;
    protected final int layoutRes;
    protected final int mapFrameId;

    /**
     * Any resource argument may be 0 to skip that step. A nonzero map ID, however, needs a nonzero
     * layout whose tree contains that ID.
     */
    public ImsMapActivity(int main, int layout, int map, LocationAccuracy locationAccuracy, EnumSet<Permission> enumSet) {
        super(locationAccuracy, enumSet);
        this.mainRes = main;
        this.layoutRes = layout;
        this.mapFrameId = map;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (this.layoutRes != 0) {
            setContentView(this.layoutRes);
            // Wrap the layout in the main layout unless it already has a toolbar or drawer
            if (this.mainRes != 0 && findViewById(ContainerIds.toolbar) == null && findViewById(ContainerIds.drawer_layout) == null) {
                ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
                if (viewGroup != null && viewGroup.getChildCount() > 0) {
                    // setContentView clears the content frame, which detaches the old root so it
                    // can be added again under screen_content.
                    ViewGroup viewGroup2 = (ViewGroup) viewGroup.getChildAt(0);
                    setContentView(this.mainRes);
                    ((ViewGroup) findViewById(ContainerIds.screen_content)).addView(viewGroup2);
                }
            }
        }
        if (this.mapFrameId != 0) {
            this.mapFrame = (ViewGroup) findViewById(this.mapFrameId);
            if (this.mapFrame != null) {
                initMap(this.mapFrame, bundle);
            }
        }
        // Fails fast when a map ID was given but no map was made, for example when layoutRes is 0
        // or the frame is missing from the layout.
        if (this.mapFrameId != 0 && this.map == null) {
            throw new AssertionError("Map wasn't initialized. Needs both layoutRes and mapFrameId");
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown events (pause, stop, destroy, low memory) reach the map before the activity's
        // own handling, while start and resume reach it after super.
        if (this.map != null) {
            this.map.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        if (this.map != null) {
            this.map.onLowMemory();
        }
        super.onLowMemory();
    }

    @Override
    protected void onPause() {
        if (this.map != null) {
            this.map.onPause(this);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.map != null) {
            this.map.onResume(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (this.map != null) {
            this.map.onStart(this);
        }
    }

    @Override
    protected void onStop() {
        if (this.map != null) {
            this.map.onStop();
        }
        super.onStop();
    }

    protected void initMap(ViewGroup viewGroup, Bundle bundle) {
        // The stored map is what every lifecycle forwarder checks for null.
        this.map = createMapManager(viewGroup, bundle);
    }

    protected BaseMap createMapManager(ViewGroup viewGroup, Bundle bundle) {
        // The padding values come from dimension resources, and the saved bundle lets the map
        // restore its state. This activity receives the map's events.
        return ImsMapManager.getInstance().initDefaultMap(this, viewGroup, DimenRes.map_padding, DimenRes.map_marker_padding, bundle, this);
    }

    @Override
    public void onCameraChange(final LatLng2 location, final float zoom, final float bearing) {
    }

    @Override
    public boolean onLineClick(final Line line) {
        return false;
    }

    @Override
    public boolean onMarkerClick(final MarkerOptions2 markerOptions2) {
        return false;
    }

    @Override
    public void onMapReady() {
    }

    @Override
    public View getInfoContents(final Context context, final MarkerOptions2 markerOptions2, final View view) {
        return null;
    }

    @Override
    public void onMarkerInfoClick(final MarkerOptions2 markerOptions2) {
    }
}
