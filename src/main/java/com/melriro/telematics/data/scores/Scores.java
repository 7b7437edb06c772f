/*
 * Extends Score with a date, a scoreType and a map of component scores, built from a JSON object
 * whose componentScores holds one nested object per component. scoreType selects which set exists:
 * type 2 stores distance, roads, smoothness and time of day, and any other value stores
 * acceleration, speeding, braking, cornering and, when present, payd. The same type switch drives
 * both writeToParcel and the Parcel constructor, so the two must stay in step or the data will not
 * read back.
 */
package com.melriro.telematics.data.scores;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Scores extends Score implements Parcelable {

    public enum ScoreComponent {
        /**
         * Keys for scoreMap; which ones are present depends on scoreType.
         */
        ACCELERATION, BRAKING, CORNERING, SPEEDING, PAYD, ROADS, TIME_OF_DAY, SMOOTHNESS, DISTANCE;
    }

    private Map<ScoreComponent, Score> scoreMap = new HashMap<ScoreComponent, Score>();
    /**
     * Stays -1 until set from JSON or a Parcel; any value other than 2 selects the harsh-event
     * component set.
     */
    private int scoreType = -1;
    private long date;
    private static final String TAG = Scores.class.getSimpleName();

    public Scores() {

    }

    public Score getAcceleration() {
       return scoreMap.get(ScoreComponent.ACCELERATION);
    }

    public Score getBraking() {
        return scoreMap.get(ScoreComponent.BRAKING);
    }

    /**
     * Returns the map itself, so changes a caller makes affect this object.
     */
    public Map<ScoreComponent, Score> getScoreMap() {
        return scoreMap;
    }

    public Score getCornering() {
        return scoreMap.get(ScoreComponent.CORNERING);
    }

    public long getDate() {
        return date;
    }

    public Score getDistance() {
        return scoreMap.get(ScoreComponent.DISTANCE);
    }

    /**
     * Returns null when the response had no payd component, so check hasPayd first.
     */
    public Score getPayd() {
        return scoreMap.get(ScoreComponent.PAYD);
    }

    public Score getRoads() {
        return scoreMap.get(ScoreComponent.ROADS);
    }

    public Score getSmoothness() {
        return scoreMap.get(ScoreComponent.SMOOTHNESS);
    }

    public Score getSpeeding() {
        return scoreMap.get(ScoreComponent.SPEEDING);
    }

    public Score getTimeOfDay() {
        return scoreMap.get(ScoreComponent.TIME_OF_DAY);
    }

    public boolean hasPayd() {
        return scoreMap.containsKey(ScoreComponent.PAYD);
    }


    /**
     * After the inherited fields, the layout is date, then scoreType, then four components in a
     * fixed order for each type; for the non-2 set, a one-byte flag comes before the optional payd
     * entry.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(date);
        dest.writeInt(scoreType);

        if(scoreType == 2){
            dest.writeParcelable(scoreMap.get(ScoreComponent.DISTANCE), flags);
            dest.writeParcelable(scoreMap.get(ScoreComponent.ROADS), flags);
            dest.writeParcelable(scoreMap.get(ScoreComponent.SMOOTHNESS), flags);
            dest.writeParcelable(scoreMap.get(ScoreComponent.TIME_OF_DAY), flags);
        } else {
            dest.writeParcelable(scoreMap.get(ScoreComponent.ACCELERATION), flags);
            dest.writeParcelable(scoreMap.get(ScoreComponent.SPEEDING), flags);
            dest.writeParcelable(scoreMap.get(ScoreComponent.BRAKING), flags);
            dest.writeParcelable(scoreMap.get(ScoreComponent.CORNERING), flags);
            // The flag tells the reader whether one more Parcelable follows, because payd is the
            // only component that may be missing.
            if (scoreMap.containsKey(ScoreComponent.PAYD)) {
              dest.writeByte((byte)1);
              dest.writeParcelable(scoreMap.get(ScoreComponent.PAYD), flags);
            } else {
                dest.writeByte((byte)0);
            }
        }
    }

    public Scores(JSONObject jo) {
        super(jo);

        try {

            if (!jo.isNull("date")) {
                date = jo.getLong("date");
            }

            // This is read before scoreType, so a missing componentScores throws here and the
            // catch leaves scoreType at -1 with an empty map, while date is already set.
            JSONObject scoreObject = jo.getJSONObject("componentScores");

            if (!jo.isNull("scoreType")) {
                scoreType = jo.getInt("scoreType");
            }

            // Score type 2 uses its own set of component scores
            if(scoreType == 2){

                scoreMap.put(ScoreComponent.DISTANCE, new Score(scoreObject.getJSONObject("Distance")));
                scoreMap.put(ScoreComponent.ROADS, new Score(scoreObject.getJSONObject("Roads")));
                scoreMap.put(ScoreComponent.SMOOTHNESS, new Score(scoreObject.getJSONObject("Smoothness")));
                scoreMap.put(ScoreComponent.TIME_OF_DAY, new Score(scoreObject.getJSONObject("Time of Day")));

            } else {
                // A missing component key throws and stops parsing here, so components put before
                // it stay in the map and later ones are absent.
                scoreMap.put(ScoreComponent.ACCELERATION, new Score(scoreObject.getJSONObject("harsh.acceleration")));
                scoreMap.put(ScoreComponent.SPEEDING, new Score(scoreObject.getJSONObject("speeding")));
                scoreMap.put(ScoreComponent.BRAKING, new Score(scoreObject.getJSONObject("harsh.braking")));
                scoreMap.put(ScoreComponent.CORNERING, new Score(scoreObject.getJSONObject("harsh.cornering")));
                if (scoreObject.has("payd")) {
                   scoreMap.put(ScoreComponent.PAYD, new Score(scoreObject.getJSONObject("payd")));
                }
            }

        } catch (JSONException e) {
            Log.e(TAG, "Unable to parse scores",e);
        }
    }

    protected Scores(Parcel in) {
        super(in);
        // Reads in exactly the order writeToParcel writes: inherited fields, date, scoreType, then
        // the components selected by scoreType.
        date = in.readLong();

        scoreType = in.readInt();
        if(scoreType == 2){
            scoreMap.put(ScoreComponent.DISTANCE, in.readParcelable(Score.class.getClassLoader()));
            scoreMap.put(ScoreComponent.ROADS, in.readParcelable(Score.class.getClassLoader()));
            scoreMap.put(ScoreComponent.SMOOTHNESS, in.readParcelable(Score.class.getClassLoader()));
            scoreMap.put(ScoreComponent.TIME_OF_DAY, in.readParcelable(Score.class.getClassLoader()));
        } else {
            scoreMap.put(ScoreComponent.ACCELERATION, in.readParcelable(Score.class.getClassLoader()));
            scoreMap.put(ScoreComponent.SPEEDING, in.readParcelable(Score.class.getClassLoader()));
            scoreMap.put(ScoreComponent.BRAKING, in.readParcelable(Score.class.getClassLoader()));
            scoreMap.put(ScoreComponent.CORNERING, in.readParcelable(Score.class.getClassLoader()));
            // A flag of 1 means a payd component follows; 0 means nothing more was written.
            if (in.readByte() == 1) {
                scoreMap.put(ScoreComponent.PAYD, in.readParcelable(Score.class.getClassLoader()));
            }
        }
    }

    public static final Parcelable.Creator<Scores> CREATOR = new Parcelable.Creator<Scores>() {
        @Override
        public Scores createFromParcel(Parcel source) {
            return new Scores(source);
        }

        @Override
        public Scores[] newArray(int size) {
            return new Scores[size];
        }
    };
}
