/*
 * Decides driving from GPS speeds. It registers with the LocationProvider in its constructor, and
 * each fix's speed goes into a ten-value sliding window. Once ten values exist, evaluateSpeeds
 * compares their mean with 6.0 m/s. A change between not driving (0) and driving (1) goes to the
 * StateListener; driving evaluations also stamp lastDriveTime, which hasRecentDrive and isDriving
 * compare with the clock.
 */
package com.melriro.globaltrackingalgorithm.locomotion;

import android.location.Location;

import com.google.android.gms.location.LocationListener;
import com.melriro.globaltrackingalgorithm.activity.SlidingWindow;
import com.melriro.globaltrackingalgorithm.time.Clock;
import com.melriro.globaltrackingalgorithm.provider.LocationProvider;

import shared.tools.log.AppLogger;

public class SpeedDetector implements LocationListener {
    // 0 = not driving, 1 = driving
    private int state = 0;

    protected final LocationProvider locationProvider;
    protected StateListener listener;
    /**
     * Clock time of the latest driving evaluation; 0 means none, which getSamplingInterval treats
     * like any value of 0 or less.
     */
    protected long lastDriveTime = 0;

    private long timeoutMillis = 10000L;

    private int initialState;

    protected final SlidingWindow<Float> speedWindow;

    public SpeedDetector(int initialState, LocationProvider locationProvider, StateListener listener, long timeoutMillis) {
        this.initialState = initialState;
        this.state = initialState;

        this.locationProvider = locationProvider;
        locationProvider.addListener(this);

        speedWindow = new SlidingWindow<Float>(10);

        this.listener = listener;
        this.timeoutMillis = timeoutMillis;
    }

    private boolean isElapsed(long time) {
        long curTime = Clock.getInstance().currentTimeMillis();
        long dt = curTime - lastDriveTime;
        return dt > time;
    }

    /**
     * Returns 30 before any driving, 50 within 90 s of the last driving evaluation and 100 after
     * that. Example: last drive 120 s ago gives 100.
     */
    public int getSamplingInterval() {
        if (lastDriveTime <= 0) {
            return 30;
        }

        long curTime = Clock.getInstance().currentTimeMillis();
        int dt = (int) (curTime - lastDriveTime);
        if (dt > 90000L) {
            return 100;
        }

        return 50;
    }

    /**
     * Waits for ten values, then averages the newest ten, starting at size minus ten. Example:
     * speeds summing to 65 give a mean of 6.5 m/s, driving; summing to 60 give exactly 6.0, not
     * driving. Only transitions notify, but every driving evaluation refreshes lastDriveTime.
     */
    protected void evaluateSpeeds(SlidingWindow<Float> speeds) {
        if (speeds.size() < 10) {
            return;
        }

        int maxSampleCount = 10;

        int sampleOffset = Math.max(0, speeds.size() - maxSampleCount);

        if (isDrivingSpeed(speeds, sampleOffset, speeds.size())) {

            lastDriveTime = Clock.getInstance().currentTimeMillis();

            if(state == 0) {
                state = 1;
                if (listener != null) {
                    listener.onStateChanged(DriveManager.DriveEvent.driving, 50);
                }
            }
        } else {
            if (state == 1) {
                state = 0;
                if (listener != null) {
                    listener.onStateChanged(DriveManager.DriveEvent.notDriving, 50);
                }
            }
        }
        if (listener != null) {
            // Called after every evaluation, whether or not the state changed.
            this.listener.onStop();
        }
    }

    public boolean isDriving() {
        // Needs state 1 and a driving evaluation under 10 s ago, independent of timeoutMillis.
        return state == 1 && (lastDriveTime + 10000L) > Clock.getInstance().currentTimeMillis();
    }

    protected boolean isDrivingSpeed(SlidingWindow<Float> speeds, int offset, int count) {
        // Offset must be non-negative, the range must hold at least ten values and the window at
        // least count values; any failure returns false.
        if(count <= offset || offset < 0) {
            AppLogger.error("Wrong argument passed to isDrivingSpeed, ignoring");
            return false;
        }

        if(count - offset < 10){
            AppLogger.warn("Not enough data to calculate speed, ignoring");
            return false;
        }

        if(speeds != null && speeds.size() >= count) {
            float sum = 0;

            for(int s = offset; s < count; s++) {
                sum += speeds.get(s);
            }

            // The mean must be strictly above 6.0 m/s.
            if(sum / (count - offset) > 6.0F) {
                return true;
            }
        }

        return false;
    }

    /**
     * @return True if driving was detected within the configured timeout
     */
    public boolean hasRecentDrive() {
        return !isElapsed(timeoutMillis);
    }

    /**
     * Same check as {@link #hasRecentDrive()} with a custom timeout
     */
    public boolean hasDrivenWithin(long timeoutMillis) {
        return !isElapsed(timeoutMillis);
    }

    /**
     * Clears the state, the drive time and the window so that old speeds cannot affect the next
     * run.
     */
    public void reset(int initialState){
        this.state = initialState;
        this.lastDriveTime = 0;
        this.speedWindow.clear();
    }

    public void setListener(StateListener listener){
        this.listener = listener;
    }

    public void setInitialState(int initialState) {
        this.initialState = initialState;
    }

    public void setLastDriveTime(long timeInMillis) {
        this.lastDriveTime = timeInMillis;
    }

    public void start(){
        // Restores only the initial state; lastDriveTime and the window keep their values until
        // reset or setLastDriveTime.
        state = initialState;
        if(locationProvider != null) {
            locationProvider.start();
        }
        Clock.getInstance().currentTimeMillis();

    }

    public void stop(){
        if(locationProvider != null) {
            locationProvider.stop();
        }
    }

    /**
     * A location update has been received, add its speed and evaluate the collected speeds
     * @param location Location data
     */
    @Override
    public void onLocationChanged(Location location) {
        long sampleTime = location != null ? location.getTime() : 0;

        this.speedWindow.add(location.getSpeed());

        evaluateSpeeds(this.speedWindow);
    }
}
