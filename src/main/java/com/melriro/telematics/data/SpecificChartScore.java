/*
 * Carries a chart score and its timestamp between Android components as a Parcelable. label is not
 * parceled, so an instance built from a Parcel keeps its initial "0".
 */
package com.melriro.telematics.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds a chart score at a particular timestamp.
 */
public class SpecificChartScore implements Parcelable {
    private int   score;
    private long  timestamp;
    private String label = "0";

    /**
     * Must read score and timestamp in the same order that writeToParcel writes them.
     */
    public SpecificChartScore(Parcel in) {
        score = in.readInt();
        timestamp = in.readLong();
    }

    @Override
    public String toString() {
        return "specificChartScore " + score + " " + timestamp + " " + label;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(score);
        dest.writeLong(timestamp);
    }

    public static final Parcelable.Creator<SpecificChartScore> CREATOR = new Parcelable.Creator<SpecificChartScore>() {
        public SpecificChartScore createFromParcel(Parcel in) {
            return new SpecificChartScore(in);
        }

        public SpecificChartScore[] newArray(int size) {
            return new SpecificChartScore[size];
        }
    };

}
