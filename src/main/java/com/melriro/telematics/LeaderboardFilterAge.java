package com.melriro.telematics;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * POJO class describing an age-range filter for leaderboards. A bound of 0 means that side of
 * the range is open.
 */
public class LeaderboardFilterAge implements Parcelable {
    /**
     * title is the text that LeaderboardFilter.buildDescription shows for this filter.
     */
    public final String title;
    public final int minAge;
    public final int maxAge;

    public LeaderboardFilterAge(String title, int minAge, int maxAge) {
        this.title = title;
        this.minAge = minAge;
        this.maxAge = maxAge;
    }

    /**
     * Two filters are equal when they cover the same range; the title is only display text.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LeaderboardFilterAge)) {
            return false;
        }
        LeaderboardFilterAge other = (LeaderboardFilterAge) o;
        return minAge == other.minAge && maxAge == other.maxAge;
    }

    @Override
    public int hashCode() {
        return 31 * minAge + maxAge;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeInt(this.minAge);
        dest.writeInt(this.maxAge);
    }

    protected LeaderboardFilterAge(Parcel in) {
        this.title = in.readString();
        this.minAge = in.readInt();
        this.maxAge = in.readInt();
    }

    public static final Parcelable.Creator<LeaderboardFilterAge> CREATOR = new Parcelable.Creator<LeaderboardFilterAge>() {
        @Override
        public LeaderboardFilterAge createFromParcel(Parcel source) {
            return new LeaderboardFilterAge(source);
        }

        @Override
        public LeaderboardFilterAge[] newArray(int size) {
            return new LeaderboardFilterAge[size];
        }
    };
}
