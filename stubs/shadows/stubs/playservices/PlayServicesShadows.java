/*
 * Robolectric shadows that route Play services location, activity recognition, transition and
 * geofencing calls into PlayServices. API clients built here connect without any real service. The
 * shadowed extractResult and fromIntent methods read results back from extras of the intents
 * PlayServices sends.
 */
package stubs.playservices;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionApi;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.ActivityTransitionRequest;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingApi;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for the Play services app behind the client library's entry points (Robolectric
 * shadows, registered in src/test/resources/robolectric.properties for the tests and the start
 * command): API clients connect at once, and the location, activity recognition, transition and
 * geofencing calls go to {@link PlayServices}, whose results the shadowed extractResult/fromIntent
 * read back from the intents it sends.
 */
public final class PlayServicesShadows {
    private PlayServicesShadows() {
    }

    private static PlayServices service() {
        return PlayServices.get(org.robolectric.RuntimeEnvironment.getApplication());
    }

    private static PendingResult<Status> done() {
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }

    /** A client that connects at once: the service is always there. */
    static final class ConnectedClient extends GoogleApiClient {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
        private boolean connected;

        ConnectedClient(Context context, List<ConnectionCallbacks> callbacks, List<OnConnectionFailedListener> failedListeners) {
            this.context = context;
            this.callbacks.addAll(callbacks);
            this.failedListeners.addAll(failedListeners);
        }

        @Override public Context getContext() { return context; }
        @Override public Looper getLooper() { return Looper.getMainLooper(); }
        @Override public ConnectionResult blockingConnect() { connected = true; return ConnectionResult.RESULT_SUCCESS; }
        @Override public ConnectionResult blockingConnect(long time, TimeUnit unit) { return blockingConnect(); }
        @Override public ConnectionResult getConnectionResult(Api<?> api) { return ConnectionResult.RESULT_SUCCESS; }
        @Override public PendingResult<Status> clearDefaultAccountAndReconnect() { return done(); }

