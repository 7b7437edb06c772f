package org.altbeacon.beacon;

/**
 * Stand-in for AltBeacon's MonitorNotifier (org.altbeacon:android-beacon-library, not served
 * here): the callbacks a beacon region monitor makes, with the members the app implements.
 */
public interface MonitorNotifier {
    void didEnterRegion(Region region);

    void didExitRegion(Region region);

    void didDetermineStateForRegion(int state, Region region);
}
