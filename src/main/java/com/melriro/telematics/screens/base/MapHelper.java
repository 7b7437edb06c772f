/*
 * Wraps one lazily created map controller for a screen. The attach methods create the controller
 * on first use and hand it the host, the container view, the paddings, the saved state and the
 * listener. The lifecycle methods forward to the controller only once it exists, so calling them
 * before attaching does nothing. The class also builds the popup view for a marker from the
 * marker's title and snippet.
 */
package com.melriro.telematics.screens.base;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.melriro.maps4.BaseMap;
import com.melriro.maps4.ImsMapManager;
import com.melriro.maps4.MapEventListener;
import com.melriro.maps4.MarkerOptions2;
import com.melriro.utility.android.DimensUtils;

public class MapHelper {

    /**
     * Null until getMapController first runs, then kept for the helper's lifetime; every lifecycle
     * forwarder checks it for null.
     */
    private BaseMap mapController;

    public MapHelper() {

    }

    void attachToActivity(AppCompatActivity activity, ViewGroup parent,
            int padding, int markerPadding, Bundle savedState,
            MapEventListener mapListener) {
        // Going through the getter makes sure the controller exists before it is initialized.
        BaseMap mapController = getMapController();
        mapController
                .initWithResources(activity, parent, padding, markerPadding, savedState, mapListener);
    }

    void attachToFragment(Fragment fragment, ViewGroup parent,
            int padding, int markerPadding, Bundle savedState,
            MapEventListener mapListener) {
        BaseMap mapController = getMapController();
        mapController.initWithFragment(fragment,
                parent,
                padding,
                fragment.getResources().getDimension(markerPadding),
                savedState,
                mapListener);
    }

    /**
     * Synchronized so that concurrent first calls still create only one controller.
     */
    synchronized BaseMap getMapController() {
        if (mapController == null) {
            mapController = ImsMapManager.getInstance().createDefaultMap();
        }
        return mapController;
    }

    public View createInfoView(Context context, MarkerOptions2 markerOptions, View view) {
        // Stays null when the marker has neither a title nor a snippet, so no custom view is
        // supplied.
        View result = null;

        if (markerOptions.getTitle() != null || markerOptions.getSnippet() != null) {
            LinearLayout container = new LinearLayout(context);
            container.setBackgroundColor(context.getColor(android.R.color.white));
            container.setOrientation(LinearLayout.VERTICAL);
            // Uses 8 dp of padding on all sides, converted to pixels by DimensUtils for this
            // context.
            int padding = DimensUtils.dpToPx(context, 8);
            container.setPadding(padding, padding, padding, padding);

            // The container is vertical, so the bold title, when present, sits above the snippet,
            // and each line is centered.
            if (markerOptions.getTitle() != null) {
                TextView titleView = new TextView(context);
                titleView.setText(markerOptions.getTitle());
                titleView.setTextColor(ContextCompat
                        .getColorStateList(context,
                                android.R.color.primary_text_light));
                titleView.setGravity(Gravity.CENTER);
                titleView.setTypeface(null, Typeface.BOLD);

                container.addView(titleView);
            }

            if (markerOptions.getSnippet() != null) {
                TextView snippetView = new TextView(context);
                snippetView.setText(markerOptions.getSnippet());
                snippetView.setTextColor(ContextCompat
                        .getColorStateList(context,
                                android.R.color.primary_text_light));
                snippetView.setGravity(Gravity.CENTER);

                container.addView(snippetView);
            }

            result = container;
        }

        return result;
    }

    /**
     * The destroy, lowMemory, pause, resume, start and stop methods below are no-ops until a
     * controller has been created.
     */
    void destroy() {
        if (mapController != null) {
            mapController.onDestroy();
        }
    }

    void lowMemory() {
        if (mapController != null) {
            mapController.onLowMemory();
        }
    }

    void pause(Context context) {
        if (mapController != null) {
            mapController.onPause(context);
        }
    }

    void resume(Context context) {
        if (mapController != null) {
            mapController.onResume(context);
        }
    }

    void start(Context context) {
        if (mapController != null) {
            mapController.onStart(context);
        }
    }

    void stop(Context context) {
        if (mapController != null) {
            // Unlike the other lifecycle forwarders, the controller's stop call takes no context.
            mapController.onStop();
        }
    }
}
