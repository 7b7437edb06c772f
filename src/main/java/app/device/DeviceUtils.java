package app.device;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.melriro.utility.android.PreferenceUtils;

import java.util.List;
import java.util.UUID;

public class DeviceUtils {
	private static final String tag = "";

	/**
	 * Load a device ID from permanent storage
	 * @param context Needs an app context
	 * @return A randomly generated or IMEI ID
	 */
	public static String getDeviceId(Context context) {
		final String deviceIdKey = "app.5.id.key";
		String deviceId = PreferenceUtils.getString(context, deviceIdKey);
		// If no ID is available, generate one
		if (deviceId == null) {
			// Read the IMEI first
			TelephonyManager mTelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			// Still should do normal perm check
			if (mTelephonyMgr != null && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
					== PackageManager.PERMISSION_GRANTED) {
				deviceId = mTelephonyMgr.getDeviceId();
				if (deviceId != null) {
					Log.d(tag, "Using IMEI");
				}
			}
			// Or, if the IMEI isn't available, just generate a new UUID for this device
			if (deviceId == null) {
				deviceId = UUID.randomUUID().toString().replace("-", "");
				Log.d(tag, "Using random UUID");
			}

			// Store random number or IMEI for future access
			PreferenceUtils.putString(context, deviceIdKey, deviceId);
		}

		return deviceId;
	}

	/**
	 * @param context Needs an app context
	 * @return Whether airplane mode is on
	 */
	public static boolean isAirplaneModeOn(Context context) {
		return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
	}

	public static boolean startIfResolvable(Context context, Intent intention) {
		final PackageManager pm = context.getPackageManager();
		List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intention, 0);
		if (resolveInfos.size() > 0) {
			context.startActivity(intention);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Check whether app is white listed for background app usage
	 *
	 * @param context App context
	 * @return True if an app has battery optimizations disabled or if this feature is unsupported
	 */
	public static boolean isIgnoringBatteryOptimizations(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
			return powerManager == null || powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
		}
		return true;
	}

	/**
	 * @param context App Context
	 * @return Whether device power save mode is on. Will return false if this feature is unsupported
	 */
	public static boolean isPowerSaveMode(Context context) {
		PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		return powerManager != null && powerManager.isPowerSaveMode();
	}

	/**
	 * Go to battery optimization settings for this app
	 * @param context App context
	 * @return True if Activity found to handle this request
	 */
	public static boolean requestIgnoreBatteryOptimizations(Context context) {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
			intent.setData(Uri.parse("package:" + context.getPackageName()));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		if (DeviceUtils.canResolveIntent(context, intent)) {
			DeviceUtils.startIfResolvable(context, intent);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Check whether an intent will resolve to at least 1 activity
	 */
	public static boolean canResolveIntent(Context context, Intent intent) {
		final PackageManager pm = context.getPackageManager();
		List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
		return resolveInfos.size() > 0;
	}

	/**
	 * @param context App context
	 * @return Derived from SIM network listing. May return null
	 */
	public static String getNetworkCountry(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null ? tm.getNetworkCountryIso() : null;
	}
}
