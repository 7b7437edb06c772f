/*
 * Parcelable description of a leaderboard, holding a numeric id, name, creator, type and avatar;
 * every field except type has a getter.
 */
package com.melriro.telematics.leaderboard.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PersonalLeaderboard implements Parcelable {

    private int leaderboardId;
    private String name;
    private String creatorUserId;
    private String type;
    private String avatar;

    /**
     * Leaves the id at 0 and every string null.
     */
    public PersonalLeaderboard() {
    }

    /**
     * Stores image as the avatar; creatorUserId and type stay null.
     */
    public PersonalLeaderboard(int leaderboardId, String name, String image) {
        this.leaderboardId = leaderboardId;
        this.name = name;
        this.avatar = image;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCreatorUserId() {
        return creatorUserId;
    }

    public int getLeaderboardId() {
        return leaderboardId;
    }

    public String getName() {
        return name;
    }

    /**
     * Avatar is the only field with a setter.
     */
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order int, name, creator, type, avatar must match the Parcel constructor exactly,
        // because Parcel reads values back by position, not by name.
        dest.writeInt(this.leaderboardId);
        dest.writeString(this.name);
        dest.writeString(this.creatorUserId);
        dest.writeString(this.type);
        dest.writeString(this.avatar);
    }

    protected PersonalLeaderboard(Parcel in) {
        this.leaderboardId = in.readInt();
        this.name = in.readString();
        this.creatorUserId = in.readString();
        this.type = in.readString();
        this.avatar = in.readString();
    }

    public static final Parcelable.Creator<PersonalLeaderboard> CREATOR = new Parcelable.Creator<PersonalLeaderboard>() {
        @Override
        public PersonalLeaderboard createFromParcel(Parcel source) {
            return new PersonalLeaderboard(source);
        }

        @Override
        public PersonalLeaderboard[] newArray(int size) {
            return new PersonalLeaderboard[size];
        }
    };
}
