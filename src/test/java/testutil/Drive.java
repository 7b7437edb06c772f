package testutil;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;

import com.google.android.gms.location.DetectedActivity;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.playservices.PlayServices;

import static org.robolectric.Shadows.shadowOf;

/**
 * Feeds a drive file (stubs/drives) as the phone's sensors would: its locations through the
 * LocationManager's GPS provider and its activities through the Play services stand-in, each at
 * its second, running the main looper between them.
 */
public final class Drive {
    private Drive() {
    }

    /** The phone's settings a driver gives the app: location and activity permissions, no battery optimisation, a charged battery. */
    public static void preparePhone() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /** Runs the main looper (a second at a time) while background work goes on, until the condition holds. */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        run(1500, done);
    }

    /** Runs the main looper for at most these seconds, while background work goes on, until the condition holds. */
    public static void run(int seconds, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < seconds && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
    }

    public static void feed(Path file) throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        long second = 0;
        for (String line : Files.readAllLines(file)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split(",");
            long at = Long.parseLong(f[0]);
            if (at > second) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(at - second));
                second = at;
            }
            if (f[1].equals("location")) {
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(Double.parseDouble(f[2]));
                fix.setLongitude(Double.parseDouble(f[3]));
                fix.setSpeed(Float.parseFloat(f[4]));
                fix.setAccuracy(Float.parseFloat(f[5]));
                fix.setBearing(Float.parseFloat(f[6]));
                fix.setTime(System.currentTimeMillis());
                fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf(locations).simulateLocation(fix);
            } else {
                PlayServices.get(app).detectActivity(activityType(f[2]), Integer.parseInt(f[3]));
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static int activityType(String name) {
        switch (name) {
            case "IN_VEHICLE": return DetectedActivity.IN_VEHICLE;
            case "ON_BICYCLE": return DetectedActivity.ON_BICYCLE;
            case "ON_FOOT": return DetectedActivity.ON_FOOT;
            case "WALKING": return DetectedActivity.WALKING;
            case "RUNNING": return DetectedActivity.RUNNING;
            case "STILL": return DetectedActivity.STILL;
            default: return DetectedActivity.UNKNOWN;
        }
    }
}
