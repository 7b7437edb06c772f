/*
 * Starts a discount-score fetch for one vehicle: it builds a DiscountScoreRequest with the stored
 * context, sends it as a GET to that request's URL, and keeps the request in the inherited
 * mRequestList.
 */
package com.melriro.telematics.data.scores;

import android.content.Context;

import com.melriro.telematics.base.provider.ApiRequest;
import com.melriro.telematics.base.provider.BaseProvider;

/**
 * Provides discount scores
 *
 */
public class DiscountScoreProvider extends BaseProvider {
	
	private Context context;
	
	public DiscountScoreProvider(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * Fetch discount score for the given vehicle ID
	 * @param vehicleId
	 * @param callback
	 */
	public void fetchDiscountScore(String vehicleId, ApiRequest.ResponseCallback<Score> callback) {
		DiscountScoreRequest discountScoreRequest = new DiscountScoreRequest(vehicleId, context);
		// The callback receives the Score parsed from the response's scores.score value.
		discountScoreRequest.sendGetRequest(0, discountScoreRequest.buildUrl(), callback);
		mRequestList.add(discountScoreRequest);
	}

}
