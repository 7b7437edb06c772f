/*
 * Parcelable pair of a display title, which LeaderboardFilter.buildDescription shows, and a gender
 * value; it has no equals override, so instances compare by identity.
 */
package com.melriro.telematics.leaderboard.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * POJO class describing a gender filter for leaderboards
 */
public class LeaderboardFilterGender implements Parcelable {
    public final String title;
    public final String gender;

    public LeaderboardFilterGender(String title, String gender) {
        this.title = title;
        this.gender = gender;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Title is written before gender, and the Parcel constructor reads them in that same
        // order; changing the order on only one side would swap the two values on restore.
        dest.writeString(this.title);
        dest.writeString(this.gender);
    }

    protected LeaderboardFilterGender(Parcel in) {
        this.title = in.readString();
        this.gender = in.readString();
    }

    public static final Parcelable.Creator<LeaderboardFilterGender> CREATOR = new Parcelable.Creator<LeaderboardFilterGender>() {
        @Override
        public LeaderboardFilterGender createFromParcel(Parcel source) {
            return new LeaderboardFilterGender(source);
        }

        @Override
        public LeaderboardFilterGender[] newArray(int size) {
            return new LeaderboardFilterGender[size];
        }
    };
}
