/*
 * Shows the roadside assistance screen. It decides whether the service is offered from the app
 * config and, unless a region override is set, from the network country. It then either wires the
 * call and web view buttons or shows an explanation instead. A Google API client built in
 * onViewCreated is connected in onStart and disconnected in onStop. Once connected, it caches the
 * last known location, which the web view button later passes to UrgentlyWebviewActivity.
 */
package com.melriro.telematics.roadsideassistance;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.LayoutIds;
import com.melriro.telematics.StringResources;
import com.melriro.telematics.ViewIds;
import com.melriro.telematics.analytics.AnalyticsFactory;
import com.melriro.telematics.analytics.AnalyticsFragment;
import com.melriro.telematics.device.IntentHelper;
import com.melriro.telematics.rsa.region.RegionChecker;
import app.device.DeviceUtils;
import app.text.TextUtils2;

import java.util.Locale;

public class RoadSideAssistanceFragment extends AnalyticsFragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Built in onViewCreated, which runs before onStart, so it is set by the time onStart connects
     * it.
     */
    GoogleApiClient googleApiClient;
    /**
     * Last known position from the fused provider. It stays null until the client connects and can
     * still be null afterwards, in which case null is passed to the web view.
     */
    Location lastLocation;

    private void setupToolbar(View view) {
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        Toolbar toolbar = (Toolbar) view.findViewById(ViewIds.toolbar);
        toolbar.setTitle(getResources().getString(StringResources.roadside_assistance));
        appCompatActivity.setSupportActionBar(toolbar);
    }

    @Override
    public void onConnected(Bundle bundle) {
        this.lastLocation = LocationServices.FusedLocationApi.getLastLocation(this.googleApiClient);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(LayoutIds.fragment_urgently, viewGroup, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        this.googleApiClient.connect();
    }

    @Override
    public void onStop() {
        this.googleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        setupToolbar(view);
        // The null check keeps the same client when the view is recreated, so this fragment
        // instance never builds a second client.
        if (this.googleApiClient == null) {
            this.googleApiClient = new GoogleApiClient.Builder(getContext()).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
        }
        boolean rsaAvailable = true;
        // Default message for the unavailable case, naming the provider. It is replaced only when
        // the network country cannot be read.
        String format = String.format(getResources().getString(StringResources.rsa_unavailable_outside_usa), getResources().getString(StringResources.rsa_provider_urgently));
        boolean inRegion = true;
        if (!RegionChecker.isRegionOverridden(getContext())) {
            String networkCountry = DeviceUtils.getNetworkCountry(getContext());
            // Only US or Canada network countries count as in region. They are compared
            // case-insensitively with the two-letter codes from Locale, so "us" matches while "MX"
            // sets inRegion to false.
            if (!TextUtils2.isSameTextIgnoreCase(networkCountry, Locale.US.getCountry()) && !TextUtils2.isSameTextIgnoreCase(networkCountry, Locale.CANADA.getCountry())) {
                // A null country that reaches this point means the country could not be read, so
                // the text says location could not be established rather than out of region.
                if (networkCountry == null) {
                    format = getResources().getString(StringResources.rsa_could_not_establish_location);
                }
                inRegion = false;
            }
        }
        // The region only decides when the config does not enable the service outright
        if (!AppConfig.getInstance(getContext()).isRsaAvailable()) {
            // With the config flag off, availability equals the region result. With it on,
            // rsaAvailable stays true even outside the region.
            rsaAvailable = inRegion;
        }
        // A button that is disabled in the layout is treated as absent: below it is neither shown,
        // wired nor hidden.
        Button openRsaButton = view.findViewById(ViewIds.openRsa).isEnabled() ? (Button) view.findViewById(ViewIds.openRsa) : null;
        Button callUrgentlyButton = view.findViewById(ViewIds.callUrgently).isEnabled() ? (Button) view.findViewById(ViewIds.callUrgently) : null;
        TextView textView = (TextView) view.findViewById(ViewIds.not_available_text);
        if (rsaAvailable) {
            textView.setVisibility(View.GONE);
            if (callUrgentlyButton != null) {
                callUrgentlyButton.setVisibility(View.VISIBLE);
                callUrgentlyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        IntentHelper.callFromResource(view.getContext(), StringResources.urgently_phone_number);
                    }
                });
            }
            if (openRsaButton != null) {
                openRsaButton.setVisibility(View.VISIBLE);
                openRsaButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(RoadSideAssistanceFragment.this.getContext(), UrgentlyWebviewActivity.class);
                        // The cached location travels under this extra key. It reflects the last
                        // connection, not a fresh fix taken at click time.
                        intent.putExtra("c.i.t.rsa.location", RoadSideAssistanceFragment.this.lastLocation);
                        RoadSideAssistanceFragment.this.startActivity(intent);
                        AnalyticsFactory.createAnalytics(RoadSideAssistanceFragment.this.getContext()).trackRoadsideAssistance();
                    }
                });
            }
        } else {
            // The explanation text takes the place of both buttons, hiding any that are enabled in
            // the layout.
            textView.setVisibility(View.VISIBLE);
            textView.setText(format);
            if (openRsaButton != null) {
                openRsaButton.setVisibility(View.GONE);
            }
            if (callUrgentlyButton != null) {
                callUrgentlyButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected String getScreenName() {
        return "RoadSideAssistance";
    }
}
