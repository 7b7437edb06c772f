/*
 * Parses a driving-score JSON payload into integer sub-scores plus distance and duration, and
 * carries the result across Android parcels. The String constructor calls parseJson, which accepts
 * a single object or an array (using its first element) and first runs parseErrorMessage; if that
 * set a status, parsing stops there. Otherwise it reads kilometers, seconds and tripScores.scores,
 * choosing between two score layouts by tripScores.scoreType. status stays at -1 unless an error
 * message, unparseable JSON or a null string sets it. getScores maps requested score types to
 * values through scoreFor. writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
package com.melriro.telematics.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.melriro.telematics.ScoreType;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses and stores driving score information.
 */
public class BaseScore implements Parcelable {

    /**
     * Stays -1 until parsed; the scoreType 2 layout sets it to 0, and the other layout sets it
     * only when distracted.driving is present.
     */
    protected int distractedScore = -1;
    /**
     * -1 means no error was recorded; 0 is set for an error message or JSON that cannot be parsed,
     * and 10 when the constructor gets a null string.
     */
    protected int status = -1;
    /**
     * Not set by parseJson; only carried through parcels and toString.
     */
    protected int timeOfDayScore;
    protected int duration;
    protected int paydScore;
    protected int previousScore;
    protected int speedScore;
    protected int accelerationScore;
    protected int brakingScore;
    protected int corneringScore;
    protected int overallScore;
    protected float kilometers;
    /**
     * timeOfDay, roads and smoothness are filled only by the scoreType 2 layout, and are written
     * to parcels as floats.
     */
    protected int timeOfDay;
    protected int roads;
    protected int smoothness;

    public BaseScore() {}

    public int getAccelerationScore() {
        return accelerationScore;
    }

    public int getBrakingScore() {
        return brakingScore;
    }

    public int getCorneringScore() {
        return corneringScore;
    }

    public int getDistractedScore() {
        return distractedScore;
    }

    public int getStatus() {
        return status;
    }

    public float getKilometers() {
        return kilometers;
    }

    public int getOverallScore() {
        return overallScore;
    }

    public int getPaydScore() { return paydScore; }

    /**
     * Widens the stored int, so the float result never has a fractional part.
     */
    public float  getRoads() { return roads; }

    public float getSmoothness() { return smoothness; }

    /**
     * PSL and SPEED both read speedScore; any type without a case yields 0.
     */
    private int scoreFor(ScoreType scoreType) {
        int score = 0;
        switch (scoreType) {
        case PSL:
        case SPEED:
            score = getSpeedScore();
            break;
        case ACCELERATION:
            score = getAccelerationScore();
            break;
        case BRAKING:
            score = getBrakingScore();
            break;
        case CORNERING:
            score = getCorneringScore();
            break;
        case PAYD:
            score = getPaydScore();
            break;
        case DISTRACTED:
            score = getDistractedScore();
            break;
        }
        return score;
    }

    /**
     * Null or empty input returns an immutable empty map. Otherwise the LinkedHashMap keeps the
     * input's iteration order, and a duplicate type keeps a single entry.
     */
    public Map<ScoreType, Integer> getScores(Collection<ScoreType> scoreTypes) {
        if (CollectionUtils.isEmpty(scoreTypes)) {
            return Collections.emptyMap();
        } else {
            Map<ScoreType, Integer> ret = new LinkedHashMap<ScoreType, Integer>(scoreTypes.size());
            for (ScoreType scoreType : scoreTypes) {
                ret.put(scoreType, scoreFor(scoreType));
            }
            return ret;
        }
    }

    public int getSpeedScore() {
        return speedScore;
    }

    public int getTimeOfDay() {
        return timeOfDay;
    }

    /**
     * -1 comes from the optDouble default when harsh.cornering is absent. The field starts at 0,
     * so this is also true before any parsing.
     */
    public boolean hasCorneringScore() {
        return corneringScore >= 0;
    }

    /**
     * Parse an error message and set the score status.
     *
     * @param score the JSON object for the score
     */
    public void parseErrorMessage(JSONObject score) {
        String errorMessage = score.optString("errorMessage");
        // Example: {"errorMessage":"x"} sets status 0 and overallScore -1, and parseJson then
        // returns before reading any other field.
        if (errorMessage != null && errorMessage.length() > 0) {
            // Any error message is treated as fatal.
            status = 0;
            overallScore = -1;
        }
    }

    public void setAccelerationScore(int accelerationScore) {
        this.accelerationScore = accelerationScore;
    }

    public void setBrakingScore(int brakingScore) {
        this.brakingScore = brakingScore;
    }

    public void setCorneringScore(int corneringScore) {
        this.corneringScore = corneringScore;
    }

