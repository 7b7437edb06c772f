/*
 * Card announcing a newer app release. The fetch runs once, in the constructor, and not on
 * refresh. On success the card fills in its description and update button and shows itself. On
 * error it only logs.
 */
package com.melriro.telematics.setup.items;

import android.content.Context;

import com.melriro.telematics.base.provider.ApiRequest;
import com.melriro.telematics.data.releaseNotes.ReleaseNotes;
import com.melriro.telematics.data.releaseNotes.ReleaseNotesProvider;
import com.melriro.telematics.device.IntentHelper;
import com.melriro.telematics.setup.DrawableIds;
import com.melriro.telematics.setup.StringIds;
import com.melriro.telematics.setup.base.CardSpec;
import com.melriro.telematics.setup.cards.InfoCard;
import com.melriro.utility.android.AppVersionInfo;

import app.text.TextUtils2;
import app.text.log.Logger;

public class NewReleaseSpec extends CardSpec {
	private static final String TAG = NewReleaseCard.class.getSimpleName();

	public NewReleaseSpec() {
		super(DrawableIds.ic_new_releases_black_24dp, StringIds.info_new_release, 0, 0, StringIds.button_update);
	}

	public static class NewReleaseCard extends InfoCard {
		public NewReleaseCard(Context context) {
			super(4, 3, new NewReleaseSpec());

			new ReleaseNotesProvider(context).fetchReleaseNotes(new ApiRequest.ResponseCallback<ReleaseNotes>() {
				@Override
				public void onSuccess(ReleaseNotes releaseNotes) {
					// Shown only when the notes exist, have a non-blank description and name a
					// higher version code than the installed one. For example, notes for 120 show
					// the card on an install at 118, while notes for 118 or lower do not.
					if (releaseNotes != null && !TextUtils2.isBlank(releaseNotes.getDescription()) && releaseNotes.getVersion() > AppVersionInfo.getVersionCode(context)) {
						setDescriptionText(releaseNotes.getDescription());
						// The button opens the app's store listing.
						setButton(0, StringIds.button_update, v -> IntentHelper.openAppStoreListing(context));
						setShown(true);
					}
				}

				@Override
				public void onError(int code, String details, String message) {
					Logger.logError(TAG, "Load release notes: " + message);
				}
			});
		}
	}
}
