/*
 * Tracks travel from location updates and sets its observable state to ACTIVE once the summed path
 * length reaches minDistance and some update has been farther than radius from the first counted
 * location; otherwise the state is set to 0. Only updates faster than 1 m/s add distance or change
 * state. reset, stop and resetOnStop all clear the distance, the radius flag and both stored
 * locations.
 */
package com.melriro.globaltrackingalgorithm.locomotion;

import android.location.Location;

import com.google.android.gms.location.LocationListener;

import shared.tools.log.AppLogger;

/**
 * Detects that a sufficient distance was travelled beyond a start radius.
 * 
 */
public final class DistanceDetector extends ObservableState implements LocationListener {
	private static final int ACTIVE = 1;

	private float distance = 0;

	private final float minDistance;

	private final float radius;

	private Location lastLocation;

	private Location startLocation;

	private boolean radiusPassed;

	public static final int getActiveState() {
		return ACTIVE;
	}

	public DistanceDetector(final float minDistance, final float radius, final int silenceDelay) {
		this.minDistance = minDistance;
		this.radius = radius;
		AppLogger.debug("initializing Distance detector with " + minDistance + " " + radius + " " + silenceDelay);
	}

	public final boolean isDistanceReached() {
		return this.distance >= this.minDistance && this.radiusPassed;
	}

	public final void reset() {
		this.distance = 0;
		this.radiusPassed = false;
		this.lastLocation = null;
		this.startLocation = null;

	}

	public void stop() {
		this.reset();
	}

	public void resetOnStop() {
		this.reset();
	}

	@Override
	public void onLocationChanged(final Location location) {
		// Assume its a valid location
		if (location != null && location.getSpeed() > 1) {
			// Measured from the previous update of any speed, so a slow update still starts the
			// next counted segment; after a null update the next segment adds 0.
			this.distance += this.lastLocation != null ? this.lastLocation.distanceTo(location) : 0;
			if (!this.radiusPassed) {
				if (this.startLocation == null) {
					this.startLocation = location;
				} else {
					final float radiusDistance = location.distanceTo(this.startLocation);
					// Straight-line test against the first counted location: with radius 200, a
					// 520 m loop that never goes beyond 150 m from the start does not pass it.
					if (radiusDistance > this.radius) {
						// Once set, the flag stays true until reset.
						this.radiusPassed = true;
						AppLogger.debug("Radius passed");
					}
				}
			}
			if (this.isDistanceReached()) {
				this.setState(DistanceDetector.ACTIVE);
			} else {
				this.setState(0);
			}
		}

		this.lastLocation = location;
	}

	public static final class Companion {
		private Companion() {
		}

		public final int getACTIVE() {
			return DistanceDetector.getActiveState();
		}
	}

	public static final Companion Companion = new Companion();

}
