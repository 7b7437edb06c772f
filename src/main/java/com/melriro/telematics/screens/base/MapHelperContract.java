package com.melriro.telematics.screens.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.melriro.maps4.MapEventListener;
import com.melriro.maps4.MarkerOptions2;

/**
 * Map lifecycle contract. Every method except createInfoView is package-private, so only classes
 * in this package can implement them. Each method mirrors the host lifecycle step it names.
 */
public abstract class MapHelperContract {

    /**
     * Attaches the map to the screen activity
     *
     * @param activity      the screen activity
     * @param parent        the parent view
     * @param padding       the map padding resource
     * @param markerPadding the marker padding resource
     * @param savedState    the saved state
     * @param mapListener   the map event listener
     */
    abstract void attachToActivity(AppCompatActivity activity, ViewGroup parent,
                                   int padding, int markerPadding, Bundle savedState, MapEventListener mapListener);

    /**
     * Creates a custom marker info view
     *
     * @param context      the application context
     * @param markerOptions the marker options
     * @return the raw view
     */
    public abstract View createInfoView(Context context, MarkerOptions2 markerOptions, View view);

    /**
     * Completely destroys the map
     */
    abstract void destroyMap();

    /**
     * Indicates low memory to clean up
     */
    abstract void lowMemoryMap();

    /**
     * Pauses the map
     *
     * @param context the application context
     */
    abstract void pauseMap(Context context);

    /**
     * Resumes the map
     *
     * @param context the application context
     */
    abstract void resumeMap(Context context);

    /**
     * Starts the map
     *
     * @param context the application context
     */
    abstract void startMap(Context context);

    /**
     * Stops the map
     *
     * @param context the application context
     */
    abstract void stopMap(Context context);
}
