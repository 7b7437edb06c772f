/*
 * Has the same shape as the account deletion request, but the path is
 * /users/{userId}/vehicles/{vehicleId}. build takes the base URL, configure appends the path,
 * stores it through setCurrentUrl and sets method to DELETE, and execute returns the status code
 * of that call.
 */
package com.melriro.telematics.guests;

import android.content.Context;

import com.melriro.telematics.data.HttpRequest;

public class DeleteVehicleRequest extends HttpRequest {

    public enum DeleteVehicleMethod {
        DELETE
    }

    public DeleteVehicleMethod method;

    public int execute(Context context) {
        return method == DeleteVehicleMethod.DELETE ? deleteForStatusCode(context, getCurrentUrl())
                : getStatusCode(context, getCurrentUrl());
    }

    public static class DeleteVehicleBuilder extends HttpRequest.Builder {

        private String userId;
        private String vehicleId;

        public DeleteVehicleBuilder setUserId(String id) {
            this.userId = id;
            return this;
        }

        public DeleteVehicleBuilder setVehicleId(String id) {
            this.vehicleId = id;
            return this;
        }

        /**
         * Overrides the base builder hook so code holding a plain HttpRequest.Builder can supply
         * the vehicle id. It returns the base type, so calls chained after it only see base
         * builder methods.
         */
        @Override
        public Builder withVehicleId(String vehicleId) {
            setVehicleId(vehicleId);
            return this;
        }

        public DeleteVehicleRequest configure(DeleteVehicleRequest request, StringBuilder url) {
            url.append("/users/" + userId + "/vehicles/" + vehicleId);
            request.setCurrentUrl(url.toString());
            request.method = DeleteVehicleMethod.DELETE;
            return request;
        }

        @Override
        public DeleteVehicleRequest build(Context context) {
            DeleteVehicleRequest request = new DeleteVehicleRequest();
            StringBuilder url = buildBaseUrl(context);
            return configure(request, url);
        }
    }
}
