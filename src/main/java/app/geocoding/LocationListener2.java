/*
 * Receives a location fix, or null when LocationHelper cannot obtain one.
 */
package app.geocoding;

import android.location.Location;

public interface LocationListener2
{
	void onLocationChanged(Location location);
}
