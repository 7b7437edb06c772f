/*
 * Card that asks users on Android versions older than API 23 (Android 6.0) to update the system;
 * its spec applies only on those versions. The card takes the first entry of a string array as the
 * minimum version and puts it in the title. It also puts that version into the description,
 * together with the app name and the running release. The button hands the system update settings
 * intent to IntentHelper.
 */
package com.melriro.telematics.setup.items;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.melriro.telematics.device.IntentHelper;
import com.melriro.telematics.setup.ArrayIds;
import com.melriro.telematics.setup.DrawableIds;
import com.melriro.telematics.setup.StringIds;
import com.melriro.telematics.setup.base.CardSpec;
import com.melriro.telematics.setup.cards.InfoCard;

public class AndroidUpdateSpec extends CardSpec {
	public AndroidUpdateSpec() {
		super(DrawableIds.ic_android_black_24dp, StringIds.update_version_title, 0, 0, 0, StringIds.button_update, 0, 0);
	}

	@Override
	public boolean isApplicable(Context context) {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
	}

	public static class AndroidUpdateCard extends InfoCard {
		public AndroidUpdateCard(Context context) {
			super(4, 0, new AndroidUpdateSpec());
			String minVersion = context.getResources().getStringArray(ArrayIds.info_future_versions)[0];
			setTitleText(context.getString(StringIds.info_update_title, minVersion));
			setDescriptionText(String.format(context.getString(StringIds.info_update_android), context.getString(StringIds.app_name), Build.VERSION.RELEASE, minVersion));
			setButtonListener(0, v -> IntentHelper.startActivityIfResolvable(context, new Intent("android.settings.SYSTEM_UPDATE_SETTINGS")));
		}
	}
}
