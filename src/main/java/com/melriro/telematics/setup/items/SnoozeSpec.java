/*
 * Card shown only while a snooze is active. Its status line gives the end of the snooze, and its
 * button opens the snooze screen. isApplicable always returns true; the card's own shouldShow
 * decides.
 */
package com.melriro.telematics.setup.items;

import android.content.Context;

import app.text.date.DateFormatter;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.setup.DrawableIds;
import com.melriro.telematics.setup.Ids;
import com.melriro.telematics.setup.StringIds;
import com.melriro.telematics.setup.base.CardSpec;
import com.melriro.telematics.setup.cards.InfoCard;
import com.melriro.telematics.snooze.SnoozeManager;

public class SnoozeSpec extends CardSpec {
	public SnoozeSpec() {
		super(DrawableIds.ic_snooze_black_24dp, StringIds.info_snooze_title, 0, StringIds.snooze_warning_body, StringIds.settings_snooze_cancel_snooze);
	}

	@Override
	public boolean isApplicable(Context context) {
		return true;
	}

	public static class SnoozeCard extends InfoCard {

		public SnoozeCard(Context context) {
			super(1, 10, new SnoozeSpec());
			setButtonListener(0, v -> AppConfig.getInstance(context).openScreen(context, Ids.screen_snooze, null));
		}

		@Override
		public boolean shouldShow(Context context) {
			// Only while a snooze is running.
			return SnoozeManager.getInstance(context).isActive();
		}

		@Override
		public void refresh(Context context) {
			// The base check is skipped here, so the card hides again as soon as the snooze ends.
			if (shouldShow(context)) {
				// The time shown is the end of the running snooze.
				setStatusText("Trip recording is off until " + DateFormatter.format(DateFormatter.DateStyle.DURATION, SnoozeManager.getInstance(context).getEndDate()));
			}
			setShown(shouldShow(context));
		}
	}
}
