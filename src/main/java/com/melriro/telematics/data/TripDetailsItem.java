/*
 * Holds one trip entry for paging in one of two shapes, a time span or a vehicle and user, and
 * passes it between Android components as a Parcel. Both public constructors feed one private
 * constructor, so the fields of the shape not chosen are left null or 0.
 */
package com.melriro.telematics.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One trip in a list that the trip details screen pages through: the trip id with either its
 * time span or its vehicle and user.
 */
public class TripDetailsItem implements Parcelable {
    private final String tripId;
    private final long startTimestamp;
    private final long endTimestamp;
    private final String vehicleId;
    private final String userId;

    /**
     * Time-span shape: vehicleId and userId stay null.
     */
    public TripDetailsItem(String tripId, long startTimestamp, long endTimestamp) {
        this(tripId, startTimestamp, endTimestamp, null, null);
    }

    /**
     * Vehicle shape: both timestamps are 0, so readers of this item see 0 for the span.
     */
    public TripDetailsItem(String tripId, String vehicleId, String userId) {
        this(tripId, 0, 0, vehicleId, userId);
    }

    private TripDetailsItem(String tripId, long startTimestamp, long endTimestamp, String vehicleId, String userId) {
        this.tripId = tripId;
        this.startTimestamp = startTimestamp;
        this.endTimestamp = endTimestamp;
        this.vehicleId = vehicleId;
        this.userId = userId;
    }

    public String getTripId() {
        return tripId;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Java evaluates arguments left to right, so the reads happen in the same order that
     * writeToParcel writes the fields. Changing only one of the two orders scrambles the values.
     */
    protected TripDetailsItem(Parcel in) {
        this(in.readString(), in.readLong(), in.readLong(), in.readString(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tripId);
        dest.writeLong(startTimestamp);
        dest.writeLong(endTimestamp);
        dest.writeString(vehicleId);
        dest.writeString(userId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this to rebuild single items and arrays of them from a Parcel.
     */
    public static final Creator<TripDetailsItem> CREATOR = new Creator<TripDetailsItem>() {
        @Override
        public TripDetailsItem createFromParcel(Parcel in) {
            return new TripDetailsItem(in);
        }

        @Override
        public TripDetailsItem[] newArray(int size) {
            return new TripDetailsItem[size];
        }
    };
}
