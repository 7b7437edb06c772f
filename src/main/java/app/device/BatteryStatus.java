/*
 * Snapshot of battery state read once from the sticky ACTION_BATTERY_CHANGED broadcast: level as a
 * fraction of scale, the raw status code, whether charging, and a localized status text. Instances
 * come only from fromContext and their fields never change, so fresh values need a new instance.
 */
package app.device;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import app.res.strings.StringRes;

public class BatteryStatus {
	public final int chargeStatus;
	public final float batteryLevel;
	public final boolean charging;
	private final String statusText;

	private BatteryStatus(Context context) {
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// Registering a null receiver only returns the current sticky intent and subscribes to
		// nothing.
		Intent batteryStatus = context.registerReceiver(null, ifilter);

		// If no intent comes back these defaults give level 0.5, unknown status, and the not
		// charging text.
		int status = BatteryManager.BATTERY_STATUS_UNKNOWN, level = 50, scale = 100;
		if (batteryStatus != null) {
			status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
			level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 50);
			scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		}

		chargeStatus = status;
		// Float division keeps the fraction, for example level 37 over scale 100 gives 0.37.
		batteryLevel = (float) level / scale;

		// Determine current charge status; a full battery counts as charging
		boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
				|| status == BatteryManager.BATTERY_STATUS_FULL;
		charging = isCharging;
		statusText = context.getString(isCharging ? StringRes.status_battery_charging : StringRes.status_battery_not_charging);
	}

	public static BatteryStatus fromContext(Context context) {
		return new BatteryStatus(context);
	}

	/**
	 * Returns the percent value, not including % symbol
	 */
	public String getPercent() {
		// Rounds to the nearest whole percent, so 0.375 gives "38".
		return Integer.toString(Math.round(batteryLevel * 100));
	}

	/**
	 * Get localized status text
	 */
	public String getStatusText() {
		return statusText;
	}

	@Override
	public String toString() {
		// For example "37% " followed by the localized charging or not charging text.
		return getPercent() + "% " + getStatusText();
	}
}
