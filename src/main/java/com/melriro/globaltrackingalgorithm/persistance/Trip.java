/*
 * Accumulates the data points of one trip along with summary values. addPoint appends under a
 * lock. Points of type 131 that are GpsFix instances also update the first and last fix, the
 * travelled distance and the straight-line radius. Every point widens the min/max timestamp range
 * that getDuration uses. sortPoints orders the list by timestamp, then by type.
 */
package com.melriro.globaltrackingalgorithm.persistance;

import android.location.Location;

import com.melriro.globaltrackingalgorithm.data.GpsFix;
import com.melriro.globaltrackingalgorithm.provider.ProviderData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import shared.tools.log.AppLogger;

/***
 * State of a trip, with associated data.
 */
public class Trip {
	private final Object lock = new Object();
	Role role = Role.driver;
	public String name, description;
	public boolean finished;
	private long minTime, maxTime;
	/**
	 * Only additions take the lock; getPoints hands out this same list object.
	 */
	private final ArrayList<ProviderData> points = new ArrayList<>();
	double distance = 0;
	private GpsFix firstFix;
	private GpsFix lastFix;
	double radius = 0;
	private String destination;

	protected Trip() {
	}

	private void updateLastFix(final GpsFix point) {
		if(lastFix != null) {
			// A segment counts only when the earlier fix has positive speed. Example: A (speed 0),
			// then B (speed 2), then C adds only the B-to-C distance.
			if(lastFix.getLocation().getSpeed() > 0) distance += lastFix.getLocation().distanceTo(point.getLocation());
		}

		lastFix = point;
	}

	public void addPoint(final ProviderData point) {
		synchronized(lock) {
			this.points.add(point);
		}
		if(point.getType( ) == 131 && point instanceof GpsFix) {
			if(firstFix == null) firstFix = (GpsFix)point;
			updateLastFix(( GpsFix )point);

			updateRadius();
		}

		// maxTime accepts a zero timestamp while still unset, but minTime skips zeros, so untimed
		// points do not pull the start of the duration back to 0.
		if(maxTime == 0 || point.getTimestamp() > maxTime) maxTime = point.getTimestamp();
		if(point.getTimestamp() != 0 && (minTime == 0 || point.getTimestamp() < minTime)) minTime = point.getTimestamp();
	}

	public void updateRadius() {
		Location startingPoint = new Location("");
		Location finishLine = new Location("");

		if(firstFix != null) {
			startingPoint.setLatitude(firstFix.getLocation().getLatitude());
			startingPoint.setLongitude(firstFix.getLocation().getLongitude());

			if(lastFix != null) {
				finishLine.setLatitude(lastFix.getLocation().getLatitude());
				finishLine.setLongitude(lastFix.getLocation().getLongitude());

				// Straight-line distance in meters from the first fix to the latest one, not the
				// path length.
				radius = startingPoint.distanceTo(finishLine);

				// Below 100 meters this only logs; nothing else changes.
				if(getRadius() < 100) {
					AppLogger.info("Checking radius of starting point for 100m");
					AppLogger.info("Radius Distance" + getRadius());
				}
			}
		}
	}

	public double getDistance() {
		return this.distance;
	}

	public long getDuration() {
		// Example: timestamps 1000 and 5000 give 4000; with no timed points both stay 0 and the
		// result is 0.
		return maxTime - minTime;
	}

	public double getRadius() {
		return radius;
	}

	public ArrayList<ProviderData> getPoints() {
		return points;
	}

	public Role getRole() {
		return role;
	}

	public long getMaxTime() {
		return maxTime;
	}

	public String getName() {
		return name;
	}

	public long getMinTime() {
		return minTime;
	}
  public String getDescription () {
    return description;
  }
	public String getDestination() {
		return destination;
	}

	public enum Role {driver, passenger}

  public void setRole (Role role) {
    this.role = role;
  }
	public void setName(final String name) {
		this.name = name;
	}
	public void setDestination(final String dest) {
		this.destination = dest;
	}

	public void sortPoints() {
		// Points with equal timestamps are ordered by ascending type, so points of the same
		// instant keep a fixed order.
		Collections.sort(this.points, new Comparator<ProviderData>() {
			@Override
			public int compare(final ProviderData point1, final ProviderData point2) {
				if(point1.getTimestamp() < point2.getTimestamp())
					return -1;
				else if(point1.getTimestamp() > point2.getTimestamp())
					return 1;
				else {
					if(point1.getType() < point2.getType())
						return -1;
					else if(point1.getType() > point2.getType())
						return 1;
					else
						return 0;
				}
			}
		});
	}
}
