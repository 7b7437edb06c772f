/*
 * Card that shows a system message from the server, fetched once in the constructor. A non-null
 * result sets the title to the time of arrival and the text to the message, then shows the card.
 * An error is only logged, and the card keeps its state.
 */
package com.melriro.telematics.setup.items;

import android.content.Context;

import com.melriro.telematics.base.provider.ApiRequest;
import com.melriro.telematics.data.systemMessage.SystemMessage;
import com.melriro.telematics.data.systemMessage.SystemMessageProvider;
import com.melriro.telematics.setup.DrawableIds;
import com.melriro.telematics.setup.base.CardSpec;
import com.melriro.telematics.setup.cards.InfoCard;

import app.text.log.Logger;

public class SystemMessageSpec extends CardSpec {
	private static final String TAG = "u";

	public SystemMessageSpec() {
		super(DrawableIds.ic_warning_black_24dp, 0, 0, 0, 0);
	}

	public static class SystemMessageCard extends InfoCard {
		public SystemMessageCard(Context context) {
			super(4, 5, new SystemMessageSpec());

			new SystemMessageProvider(context).fetchSystemMessage(new ApiRequest.ResponseCallback<SystemMessage>() {
				@Override
				public void onSuccess(SystemMessage systemMessage) {
					// A null message leaves the card as it was.
					if (systemMessage != null) {
						setTitleText(formatTime(context, System.currentTimeMillis()));
						setDescriptionText(systemMessage.getMessage());
						setShown(true);
					}
				}

				@Override
				public void onError(int code, String details, String message) {
					Logger.logError(TAG, "Error loading system message: " + message);
				}
			});
		}
	}
}