        /**
         * Connecting always succeeds on a later main-looper turn, and no
         * OnConnectionFailedListener is ever called, unlike the library, where a connection can
         * fail.
         */
        @Override
        public void connect() {
            if (connected) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                connected = true;
                for (ConnectionCallbacks callback : new ArrayList<>(callbacks)) {
                    callback.onConnected(null);
                }
            });
        }

        @Override public void disconnect() { connected = false; }
        @Override public void reconnect() { disconnect(); connect(); }
        @Override public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) { }
        @Override public void registerConnectionCallbacks(ConnectionCallbacks callback) { callbacks.add(callback); }
        @Override public void registerConnectionFailedListener(OnConnectionFailedListener listener) { failedListeners.add(listener); }
        @Override public void stopAutoManage(FragmentActivity activity) { }
        @Override public void unregisterConnectionCallbacks(ConnectionCallbacks callback) { callbacks.remove(callback); }
        @Override public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) { failedListeners.remove(listener); }
        /**
         * Ignores which API is asked about and answers for every API alike.
         */
        @Override public boolean hasConnectedApi(Api<?> api) { return connected; }
        @Override public boolean isConnected() { return connected; }
        /**
         * Stays false even between connect() and the posted callback, unlike the library, which
         * reports true while a connection is pending.
         */
        @Override public boolean isConnecting() { return false; }
        @Override public boolean isConnectionCallbacksRegistered(ConnectionCallbacks callback) { return callbacks.contains(callback); }
        @Override public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener) { return failedListeners.contains(listener); }
    }

    @Implements(GoogleApiClient.Builder.class)
    public static class ShadowBuilder {
        @RealObject private GoogleApiClient.Builder real;
        private Context context;
        private final List<GoogleApiClient.ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<GoogleApiClient.OnConnectionFailedListener> failedListeners = new ArrayList<>();

        @Implementation
        protected void __constructor__(Context context) {
            this.context = context;
            Shadow.invokeConstructor(GoogleApiClient.Builder.class, real, ClassParameter.from(Context.class, context));
        }

        @Implementation
        protected GoogleApiClient.Builder addConnectionCallbacks(GoogleApiClient.ConnectionCallbacks callback) {
            callbacks.add(callback);
            return real;
        }

        @Implementation
        protected GoogleApiClient.Builder addOnConnectionFailedListener(GoogleApiClient.OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return real;
        }

        /**
         * Ignores the APIs added to the builder and does not throw when none were added, unlike
         * the library's build().
         */
        @Implementation
        protected GoogleApiClient build() {
            return new ConnectedClient(context, callbacks, failedListeners);
        }
    }

    @Implements(LocationServices.class)
    public static class ShadowLocationServices {
        @Implementation
        protected static void __staticInitializer__() {
            Shadow.directInitialize(LocationServices.class);
            ReflectionHelpers.setStaticField(LocationServices.class, "FusedLocationApi", new FusedApi());
            ReflectionHelpers.setStaticField(LocationServices.class, "GeofencingApi", new Geofencing());
        }
    }

    @Implements(ActivityRecognition.class)
    public static class ShadowActivityRecognition {
        @Implementation
        protected static void __staticInitializer__() {
            Shadow.directInitialize(ActivityRecognition.class);
            ReflectionHelpers.setStaticField(ActivityRecognition.class, "ActivityRecognitionApi", new ActivityApi());
        }

        @Resetter
        public static void reset() {
            PlayServices.reset();
        }
    }

    static final class FusedApi implements FusedLocationProviderApi {
        @Override public Location getLastLocation(GoogleApiClient client) { return service().lastLocation(); }
        @Override public LocationAvailability getLocationAvailability(GoogleApiClient client) { return null; }
        @Override public PendingResult<Status> flushLocations(GoogleApiClient client) { return done(); }

        /**
         * The request's interval and priority are ignored here; updates arrive as PlayServices
         * sends them.
         */
        @Override
        public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            service().requestLocationUpdates(listener, null);
            return done();
        }

        @Override
        public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener, Looper looper) {
            service().requestLocationUpdates(listener, looper);
            return done();
        }

        @Override
        public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationCallback callback, Looper looper) {
            service().requestLocationUpdates(callback, looper);
            return done();
        }

        /**
         * Throws, unlike the library, which delivers location updates through the PendingIntent.
         */
        @Override
        public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, PendingIntent intent) {
            throw new UnsupportedOperationException("location updates by intent: no caller");
        }

        @Override
        public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            service().removeLocationUpdates(listener);
            return done();
        }

        @Override
        public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationCallback callback) {
            service().removeLocationUpdates(callback);
            return done();
        }

        /**
         * These three calls do nothing here but report success.
         */
        @Override public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, PendingIntent intent) { return done(); }
        @Override public PendingResult<Status> setMockMode(GoogleApiClient client, boolean mockMode) { return done(); }
        @Override public PendingResult<Status> setMockLocation(GoogleApiClient client, Location location) { return done(); }
    }

    static final class Geofencing implements GeofencingApi {
        @Override
        public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent intent) {
            service().addGeofences(request, intent);
            return done();
        }

        @Override
        public PendingResult<Status> addGeofences(GoogleApiClient client, List<Geofence> list, PendingIntent intent) {
            return addGeofences(client, new GeofencingRequest.Builder().addGeofences(list).build(), intent);
        }

        @Override
        public PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent intent) {
            service().removeGeofences(intent);
            return done();
        }

        /**
         * Throws, unlike the library, which removes the geofences with these request ids.
         */
        @Override
        public PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> ids) {
            throw new UnsupportedOperationException("removal by id: no caller");
        }
    }

    static final class ActivityApi implements ActivityRecognitionApi {
        /**
         * The interval is ignored; activity results arrive as PlayServices sends them.
         */
        @Override
        public PendingResult<Status> requestActivityUpdates(GoogleApiClient client, long interval, PendingIntent intent) {
            service().requestActivityUpdates(intent);
            return done();
        }

        @Override
        public PendingResult<Status> removeActivityUpdates(GoogleApiClient client, PendingIntent intent) {
            service().removeActivityUpdates(intent);
            return done();
        }
    }

    @Implements(FusedLocationProviderClient.class)
    public static class ShadowFusedLocationProviderClient {
        @Implementation
        protected Task<Location> getLastLocation() {
            return Tasks.forResult(service().lastLocation());
        }

        @Implementation
        protected Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
            service().requestLocationUpdates(callback, looper);
            return Tasks.forResult(null);
        }

        @Implementation
        protected Task<Void> removeLocationUpdates(LocationCallback callback) {
            service().removeLocationUpdates(callback);
            return Tasks.forResult(null);
        }
    }

    @Implements(ActivityRecognitionClient.class)
    public static class ShadowActivityRecognitionClient {
        @Implementation
        protected Task<Void> requestActivityTransitionUpdates(ActivityTransitionRequest request, PendingIntent intent) {
            service().requestTransitionUpdates(intent);
            return Tasks.forResult(null);
        }

        @Implementation
        protected Task<Void> removeActivityTransitionUpdates(PendingIntent intent) {
            service().removeTransitionUpdates(intent);
            return Tasks.forResult(null);
        }
    }

    @Implements(GoogleApiAvailability.class)
    public static class ShadowGoogleApiAvailability {
        /**
         * Reports success for every device and context.
         */
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Implements(ActivityRecognitionResult.class)
    public static class ShadowActivityRecognitionResult {
        @Implementation
        protected static boolean hasResult(Intent intent) {
            return intent != null && intent.hasExtra(PlayServices.EXTRA_ACTIVITY);
        }

        @Implementation
        protected static ActivityRecognitionResult extractResult(Intent intent) {
            return hasResult(intent) ? intent.getParcelableExtra(PlayServices.EXTRA_ACTIVITY) : null;
        }
    }

    @Implements(ActivityTransitionResult.class)
    public static class ShadowActivityTransitionResult {
        @Implementation
        protected static boolean hasResult(Intent intent) {
            return intent != null && intent.hasExtra(PlayServices.EXTRA_TRANSITIONS);
        }

        @Implementation
        protected static ActivityTransitionResult extractResult(Intent intent) {
            return hasResult(intent) ? intent.getParcelableExtra(PlayServices.EXTRA_TRANSITIONS) : null;
        }
    }

    @Implements(GeofencingEvent.class)
    public static class ShadowGeofencingEvent {
        /**
         * Looks up the triggering geofences from PlayServices' registrations by the ids carried in
         * the intent.
         */
        @Implementation
        protected static GeofencingEvent fromIntent(Intent intent) {
            if (intent == null || !intent.hasExtra(PlayServices.EXTRA_GEOFENCE_TRANSITION)) {
                return null;
            }
            List<Geofence> triggering = service().geofences(intent.getStringArrayListExtra(PlayServices.EXTRA_GEOFENCES));
            return ReflectionHelpers.callConstructor(GeofencingEvent.class,
                    ClassParameter.from(int.class, -1),
                    ClassParameter.from(int.class, intent.getIntExtra(PlayServices.EXTRA_GEOFENCE_TRANSITION, -1)),
                    ClassParameter.from(List.class, triggering),
                    ClassParameter.from(Location.class, intent.getParcelableExtra(PlayServices.EXTRA_GEOFENCE_LOCATION)));
        }
    }
}
