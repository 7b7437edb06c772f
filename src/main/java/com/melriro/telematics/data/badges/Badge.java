/*
 * Models one badge, either read from the backend's JSON or built from a [type, target value]
 * configuration that groups other badges under trips, and passes it as a Parcel. JSON badges
 * rebuild the same configuration pair, so both kinds expose it in the same form. Scores are never
 * read from JSON and arrive only through setScores.
 */
package com.melriro.telematics.data.badges;

import android.os.Parcel;
import android.os.Parcelable;

import com.melriro.telematics.data.scores.Scores;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * A badge (medal) the backend gives for a period of driving:
 * {"type", "score", "rank", "count", "currentValue", "targetValue", "timestamp" (ms),
 * "scoreDate" (ms)}. rank 0 means earned. A badge built from a configuration (type, target) only
 * groups other badges as its trips.
 */
public class Badge implements Parcelable {

    /** How the badge is set up: [type, target value]. */
    public int[] configuration;

    /** The badges (one per trip or day) this one summarises. */
    public ArrayList<Badge> trips;

    private int type;
    private Integer score;
    /**
     * The default rank is -1, for configuration badges and for JSON without "rank"; 0 means
     * earned.
     */
    private int rank = -1;
    private int count;
    private int currentValue;
    private int targetValue;
    private long timestamp;
    private long scoreDate;
    private Scores scores;

    /**
     * A short or null configuration leaves type and target at 0; for example, {3, 10} gives type 3
     * and target 10.
     */
    public Badge(int[] configuration) {
        this.configuration = configuration;
        if (configuration != null) {
            if (configuration.length > 0) {
                type = configuration[0];
            }
            if (configuration.length > 1) {
                targetValue = configuration[1];
            }
        }
    }

    public Badge(JSONObject json) {
        type = json.optInt("type");
        // Score stays null when "score" is missing or JSON null, so an unscored badge is distinct
        // from a score of 0.
        score = json.has("score") && !json.isNull("score") ? json.optInt("score") : null;
        rank = json.optInt("rank", -1);
        count = json.optInt("count");
        currentValue = json.optInt("currentValue");
        targetValue = json.optInt("targetValue");
        timestamp = json.optLong("timestamp");
        // Without "scoreDate", the badge's own timestamp is used as its score day.
        scoreDate = json.optLong("scoreDate", timestamp);
        configuration = new int[]{type, targetValue};
    }

    public void setTrips(List<Badge> trips) {
        // Copies the list, so later changes to the caller's list do not reach this badge; null
        // clears trips.
        this.trips = trips != null ? new ArrayList<>(trips) : null;
    }

    public int getType() {
        return type;
    }

    public Integer getScore() {
        return score;
    }

    public int getRank() {
        return rank;
    }

    public int getCount() {
        return count;
    }

    public int getCurrentValue() {
        return currentValue;
    }

    public int getTargetValue() {
        return targetValue;
    }

    public Date getTimestamp() {
        return new Date(timestamp);
    }

    /**
     * The day whose scores earned this badge (ms).
     */
    public long getScoreDate() {
        return scoreDate;
    }

    public Scores getScores() {
        return scores;
    }

    public void setScores(Scores scores) {
        this.scores = scores;
    }

    // Parcelable

    protected Badge(Parcel in) {
        // Reads must follow writeToParcel field for field. A null configuration or trips list
        // round-trips as null, and nested trips are rebuilt through the same CREATOR.
        configuration = in.createIntArray();
        type = in.readInt();
        score = in.readByte() != 0 ? in.readInt() : null;
        rank = in.readInt();
        count = in.readInt();
        currentValue = in.readInt();
        targetValue = in.readInt();
        timestamp = in.readLong();
        scoreDate = in.readLong();
        scores = in.readParcelable(Scores.class.getClassLoader());
        trips = in.createTypedArrayList(CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeIntArray(configuration);
        dest.writeInt(type);
        // A presence byte comes before the score so that null survives the round trip; the int is
        // written only when the byte is 1.
        dest.writeByte((byte) (score != null ? 1 : 0));
        if (score != null) {
            dest.writeInt(score);
        }
        dest.writeInt(rank);
        dest.writeInt(count);
        dest.writeInt(currentValue);
        dest.writeInt(targetValue);
        dest.writeLong(timestamp);
        dest.writeLong(scoreDate);
        dest.writeParcelable(scores, flags);
        dest.writeTypedList(trips);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Badge> CREATOR = new Creator<Badge>() {
        @Override
        public Badge createFromParcel(Parcel in) {
            return new Badge(in);
        }

        @Override
        public Badge[] newArray(int size) {
            return new Badge[size];
        }
    };
}
