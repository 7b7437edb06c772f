/*
 * Lets the user size and place a geofence by moving the map under a fixed circle drawn over the
 * screen. onCreate reads the target from the intent extras, adds the circle overlay and asks the
 * provider for the stored zone. Both outcomes of that request build the map with mMapListener, and
 * a stored zone supplies the starting center and zoom. Each camera change turns the visible map's
 * corner distance into a radius in kilometres and rejects sizes outside the limits. Back or any
 * toolbar item calls saveGeofence, which creates or updates the zone and finishes with RESULT_OK
 * when the request succeeds.
 */
package com.melriro.telematics.alerts;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import com.melriro.maps4.BaseMap;
import com.melriro.maps4.ImsMapManager;
import com.melriro.maps4.Line;
import com.melriro.maps4.MapEventListener;
import com.melriro.maps4.MarkerOptions2;
import com.melriro.telematics.DimenIds;
import com.melriro.telematics.LayoutIds;
import com.melriro.telematics.ColorResources;
import com.melriro.telematics.StringResources;
import com.melriro.telematics.ToolbarAppCompatActivity;
import com.melriro.telematics.ViewIds;
import com.melriro.telematics.analytics.AnalyticsFactory;
import com.melriro.telematics.base.provider.AuthErrorCallback;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.profile.UserProfile;
import com.melriro.telematics.utils.SmallAlertDialogFragment;

import app.geocoding.LatLng2;

/**
 * Displays a map centered around a particular location and allows for creation of a
 * geofence around that map.
 */
public class GeofenceAlertsActivity extends ToolbarAppCompatActivity {
    public ActionBar actionBar;
    /**
     * Application context, not the activity; it backs the provider, the user-profile lookup and
     * the size toasts.
     */
    Context mContext;
    public UserProfile userProfile;
    private boolean errorMessageShown;
    public GeofenceProvider mGeofenceProvider;
    /**
     * Fraction of the screen diagonal covered by the circle's diameter, set once in onCreate;
     * about 0.446 on a 1080 × 1920 px display.
     */
    private double geofenceScreenCoveragePercentage;
    /**
     * Read by the map's initWithResources calls inside loadGeofence's callbacks, so it has to be
     * stored before those callbacks run.
     */
    private Bundle savedInstanceState;
    /**
     * Used both as the SharedPreferences file name and as the boolean key inside that file.
     */
    private static final String isGeofenceSetKey = "isGeofenceInitialAlertShown";
    /**
     * Current map center, refreshed on every camera change that reports a center; while it is
     * still 0.0 the create and update guards drop the save.
     */
    public double centerMapLat;
    private double centerMapLong;
    /**
     * Latitude of the geofence's edge point, filled by computeOutsideLatitude just before each
     * save.
     */
    public double outSideLat;
    /**
     * Last radius accepted in onCameraChange; stays 0.0 until a zoom inside the allowed range is
     * seen, and keeps its old value when a zoom is rejected.
     */
    public double radiusInKm;
    /**
     * Center of the stored zone, parsed from its first coordinate pair; only read when getSuccess
     * is true.
     */
    private float centerLat;
    private float centerLong;
    /**
     * Set once a stored zone has been loaded; centerOnGeofence does nothing until then.
     */
    private boolean getSuccess;
    /**
     * True when the load succeeded but returned no zones, which makes saveGeofence create instead
     * of update; a failed load leaves it false.
     */
    private boolean noGeofences;

    private String vehicleID;
    private String targetType;
    private BaseMap mMap;
    private LatLng2 centerCoordinates;
    /**
     * Last accepted zoom: set from a stored zone or a location move, updated when a camera change
     * passes the size check, and restored when one fails.
     */
    private float zoomLevel = 9;
    /**
     * Zoom read from the live map at save time and sent with an update.
     */
    public float zoomL = 9;
    /**
     * Bounds in kilometres for the geofence diameter checked in onCameraChange; a camera change
     * outside them is rolled back.
     */
    private static final float GEOFENCE_DIAMETER_MIN = 1f; //size of geofence
    private static final float GEOFENCE_DIAMETER_MAX = 1000f; // size of geofence
    /**
     * The circle's radius is the screen width divided by this value, so on a 1080 px wide screen
     * it is about 490.9 px and the diameter about 91% of the width.
     */
    private static final float GEOFENCE_MODIFIER = 2.2f; // influences size of circle that displays size of geofence
    private static final float ZOOM_DEFAULT = 9; // Default zoom level
    /**
     * Matched in onRequestPermissionsResult to recognise the fine-location request made by
     * centerOnGeofence.
     */
    private static final int LOCATION_PERMISSION_REQUEST_ID = 1234;

