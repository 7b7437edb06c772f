/*
 * Parses the backend's JSON for one trip into its times, distance, scores, endpoints, scored
 * points and events. Both constructors run parse, which either records an error code and stops or
 * fills the fields and leaves errorCode at NO_ERROR. parseList accepts an array, an object holding
 * "trips", or a single trip, and drops every entry that parsed as an error. Missing fields fall
 * back to defaults instead of failing, so callers check getErrorCode before using the data.
 */
package com.melriro.telematics.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.geocoding.LatLng2;

/**
 * One trip as the backend scores it (GET .../trips/{tripId}):
 * <pre>
 * {"tripId", "vehicleId", "userId", "startTimestamp" (ms), "endTimestamp" (ms), "timeZone",
 *  "kilometers", "seconds", "startLocation": {"lat","lng","address"}, "endLocation": {...},
 *  "tripScores": {"scoreType", "scores": {"overall", "harsh.acceleration", ...}},
 *  "points": [{"timestamp","lat","lng","speed","score"}],
 *  "events": [{"type","timestamp","lat","lng","score"}]}
 * </pre>
 * An error answer ({"errorCode", "errorMessage"}) or text that is no trip gives an error code other
 * than -1.
 */
public class TripScore {

    /**
     * Marks a trip that parsed; every error path sets either 0 or the server's code instead.
     */
    public static final int NO_ERROR = -1;

    public enum TripPhase {
        TRIP_START,
        TRIP_END
    }

    /**
     * A place of the trip; the address may still have to be looked up from the coordinates.
     */
    public static class TripLocation {
        private final LatLng2 coordinates;
        private String address;

        public TripLocation(LatLng2 coordinates, String address) {
            this.coordinates = coordinates;
            this.address = address;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        /**
         * A null, empty or whitespace-only address counts as not yet looked up, so a blank address
         * from the server still reports unresolved.
         */
        public boolean isResolved() {
            return address != null && !address.trim().isEmpty();
        }

        public LatLng2 getCoordinates() {
            return coordinates;
        }
    }

    /**
     * A scored moment of the trip.
     */
    public static class ScorePoint {
        private final Date timestamp;
        private final int score;
        private final LatLng2 position;
        private final double speed;

        public ScorePoint(Date timestamp, int score, LatLng2 position, double speed) {
            this.timestamp = timestamp;
            this.score = score;
            this.position = position;
            this.speed = speed;
        }

        public Date getTimestamp() {
            return timestamp;
        }

        public int getScore() {
            return score;
        }

        public LatLng2 getPosition() {
            return position;
        }

        public double getSpeed() {
            return speed;
        }
    }

    /**
     * A driving event (braking, acceleration, speeding, cornering ...).
     */
    public static class Event extends ScorePoint {
        /**
         * Free text from the server, "" when the event has none; hasCorneringEvents matches it
         * case-insensitively.
         */
        private final String type;

