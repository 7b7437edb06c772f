package com.melriro.utility.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/** The installed version of this app. */
public final class AppVersionInfo {
	private static final String TAG = "AppVersionInfo";

	private AppVersionInfo() {
	}

	/** @return This app's package info, or null if the package manager cannot give it */
	public static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException | RuntimeException e) {
			Log.e(TAG, "No package info", e);
			return null;
		}
	}

	/** @return The version code, or 0 if unknown */
	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info != null ? info.versionCode : 0;
	}

	/** @return The version name, such as "3.12.1", or "" if unknown */
	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info != null && info.versionName != null ? info.versionName : "";
	}

	/** @return The first number of the version name ("3" of "3.12.1"), or 0 */
	public static int getVersionMajor(Context context) {
		return versionPart(getVersionName(context), 0);
	}

	/** @return The second number of the version name ("12" of "3.12.1"), or 0 */
	public static int getVersionMinor(Context context) {
		return versionPart(getVersionName(context), 1);
	}

	private static int versionPart(String versionName, int index) {
		String[] parts = versionName.split("\\.");
		if (index >= parts.length) {
			return 0;
		}
		// Keeps the leading digits only, so "12-beta" gives 12
		String digits = parts[index].replaceFirst("^(\\d*).*$", "$1");
		try {
			return digits.isEmpty() ? 0 : Integer.parseInt(digits);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
