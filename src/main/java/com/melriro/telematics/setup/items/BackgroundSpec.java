/*
 * Card shown while background checking is enabled in AppConfig but the app is still under battery
 * optimization. Its only button asks DeviceUtils to request the exemption. Priority 1 and sequence
 * 10 place it among the top-priority cards.
 */
package com.melriro.telematics.setup.items;

import android.content.Context;

import app.device.DeviceUtils;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.setup.DrawableIds;
import com.melriro.telematics.setup.StringIds;
import com.melriro.telematics.setup.base.CardSpec;
import com.melriro.telematics.setup.cards.InfoCard;

public class BackgroundSpec extends CardSpec {

	public BackgroundSpec() {
		super(DrawableIds.ic_service_2334518_black_24dp, StringIds.wizard_background_title, StringIds.wizard_background_status_off, StringIds.wizard_background_description, StringIds.wizard_background_prompt, StringIds.wizard_background_button, 0, 0);
	}

	@Override
	public boolean isApplicable(Context context) {
		// Both conditions must hold, so the spec stops applying once the exemption is granted.
		return AppConfig.getInstance(context).isBackgroundCheckEnabled() && !DeviceUtils.isIgnoringBatteryOptimizations(context);
	}

	public static class BackgroundCard extends InfoCard {
		public BackgroundCard(Context context) {
			super(1, 10, new BackgroundSpec());
			setButtonListener(0, v -> DeviceUtils.requestIgnoreBatteryOptimizations(context));
		}
	}
}
