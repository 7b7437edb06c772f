/*
 * Collects points from registered DataProviders into one Trip. startSources makes this recorder
 * each provider's listener and starts it, and deliver then appends every arriving point.
 * stopAndSave stops and detaches the providers, runs TripPostProcessor over the trip and returns
 * it. The trip is named at construction from the config uuid and the current clock time.
 */
package com.melriro.globaltrackingalgorithm.persistance;

import android.content.Context;
import android.util.Log;

import com.melriro.globaltrackingalgorithm.GlobalTrackingConfig;
import com.melriro.globaltrackingalgorithm.TripControl;
import com.melriro.globaltrackingalgorithm.postprocessing.TripPostProcessor;
import com.melriro.globaltrackingalgorithm.provider.DataProvider;
import com.melriro.globaltrackingalgorithm.provider.ProviderData;
import com.melriro.globaltrackingalgorithm.provider.ProviderListener;
import com.melriro.globaltrackingalgorithm.time.Clock;

import java.util.ArrayList;
import java.util.Locale;

import shared.tools.log.AppLogger;

/**
 * @brief Records trip data points
 */
public class TripRecorder implements ProviderListener {
	protected final GlobalTrackingConfig config;
	protected final ArrayList<DataProvider> sources = new ArrayList<>();
	protected final Trip trip;

	public TripRecorder(final Context context, final GlobalTrackingConfig config) {
		this.config = config;
		this.trip = new Trip();
		this.trip.setName(createFileName());
	}

	@Override
	public void deliver(final ProviderData point) {
		this.trip.addPoint(point);
		Log.d("TripRecorder", String.format(Locale.US, "Rec: %d %s", point.getType(), point.getName()));
	}

	public void addSource(final DataProvider provider) {
		this.sources.add(provider);
	}

	public String createFileName() {
		// Example: uuid abc at clock 1700 gives "abc_1700_3.csv"; the last field is always 3.
		return String.format(Locale.US, "%s_%d_%s.csv", this.config.uuid, Clock.getInstance().currentTimeMillis(), "3");
	}

	public Trip getTrip() {
		return this.trip;
	}

	/**
	 * The control object is ignored.
	 */
	public void setObserver(final TripControl tc) {
		// noop
	}

	public boolean setRole(final Trip.Role r) {
		boolean success = false;

		// trip is final and assigned in the constructor, so this branch always succeeds and true
		// is returned.
		if(this.trip != null) {
			this.trip.setRole(r);
			success = true;
		}

		return success;
	}

	public boolean setDestination(final String destination) {
		boolean success = false;

		if(this.trip != null) {
			this.trip.setDestination(destination);
			success = true;
		}

		return success;
	}

	public void startSources(final long now) {
		for(int i = 0; i < sources.size(); i++) {
			sources.get(i).setListener(this);
			sources.get(i).start();
		}
	}

	public Trip stopAndSave(final long now) {
		// Providers are stopped and their listener cleared before post-processing runs on the
		// trip.
		for(int i = 0; i < sources.size(); i++) {
			sources.get(i).stop();
			sources.get(i).setListener(null);
		}

		final Trip trip = this.trip;
		new TripPostProcessor(this.config, trip).process();

		if(this.config != null) {
			// trip persistence is disabled
		}
		// The trip is not written to a file here; after post-processing it is only returned to the
		// caller.
		AppLogger.debug("Persisting trip disabled, skipping");

		return trip;
	}
}