    /**
     * Used by computeOutsideLatitude to turn a distance in kilometres into degrees of latitude.
     */
    public float radiusOfEarthKm = 6378;

    // Map center used when the location permission is not granted
    private final float[] defaultLocation = new float[]
            {40.7128f, -74.006f};

    /**
     * Extra keys read in onCreate; the vehicle id is later parsed as an integer when request URLs
     * are built.
     */
    public static final String INTENT_VEHICLE_ID = "vehicleID";
    public static final String INTENT_TARGET_TYPE = "targetType";

    /**
     * Moves to the default location when permission is not granted
     */
    private void moveToDefaultLocation() {
        centerCoordinates = new LatLng2(defaultLocation[0], defaultLocation[1]);
        zoomLevel = ZOOM_DEFAULT;
        // Needs mMap to be set; both callers sit inside loadGeofence's callbacks, after the map is
        // assigned.
        mMap.setCenterAndZoom(centerCoordinates, ZOOM_DEFAULT);
    }

    /**
     * Centers the map on the last fix of the best enabled provider; an empty Criteria puts no
     * constraint on that choice. Called only once hasLocationPermission is true.
     */
    private void moveToLastKnownLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        Criteria criteria = new Criteria();

        String provider = locationManager.getBestProvider(criteria, true);
        // No enabled provider means no move, so the map keeps its initial position.
        if (provider == null) return;
        Location location = locationManager.getLastKnownLocation(provider);

