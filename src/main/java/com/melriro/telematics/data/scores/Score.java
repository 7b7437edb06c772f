/*
 * Holds a score with an optional average and tracking type, and passes between Android components
 * as a Parcelable. It is filled either from the nested scores object of a response through
 * parseScore, which sets only score, or from a flat object through the JSONObject constructor.
 */
package com.melriro.telematics.data.scores;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Score implements Parcelable {

	private int score;
	private int averageScore;
	private String trackingType;

	private static final String logTag = Score.class.getSimpleName();

	public Score() {

	}

	public void parseScore(String jsonData) throws JSONException {
		JSONObject jo = new JSONObject(jsonData);
		score = jo.getJSONObject("scores").getInt("score");
	}
	public int getScore() {
		return score;
	}

	/**
	 * The average score of the program's drivers for the same period.
	 */
	public int getAverageScore() {
		return averageScore;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Fields are written as float, float, string, and the Parcel constructor must read them back
	 * in this same order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeFloat(score);
		dest.writeFloat(averageScore);
		dest.writeString(trackingType);
	}

	/**
	 * Each key is optional, and numbers are truncated, so 87.9 becomes 87. A non-numeric value
	 * stops parsing at that key and leaves the later fields unset.
	 */
	public Score(JSONObject jo) {
		try {
			if (!jo.isNull("score")) {
				score = (int)jo.getDouble("score");
			}
			if (!jo.isNull("averageScore")) {
				averageScore = (int)jo.getDouble("averageScore");
			}
			if (!jo.isNull("trackingType")) {
				trackingType = jo.getString("trackingType");
			}
		} catch (JSONException e) {
			Log.e(logTag, "Unable to parse score", e);
		}
	}

	protected Score(Parcel in) {
		score = (int)in.readFloat();
		averageScore = (int)in.readFloat();
		trackingType = in.readString();
	}

	public static final Parcelable.Creator<Score> CREATOR = new Parcelable.Creator<Score>() {
		@Override
		public Score createFromParcel(Parcel source) {
			return new Score(source);
		}

		@Override
		public Score[] newArray(int size) {
			return new Score[size];
		}
	};
}
