/*
 * Holds the details of one diagnostic trouble code, parsed from the first object of a JSON array
 * and passed between screens as a Parcelable. Symptom and problem lists are flattened into bullet
 * text at parse time, so views can show them as they are. The parcel constructor must read the
 * fields in exactly the order that writeToParcel writes them.
 */
package com.melriro.telematics.repairpal;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;

public class RepairPalTroubleCodeData implements Parcelable {
	private String code;
	private String codeType;
	private String codeTypeName;
	private boolean urgent;
	private String description;
	private String details;
	private String commonSymptoms;
	private String commonProblems;

	/**
	 * Only the first array element is read. An empty array, or a missing code, description or
	 * details, throws a JSONException that the catch absorbs, and every field not yet set stays
	 * null or false.
	 */
	public RepairPalTroubleCodeData(JSONArray jArray) {
		try {
			code = jArray.getJSONObject(0).getString("code");
			// isNull is true both for an absent key and for an explicit JSON null, so the optional
			// fields stay at their defaults in either case.
			if (!jArray.getJSONObject(0).isNull("code_type_code")) {
				codeType = jArray.getJSONObject(0).getString("code_type_code");
			}
			if (!jArray.getJSONObject(0).isNull("code_type_name")) {
				codeTypeName = jArray.getJSONObject(0).getString("code_type_name");
			}
			if (!jArray.getJSONObject(0).isNull("urgent")) {
				urgent = jArray.getJSONObject(0).getBoolean("urgent");
			}
			description = jArray.getJSONObject(0).getString("description");
			details = jArray.getJSONObject(0).getString("details");

			// Joins the entries into bullet lines, e.g. ["Stalling", "Rough idle"] becomes "•
			// Stalling\n• Rough idle"; an empty array gives an empty string.
			if (!jArray.getJSONObject(0).isNull("common_symptoms")) {
				JSONArray symptoms = jArray.getJSONObject(0).getJSONArray("common_symptoms");
				StringBuilder stringBuilder = new StringBuilder("");
				for (int i = 0 ; i < symptoms.length() ; i++) {
					if (i != 0) {
						stringBuilder.append("\n");
					}
					stringBuilder.append("\u2022 ");
					stringBuilder.append(symptoms.get(i));
				}
				commonSymptoms = stringBuilder.toString();
			}
			// Built the same way as the symptoms text.
			if (!jArray.getJSONObject(0).isNull("common_problems")) {
				JSONArray problems = jArray.getJSONObject(0).getJSONArray("common_problems");
				StringBuilder stringBuilder = new StringBuilder("");
				for (int j = 0 ; j < problems.length() ; j++) {
					if (j != 0) {
						stringBuilder.append("\n");
					}
					stringBuilder.append("\u2022 ");
					stringBuilder.append(problems.get(j));
				}
				commonProblems = stringBuilder.toString();
			}
		} catch (JSONException e) {
		}
	}
	public boolean isUrgent() {
		return urgent;
	}
	public String getDescription() {
		return description;
	}
	public String getDetails() {
		return details;
	}
	public String getCommonSymptoms() {
		return commonSymptoms;
	}
	public String getCommonProblems() {
		return commonProblems;
	}
	public String getCode() {
		return code;
	}

	/**
	 * Field order here is the parcel format, so any new field must go in the same position in the
	 * reading constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.code);
		dest.writeString(this.codeType);
		dest.writeString(this.codeTypeName);
		// The boolean is stored as one byte: 1 for true, 0 for false.
		dest.writeByte(this.urgent ? (byte) 1 : (byte) 0);
		dest.writeString(this.description);
		dest.writeString(this.details);
		dest.writeString(this.commonSymptoms);
		dest.writeString(this.commonProblems);
	}

	/**
	 * Reads the fields back in writeToParcel's order; any byte other than 0 counts as urgent.
	 */
	protected RepairPalTroubleCodeData(Parcel in) {
		this.code = in.readString();
		this.codeType = in.readString();
		this.codeTypeName = in.readString();
		this.urgent = in.readByte() != 0;
		this.description = in.readString();
		this.details = in.readString();
		this.commonSymptoms = in.readString();
		this.commonProblems = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<RepairPalTroubleCodeData> CREATOR = new Creator<RepairPalTroubleCodeData>() {
		@Override
		public RepairPalTroubleCodeData createFromParcel(Parcel source) {
			return new RepairPalTroubleCodeData(source);
		}

		@Override
		public RepairPalTroubleCodeData[] newArray(int size) {
			return new RepairPalTroubleCodeData[size];
		}
	};
}
