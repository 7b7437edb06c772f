/*
 * Warning card about missed trips while the battery was low; its spec always applies.
 */
package com.melriro.telematics.setup.items;

import android.content.Context;

import com.melriro.telematics.setup.DrawableIds;
import com.melriro.telematics.setup.StringIds;
import com.melriro.telematics.setup.base.CardSpec;
import com.melriro.telematics.setup.cards.InfoCard;

public class BatterySpec extends CardSpec {
	public BatterySpec() {
		super(DrawableIds.ic_battery_alert_black_24dp, StringIds.info_missed_trips_title, 0, StringIds.battery_was_low_message, 0);
	}

	@Override
	public boolean isApplicable(Context context) {
		return true;
	}

	public static class BatteryCard extends InfoCard {
		public BatteryCard(Context context) {
			super(1, 2, new BatterySpec());
		}

		@Override
		public void refresh(Context context) {
			super.refresh(context);
			// The tint is applied again after every refresh, so the card keeps the WARN colors.
			applyLevel(context, AlertLevel.WARN);
		}
	}
}
