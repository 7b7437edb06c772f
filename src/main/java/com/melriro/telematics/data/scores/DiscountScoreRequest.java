package com.melriro.telematics.data.scores;

import android.content.Context;
import android.util.Log;

import com.melriro.telematics.base.provider.ApiRequest;
import com.melriro.telematics.network.TextRequest;

import com.android.volley.NetworkResponse;

/**
 * Requests the discount score for one vehicle and returns it as a Score.
 */
public class DiscountScoreRequest extends ApiRequest<Score> {
	
	private String vehicleId;
	private static final String logTag = "a";

    /**
     * Basic Request to get discount score
     * @param vehicleId The vehicle Id to the get score for
     * @param context base context
     */
    DiscountScoreRequest(String vehicleId, Context context){
        super(context);
        this.vehicleId = vehicleId;
    }

    /**
     * For vehicleId "42" this gives the API v2 base followed by
     * "/vehicles/42/discount?expand=scores".
     */
    public String buildUrl() {
        StringBuilder sb = getApiV2Url();
        sb
                .append("/vehicles/")
                .append(vehicleId)
                .append("/discount?expand=scores");

        return sb.toString();
    }

    @Override
    protected Score parseResponse(NetworkResponse response) {
    	// On any decode or parse failure the error is logged and null is returned, which the
    	// caller gets as an error.
    	Score score = new Score();    
    	try {
			score.parseScore(TextRequest.decodeResponse(response));
		} catch (Exception e) {
			Log.e(logTag,"Error getting discount score",e);
			return null;
		}
    	return score;
    }

}
