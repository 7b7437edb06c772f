package com.melriro.telematics;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An age band that filters leaderboards. title is the text shown for the filter.
 */
public class LeaderboardFilterAge implements Parcelable {

    public final String title;
    public final int minAge;
    public final int maxAge;

    public LeaderboardFilterAge(String title, int minAge, int maxAge) {
        this.title = title;
        this.minAge = minAge;
        this.maxAge = maxAge;
    }

    protected LeaderboardFilterAge(Parcel in) {
        this.title = in.readString();
        this.minAge = in.readInt();
        this.maxAge = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(minAge);
        dest.writeInt(maxAge);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LeaderboardFilterAge)) return false;
        LeaderboardFilterAge other = (LeaderboardFilterAge) o;
        return minAge == other.minAge && maxAge == other.maxAge
                && (title == null ? other.title == null : title.equals(other.title));
    }

    @Override
    public int hashCode() {
        return 31 * (31 * (title != null ? title.hashCode() : 0) + minAge) + maxAge;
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
