/*
 * Fetches a vehicle's badges. The Builder assembles the URL from the base, the vehicle path, the
 * date query and its own options, and fetchBadges downloads the array and turns each element into
 * a Badge.
 */
package com.melriro.telematics.data.badges;

import android.content.Context;

import com.melriro.telematics.data.HttpRequest;
import com.melriro.telematics.network.NetworkUtils;
import com.melriro.telematics.utils.ServiceException;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * GET api/v2/vehicles/{vehicleId}/badges[?startDate=&endDate=][&mode=][&current=true]: the
 * vehicle's badges, as a JSON array of Badge objects.
 */
public class BadgesRequest extends HttpRequest {

    public Badge[] fetchBadges(Context context) throws ServiceException, JSONException {
        // Throws JSONException if the body is not a JSON array or any element is not an object, so
        // no partial result is returned.
        JSONArray array = new JSONArray(NetworkUtils.fetch(getUrl(), context));
        Badge[] badges = new Badge[array.length()];
        for (int i = 0; i < array.length(); i++) {
            badges[i] = new Badge(array.getJSONObject(i));
        }
        return badges;
    }

    public static class Builder extends HttpRequest.Builder {
        /**
         * -1 means no mode, since only values of 0 and up are added to the URL.
         */
        private int mode = -1;
        private boolean current;

        public Builder(String vehicleId) {
            super(vehicleId);
        }

        public Builder(String vehicleId, long startTime) {
            super(vehicleId, startTime);
        }

        public Builder setEndTime(long endTime) {
            withEndDate(endTime);
            return this;
        }

        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        /**
         * Only the badges in progress or last earned.
         */
        public Builder withCurrentBadges() {
            current = true;
            return this;
        }

        @Override
        public BadgesRequest build(Context context) {
            if (params.vehicleId == null) {
                throw new IllegalArgumentException("VehicleId is required");
            }
            BadgesRequest request = new BadgesRequest();
            request.builder = this;
            StringBuilder url = buildBaseUrl(context).append(vehiclePath()).append("/badges");
            String query = buildQuery();
            // With no date query, a bare "?" is appended so that the options can follow with "&".
            url.append(query != null ? query : "?");
            if (mode >= 0) {
                url.append("&mode=").append(mode);
            }
            if (current) {
                url.append("&current=true");
            }
            // Removes the "?&" left when options follow the bare "?"; for example,
            // ".../badges?&mode=2" becomes ".../badges?mode=2".
            request.setUrl(url.toString().replace("?&", "?"));
            return request;
        }
    }
}
