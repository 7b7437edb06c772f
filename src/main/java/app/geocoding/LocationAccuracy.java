/*
 * Levels that LocationHelper.requestLocation maps to permission-dependent location strategies.
 */
package app.geocoding;

public enum LocationAccuracy
{
	NONE,
	OPTIONAL,
	ROUGH,
	FINE,
	UPDATE
}
