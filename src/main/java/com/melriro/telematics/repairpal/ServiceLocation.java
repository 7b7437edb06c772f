/*
 * Holds one repair shop's contact details, rating, certification and coordinates. It is built from
 * the service's JSON and sent between screens as a Parcelable. parseList turns a JSON array into
 * shops, and the parcel constructor rebuilds what writeToParcel writes, in the same field order.
 */
package com.melriro.telematics.repairpal;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceLocation implements Parcelable {
	String name;
	String address;
	String city;
	String state;
	String zipCode;
	boolean certified;
	double rating;
	String phoneNumber;

	Location location; //lat & lng, android location.

	public String getAddress() {
		return address;
	}

	public Location getLocation() {
		return location;
	}

	public String getName() {
		return name;
	}

	public boolean isCertified() {
		return certified;
	}

	public double getRating() {
		return rating;
	}

	ServiceLocation() {
	}

	/**
	 * Returns null for a null array. An element that fails to parse is logged and dropped, so the
	 * list can be shorter than the array: three elements with one bad entry give two shops.
	 */
	public static List<ServiceLocation> parseList(JSONArray jsonArray) {
		if (jsonArray == null) {
			return null;
		}
		List<ServiceLocation> list = new ArrayList<>(jsonArray.length());
		for (int i = 0 ; i < jsonArray.length() ; i++) {
			try {
				list.add(new ServiceLocation(jsonArray.getJSONObject(i)));
			} catch (JSONException ex) {
				Log.e("ServiceLocation", "couldn't parse service location json", ex);
			}
		}
		return list;
	}

	/**
	 * Every key is required, and a missing or wrongly typed value throws; parseList then drops
	 * this shop.
	 */
	public ServiceLocation(JSONObject json) throws JSONException {
		name = json.getString("name");
		address = json.getString("address");
		city = json.getString("city");
		state = json.getString("state");
		zipCode = json.getString("zip_code");
		certified = json.getBoolean("certified");
		rating = json.getDouble("rating");
		phoneNumber = json.getString("phone_number");

		// The Location has no provider and only carries the latitude and longitude read from "lat"
		// and "long".
		location =  new Location((String) null);
		location.setLatitude(json.getDouble("lat"));
		location.setLongitude(json.getDouble("long"));
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeString(this.address);
		dest.writeString(this.city);
		dest.writeString(this.state);
		dest.writeString(this.zipCode);
		// The Location is written between zipCode and certified, and the reading constructor must
		// follow that same order.
		dest.writeParcelable(this.location, flags);
		dest.writeByte(this.certified ? (byte) 1 : (byte) 0);
		dest.writeDouble(this.rating);
		dest.writeString(this.phoneNumber);
	}

	protected ServiceLocation(Parcel in) {
		this.name = in.readString();
		this.address = in.readString();
		this.city = in.readString();
		this.state = in.readString();
		this.zipCode = in.readString();
		// Passing Location's class loader lets the platform class be unparceled.
		this.location = in.readParcelable(Location.class.getClassLoader());
		this.certified = in.readByte() != 0;
		this.rating = in.readDouble();
		this.phoneNumber = in.readString();
	}

	public static final Creator<ServiceLocation> CREATOR = new Creator<ServiceLocation>() {
		@Override
		public ServiceLocation createFromParcel(Parcel source) {
			return new ServiceLocation(source);
		}

		@Override
		public ServiceLocation[] newArray(int size) {
			return new ServiceLocation[size];
		}
	};
}