    /**
     * Parse a JSON string, generating a score object.
     *
     * @param jsonString JSON string from which a score is parsed.
     */
    protected void parseJson(String jsonString) {
        try {
            JSONObject score = null;
            // A leading '[' selects array parsing, and only element 0 is used. An empty array or
            // an empty string throws, which the outer catch turns into status 0.
            if (jsonString.length() > 0 && jsonString.charAt(0) == '[') {
                JSONArray scores = new JSONArray(jsonString);
                score = scores.getJSONObject(0);
            } else {
                score = new JSONObject(jsonString);
            }
            parseErrorMessage(score);
            // Only parseErrorMessage can have changed status at this point, so any value other
            // than -1 means an error was reported.
            if (status != -1) {
                return;
            }
            // A missing required key is only logged here; status stays -1, and fields assigned
            // before the failing read keep their values.
            try {
                kilometers = (float)score.getDouble("kilometers");
                duration = score.getInt("seconds");
                JSONObject tripScores = score.getJSONObject("tripScores");
                JSONObject jScore = tripScores.getJSONObject("scores");
                // An empty scores object leaves every sub-score at its default.
                if (jScore.length() > 0) {
                    // The cast truncates; for example, 87.9 becomes 87.
                    overallScore = (int)jScore.getDouble("overall");
                    if (!tripScores.isNull("scoreType") && tripScores.getInt("scoreType") == 2) {
                        // optDouble yields NaN for a missing key, and casting NaN to int gives 0.
                        timeOfDay = (int)jScore.optDouble("timeOfDay");
                        roads = (int)jScore.optDouble("roads");
                        smoothness = (int)jScore.optDouble("smoothness");
                        distractedScore = 0;
                    } else {
                        // getDouble throws when a key is missing, which skips every later read in
                        // this layout.
                        accelerationScore = (int)jScore.getDouble("harsh.acceleration");
                        brakingScore = (int)jScore.getDouble("harsh.braking");
                        speedScore = (int)jScore.getDouble("speeding");
                        corneringScore = (int)jScore.optDouble("harsh.cornering", -1.0);
                        if (jScore.has("payd")) {
                            paydScore = (int)jScore.getDouble("payd");
                        }
                        if (jScore.has("distracted.driving")){
                            distractedScore = (int)jScore.getDouble("distracted.driving");
                        }
                    }
                }
            } catch (JSONException e) {
                Log.e("Score", "couldn't parse scores", e);
            }
        } catch (JSONException e) {
            Log.e("Score", "couldn't parse v2.0 json", e);
            status = 0;
        }
    }

    /**
     * Get a string representation of the score.
     *
     * @return score string.
     */
    public String toString() {
        return "overallScore:" + overallScore + " accelerationScore: " + accelerationScore + " brakingScore: "
                + brakingScore + " speedScore: " + speedScore + " corneringScore: " + corneringScore + " paydScore: "
                + paydScore + " timeOfDayScore: " + timeOfDayScore + " kilometers: " + kilometers + " duration: "
                + duration + " previousScore: " + previousScore + " timeOfDay: " + timeOfDay + " roads: " + roads + " smoothness: " + smoothness+ " distractedScore: " + distractedScore;
    }

    public void setOverallScore(int overallScore) {
        this.overallScore = overallScore;
    }

    public void setPaydScore(int paydScore) {
        this.paydScore = paydScore;
    }

    public void setSpeedScore(int speedScore) {
        this.speedScore = speedScore;
    }

    /**
     * previousScore is set to -1 before parsing; a null string skips parsing and leaves status 10.
     */
    public BaseScore(String jsonString) {
        previousScore = -1;
        if (jsonString != null) {
            parseJson(jsonString);
        } else {
            status = 10;
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. status is not in the parcel, so
     * a restored copy keeps its initial -1.
     */
    public BaseScore(Parcel in) {
        overallScore = in.readInt();
        accelerationScore = in.readInt();
        brakingScore = in.readInt();
        speedScore = in.readInt();
        corneringScore = in.readInt();
        paydScore = in.readInt();
        timeOfDayScore = in.readInt();
        kilometers = in.readFloat();
        duration = in.readInt();
        previousScore = in.readInt();
        // These three were written as floats and are truncated back to int.
        timeOfDay = (int) in.readFloat();
        roads = (int) in.readFloat();
        smoothness = (int) in.readFloat();
        distractedScore = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change to this order must be mirrored in the Parcel constructor.
        dest.writeInt(overallScore);
        dest.writeInt(accelerationScore);
        dest.writeInt(brakingScore);
        dest.writeInt(speedScore);
        dest.writeInt(corneringScore);
        dest.writeInt(paydScore);
        dest.writeInt(timeOfDayScore);
        dest.writeFloat(kilometers);
        dest.writeInt(duration);
        dest.writeInt(previousScore);
        dest.writeFloat(timeOfDay);
        dest.writeFloat(roads);
        dest.writeFloat(smoothness);
        dest.writeInt(distractedScore);
    }


    public static final Parcelable.Creator<BaseScore> CREATOR = new Parcelable.Creator<BaseScore>() {
        public BaseScore createFromParcel(Parcel in) {
            return new BaseScore(in);
        }

        public BaseScore[] newArray(int size) {
            return new BaseScore[size];
        }
    };

}
