/*
 * A car make's name together with its list of model names, made Parcelable so it can travel in a
 * Parcel; toString yields just the name.
 */
package com.melriro.telematics.data.carriage;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class VehicleMake implements Parcelable {
	public final String name;

	public final List<String> models;

	public VehicleMake(String name, List<String> models) {
		this.name = name;
		this.models = models;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override public int describeContents() { return 0; }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeStringList(models);
	}

	/**
	 * Reads the name and then the model list, the same order writeToParcel writes them; reordering
	 * either side would swap the data.
	 */
	protected VehicleMake(Parcel in) {
		this.name = in.readString();
		this.models = in.createStringArrayList();
	}

	public static final Parcelable.Creator<VehicleMake> CREATOR = new Parcelable.Creator<VehicleMake>() {
		@Override
		public VehicleMake createFromParcel(Parcel source) {return new VehicleMake(source);}

		@Override
		public VehicleMake[] newArray(int size) {return new VehicleMake[size];}
	};
}
