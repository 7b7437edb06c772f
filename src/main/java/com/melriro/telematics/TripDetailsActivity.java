package com.melriro.telematics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.melriro.telematics.base.provider.ApiRequest;
import com.melriro.telematics.data.TripDetailsItem;
import com.melriro.telematics.data.TripScore;
import com.melriro.telematics.map.TelematicsMapFragment;
import com.melriro.telematics.trips.provider.TripProvider;

import java.util.ArrayList;

/**
 * The details of one trip: its map with the trip drawn on it, titled with the trip's date. Opened
 * from a trip card (with the list of trips around it and the index of the one tapped) or from a
 * trip notification (with the trip id).
 */
public class TripDetailsActivity extends ImsFragmentActivity {

    private static final String EXTRA_TRIP_IDS = "trip_ids";
    private static final String EXTRA_OFFSET = "offset";
    private static final String EXTRA_USER_ID = "user_id";
    private static final String EXTRA_GROUP_ID = "group_id";
    private static final String MAP_TAG = "trip_map";

    private TripProvider tripProvider;
    private TelematicsMapFragment mapFragment;

    /**
     * The trips of a timeline, opened on the one at offset.
     */
    public static Intent createIntent(Context context, ArrayList<TripDetailsItem> items, int offset) {
        String[] tripIds = new String[items != null ? items.size() : 0];
        for (int i = 0; i < tripIds.length; i++) {
            tripIds[i] = items.get(i).getTripId();
        }
        return new Intent(context, TripDetailsActivity.class)
                .putExtra(EXTRA_TRIP_IDS, tripIds)
                .putExtra(EXTRA_OFFSET, offset);
    }

    /**
     * One trip of a user (or of a group, when groupId is given).
     */
    public static Intent createIntent(Context context, String userId, String groupId, String tripId) {
        return new Intent(context, TripDetailsActivity.class)
                .putExtra(EXTRA_TRIP_IDS, new String[]{tripId})
                .putExtra(EXTRA_OFFSET, 0)
                .putExtra(EXTRA_USER_ID, userId)
                .putExtra(EXTRA_GROUP_ID, groupId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.screen_content);
        setContentView(content);
        setActionBarTitle(getString(R.string.trip_details_title), true);

        mapFragment = (TelematicsMapFragment) getSupportFragmentManager().findFragmentByTag(MAP_TAG);
        if (mapFragment == null) {
            mapFragment = new TelematicsMapFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.screen_content, mapFragment, MAP_TAG)
                    .commitNow();
        }

        tripProvider = new TripProvider(this);
        getLifecycle().addObserver(tripProvider);
        loadTrip();
    }

    private void loadTrip() {
        String[] tripIds = getIntent().getStringArrayExtra(EXTRA_TRIP_IDS);
        int offset = getIntent().getIntExtra(EXTRA_OFFSET, 0);
        if (tripIds == null || offset < 0 || offset >= tripIds.length || tripIds[offset] == null) {
            finish();
            return;
        }
        ApiRequest.ResponseCallback<TripScore> callback = new ApiRequest.ResponseCallback<TripScore>() {
            @Override
            public void onSuccess(TripScore trip) {
                showTrip(trip);
            }

            @Override
            public void onError(int errorCode, String errorId, String errorText) {
                if (!isFinishing()) {
                    Toast.makeText(TripDetailsActivity.this, R.string.error_occurred, Toast.LENGTH_LONG).show();
                }
            }
        };
        String userId = getIntent().getStringExtra(EXTRA_USER_ID);
        if (userId != null) {
            tripProvider.getTripScoreRange(getIntent().getStringExtra(EXTRA_GROUP_ID), userId, tripIds[offset], callback);
        } else {
            tripProvider.getTripScore(tripIds[offset], callback);
        }
    }

    private void showTrip(TripScore trip) {
        if (trip == null || isFinishing()) return;
        if (trip.getStartDate() != null) {
            setActionBarTitle(DateUtils.formatDateTime(this, trip.getStartDate().getTime(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR), true);
        }
        if (mapFragment != null && mapFragment.getView() != null) {
            mapFragment.showScore(trip);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getScreenName() {
        return "TripDetails";
    }
}