        // A provider with no cached fix returns null, and the map is likewise left where it is.
        if (mMap != null && location != null) {
            centerCoordinates = new LatLng2(location.getLatitude(), location.getLongitude());
            zoomLevel = ZOOM_DEFAULT;
            mMap.setCenterAndZoom(centerCoordinates, ZOOM_DEFAULT);
        }
    }

    /**
     * Sends the first save of a geofence: the center, a point on its edge due north, and the zoom
     * the size was judged at. The activity finishes only from the callbacks.
     */
    private void createGeofence(Float zoom, Double lat, Double lng, Double zLat, Double zLng) {
        // Any coordinate of exactly 0.0 drops the save silently, e.g. when no camera change has
        // reported a center yet; the back press then leaves the activity open.
        if (lat == 0.0 || lng == 0.0 || zLat == 0.0 || zLng == 0.0) return;
        mGeofenceProvider.createGeofence("create", "family", targetType, vehicleID, userProfile.getUserId(), zoom,
            lat, lng, zLat, zLng, userProfile.getAccountId(), new AuthErrorCallback<Geofence>(this) {
                // Success returns RESULT_OK with an empty intent and closes the screen.
                @Override
                public void onSuccess(Geofence response) {
                    Intent intent = new Intent();
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }

                @Override
                public void onError(int statusCode, String errorString, String responseData) {
                    super.onError(statusCode, errorString, responseData);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(GeofenceAlertsActivity.this);
                    // The dialog is shown only while the activity is at least RESUMED; otherwise
                    // no dialog appears and the activity stays open without a result being set.
                    if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                        alertDialogBuilder.setTitle(StringResources.geofence_network_error_title);
                        alertDialogBuilder.setMessage(StringResources.geofence_network_error_body);
                        // Not cancelable, so the OK button is the only way out, and it closes the
                        // screen with RESULT_CANCELED.
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setPositiveButton(StringResources.geofence_network_error_ok, (dialog, which) -> {
                            Intent intent = new Intent();
                            setResult(Activity.RESULT_CANCELED, intent);
                            finish();
                        });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                }
            }
        );
    }

    // Euclidean distance between two points on the screen, in pixels
    private double distanceBetween(float start, float end, float start2, float end2) {
        // Passing (0, width, height, 0) as onCreate does makes this the screen diagonal, e.g.
        // √(1080² + 1920²) ≈ 2202.9 px.
        float xAxisDistance = start - end;
        float yAxisDistance = start2 - end2;
        return Math.sqrt((xAxisDistance * xAxisDistance) + (yAxisDistance * yAxisDistance));
    }

    /**
     * Turns on the map's own-location display; called from onMapReady when permission is already
     * held and from onRequestPermissionsResult once it is granted.
     */
    private void enableMyLocation() {
        mMap.setMyLocationEnabled(true, this);
    }

    /**
     * Fetches the stored zone for this target. The map is created only inside the callbacks, so
     * mMap stays null until one of them runs, and mMapListener is attached there.
     */
    private void loadGeofence() {
        final String getAction = "get-by-target";
        final String appId = "family";
        mGeofenceProvider.getGeofenceByTarget(getAction, appId, targetType, vehicleID, userProfile.getUserId(),
                userProfile.getAccountId(),
                new AuthErrorCallback<Geofence>(this) {
                    @Override
                    public void onSuccess(Geofence responseObject) {
                        // The error branch builds the same map, so a map is shown whichever way
                        // the load ends.
                        mMap = ImsMapManager.getInstance().getDefaultMap();
                        mMap.initWithResources(GeofenceAlertsActivity.this, (ViewGroup) findViewById(ViewIds.full_page_frame),
                                DimenIds.map_padding, 0, savedInstanceState, mMapListener);

                        DrivingZone[] offlineZone = responseObject.getDrivingZones();
                        // A null or empty zone list means nothing is stored yet, so the next save
                        // creates a geofence.
                        if (offlineZone == null || offlineZone.length == 0) {
                            noGeofences = true;

                            //If the location permission for the app is granted, find
                            //the current location and move there, otherwise move to the default location
                            if(hasLocationPermission()) {
                                moveToLastKnownLocation();
                            } else {
                                moveToDefaultLocation();
                            }
                        } else {
                            // Only the first zone is used; its first coordinate pair holds the
                            // center as latitude and longitude strings, and the zoom is a string
                            // too. A value that is not a number makes Float.parseFloat throw here.
                            String[][] res = offlineZone[0].getCoordinates();
                            getSuccess = true;
                            centerLat = Float.parseFloat(res[0][0]);
                            centerLong = Float.parseFloat(res[0][1]);
                            zoomLevel = Float.parseFloat(offlineZone[0].getZoomLevel());

                            // requestPermissions inside centerOnGeofence is an API 23 method,
                            // hence the version check; onMapReady makes the same call.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                centerOnGeofence();
                            }

                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorString, String responseData) {
                        // On failure the map is centered on the last known or default location;
                        // noGeofences stays false, so a later save takes the update path.
                        mMap = ImsMapManager.getInstance().getDefaultMap();
                        mMap.initWithResources(GeofenceAlertsActivity.this, (ViewGroup) findViewById(ViewIds.full_page_frame),
                                DimenIds.map_padding, 0, savedInstanceState, mMapListener);

                        if(hasLocationPermission()) {
                            moveToLastKnownLocation();
                        } else {
                            moveToDefaultLocation();
                        }
                        super.onError(errorCode, errorString, responseData);
                        // The dialog appears only for error code 0 while resumed; its OK button
                        // has no listener, so it just dismisses and the user stays on the map.
                        if (errorCode == 0 && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(GeofenceAlertsActivity.this);
                            alertDialogBuilder.setTitle(StringResources.geofence_network_error_title);
                            alertDialogBuilder.setMessage(StringResources.geofence_network_error_body);
                            alertDialogBuilder.setCancelable(false);
                            alertDialogBuilder.setPositiveButton(StringResources.geofence_network_error_ok, null);
                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        }

                    }
                }
        );
    }

    /**
     * Same guard and dialog handling as createGeofence, but the zoom comes from the live map, and
     * success is also reported to analytics before finishing.
     */
    private void updateGeofence(Float zoom, Double lat, Double lng, Double zLat, Double zLng) {
        if (lat == 0.0 || lng == 0.0 || zLat == 0.0 || zLng == 0.0) return;
        mGeofenceProvider.updateGeofence("update", "family", targetType, vehicleID, userProfile.getUserId(), zoom,
                lat, lng, zLat, zLng, userProfile.getAccountId(), new AuthErrorCallback<Geofence>(this) {
                    @Override
                    public void onSuccess(Geofence response) {
                        Intent intent = new Intent();
                        setResult(Activity.RESULT_OK, intent);
                        AnalyticsFactory.createAnalytics(getApplicationContext()).trackGeofenceUpdated();
                        finish();
                    }

                    @Override
                    public void onError(int statusCode, String errorString, String responseData) {
                        super.onError(statusCode, errorString, responseData);
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(GeofenceAlertsActivity.this);
                        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                            alertDialogBuilder.setTitle(StringResources.geofence_network_error_title);
                            alertDialogBuilder.setMessage(StringResources.geofence_network_error_body);
                            alertDialogBuilder.setCancelable(false);
                            alertDialogBuilder.setPositiveButton(StringResources.geofence_network_error_ok, (dialog, which) -> {
                                Intent intent = new Intent();
                                setResult(Activity.RESULT_CANCELED, intent);
                                finish();
                            });
                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        }
                    }
                });
    }

    /**
     * Applies the stored center and zoom once a zone has loaded; the move is skipped while mMap is
     * null, and the fine-location permission is requested each time this runs after a load.
     */
    private void centerOnGeofence() {
        if(getSuccess) {
            centerCoordinates = new LatLng2(centerLat, centerLong);
            if(mMap != null) {
                mMap.setCenterAndZoom(centerCoordinates, zoomLevel);
            }
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_ID);
        }
    }

    /**
     * Checks fine location only; coarse location alone counts as not granted.
     */
    private Boolean hasLocationPermission() {
        return (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * A simple {@link View} subclass that draws a circle (roughly centered in the parent)
     * representing the size of the geofence. Scaling it to display a correctly sized geofence is
     * handled in {@link #onDraw}
     */
    private static class CircleView extends View {
        private Paint paint = new Paint();
        /**
         * A field initialiser runs after super(context), so getResources already has the context
         * here.
         */
        private int blueColor = getResources().getColor(ColorResources.primary_action);

        public CircleView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float offsetX = (float) canvas.getWidth();
            float offsetY = (float) canvas.getHeight();

            // With a 1080 × 1920 canvas: radius 1080 / 2.2 ≈ 490.9, center x = 1.1 × 490.9 = 540
            // (the horizontal middle), and center y = 1920 / 2.1 ≈ 914.3, a little above the
            // vertical middle.
            float radius = offsetX / GEOFENCE_MODIFIER;
            paint.setAntiAlias(true);
            paint.setColor(blueColor);
            paint.setStyle(Paint.Style.STROKE);
            // The outline is dashed, with 40 px dashes and 15 px gaps.
            paint.setPathEffect(new DashPathEffect(new float[] {40, 15}, 0));
            paint.setStrokeWidth(5.5f);
            canvas.drawCircle(GEOFENCE_MODIFIER / 2f * radius, offsetY / 2.1f, radius, paint);
            // The same circle is then filled in the same colour at alpha 60 of 255 for the
            // translucent interior; setColor on the next draw restores full opacity for the
            // outline.
            paint.setStyle(Paint.Style.FILL);
            paint.setAlpha(60);
            canvas.drawCircle(GEOFENCE_MODIFIER / 2f * radius, offsetY / 2.1f, radius, paint);
        }
    }

    /**
     * Handed to initWithResources only after mMap has been assigned, so its callbacks can use
     * mMap.
     */
    protected final MapEventListener mMapListener = new MapEventListener() {
        @Override
        public View getInfoContents(Context context, MarkerOptions2 markerOptions2, View v) {
            // Every marker gets an empty layout as its info content.
            return new LinearLayout(context);
        }

        @Override
        public void onMapReady() {
            // Centers on a loaded zone, and shows the user's position if fine location is already
            // granted; otherwise that waits for onRequestPermissionsResult.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                centerOnGeofence();
            }

            if(hasLocationPermission()) {
                enableMyLocation();
            }
        }

        // Converts the fixed on-screen circle into a ground size for the current view, then
        // accepts the new zoom or rolls it back.
        @Override
        public void onCameraChange(LatLng2 center, float zoom, float tilt) {

            // Location marker is based on center of map
            LatLng2 sw = mMap.getBounds().getSouthWest(); //south-west corner of map
            LatLng2 ne = mMap.getBounds().getNorthEast(); //north-east corner of map

            // These Location objects serve only distanceTo, which returns metres along the earth's
            // surface.
            Location swLocation = new Location("");
            swLocation.setLatitude(sw.latitude);
            swLocation.setLongitude(sw.longitude);

            Location neLocation = new Location("");
            neLocation.setLatitude(ne.latitude);

            // A null center skips everything, so the center, radius and zoom all keep their
            // previous values.
            if (center != null) {
                // The center is taken even when the zoom is rejected below, so panning always
                // moves the saved point.
                centerMapLat = center.latitude;
                centerMapLong = center.longitude;


                neLocation.setLongitude(ne.longitude);

                // Corner-to-corner distance of the visible map, the ground counterpart of the
                // screen diagonal.
                double distanceBetweenMapCorners = swLocation.distanceTo(neLocation);  // in meters

                // The diameter of the geofence is computed by a function of the diameter of
                // the circle and the map snippet.
                // We divide by 2 to get the radius.
                double radiusInMetres =
                        geofenceScreenCoveragePercentage * distanceBetweenMapCorners / 2;
                // E.g. a 20,000 m diagonal with a coverage of 0.446 gives 0.446 × 20,000 / 2 ≈
                // 4,460 m, so a 4.46 km radius and an 8.92 km diameter, which is inside the
                // limits.
                double newRadiusInKm = (radiusInMetres / 1000);
                double diameterInKM = 2 * newRadiusInKm;

                // The limits apply to the diameter, so the accepted radius range is 0.5 to 500 km.
                if (diameterInKM > GEOFENCE_DIAMETER_MAX || diameterInKM < GEOFENCE_DIAMETER_MIN) {
                    // too large or too small, go back to the old zoom level
                    if (diameterInKM > GEOFENCE_DIAMETER_MAX) {
                        Toast.makeText(mContext, getString(StringResources.geofence_error_too_big_toast),
                                Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mContext, getString(StringResources.geofence_error_too_small_toast),
                                Toast.LENGTH_LONG).show();
                    }
                    // Restores the last accepted zoom and leaves radiusInKm unchanged.
                    mMap.setZoom(zoomLevel);
                } else {
                    // Okay to draw and set a new radius :)
                    radiusInKm = newRadiusInKm;
                    // The accepted zoom becomes the fallback for the next rejected change and the
                    // zoom sent when a geofence is created.
                    zoomLevel = zoom;
                }
                Log.i("Geofence ", "Radius:  " + radiusInKm);
            }
        }


        @Override
        public boolean onLineClick(Line line) {
            return false;
        }

        @Override
        public void onMarkerInfoClick(MarkerOptions2 marker) {

        }

        @Override
        public boolean onMarkerClick(MarkerOptions2 marker) {
            return true;
        }
    };

    /**
     * Moves north along the meridian by the radius converted to degrees; e.g. 4.46 / 6378 × 57.296
     * ≈ 0.0401°, so a center at 40.7128 gives 40.7529. The longitude is not changed, so the two
     * saved points differ only in latitude.
     */
    public void computeOutsideLatitude(){
        // Latitude of a point on the geofence edge, due north of the center
        this.outSideLat = centerMapLat + (radiusInKm/radiusOfEarthKm) * (180/Math.PI);
    }

    /**
     * Called from the back key and from every toolbar item; the screen closes only after the
     * request succeeds or the error dialog is confirmed.
     */
    public void saveGeofence(){
        computeOutsideLatitude();
        // A load that found no zones creates one, using the last accepted zoom.
        if (noGeofences) {
            createGeofence(zoomLevel, centerMapLat, centerMapLong, outSideLat, centerMapLong);
        } else if (mMap != null) {
                // Any other case updates, but only once the map exists, and sends the map's
                // current zoom.
                zoomL = (float) mMap.getZoom();
                updateGeofence(zoomL, centerMapLat, centerMapLong, outSideLat, centerMapLong);
            }
    }

    /**
     * Shows the help dialog once. The flag is written even when no fragment manager is available,
     * so the dialog is not offered again.
     */
    public void showInitialAlertIfNeeded() {
        // Initially show an explanatory alert
        SharedPreferences preferences = getSharedPreferences(isGeofenceSetKey, MODE_PRIVATE);
        // Defaults to false, so the first run shows the dialog.
        boolean isInitialized = preferences.getBoolean(isGeofenceSetKey, false);
        if (!isInitialized) {
            FragmentManager fm = getSupportFragmentManager();
            if (fm != null) {
                final SmallAlertDialogFragment dialog = new SmallAlertDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putString("message", getString(StringResources.geofence_information_body));
                bundle.putString("title", getString(StringResources.geofence_information_title));
                bundle.putString("positive", getString(StringResources.button_OK));
                dialog.setArguments(bundle);
                dialog.show(fm, "SmallAlertDialog");
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(isGeofenceSetKey, true);
            // commit writes synchronously, so the flag is stored before this method returns.
            editor.commit();


        }
    }

    //---handle the Back key---
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back never closes the screen directly; it only
        // saves.
        saveGeofence();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the toolbar needs the content view, the profile and extras must be read
        // before the load request uses them, and savedInstanceState must be stored before the load
        // callbacks build the map.
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.generic_full_screen_frame);
        setupToolbar();
        mContext = getApplicationContext();
        userProfile = SessionManager.getInstance().getUserProfile(mContext);

        // Without extras, the vehicle id and target type stay null, and the id then fails integer
        // parsing when request URLs are built.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            vehicleID = extras.getString(INTENT_VEHICLE_ID);
            targetType = extras.getString(INTENT_TARGET_TYPE);
        }

        showInitialAlertIfNeeded();
        // The provider must exist before loadGeofence, which calls it straight away.
        mGeofenceProvider = new GeofenceProvider(mContext);
        loadGeofence();
        errorMessageShown = false;

        this.savedInstanceState = savedInstanceState;

        // Create a translucent circle in the center of the screen to indicate geofence area
        LinearLayout.LayoutParams params = null;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        params = new LinearLayout.LayoutParams(displaymetrics.widthPixels, displaymetrics.heightPixels);

        // The circle overlay covers the whole display over the map. The ratio below divides the
        // circle's diameter by the screen diagonal, e.g. on 1080 × 1920 px: 981.8 / 2202.9 ≈
        // 0.446.
        addContentView(new CircleView(this), params);

        // Share of the screen diagonal covered by the circle's diameter, both in pixels
        geofenceScreenCoveragePercentage = displaymetrics.widthPixels / GEOFENCE_MODIFIER * 2 /
                distanceBetween(0, displaymetrics.widthPixels, displaymetrics.heightPixels, 0);

        AnalyticsFactory.createAnalytics(getApplicationContext()).trackGeofenceScreenOpened();
    }

    @Override
    protected String getScreenName() {
        return "GeofenceAlerts";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, including the up arrow, saves instead of navigating, and the event is always
        // reported as handled.
        saveGeofence();
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case LOCATION_PERMISSION_REQUEST_ID: {
                // Only the first result is checked, matching the single permission requested; an
                // empty result array is ignored.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    enableMyLocation();
                }
            }
        }
    }

    public void setupToolbar() {
        //Set up the toolbar
        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        // The up arrow enabled here is routed to onOptionsItemSelected, which saves the geofence.
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getTitle());
        }
    }

}
