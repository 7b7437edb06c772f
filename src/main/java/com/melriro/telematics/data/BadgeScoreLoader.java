/*
 * Loads a vehicle's trips and scores for one day and always returns a LoadResult. Failures are
 * never thrown; they are recorded through setRequestType for getErrorType() to read. The three
 * public constructors all lead to the private one. load() first fetches and parses the day's
 * trips. It then takes the badge's scores if it has them, or else requests the scores for that
 * day.
 */
package com.melriro.telematics.data;

import android.content.Context;

import com.melriro.telematics.data.badges.Badge;
import com.melriro.telematics.data.scores.Scores;
import com.melriro.telematics.data.scores.ScoresRequest;
import com.melriro.telematics.data.trip.TripRequest;
import com.melriro.telematics.network.NetworkUtils;
import com.melriro.telematics.network.ResultLoader;
import com.melriro.telematics.utils.ServiceException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Loads one day of a vehicle: its scored trips
 * (GET api/v2/vehicles/{vehicleId}/trips?startDate=day&endDate=day&expand=scores) and the day's
 * scores (the badge's own, else GET api/v2/vehicles/{vehicleId}/scores for the day). A failure is
 * given by getErrorType().
 */
public class BadgeScoreLoader extends ResultLoader<BadgeScoreLoader.LoadResult> {

    /**
     * Any field may be null: trips after a JSON failure, scores when the day has none or a request
     * failed, and badge when none was given.
     */
    public static class LoadResult {
        public List<TripScore> trips;
        public Scores scores;
        public Badge badge;
    }

    private final String vehicleId;
    private final long dayTimestamp;
    private final Badge badge;
    private final int[] badgeConfiguration;

    public BadgeScoreLoader(Context context, String vehicleId, long dayTimestamp, Badge badge) {
        // The configuration comes from the badge itself; a null badge leaves it null.
        this(context, vehicleId, dayTimestamp, badge, badge != null ? badge.configuration : null);
    }

    public BadgeScoreLoader(Context context, String vehicleId, long dayTimestamp, int[] badgeConfiguration) {
        this(context, vehicleId, dayTimestamp, null, badgeConfiguration);
    }

    public BadgeScoreLoader(Context context, String vehicleId, long dayTimestamp) {
        this(context, vehicleId, dayTimestamp, null, null);
    }

    private BadgeScoreLoader(Context context, String vehicleId, long dayTimestamp, Badge badge, int[] badgeConfiguration) {
        super(context);
        this.vehicleId = vehicleId;
        this.dayTimestamp = dayTimestamp;
        this.badge = badge;
        this.badgeConfiguration = badgeConfiguration;
    }

    /**
     * After load(), NA means success; any other value is the ServiceException's type, or OTHER for
     * unparsable JSON.
     */
    public ServiceException.ErrorType getErrorType() {
        return getRequestType();
    }

    public int[] getBadgeConfiguration() {
        return badgeConfiguration;
    }

    @Override
    public LoadResult load() {
        // Resetting first keeps a repeated load from reporting an earlier failure.
        setRequestType(ServiceException.ErrorType.NA);
        Context context = getAppContext();
        LoadResult result = new LoadResult();
        result.badge = badge;
        try {
            TripRequest.Builder trips = new TripRequest.Builder(vehicleId, dayTimestamp);
            trips.withStartDate(dayTimestamp);
            trips.setFlags(1);
            result.trips = TripScore.parseList(NetworkUtils.fetch(trips.build(context).getUrl(), context));

            // Scores already carried by the badge save a second request.
            if (badge != null && badge.getScores() != null) {
                result.scores = badge.getScores();
            } else {
                ScoresRequest.Builder scores = new ScoresRequest.Builder(vehicleId);
                scores.withStartDate(dayTimestamp);
                scores.withEndDate(dayTimestamp);
                Scores[] day = ((ScoresRequest) scores.build(context)).fetchScores(context);
                // Start and end are the same day, so only the first entry is used; a null or empty
                // array gives null scores.
                result.scores = day != null && day.length > 0 ? day[0] : null;
            }
        } catch (ServiceException e) {
            setRequestType(e.getErrorType());
            // Trips already parsed are kept when only the scores request failed; otherwise an
            // empty list stands in so callers can iterate.
            if (result.trips == null) {
                result.trips = new ArrayList<>();
            }
        } catch (JSONException e) {
            // Unlike the branch above, trips can remain null here.
            setRequestType(ServiceException.ErrorType.OTHER);
        }
        return result;
    }
}
