/*
 * Checks connectivity, then builds a vehicle request for the given user and loads the vehicles,
 * passing force through unchanged. The outcome's error type is kept as the loader's request type,
 * so getError() reflects the last load().
 */
package com.melriro.telematics.profile;

import android.content.Context;

import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.carriage.vehicle.VehicleRequest;
import com.melriro.telematics.network.NetworkUtils;
import com.melriro.telematics.network.ResultLoader;
import com.melriro.telematics.utils.ServiceException;

/**
 * Loads the vehicles of a user (GET api/v2/users/{userId}/vehicles?expand=...). A failed load gives
 * null and its reason in getError().
 */
public class VehicleLoader extends ResultLoader<Automobiles> {
    private final String userId;
    private final boolean force;

    public VehicleLoader(Context context, String userId, boolean force) {
        super(context);
        this.userId = userId;
        this.force = force;
    }

    @Override
    public Automobiles load() {
        // Reset first, so a successful load reports NA rather than an earlier error.
        setRequestType(ServiceException.ErrorType.NA);
        if (!NetworkUtils.isConnected(getContext())) {
            setRequestType(ServiceException.ErrorType.NO_INTERNET_CONNECTION);
            return null;
        }
        VehicleRequest.Builder builder = new VehicleRequest.Builder();
        builder.withUserId(userId);
        Automobiles automobiles = builder.build(getContext()).loadVehicle(getContext(), force);
        // A reply without a vehicle list counts as not found, the same as no reply.
        if (automobiles == null || automobiles.getVehicles() == null) {
            setRequestType(ServiceException.ErrorType.RESOURCE_NOT_FOUND);
            return null;
        }
        return automobiles;
    }

    public ServiceException.ErrorType getError() {
        return getRequestType();
    }
}
