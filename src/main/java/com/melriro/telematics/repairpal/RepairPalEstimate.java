package com.melriro.telematics.repairpal;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One repair (or the diagnosis) for a trouble code with its price ranges in US dollars. Built
 * from a JSON object with "name", "summary", "best_practices" and "parts" (string arrays), and
 * the ranges "labor_min_price"/"labor_max_price", "parts_min_price"/"parts_max_price" and
 * "min_price"/"max_price" (the total). Missing values are empty, and missing prices are 0.
 */
public class RepairPalEstimate implements Parcelable {
	public String name;
	public String summary;
	public String[] bestPractices;
	public String[] parts;
	public double laborMinPrice;
	public double laborMaxPrice;
	public double partsMinPrice;
	public double partsMaxPrice;
	public double minPrice;
	public double maxPrice;

	public RepairPalEstimate(JSONObject json) {
		name = json.optString("name", null);
		summary = json.optString("summary", null);
		bestPractices = toArray(json.optJSONArray("best_practices"));
		parts = toArray(json.optJSONArray("parts"));
		laborMinPrice = json.optDouble("labor_min_price", 0d);
		laborMaxPrice = json.optDouble("labor_max_price", 0d);
		partsMinPrice = json.optDouble("parts_min_price", 0d);
		partsMaxPrice = json.optDouble("parts_max_price", 0d);
		minPrice = json.optDouble("min_price", 0d);
		maxPrice = json.optDouble("max_price", 0d);
	}

	/**
	 * Null for null input; entries that are not objects are skipped.
	 */
	public static List<RepairPalEstimate> parseList(JSONArray array) {
		if (array == null) {
			return null;
		}
		List<RepairPalEstimate> list = new ArrayList<>(array.length());
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item != null) {
				list.add(new RepairPalEstimate(item));
			}
		}
		return list;
	}

	private static String[] toArray(JSONArray array) {
		if (array == null) {
			return null;
		}
		String[] values = new String[array.length()];
		for (int i = 0; i < array.length(); i++) {
			try {
				values[i] = array.getString(i);
			} catch (JSONException e) {
				values[i] = "";
			}
		}
		return values;
	}

	/**
	 * Whole dollars: "$120 - $180", "$120" when both ends are equal, and "$120+" when the top is
	 * open (infinite).
	 */
	public static CharSequence formatPriceRange(double min, double max) {
		NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
		format.setMaximumFractionDigits(0);
		format.setMinimumFractionDigits(0);
		if (Double.isInfinite(max)) {
			return format.format(min) + "+";
		}
		if (Math.round(min) == Math.round(max)) {
			return format.format(min);
		}
		return format.format(min) + " - " + format.format(max);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The Parcel constructor reads the fields back in exactly this order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeString(this.summary);
		dest.writeStringArray(this.bestPractices);
		dest.writeStringArray(this.parts);
		dest.writeDouble(this.laborMinPrice);
		dest.writeDouble(this.laborMaxPrice);
		dest.writeDouble(this.partsMinPrice);
		dest.writeDouble(this.partsMaxPrice);
		dest.writeDouble(this.minPrice);
		dest.writeDouble(this.maxPrice);
	}

	protected RepairPalEstimate(Parcel in) {
		this.name = in.readString();
		this.summary = in.readString();
		this.bestPractices = in.createStringArray();
		this.parts = in.createStringArray();
		this.laborMinPrice = in.readDouble();
		this.laborMaxPrice = in.readDouble();
		this.partsMinPrice = in.readDouble();
		this.partsMaxPrice = in.readDouble();
		this.minPrice = in.readDouble();
		this.maxPrice = in.readDouble();
	}

	public static final Creator<RepairPalEstimate> CREATOR = new Creator<RepairPalEstimate>() {
		@Override
		public RepairPalEstimate createFromParcel(Parcel source) {
			return new RepairPalEstimate(source);
		}

		@Override
		public RepairPalEstimate[] newArray(int size) {
			return new RepairPalEstimate[size];
		}
	};
}
