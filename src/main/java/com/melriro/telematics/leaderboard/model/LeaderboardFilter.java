/*
 * Immutable, parcelable search filter whose five optional criteria feed a comma-separated display
 * string, emptiness checks and value equality. buildDescription relies on isEmpty to guarantee
 * that at least one part was appended before it trims the last comma. The Parcel constructor must
 * read fields in exactly the order writeToParcel writes them.
 */
package com.melriro.telematics.leaderboard.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.melriro.telematics.LeaderboardFilterAge;

/**
 * A filter for searching leaderboards. None of the fields are required.
 */
public class LeaderboardFilter implements Parcelable {

    /**
     * The age criterion, or null.
     */
    public final LeaderboardFilterAge age;

    /**
     * The gender criterion, or null.
     */
    public final LeaderboardFilterGender gender;

    /**
     * The vehicle make criterion, or null.
     */
    public final String make;

    /**
     * The vehicle model criterion, or null.
     */
    public final String model;

    /**
     * The location criterion, or null.
     */
    public final String location;

    public LeaderboardFilter(LeaderboardFilterAge age, LeaderboardFilterGender gender, String make, String model,
                             String location) {
        this.age = age;
        this.gender = gender;
        this.make = make;
        this.model = model;
        this.location = location;
    }

    /**
     * Returns null when no criteria apply; otherwise it joins make/model, upper-cased location,
     * age title and gender title as present, each followed by a comma and every part but
     * make/model led by a space. For example, make Ford, location leeds and gender title Male give
     * "Ford, LEEDS, Male".
     */
    public String buildDescription() {
        if (isEmpty()) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        String makeAndModel = buildMakeAndModel();
        if (makeAndModel != null) {
            builder.append(makeAndModel);
            builder.append(',');
        }
        if (location != null) {
            builder.append(' ');
            builder.append(location.toUpperCase());
            builder.append(',');
        }
        if (age != null) {
            builder.append(' ');
            builder.append(age.title);
            builder.append(',');
        }
        if (gender != null) {
            builder.append(' ');
            builder.append(gender.title);
            builder.append(',');
        }

        // Always removes a comma, because isEmpty was false and so at least one part added one;
        // trim then drops the leading space left when make and model are both absent.
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString().trim();
    }

    /**
     * Exact negation of isEmpty: make, model and location count only when non-empty, while age and
     * gender count whenever non-null.
     */
    public boolean hasCriteria() {
        return (make != null && make.length() > 0)
        || (model != null && model.length() > 0)
        || (age != null)
        || (gender != null)
        || (location != null && !location.isEmpty());
    }

    public boolean isEmpty() {
        return (make == null || make.isEmpty())
                && (model == null || model.isEmpty())
                && (age == null)
                && (gender == null)
                && (location == null || location.isEmpty());
    }

    @Override
    public boolean equals(Object o) {
        // The instanceof test also rejects null before the identity shortcut runs.
        if (!(o instanceof LeaderboardFilter)) {
            return false;
        }
        if (o == this) {
            return true;
        }

        LeaderboardFilter otherFilter = (LeaderboardFilter) o;

        // Each field matches when both sides are null or equals agrees; LeaderboardFilterGender
        // has no equals override, so genders match only when they are the same instance.
        boolean ageEqual = (age == null && otherFilter.age == null)
                || (age != null && age.equals(otherFilter.age));
        boolean genderEqual = (gender == null && otherFilter.gender == null)
                || (gender != null && gender.equals(otherFilter.gender));
        boolean makeEqual = (make == null && otherFilter.make == null)
                || (make != null && make.equals(otherFilter.make));
        boolean modelEqual = (model == null && otherFilter.model == null)
                || (model != null && model.equals(otherFilter.model));
        boolean locationEqual = (location == null && otherFilter.location == null)
                || (location != null && location.equals(otherFilter.location));

        return ageEqual && genderEqual && makeEqual && modelEqual && locationEqual;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal filters produce equal hash
        // codes.
        return java.util.Objects.hash(age, gender, make, model, location);
    }

    /**
     * Joins make and model with a space when both exist, otherwise returns whichever is non-null,
     * or null when both are missing; empty strings are not filtered out here.
     */
    private String buildMakeAndModel() {
        if (make != null && model != null) {
            return make + " " + model;
        } else if (make != null) {
            return make;
        } else if (model != null) {
            return model;
        } else {
            return null;
        }
    }

    @Override
    public String toString() {
        // Shows only make and model; location, age and gender are left out.
        return "LeaderboardFilter{" +
                "make='" + make + '\'' +
                ", model='" + model + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the three strings first, then the two nested parcelables, which may be null; the
        // Parcel constructor below must read them back in this same order.
        dest.writeString(this.make);
        dest.writeString(this.model);
        dest.writeString(this.location);
        dest.writeParcelable(this.age, 0);
        dest.writeParcelable(this.gender, 0);
    }

    protected LeaderboardFilter(Parcel in) {
        this.make = in.readString();
        this.model = in.readString();
        this.location = in.readString();
        this.age = in.readParcelable(LeaderboardFilterAge.class.getClassLoader());
        this.gender = in.readParcelable(LeaderboardFilterGender.class.getClassLoader());
    }

    public static final Parcelable.Creator<LeaderboardFilter> CREATOR = new Parcelable.Creator<LeaderboardFilter>() {
        @Override
        public LeaderboardFilter createFromParcel(Parcel source) {
            return new LeaderboardFilter(source);
        }

        @Override
        public LeaderboardFilter[] newArray(int size) {
            return new LeaderboardFilter[size];
        }
    };
}
