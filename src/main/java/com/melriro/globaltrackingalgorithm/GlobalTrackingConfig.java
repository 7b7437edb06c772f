/*
 * Holds a session's uuid, user name and vehicle ID, together with a table of numbered features
 * mapped to on/off values and a table of display names. The constructor fills both tables with
 * built-in defaults. enableFeature changes only ids already in the table. disableFeature keeps at
 * least one of features 12, 13 and 1<<30 switched on. toString prints the identifiers and every
 * feature's name and state.
 */
package com.melriro.globaltrackingalgorithm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GlobalTrackingConfig {

    public final String uuid;
    public final String vehicleId;
    /** The driver's user id (TripDetectionController passes it as the user name). */
    private final String userName;
    private HashMap<Integer, String> featureNames;
    protected HashMap<Integer, Integer> featureFlags;
    /**
     * Only ever set here, so getThreshold always returns 100.
     */
    private float threshold = 100f;

    public GlobalTrackingConfig(String uuid, String userName, String vehicleId) {
        this.uuid = uuid;
        this.userName = userName;
        this.vehicleId = vehicleId;
        // Names must be filled before loadFlags, because stored preferences are looked up by
        // feature name.
        featureNames = defaultFeatureNames();
        // Called with null, so no preferences are read and the built-in defaults apply.
        featureFlags = loadFlags(null);
    }

    // Default on/off state per feature id, overridden by stored preferences when a context is given
    private HashMap<Integer, Integer> loadFlags(Context context) {
        HashMap<Integer, Integer> flags = new HashMap<>();
        flags.put(1, 0);
        flags.put(2, 0);
        flags.put(4, 0);
        flags.put(8, 0);
        flags.put(9, 0);
        flags.put(12, 1);
        flags.put(13, 0);
        flags.put(0, 0);
        flags.put(10, 1);
        flags.put(11, 1);
        // 1 << 30 is 1073741824, a key far above the small ids, so it cannot collide with them.
        flags.put(1 << 30, 0);
        flags.put(14, 0);
        flags.put(15, 0);
        flags.put(16, 0);
        flags.put(17, 1);
        flags.put(18, 0);
        flags.put(19, 0);
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("gta", Context.MODE_PRIVATE);
            for (int flag : flags.keySet()) {
                // Each default is replaced by the int stored under the feature's display name in
                // the "gta" preferences. Replacing a value for an existing key is not a structural
                // change, so iterating keySet here does not throw ConcurrentModificationException.
                flags.put(flag, sp.getInt(getFeatureName(flag), flags.get(flag)));
            }
        }
        return flags;
    }

    private HashMap<Integer, String> defaultFeatureNames() {
        HashMap<Integer, String> fn = new HashMap<>();
        fn.put(1, "DDR");
        fn.put(2, "DDR GRAVITY");
        fn.put(4, "High rate sensors");
        fn.put(8, "Linear Acc.");
        fn.put(9, "Calibrated Mag.");
        fn.put(13, "Old Start/Stop");
        fn.put(0, "GPS WAKEUP Start/Stop");
        fn.put(12, "New Start/Stop");
        fn.put(10, "Geofence");
        fn.put(11, "Awareness API");
        fn.put(1 << 30, "Debug Mode");
        fn.put(14, "Bluetooth");
        fn.put(15, "WIFI");
        fn.put(16, "SpeedStop");
        fn.put(17, "ActivityMonitor");
        fn.put(18, "Transition start");
        fn.put(19, "Transition stop");
        return fn;
    }

    public boolean enableFeature(int featureFlag) {
        // Unknown ids return false and are not added, and known ids return true whether or not
        // they were already on.
        if (featureFlags.containsKey(featureFlag)) {
            if (!isFeatureEnabled(featureFlag)) {
                featureFlags.put(featureFlag, 1);
            }
            return true;
        }
        return false;
    }

    public List<Integer> getFeatureIds() {
        List<Integer> flags = new ArrayList<>();
        // Ids come out in HashMap iteration order, not numeric order.
        for (Map.Entry entry : featureFlags.entrySet()) {
            flags.add((int) entry.getKey());
        }
        return flags;
    }

    public String getFeatureName(int flag) {
        return featureNames.get(flag);
    }

    public float getThreshold() {
        return threshold;
    }

    public boolean isFeatureEnabled(int flag) {
        Integer val = featureFlags.get(flag);
        // A missing id or a stored value of 0 counts as disabled.
        return val != null && val > 0;
    }

    // Refuses to disable a feature when no start/stop mode (new, old or debug) would remain enabled
    public boolean disableFeature(int featureFlag) {
        // With the defaults, where 12 is the only one of 12, 13 and 1<<30 switched on,
        // disableFeature(12) sets 12 to 0, finds none of the three on, puts back 1 and returns
        // false. disableFeature(10) returns true.
        Integer originalValue = featureFlags.get(featureFlag);
        if (isFeatureEnabled(featureFlag)) {
            featureFlags.put(featureFlag, 0);
        }
        // This check ignores which id was passed, so any call returns true while one of the three
        // stays on.
        if (isFeatureEnabled(12) || isFeatureEnabled(13) || isFeatureEnabled(1 << 30)) {
            return true;
        }
        featureFlags.put(featureFlag, originalValue);
        return false;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("GTA Configurations: ");
        sb.append("UUID " + this.uuid);
        // The same userName value is printed twice, under the labels userName and userID.
        sb.append(" userName " + this.userName);
        sb.append(" userID " + this.userName);
        sb.append(" vehicleID " + this.vehicleId);
        sb.append("\n");
        sb.append("Features:");
        for (Integer featureFlag : this.getFeatureIds()) {
            // Each feature prints as its name and true or false, followed by a newline and a
            // space.
            sb.append(this.getFeatureName(featureFlag));
            sb.append(" ");
            sb.append(this.isFeatureEnabled(featureFlag));
            sb.append("\n");
            sb.append(" ");
        }
        sb.append("\n");
        return sb.toString();
    }
}
