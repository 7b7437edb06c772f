/*
 * Fetches a vehicle's score history. The Builder composes the URL from the base URL, the vehicle
 * ID and an optional query, and fetchScores downloads that URL and turns each element of the
 * returned JSON array into a Scores.
 */
package com.melriro.telematics.data.scores;

import android.content.Context;

import com.melriro.telematics.data.HttpRequest;
import com.melriro.telematics.network.NetworkUtils;
import com.melriro.telematics.utils.ServiceException;

import org.json.JSONArray;
import org.json.JSONException;

public class ScoresRequest extends HttpRequest {

    /**
     * Fetches the scores from this request's URL.
     */
    public Scores[] fetchScores(Context context) throws ServiceException, JSONException
    {
       String result = NetworkUtils.fetchString(getUrl(),context);
       // A null download result is reported as a ServiceException of type OTHER instead of being
       // parsed.
       if(result==null)
       {
           throw new ServiceException(ServiceException.ErrorType.OTHER);
       }
       JSONArray ja = new JSONArray(result);
       // An empty array gives a zero-length result; an element that is not an object throws
       // JSONException to the caller.
       Scores[] scores = new Scores[ja.length()];
        for(int index=0;index< ja.length();index++)
        {
            scores[index] = new Scores(ja.getJSONObject(index));
        }
        return scores;
    }

    public static class Builder extends HttpRequest.Builder {

        public Builder(String vehicleId) {
            params.vehicleId = vehicleId;
        }


        @Override
        public HttpRequest build(Context context) {
            ScoresRequest request = new ScoresRequest();
            request.builder = this;

            if (params.vehicleId == null)
                throw new IllegalArgumentException("VehicleId is required");

            StringBuilder sb = buildBaseUrl(context);
            // For vehicle abc the path ends in /vehicles/abc/scores, and the query is appended
            // only when buildQuery returns non-null.
            sb.append("/vehicles/").append(params.vehicleId)
                    .append("/scores");
            String query = buildQuery();
            if (query != null)
                sb.append(query);

            request.setUrl(sb.toString());
            return request;
        }

    }
}
