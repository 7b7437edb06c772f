/*
 * Finalises a trip by adding text fixes with device, timezone, role, vehicle and, if set,
 * destination data just before the trip's earliest point, then calling sortPoints. The meta
 * timestamps come from getMinTime, so the trip's points should be recorded before process runs.
 * Each call to process adds another full set of these fixes.
 */
package com.melriro.globaltrackingalgorithm.postprocessing;

import android.os.Build;

import com.melriro.globaltrackingalgorithm.GlobalTrackingConfig;
import com.melriro.globaltrackingalgorithm.data.TextFix;
import com.melriro.globaltrackingalgorithm.persistance.Trip;

import java.util.Locale;
import java.util.TimeZone;

import shared.tools.log.AppLogger;

public class TripPostProcessor {
	final GlobalTrackingConfig config;
	final Trip trip;

	public TripPostProcessor(final GlobalTrackingConfig config, final Trip trip) {
		this.trip = trip;
		this.config = config;
		AppLogger.info("Post Processor created with new trip" + trip.getName());
	}

	private void addMetaInfo() {
		AppLogger.info("Adding meta info to trip " + this.trip.getName());
		// The device fix lands at getMinTime() - 2 and the others at getMinTime() - 1, so all come
		// before the earliest recorded point.
		final long time = this.trip.getMinTime() - 1;
		final String vehicleId = this.config.vehicleId;
		final String uuid = this.config.uuid;
		final String androidVersion = Build.VERSION.RELEASE;
		final String manufacturer = Build.MANUFACTURER;
		final String model = Build.MODEL;
		this.trip.addPoint(new TextFix(800,
				vehicleId + "," + uuid + ",Android," + androidVersion + "," + manufacturer + "," + model + ","
						+ "1.9.4",
				time - 1));
		// getOffset gives milliseconds at that instant, daylight saving included; dividing by
		// 60000 gives minutes, e.g. 19,800,000 ms gives 330 and then +0530. A zero offset takes
		// the minus sign, giving -0000.
		final int offset = TimeZone.getDefault().getOffset(time) / 60000;
		final String sign = offset > 0 ? "+" : "-";
		final int hours = Math.abs(offset) / 60;
		final int minutes = Math.abs(offset) % 60;
		final String timezone = String.format(Locale.US, "%s%02d%02d", sign, hours, minutes);
		final String timeKey = String.format(Locale.US, "%s,%s", timezone, uuid);
		this.trip.addPoint(new TextFix(240, timeKey, time));
		this.trip.addPoint(new TextFix(810,
				Integer.toString(this.trip.getRole().ordinal()), time));
		this.trip.addPoint(new TextFix(830, vehicleId, time));
		// A non-blank destination also marks the trip finished; a null or blank one leaves
		// finished unchanged.
		if (this.trip.getDestination() != null && !this.trip.getDestination().trim().isEmpty()) {
			this.trip.finished = true;
			this.trip.addPoint(
					new TextFix(820, this.trip.getDestination(),
							time));
		}
		AppLogger.info("Done adding meta info to trip");
	}

	private void finishTrip() {
		this.trip.sortPoints();

	}

	public void process() {
		this.addMetaInfo();
		this.finishTrip();
	}

}
