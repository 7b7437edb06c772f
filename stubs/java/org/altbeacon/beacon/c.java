package org.altbeacon.beacon;

/**
 * Stand-in for AltBeacon's BeaconManager (org.altbeacon:android-beacon-library, not served here),
 * under the shrunk name the app calls: c.H(boolean) turns off the check that the beacon service is
 * declared in the manifest, as tests under Robolectric need.
 */
public class c {
    private static boolean manifestCheckingDisabled;

    public static void H(boolean disabled) {
        manifestCheckingDisabled = disabled;
    }
}
