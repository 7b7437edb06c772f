package com.melriro.telematics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melriro.telematics.data.TripScore;
import com.melriro.telematics.data.timeline.TimelineBaseAdapter;
import com.melriro.telematics.data.timeline.TripCardAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of trip cards. A tap on a card opens the trip details. The adapter may be given before
 * the fragment is shown (setBadgeAdapter), e.g. to put a badge or score card above the trips.
 */
public class TripsFragment extends BaseFragment {

    private TripCardAdapter adapter;
    private RecyclerView listView;

    public void setBadgeAdapter(TripCardAdapter adapter) {
        this.adapter = adapter;
        if (listView != null) {
            listView.setAdapter(adapter);
        }
    }

    /**
     * Replaces the listed trips, in the given order.
     */
    public void setTrips(List<TripScore> trips) {
        if (adapter == null) {
            adapter = new TripCardAdapter(getContext(), this);
        }
        List<TimelineBaseAdapter.TimelineEntry> entries = new ArrayList<>();
        if (trips != null) {
            for (TripScore trip : trips) {
                entries.add(new TripCardAdapter.TripEntry(trip));
            }
        }
        adapter.setEntries(entries, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new RecyclerView(inflater.getContext());
        listView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        if (adapter == null) {
            adapter = new TripCardAdapter(inflater.getContext(), this);
        }
        listView.setAdapter(adapter);
        return listView;
    }

    @Override
    public void onDestroyView() {
        listView = null;
        super.onDestroyView();
    }
}
