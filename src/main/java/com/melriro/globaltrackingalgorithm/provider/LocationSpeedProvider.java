/*
 * Turns each fix from a LocationProvider into a one-value ArrayFix holding the speed in km/h,
 * subscribing on start and unsubscribing on stop.
 */
package com.melriro.globaltrackingalgorithm.provider;

import android.location.Location;

import com.google.android.gms.location.LocationListener;
import com.melriro.globaltrackingalgorithm.time.Clock;
import com.melriro.globaltrackingalgorithm.data.ArrayFix;

public class LocationSpeedProvider extends DataProviderBase implements DataProvider, LocationListener {
    private final LocationProvider locationProvider;
    private Location lastLocation;
    public LocationSpeedProvider(LocationProvider locationProvider) {
        this.locationProvider = locationProvider;
    }
    @Override
    public void onLocationChanged(Location location) {
        // Nothing is delivered without a listener or a fix.
        if(listener != null && location != null) {
            // Converts m/s to km/h by 3.6, e.g. 10 m/s gives 36.0; a fix without speed yields
            // -3.6, which is -1 scaled the same way.
            if(location.hasSpeed())
                listener.deliver(new ArrayFix(new double[]{(double)location.getSpeed()*3.6},13, Clock.getInstance().currentTimeMillis()));
            else
                listener.deliver(new ArrayFix(new double[]{-3.6},13, Clock.getInstance().currentTimeMillis()));
            this.lastLocation = location;
        }
    }
    @Override
    public void start() {
        super.start();
        locationProvider.addListener(this);
    }

    @Override
    public void stop() {
        super.stop();
        locationProvider.removeListener(this);
    }

}
