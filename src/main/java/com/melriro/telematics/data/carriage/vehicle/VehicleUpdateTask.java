/*
 * Background task that sends a new time zone for one vehicle and updates the local Vehicle object
 * to match. The zone name is cleared while the request runs, then set to the new zone on success
 * or restored to the previous one on failure.
 */
package com.melriro.telematics.data.carriage.vehicle;

import android.content.Context;

import com.melriro.telematics.CoroutineAsync;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.HttpRequest;
import com.melriro.telematics.utils.ServiceException;
import com.melriro.telematics.utils.ServiceException.ErrorType;

import java.util.TimeZone;

public class VehicleUpdateTask extends CoroutineAsync<Automobiles.Vehicle, Void, ErrorType> {

	private String vehicleId;
	private TimeZone timeZone;
	private Context context;
	private String savedTimeZoneId;

	public VehicleUpdateTask(String vehicleId, TimeZone tz, Context context) {
		this.vehicleId = vehicleId;
		this.timeZone = tz;
		this.context = context;
	}

	private Automobiles.Vehicle vehicle;

	@Override
	public void onPreExecute() {
	}

	@Override
	public ErrorType doInBackground(Automobiles.Vehicle... params) {
		// Exactly one vehicle is required; anything else returns OTHER and leaves the vehicle
		// field null, so onPostExecute changes nothing.
		if (params != null && params.length == 1) {
			vehicle = params[0];
			if (vehicle != null) {
				savedTimeZoneId = vehicle.getTimeZoneName();
				// cleared until the server confirms the new time zone
				vehicle.setTimeZoneName("", context);
				try {
					HttpRequest.Builder builder = new VehicleRequest.Builder();
					// The constructor's vehicleId goes into the user path and the Vehicle's own id
					// into the vehicle path.
					builder.withUserId(vehicleId);
					builder.withVehicleId(vehicle.getId());
					VehicleRequest request = ((VehicleRequest.Builder) builder).build(context);
					request.updateTimeZone(context, timeZone);
				} catch (ServiceException e) {
					return e.getErrorType();
				}
				// NA marks success for onPostExecute.
				return ErrorType.NA;
			} else {
				return ErrorType.OTHER;
			}
		} else
			return ErrorType.OTHER;
	}

	public void onPostExecute(ErrorType result) {
		if (vehicle != null) {
			if (result == ErrorType.NA) {
				vehicle.setTimeZoneName(timeZone.getID(), context);
			} else
				vehicle.setTimeZoneName(savedTimeZoneId, context);
		}
	}
}
