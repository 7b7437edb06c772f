/*
 * Starts catalog and vehicle GET requests for the app. Each call creates a new request, adds it to
 * mRequestList from BaseProvider and sends it at once, with the parsed result going to the
 * caller's callback. loadUserAutomobiles is loadAutomobiles with no vehicle id.
 */
package com.melriro.telematics.data.carriage.horseless.provider;

import android.content.Context;

import com.melriro.telematics.base.provider.ApiRequest;
import com.melriro.telematics.base.provider.BaseProvider;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.carriage.VehicleMake;
import com.melriro.telematics.data.carriage.vehicles.catalog.UserVehiclesRequest;
import com.melriro.telematics.data.carriage.vehicles.catalog.VehicleModelsRequest;

import java.util.List;

public class VehicleProvider extends BaseProvider {

    public VehicleProvider(Context context) {
        super(context);
    }

    public void loadVehicleMakes(ApiRequest.ResponseCallback<List<VehicleMake>> callback) {
        VehicleModelsRequest request = new VehicleModelsRequest(mContext);
        mRequestList.add(request);
        request.sendGetRequest(0, request.buildUrl(), callback);
    }

    public void loadUserAutomobiles(final String userId, ApiRequest.ResponseCallback<Automobiles> callback) {
        // A null vehicleId makes the URL cover all of the user's vehicles instead of one.
        loadAutomobiles(userId, null, callback);
    }

    public void loadAutomobiles(final String userId,
                                final String vehicleId,
                                ApiRequest.ResponseCallback<Automobiles> callback) {
        UserVehiclesRequest request = new UserVehiclesRequest(mContext);
        // The request is recorded before it is sent, so it is already in mRequestList while it
        // runs.
        mRequestList.add(request);
        request.sendGetRequest(0, request.buildVehiclesUrl(userId, vehicleId), callback);
    }
}
