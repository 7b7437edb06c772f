/*
 * Parses the service's vehicle mapping JSON (uuid, VIN and status) and answers status checks by
 * case-insensitive comparison of the status text.
 */
package com.melriro.telematics.repairpal;

import org.json.JSONException;
import org.json.JSONObject;

public class VehicleMapping {
	public String uuid;
	public String vin;
	public String status;

	/**
	 * A null or empty string skips parsing and leaves every field null, so each status check then
	 * returns false.
	 */
	public VehicleMapping(String json) throws JSONException {
		if (json != null && json.length() > 0) {
			JSONObject obj = new JSONObject(json);
			parseJson(obj);
		}
	}

	/**
	 * All three keys are required, and a missing one throws a JSONException.
	 */
	public void parseJson(JSONObject search) throws JSONException {
		if (search != null) {
			uuid = search.getString("uuid");
			vin = search.getString("vin");
			status = search.getString("status");
		}
	}

	public boolean isInvalidVin() {
		if (status == null) {
			return false;
		}
		// Either spelling matches, ignoring case, e.g. "Invalid VIN" and "INVALID_VIN" both return
		// true.
		return (0 == status.compareToIgnoreCase("invalid_vin") || 0 == status.compareToIgnoreCase("invalid vin"));
	}

	public boolean isUnmapped() {
		if (status == null) {
			return false;
		}
		return (0 == status.compareToIgnoreCase("unmapped"));
	}

	public boolean isMapped() {
		if (status == null) {
			return false;
		}
		return (0 == status.compareToIgnoreCase("mapped"));
	}

	public boolean isUnsupported() {
		if (status == null) {
			return false;
		}
		return (0 == status.compareToIgnoreCase("unsupported_vin") || 0 == status.compareToIgnoreCase("vehicle not supported"));
	}
}
