/*
 * Keeps one shared state per application context for location, activity and geofence clients: GPS
 * fixes from LocationManager reach each listener on its looper and then the geofence check, and
 * each detectActivity call sends recognition results and, when the activity changes, transition
 * events as PendingIntent fill-ins.
 */
package stubs.playservices;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the Play services app (not here under the host): what its location, activity
 * recognition, activity transition and geofencing services do for the client library, behind the
 * shadows in {@link PlayServicesShadows}. Locations are handed on from Android's LocationManager
 * (GPS provider; Robolectric's shadow is fed), activity results are fed through
 * {@link #detectActivity}, and transitions and geofence events are computed from them.
 * Results reach the app as the intents its receivers take (read back by the shadowed
 * extractResult/fromIntent) and as listener callbacks.
 */
public final class PlayServices {
    static final String EXTRA_ACTIVITY = "stubs.playservices.activity";
    static final String EXTRA_TRANSITIONS = "stubs.playservices.transitions";
    static final String EXTRA_GEOFENCE_TRANSITION = "stubs.playservices.geofence.transition";
    static final String EXTRA_GEOFENCES = "stubs.playservices.geofence.ids";
    static final String EXTRA_GEOFENCE_LOCATION = "stubs.playservices.geofence.location";

    private static PlayServices instance;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<Object, Looper> locationListeners = new LinkedHashMap<>();
    private final List<PendingIntent> activityUpdates = new ArrayList<>();
    private final List<PendingIntent> transitionUpdates = new ArrayList<>();
    private final Map<PendingIntent, List<Geofence>> geofences = new LinkedHashMap<>();
    /** Whether the last location was inside each geofence (by request id); absent until known. */
    private final Map<String, Boolean> inside = new LinkedHashMap<>();
    private final Map<String, Integer> initialTrigger = new LinkedHashMap<>();
    /** Every geofence added, by request id (events name them by id). */
    private final Map<String, Geofence> known = new LinkedHashMap<>();
    private Location last;
    private int activity = -1;
    private boolean gpsRegistered;
    private final android.location.LocationListener fromGps = this::onLocation;

    private PlayServices(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PlayServices get(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PlayServices(context);
        }
        return instance;
    }

    static synchronized void reset() {
        instance = null;
    }

    /** The activity recognised now (a DetectedActivity type) with its confidence, as the sensors would give it. */
    public void detectActivity(int type, int confidence) {
        long now = System.currentTimeMillis();
        ActivityRecognitionResult result = new ActivityRecognitionResult(new DetectedActivity(type, confidence), now,
                SystemClock.elapsedRealtime());
        for (PendingIntent intent : new ArrayList<>(activityUpdates)) {
            send(intent, new Intent().putExtra(EXTRA_ACTIVITY, result));
        }
        if (type != activity && confidence >= 50) {
            List<ActivityTransitionEvent> events = new ArrayList<>();
            long nanos = SystemClock.elapsedRealtimeNanos();
            if (activity >= 0) {
                events.add(new ActivityTransitionEvent(activity, ActivityTransition.ACTIVITY_TRANSITION_EXIT, nanos));
            }
            events.add(new ActivityTransitionEvent(type, ActivityTransition.ACTIVITY_TRANSITION_ENTER, nanos));
            activity = type;
            for (PendingIntent intent : new ArrayList<>(transitionUpdates)) {
                send(intent, new Intent().putExtra(EXTRA_TRANSITIONS, new ActivityTransitionResult(events)));
            }
        }
    }

    Location lastLocation() {
        return last;
    }

    /**
     * Any LocationRequest interval or priority plays no part here: the GPS provider alone is asked
     * for every fix (0 ms, 0 m), whereas Play services' fused provider honours the request's
     * interval and priority.
     */
    synchronized void requestLocationUpdates(Object listener, Looper looper) {
        locationListeners.put(listener, looper != null ? looper : Looper.getMainLooper());
        if (!gpsRegistered) {
            gpsRegistered = true;
            main.post(() -> ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                    .requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, fromGps, Looper.getMainLooper()));
        }
    }

    synchronized void removeLocationUpdates(Object listener) {
        locationListeners.remove(listener);
    }

    void requestActivityUpdates(PendingIntent intent) {
        activityUpdates.remove(intent);
        activityUpdates.add(intent);
    }

    void removeActivityUpdates(PendingIntent intent) {
        activityUpdates.remove(intent);
    }

    /**
     * Every registered intent gets every transition, because no ActivityTransitionRequest is kept,
     * whereas Play services sends only the activities and enter or exit types the request lists.
     */
    void requestTransitionUpdates(PendingIntent intent) {
        transitionUpdates.remove(intent);
        transitionUpdates.add(intent);
    }

    void removeTransitionUpdates(PendingIntent intent) {
        transitionUpdates.remove(intent);
    }

    void addGeofences(GeofencingRequest request, PendingIntent intent) {
        List<Geofence> list = geofences.computeIfAbsent(intent, k -> new ArrayList<>());
        for (Geofence geofence : request.getGeofences()) {
            list.removeIf(g -> g.getRequestId().equals(geofence.getRequestId()));
            list.add(geofence);
            known.put(geofence.getRequestId(), geofence);
            inside.remove(geofence.getRequestId());
            initialTrigger.put(geofence.getRequestId(), request.getInitialTrigger());
        }
        requestLocationUpdates(this, Looper.getMainLooper());
        if (last != null) {
            main.post(() -> checkGeofences(last));
        }
    }

    void removeGeofences(PendingIntent intent) {
        List<Geofence> removed = geofences.remove(intent);
        if (removed != null) {
            for (Geofence geofence : removed) {
                inside.remove(geofence.getRequestId());
            }
        }
    }

    private void onLocation(Location location) {
        last = location;
        Map<Object, Looper> listeners;
        synchronized (this) {
            listeners = new LinkedHashMap<>(locationListeners);
        }
        for (Map.Entry<Object, Looper> entry : listeners.entrySet()) {
            Object listener = entry.getKey();
            Runnable deliver = null;
            if (listener instanceof LocationListener) {
                deliver = () -> ((LocationListener) listener).onLocationChanged(location);
            } else if (listener instanceof LocationCallback) {
                deliver = () -> ((LocationCallback) listener).onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }
            if (deliver != null) {
                new Handler(entry.getValue()).post(deliver);
            }
        }
        checkGeofences(location);
    }

    /** Sends an enter or exit event for each geofence whose side of its circle the location changed. */
    private void checkGeofences(Location location) {
        for (Map.Entry<PendingIntent, List<Geofence>> entry : new ArrayList<>(geofences.entrySet())) {
            Map<Integer, ArrayList<String>> byTransition = new LinkedHashMap<>();
            for (Geofence geofence : entry.getValue()) {
                float[] distance = new float[1];
                Location.distanceBetween(location.getLatitude(), location.getLongitude(), geofence.getLatitude(),
                        geofence.getLongitude(), distance);
                boolean now = distance[0] <= geofence.getRadius();
                Boolean before = inside.put(geofence.getRequestId(), now);
                int transition;
                if (before == null) {
                    int initial = initialTrigger.getOrDefault(geofence.getRequestId(), 0);
                    transition = now ? (initial & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0 ? Geofence.GEOFENCE_TRANSITION_ENTER : 0
                            : (initial & GeofencingRequest.INITIAL_TRIGGER_EXIT) != 0 ? Geofence.GEOFENCE_TRANSITION_EXIT : 0;
                } else {
                    // Only enter and exit are derived here. Dwell never fires, and a geofence's
                    // expiration is ignored, whereas Play services sends dwell after the loitering
                    // delay and drops expired geofences.
                    transition = before == now ? 0 : now ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
                }
                if (transition != 0 && (geofence.getTransitionTypes() & transition) != 0) {
                    byTransition.computeIfAbsent(transition, k -> new ArrayList<>()).add(geofence.getRequestId());
                }
            }
            for (Map.Entry<Integer, ArrayList<String>> event : byTransition.entrySet()) {
                send(entry.getKey(), new Intent().putExtra(EXTRA_GEOFENCE_TRANSITION, event.getKey())
                        .putStringArrayListExtra(EXTRA_GEOFENCES, event.getValue())
                        .putExtra(EXTRA_GEOFENCE_LOCATION, location));
            }
        }
    }

    /** The geofences of these request ids. */
    List<Geofence> geofences(List<String> ids) {
        List<Geofence> found = new ArrayList<>();
        for (String id : ids) {
            if (known.containsKey(id)) {
                found.add(known.get(id));
            }
        }
        return found;
    }

    private void send(PendingIntent intent, Intent fillIn) {
        try {
            intent.send(context, 0, fillIn);
        } catch (PendingIntent.CanceledException e) {
            // the app cancelled it: as Play services does, drop the registration
            activityUpdates.remove(intent);
            transitionUpdates.remove(intent);
            geofences.remove(intent);
        }
    }
}
