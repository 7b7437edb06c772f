/*
 * Sorts a JSON array of alerts by each element's alertType value and deserializes every element
 * with Gson into a typed holder. Braking, acceleration and distractedDriving elements go into
 * Event lists, geofence elements into a Geofence2 list, and speed and curfew into single fields.
 * The lists start empty and only grow in the constructor, so a null array leaves every list empty
 * and both single fields null.
 */
package com.melriro.telematics.data.alerts;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Alerts {

	public final List<Event> brakingEvents = new ArrayList<>();

	public final List<Event> distractedEvents = new ArrayList<>();

	public final List<Event> accelerationEvents = new ArrayList<>();

	public final List<Geofence2> geofences = new ArrayList<>();

	/**
	 * An element that is not an object, or that has no alertType, throws JSONException; the
	 * exception is printed and only that element is skipped. Unknown types fall to default and are
	 * dropped.
	 */
	public Alerts(JSONArray jsonArray) {
		Gson gson = new Gson();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					switch (jsonObject.getString("alertType")) {
						case "braking":
							brakingEvents.add(gson.fromJson(jsonObject.toString(), Event.class));
							break;
						case "acceleration":
							accelerationEvents.add(gson.fromJson(jsonObject.toString(), Event.class));
							break;
						case "speed":
							// This is a single field, so when there are several speed alerts the
							// last one in the array wins; the same holds for curfew below.
							speedAlert = gson.fromJson(jsonObject.toString(), SpeedAlert.class);
							break;
						case "curfew":
							curfew = gson.fromJson(jsonObject.toString(), Curfew.class);
              break;
            case "distractedDriving":
              distractedEvents.add(gson.fromJson(jsonObject.toString(), Event.class));
              break;
						case "geofence":
							geofences.add(gson.fromJson(jsonObject.toString(), Geofence2.class));
              break;
            default:
              break;
          }
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public SpeedAlert speedAlert;

	public Curfew curfew;

	public List<Geofence2> getGeofences() {
		return geofences;
	}

	public SpeedAlert getSpeedAlert() {
		return speedAlert;
	}

	public static class Alert {
		@SerializedName("timestampUtc")
		long timestampUtc;

		/**
		 * Date(long) reads timestampUtc as milliseconds since the epoch.
		 */
		public Date getTimestamp() {
			return new Date(this.timestampUtc);
		}
	}

	public static class Event extends Alert {
	}

	public static class SpeedAlert extends Alert {
		@SerializedName("threshold")
		public double threshold;
	}

	public static class Curfew {

	}

	public static class Geofence2 {
		@SerializedName("coordinates")
		public double[][][] coordinates;
	}
}
