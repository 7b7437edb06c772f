/*
 * Shows up to TRIP_COUNT of a driver's trips in a RecyclerView built in code. onCreateView creates
 * the adapter and calls reload, which resolves the driver's id, fetches trip scores on a worker
 * thread and posts them to show on the main thread. show wraps each score as a trip card entry and
 * hands the whole list to the adapter. reload is public and may be called again, but it does
 * nothing before the view exists.
 */
package com.melriro.telematics.profile;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melriro.telematics.data.TripScore;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.data.timeline.TimelineBaseAdapter;
import com.melriro.telematics.data.timeline.TripCardAdapter;
import com.melriro.telematics.data.trip.TripRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * A tab of the driver profile: the driver's latest trips as trip cards, grouped by day. The driver
 * is the UserProfile argument under UserProfile.EXTRA_PROFILE (the signed-in user without one).
 */
public class ProfileTabFragment extends Fragment {
    private static final String TAG = "ProfileTabFragment";
    /**
     * Sent as the request limit.
     */
    static final int TRIP_COUNT = 20;

    private TripCardAdapter adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(requireContext());
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new TripCardAdapter(requireContext(), this);
        list.setAdapter(adapter);
        reload();
        return list;
    }

    /**
     * A profile argument without a userId also falls back to the signed-in user.
     */
    private String getUserId() {
        Bundle args = getArguments();
        Object profile = args != null ? args.getSerializable(UserProfile.EXTRA_PROFILE) : null;
        if (profile instanceof UserProfile && ((UserProfile) profile).getUserId() != null) {
            return ((UserProfile) profile).getUserId();
        }
        return SessionManager.getUserId(requireContext());
    }

    /**
     * Fetches the trips again.
     */
    public void reload() {
        // Before onCreateView, or once detached, there is nothing to fill or no context to use.
        if (adapter == null || getContext() == null) {
            return;
        }
        // The worker thread keeps the application context rather than the fragment's.
        final Context context = getContext().getApplicationContext();
        final String userId = getUserId();
        new Thread(() -> {
            List<TripScore> trips;
            try {
                TripRequest.Builder builder = new TripRequest.Builder();
                builder.withIdentifier(userId);
                builder.withLimit(TRIP_COUNT);
                builder.setFlags(1);
                trips = builder.build(context).fetchScores(context);
            } catch (JSONException | RuntimeException e) {
                Log.e(TAG, "couldn't load the trips", e);
                trips = new ArrayList<>();
            }
            final List<TripScore> result = trips;
            new Handler(Looper.getMainLooper()).post(() -> show(result));
        }, "profile-trips").start();
    }

    private void show(List<TripScore> trips) {
        // adapter is only set in onCreateView; without it there is nothing to show.
        if (adapter == null) {
            return;
        }
        List<TimelineBaseAdapter.TimelineEntry> entries = new ArrayList<>();
        for (TripScore trip : trips) {
            entries.add(new TripCardAdapter.TripEntry(trip));
        }
        adapter.setEntries(entries, true);
    }
}
