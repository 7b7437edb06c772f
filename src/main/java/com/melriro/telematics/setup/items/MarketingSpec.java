/*
 * Card that shows a marketing message fetched from the server on each refresh. refresh does not
 * call the base check. Instead it sends a JSON GET through Volley to the normal or the alternate
 * marketing URL. The response then decides visibility later, through refreshState or setShown.
 */
package com.melriro.telematics.setup.items;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.melriro.telematics.data.ConnectionUtils;
import com.melriro.telematics.network.NetworkUtils;
import com.melriro.telematics.network.VolleyManager;
import com.melriro.telematics.setup.DrawableIds;
import com.melriro.telematics.setup.base.CardSpec;
import com.melriro.telematics.setup.cards.InfoCard;

import app.text.TextUtils2;
import app.text.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketingSpec extends CardSpec {
	private static final String TAG = MarketingCard.class.getSimpleName();

	public MarketingSpec() {
		super(DrawableIds.marketing_icon, 0, 0, 0, 0);
	}

	public static class MarketingCard extends InfoCard {
		public MarketingCard(Context context) {
			super(4, 4, new MarketingSpec());
		}

		@Override
		public void refresh(Context context) {
			String url = ConnectionUtils.isAlternateEndpoint(context) ? NetworkUtils.getAlternateMarketingUrl(context) : NetworkUtils.getMarketingUrl(context);

			JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					// Reset first, so a missing, blank or unparsable body leaves the card hidden.
					shown = false;

					try {
						if (!response.isNull("body")) {
							String body = response.getString("body");
							if (!TextUtils2.isBlank(body)) {
								// The title is the local time the message arrived, not a time sent
								// by the server.
								setTitleText(formatTime(context, System.currentTimeMillis()));
								setDescriptionText(body);
								shown = true;
							}
						}
					} catch (JSONException e) {
						Logger.logException(e, TAG, "Parse marketing message");
					}
					// The code above changed shown directly, so this call reports it to the
					// listener.
					refreshState();
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Logger.logError(TAG, "Load marketing message " + error.getMessage());
					// A failed request hides the card.
					setShown(false);
				}
			});
			VolleyManager.getInstance(context).addToRequestQueue(request);
		}
	}
}
