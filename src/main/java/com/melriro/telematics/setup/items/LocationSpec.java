/*
 * Card that asks for location access when the location permission is missing or GPS is off.
 * applyLocationState turns those two facts into a prompt and shows only the button that fixes each
 * gap. LocationCard.refresh recomputes this on every call and wires the buttons when it has an
 * Activity. It ends by setting its shown flag straight from the spec, so the card hides once both
 * problems are solved.
 */
package com.melriro.telematics.setup.items;

import android.app.Activity;
import android.content.Context;

import androidx.core.app.ActivityCompat;

import app.geocoding.LocationHelper;
import app.permission.PermissionManager;
import com.melriro.telematics.screens.Permission;
import com.melriro.telematics.setup.DrawableIds;
import com.melriro.telematics.setup.StringIds;
import com.melriro.telematics.setup.base.Card;
import com.melriro.telematics.setup.base.CardSpec;
import com.melriro.telematics.setup.cards.InfoCard;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class LocationSpec extends CardSpec {
	/**
	 * Masked to its low 16 bits, which gives a code from 0 to 65535 that is the same for every
	 * request from this card.
	 */
	private static final int permissionRequestCode = LocationCard.class.hashCode() & 0xffff;

	public LocationSpec() {
		super(DrawableIds.icon_location_info, StringIds.wizard_location_permission_title, 0, StringIds.wizard_location_permission_description, StringIds.wizard_location_permission_prompt, StringIds.wizard_location_permission_button, StringIds.wizard_location_settings_button, 0);
	}

	private static boolean isPermissionMissing(Context context) {
		return !PermissionManager.getInstance().hasPermission(context, Permission.LOCATION);
	}

	private static boolean isSettingsMissing(Context context) {
		return !LocationHelper.isGpsEnabled(context);
	}

	private static void applyPrompts(Context context, Card card, boolean ignoreStatus) {
		applyLocationState(card, isPermissionMissing(context), isSettingsMissing(context), ignoreStatus);
	}

	/**
	 * Example: with the permission granted but GPS off, the card gets the settings prompt, button
	 * 0 is hidden and button 1 is shown. With both in order, there is no prompt and both buttons
	 * are hidden.
	 */
	private static void applyLocationState(Card card, boolean permissionMissing, boolean settingsMissing, boolean ignoreStatus) {
		if (permissionMissing && settingsMissing) {
			card.setPrompt(StringIds.wizard_location_both_prompt);
		} else if (permissionMissing) {
			card.setPrompt(StringIds.wizard_location_permission_prompt);
		} else if (settingsMissing) {
			card.setPrompt(StringIds.wizard_location_settings_prompt);
		} else {
			card.setPrompt(0);
		}

		// The status line is only changed when ignoreStatus is true; LocationCard passes false, so
		// its status line is left alone.
		if (ignoreStatus) {
			if (!permissionMissing && !settingsMissing) {
				card.setStatus(StringIds.wizard_location_permission_status);
			} else {
				card.setStatus(0);
			}
		}

		card.setButtonVisible(0, permissionMissing);
		card.setButtonVisible(1, settingsMissing);
	}

	@Override
	public boolean isApplicable(Context context) {
		return isPermissionMissing(context) || isSettingsMissing(context);
	}

	public static class LocationCard extends InfoCard {
		public LocationCard(Context context) {
			super(1, 0, new LocationSpec());
		}

		@Override
		public void refresh(Context context) {
			// Its result does not last, because the final setShown replaces it with the spec's
			// current answer.
			super.refresh(context);

			LocationSpec.applyPrompts(context, this, false);
			applyLevel(context, AlertLevel.ERROR);

			// Permission requests and the settings check need an Activity, so with a plain Context
			// the buttons keep their earlier handlers.
			if (shouldShow(context) && context instanceof Activity) {
				Activity activity = (Activity)context;

				setButton(0, StringIds.wizard_location_permission_button, v -> {
					// If the system says a rationale should be shown, the request goes straight to
					// ActivityCompat; otherwise it goes through EasyPermissions. Both paths use
					// the same request code.
					if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Permission.LOCATION.permission)) {
						ActivityCompat.requestPermissions(activity, new String[]{Permission.LOCATION.permission}, permissionRequestCode);
					} else {
						EasyPermissions.requestPermissions(new PermissionRequest.Builder(activity, permissionRequestCode, Permission.LOCATION.permission).build());
					}
				});
				setButton(1, StringIds.wizard_location_settings_button, v -> {
					LocationHelper.checkLocationSettings(activity);
				});
			}

			setShown(shouldShow(context));
		}
	}
}
