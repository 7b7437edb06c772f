/*
 * Wraps an Android Location as a fix of type 131, stamped with the shared Clock's time at
 * construction, and renders it as one comma-separated line.
 */
package com.melriro.globaltrackingalgorithm.data;

import android.location.Location;

import com.melriro.globaltrackingalgorithm.provider.ProviderData;
import com.melriro.globaltrackingalgorithm.time.Clock;

import java.util.Locale;

public class GpsFix extends AbstractFix implements ProviderData {

	private final Location location;

	public GpsFix(final Location location) {
		// The timestamp is the clock time when the fix is built, not the Location's own time.
		this.setTimestamp(Clock.getInstance().currentTimeMillis());
		this.location = location;
		this.type = 131;
	}

	@Override
	public int getType() {
		return this.type;
	}

	@Override
	public String getName() {
		// getSpeed is in metres per second, so multiplying by 3.6 gives km/h, e.g. 10 m/s prints
		// as 36.0.
		return String.format(Locale.US, "%.6f,%.6f,%.1f,1,%.1f,%.1f,%.1f,%.1f", this.location.getLatitude(),
				this.location.getLongitude(), this.location.getBearing(), this.location.getAccuracy(),
				this.location.getSpeed() * 3.6d, this.location.getAltitude(), this.location.getAccuracy());
	}

	public Location getLocation() {
		return location;
	}
}
