/*
 * Card asking the user to rate the app, driven by one stored timestamp. The stored value is -1 to
 * stop asking and a time in milliseconds to remind later. When nothing was stored the value is -2,
 * which is already in the past, so the card applies. Each card button opens a dialog, and the
 * dialog's choices write a new value through schedulePrompt.
 */
package com.melriro.telematics.setup.items;

import android.content.Context;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.data.FeedbackSender;
import com.melriro.telematics.device.IntentHelper;
import com.melriro.telematics.screens.ScreenDialogBuilder;
import com.melriro.telematics.setup.DrawableIds;
import com.melriro.telematics.setup.StringIds;
import com.melriro.telematics.setup.base.CardSpec;
import com.melriro.telematics.setup.cards.InfoCard;
import com.melriro.utility.android.PreferenceUtils;

import java.util.Calendar;

public class RatingSpec extends CardSpec {
	public RatingSpec() {
		super(DrawableIds.ic_rating_419946_black_24dp, StringIds.ra_card_message, 0, 0, 0, StringIds.no, StringIds.yes, 0);
	}

	/**
	 * While the card is on and the user neither rated nor chose "never" (-1), and any "later" time
	 * stored by the card has come.
	 */
	@Override
	public boolean isApplicable(Context context) {
		long timestamp = RatingCard.getStoredTimestamp(context);
		return AppConfig.getInstance(context).isRateCardEnabled() && timestamp != -1 && System.currentTimeMillis() >= timestamp;
	}

	public static class RatingCard extends InfoCard {
		public RatingCard(Context context) {
			super(4, 11, new RatingSpec());
			// Button 0 opens the feedback dialog and button 1 opens the rating dialog.
			setButtonListener(0, view -> showDialog(context, false));
			setButtonListener(1, view -> showDialog(context, true));

			long timestamp = getStoredTimestamp(context);
		}

		private void showDialog(Context context, boolean rate) {
			ScreenDialogBuilder builder = new ScreenDialogBuilder(context);
			if (rate) {
				builder.setPositiveButton(context.getString(StringIds.ra_rate, context.getString(StringIds.app_name)), (dialog, which) -> {
					IntentHelper.openAppStoreListing(context);
					// Rating the app and sending feedback both store -1, so the card is not
					// offered again.
					schedulePrompt(context, false);
				});
				builder.setTitleResource(StringIds.ra_title_positive);
				builder.setMessageText(String.format(context.getString(StringIds.ra_message_positive), context.getString(StringIds.app_name), context.getString(StringIds.ra_play_store)));

			} else {
				builder.setPositiveButton(StringIds.ra_feedback, (dialog, which) -> {
					new FeedbackSender(context).send();
					schedulePrompt(context, false);
				});
				builder.setTitleResource(StringIds.ra_title_negative);
				builder.setMessageResource(StringIds.ra_message_negative);
			}
			// Later is the only choice that stores a future time; every other choice stores -1.
			builder.setNeutralButton(StringIds.ra_later, (dialog, which) -> {
				schedulePrompt(context, true);
			});
			builder.setNegativeButton(StringIds.ra_never, (dialog, which) -> {
				schedulePrompt(context, false);
			});
			builder.show();
		}

		private static long getStoredTimestamp(Context context) {
			// The default is -2 when nothing is stored. That value is neither -1 nor in the
			// future, so a fresh install sees the card.
			return PreferenceUtils.getLong(context, AppConfig.getInstance(context).getRatingPromptKey(), -2L);
		}

		public static void storeTimestamp(Context context, long timestamp) {
			PreferenceUtils.putLong(context, AppConfig.getInstance(context).getRatingPromptKey(), timestamp);
		}

		private void schedulePrompt(Context context, boolean remindLater) {
			long timestamp = -1;
			if (remindLater) {
				Calendar calendar = Calendar.getInstance();
				// Example: with a reminder setting of 7 days, a tap at noon today stores noon
				// seven days later in local time.
				calendar.add(Calendar.DAY_OF_MONTH, AppConfig.getInstance(context).getRatingReminderDays());
				timestamp = calendar.getTimeInMillis();
			}
			storeTimestamp(context, timestamp);
			shown = false;
		}
	}
}