        public Event(String type, Date timestamp, int score, LatLng2 position, double speed) {
            super(timestamp, score, position, speed);
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

    private int errorCode = NO_ERROR;
    private String errorMessage;
    private String tripId;
    private String vehicleId;
    private String userId;
    private long startTimestamp;
    private long endTimestamp;
    private TimeZone timeZone = TimeZone.getDefault();
    private double kilometers;
    private int seconds;
    private int scoreType;
    private Integer overallScore;
    /**
     * The raw "scores" object is kept so that getScore(component) and hasCorneringEvents can look
     * up any component key later.
     */
    private JSONObject scores;
    private TripLocation startLocation;
    private TripLocation endLocation;
    private final List<ScorePoint> points = new ArrayList<>();
    private final List<Event> events = new ArrayList<>();

    public TripScore(String json) {
        if (json == null || json.trim().isEmpty()) {
            errorCode = 0;
            return;
        }
        try {
            parse(new JSONObject(json.trim()));
        } catch (JSONException e) {
            // Malformed JSON becomes error 0 with the parser's message.
            errorCode = 0;
            errorMessage = e.getMessage();
        }
    }

    /**
     * Unlike the string constructor, nothing here catches exceptions; parse only uses opt lookups,
     * so malformed fields become defaults rather than errors.
     */
    public TripScore(JSONObject json) {
        parse(json);
    }

    private void parse(JSONObject o) {
        // An error body is recognised only when it lacks "tripId", so a trip that also carries an
        // "errorCode" field is still parsed as a trip.
        if (o.has("errorCode") && !o.has("tripId")) {
            errorCode = o.optInt("errorCode", 0);
            errorMessage = o.optString("errorMessage", null);
            return;
        }
        // Falls back to "id". tripId stays null, and the object counts as error 0, only when
        // neither key is present.
        tripId = o.optString("tripId", o.optString("id", null));
        if (tripId == null) {
            errorCode = 0;
            return;
        }
        vehicleId = optString(o, "vehicleId");
        userId = optString(o, "userId");
        // Each timestamp accepts an alternative key. A missing end defaults to the start, which
        // gives a zero-length trip.
        startTimestamp = o.optLong("startTimestamp", o.optLong("startDate", 0));
        endTimestamp = o.optLong("endTimestamp", o.optLong("endDate", startTimestamp));
        String zone = optString(o, "timeZone");
        if (zone != null) {
            timeZone = TimeZone.getTimeZone(zone);
        }
        kilometers = o.optDouble("kilometers", 0);
        // Without "seconds", the duration comes from the timestamps and is clamped at 0. For
        // example, a start of 1,000,000 ms and an end of 1,600,000 ms give 600 seconds, and an end
        // before the start gives 0.
        seconds = o.optInt("seconds", (int) Math.max(0, (endTimestamp - startTimestamp) / 1000));
        JSONObject tripScores = o.optJSONObject("tripScores");
        if (tripScores != null) {
            // scoreType defaults to 1 only when "tripScores" exists; a trip without that object
            // keeps 0.
            scoreType = tripScores.optInt("scoreType", 1);
            scores = tripScores.optJSONObject("scores");
            if (scores != null && scores.has("overall")) {
                overallScore = scores.optInt("overall");
            }
        }
        // location returns null when either coordinate is missing, so either endpoint may be null.
        startLocation = location(o.optJSONObject("startLocation"));
        endLocation = location(o.optJSONObject("endLocation"));
        JSONArray pointArray = o.optJSONArray("points");
        if (pointArray != null) {
            // Entries that are not objects are skipped. A point missing lat or lng gets NaN there
            // from optDouble, and a missing score becomes 0.
            for (int i = 0; i < pointArray.length(); i++) {
                JSONObject p = pointArray.optJSONObject(i);
                if (p != null) {
                    points.add(new ScorePoint(new Date(p.optLong("timestamp")), p.optInt("score"),
                            new LatLng2(p.optDouble("lat"), p.optDouble("lng")), p.optDouble("speed", 0)));
                }
            }
        }
        JSONArray eventArray = o.optJSONArray("events");
        if (eventArray != null) {
            for (int i = 0; i < eventArray.length(); i++) {
                JSONObject e = eventArray.optJSONObject(i);
                if (e != null) {
                    events.add(new Event(e.optString("type", ""), new Date(e.optLong("timestamp")), e.optInt("score"),
                            new LatLng2(e.optDouble("lat"), e.optDouble("lng")), e.optDouble("speed", 0)));
                }
            }
        }
    }

    private static String optString(JSONObject o, String key) {
        // Turns both a missing key and an explicit JSON null into Java null, where optString alone
        // would give "" or "null".
        return o.has(key) && !o.isNull(key) ? o.optString(key) : null;
    }

    private static TripLocation location(JSONObject o) {
        if (o == null || !o.has("lat") || !o.has("lng")) {
            return null;
        }
        return new TripLocation(new LatLng2(o.optDouble("lat"), o.optDouble("lng")), optString(o, "address"));
    }

    /**
     * A JSON array of trips (or an object holding one under "trips"); an error body gives an empty
     * list.
     */
    public static List<TripScore> parseList(String json) throws JSONException {
        if (json == null || json.trim().isEmpty()) {
            return Collections.emptyList();
        }
        String text = json.trim();
        JSONArray array;
        if (text.startsWith("[")) {
            array = new JSONArray(text);
        } else {
            JSONObject object = new JSONObject(text);
            array = object.optJSONArray("trips");
            // An object without "trips" is read as one trip. This gives a one-item list, or an
            // empty list for an error body.
            if (array == null) {
                TripScore single = new TripScore(object);
                return single.getErrorCode() == NO_ERROR ? Collections.singletonList(single) : Collections.emptyList();
            }
        }
        List<TripScore> trips = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws when an element is not an object, which fails the whole list.
            // An element that parses as an error is only dropped.
            TripScore trip = new TripScore(array.getJSONObject(i));
            if (trip.getErrorCode() == NO_ERROR) {
                trips.add(trip);
            }
        }
        return trips;
    }

    /**
     * -1 for a trip; otherwise the server's error code (0 when none was given).
     */
    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getTripId() {
        return tripId;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public String getUserId() {
        return userId;
    }

    public Date getStartDate() {
        return new Date(startTimestamp);
    }

    public Date getEndDate() {
        return new Date(endTimestamp);
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    /**
     * Duration in seconds.
     */
    public int getDuration() {
        return seconds;
    }

    /**
     * Distance in meters.
     */
    public double getDistance() {
        return kilometers * 1000d;
    }

    public double getKilometers() {
        return kilometers;
    }

    public int getScoreType() {
        return scoreType;
    }

    /**
     * The overall score, or null when the trip is not scored.
     */
    public Integer getScore() {
        return overallScore;
    }

    /**
     * A component score ("harsh.braking", "speeding" ...), or null.
     */
    public Integer getScore(String component) {
        // Returns null when there is no "scores" object or no such key. A present but non-numeric
        // value gives 0 through optInt.
        return scores != null && scores.has(component) ? scores.optInt(component) : null;
    }

    public TripLocation getStartLocation() {
        return startLocation;
    }

    public TripLocation getEndLocation() {
        return endLocation;
    }

    public List<ScorePoint> getPoints() {
        // Returns the list held by this trip, so a caller's changes show up in later calls;
        // getScorePoints returns a fresh array instead.
        return points;
    }

    public ScorePoint[] getScorePoints() {
        return points.toArray(new ScorePoint[0]);
    }

    public List<Event> getEvents() {
        return events;
    }

    public boolean hasCorneringEvents() {
        // A cornering component score counts even if no cornering event was sent. Otherwise, any
        // event whose type contains "CORNERING" in any letter case matches, for example
        // "harsh_cornering". The US locale keeps the upper-casing independent of the device
        // language.
        if (scores != null && scores.has("harsh.cornering")) {
            return true;
        }
        for (Event event : events) {
            if (event.getType() != null && event.getType().toUpperCase(java.util.Locale.US).contains("CORNERING")) {
                return true;
            }
        }
        return false;
    }
}
