/*
 * Builds and runs the discount GET for either a vehicle or a user. The Builder keeps at most one
 * of the two ids set, and build rejects a builder with neither. The URL uses vehiclePath() when a
 * vehicle id is set, else userPath(), and gets the expand query only when scores were asked for.
 * fetchDiscount GETs the stored URL through NetworkUtils.fetch and returns the raw body.
 */
package com.melriro.telematics.data.discount;

import android.content.Context;

import com.melriro.telematics.data.HttpRequest;
import com.melriro.telematics.network.NetworkUtils;
import com.melriro.telematics.utils.ServiceException;

/**
 * The insurance discount of a vehicle or a user:
 * GET api/v2/{vehicles|users}/{id}/discount[?expand=scores] → {currentDiscount, projectedDiscount,
 * discountRangeMax, drivingLeftInSeconds, scores}.
 */
public class DiscountRequest extends HttpRequest {

    public String fetchDiscount(Context context) throws ServiceException {
        return NetworkUtils.fetch(getUrl(), context);
    }

    public static class Builder extends HttpRequest.Builder {
        private boolean includeScores;

        /**
         * Clearing the other id here (and in forUser) makes the last of the two calls win, so
         * build never sees both ids set.
         */
        public Builder forVehicle(String vehicleId) {
            params.vehicleId = vehicleId;
            params.userId = null;
            return this;
        }

        public Builder forUser(String userId) {
            params.userId = userId;
            params.vehicleId = null;
            return this;
        }

        public Builder includeScores(boolean include) {
            includeScores = include;
            return this;
        }

        @Override
        public DiscountRequest build(Context context) {
            // This check runs before any request object is created.
            if (params.vehicleId == null && params.userId == null) {
                throw new IllegalArgumentException("vehicleId or userId is required");
            }
            DiscountRequest request = new DiscountRequest();
            request.builder = this;
            StringBuilder url = buildBaseUrl(context)
                    .append(params.vehicleId != null ? vehiclePath() : userPath()).append("/discount");
            if (includeScores) {
                url.append("?expand=scores");
            }
            request.setUrl(url.toString());
            return request;
        }
    }
}
